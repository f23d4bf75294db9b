/*
 * Dialog click handler that shares debug logs through DebugToolsUtil using loginActivity, which
 * must be set before a click.
 */
package com.jalvono.delphi.obu.ui.login;

import android.content.DialogInterface;

import com.jalvono.delphi.obu.ui.debug.DebugToolsUtil;

class ShareLogsOnClickListener implements DialogInterface.OnClickListener {

    LoginActivity loginActivity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DebugToolsUtil.shareLogs(loginActivity);
    }

}
