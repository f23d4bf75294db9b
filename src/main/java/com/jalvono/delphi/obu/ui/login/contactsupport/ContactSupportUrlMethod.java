/*
 * Opens the configured support value as a Uri with ACTION_VIEW, so the system picks which app
 * handles it.
 */
package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ContactSupportUrlMethod implements ContactSupportMethod {
    private String value;

    public ContactSupportUrlMethod(String value) {
        this.value = value;
    }

    @Override
    public void dispatch(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, getUri()));
    }

    public Uri getUri() {
        return Uri.parse(value);
    }
}
