/*
 * Checks the forgot-password and forgot-username screens, which are opened and submitted through
 * host.js calls. Each successful request must post the entered value, show a confirmation toast
 * and return to login. An unknown username instead shows the generic error, and its OK button
 * leads back to login.
 */
package com.jalvono.delphi.obu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotCredentialsTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void forgotPasswordSendsTheUsernameAndConfirms() throws Exception {
        host.js("forgotPassword");
        assertEquals(ForgotPasswordActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("delphi.forgotPassword("));
        host.js("forgotPassword", "{\"username\":\"demo\"}");
        // The page's username field is sent under the key userName, and the whole body is
        // compared.
        assertEquals("{\"userName\":\"demo\"}", host.backend.lastCall("POST", ".*/forgot/passwordrequest/?").body);
        // Only the start of the toast is fixed.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("A temporary password was sent"));
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void forgotUsernameSendsTheAddressAndConfirms() throws Exception {
        host.js("forgotUsername");
        assertEquals(ForgotUsernameActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("delphi.forgotUsername("));
        host.js("forgotUsername", "{\"emailAddress\":\"demo@example.com\"}");
        // Only checks that the address appears in the body, not the body's exact shape.
        assertTrue(host.backend.lastCall("POST", ".*/forgot/usernamerequest/?").body.contains("demo@example.com"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Your username was sent"));
        assertEquals(LoginActivity.class, host.current().getClass());
    }

    @Test
    public void anUnknownUsernameShowsAnErrorThatClosesTheScreen() throws Exception {
        host.js("forgotPassword");
        // A username the backend does not know, so the request fails.
        host.js("forgotPassword", "{\"username\":\"nobody\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The generic unknown-error string is expected, not a more specific one.
        assertEquals(host.current().getString(R.string.obu__dialog_common_unknownErrorOccurred), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(LoginActivity.class, host.current().getClass());
    }
}
