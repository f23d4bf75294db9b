package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class ContactSupportPhoneMethod implements ContactSupportMethod {
    private String value;

    public ContactSupportPhoneMethod(String value) {
        this.value = value;
    }

    @Override
    public void dispatch(Context context) {
        context.startActivity(new Intent(Intent.ACTION_DIAL, getUri()));
    }


    /**
     * Get a Uri for the Intent
     *
     * @return uri of contact support phone number.
     *         If a phone number does not exist, returns null.
     */
    public Uri getUri() {
        // For example, 5551234 becomes tel:5551234. An empty or null value gives a null Uri.
        // ACTION_DIAL only fills in the dialer, and the user still places the call.
        return TextUtils.isEmpty(value) ? null : Uri.parse("tel:" + value);
    }
}
