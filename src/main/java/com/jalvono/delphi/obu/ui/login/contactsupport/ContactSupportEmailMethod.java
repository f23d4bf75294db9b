/*
 * Starts an email to the configured support address through a system app chooser. The message has
 * value as recipient, a fixed subject string and a body giving the device manufacturer, model,
 * Android SDK level and the app version formatted with versionName. The subject and body come from
 * the constructor's context, while the chooser title and the launch use the context passed to
 * dispatch.
 */
package com.jalvono.delphi.obu.ui.login.contactsupport;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.inject.Inject;
import com.jalvono.delphi.obu.R;

public class ContactSupportEmailMethod implements ContactSupportMethod {
    private Context context;
    private String versionName;
    private String value;

    @Inject
    public ContactSupportEmailMethod(Context context, String versionName, String value) {
        this.context = context;
        this.versionName = versionName;
        this.value = value;
    }

    @Override
    public void dispatch(Context context) {
        context.startActivity(Intent.createChooser(getIntent(), context.getString(R.string.obu__page_login_contactSupport)));
    }

    public Intent getIntent() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
        i.putExtra(Intent.EXTRA_SUBJECT, getSubjectLine());
        i.putExtra(Intent.EXTRA_TEXT, getEmailBody());
        return i;
    }

    private String getSubjectLine() {
        return context.getString(R.string.obu__page_login_forgotUsernameOrPassword);
    }

    private String getEmailBody() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.SDK_INT + "\nApp Version:" + context.getString(R.string.obu__page_settings_version, versionName) + "\n\n\n";
    }
}
