/*
 * One way of contacting support, started from a given context.
 */
package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;

public interface ContactSupportMethod {
    void dispatch(Context context);
}
