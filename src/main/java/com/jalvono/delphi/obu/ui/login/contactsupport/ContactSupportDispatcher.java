/*
 * Asks ContactSupportMethodFactory for the configured support method and runs it with the injected
 * context; the factory returns null for an empty or unrecognised method name.
 */
package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;

import com.google.inject.Inject;

public class ContactSupportDispatcher {
    private Context context;
    private ContactSupportMethodFactory contactSupportMethodFactory;

    @Inject
    public ContactSupportDispatcher(Context context, ContactSupportMethodFactory contactSupportMethodFactory) {
        this.context = context;
        this.contactSupportMethodFactory = contactSupportMethodFactory;
    }

    public void dispatch() {
        ContactSupportMethod method = contactSupportMethodFactory.get();
        method.dispatch(context);
    }
}
