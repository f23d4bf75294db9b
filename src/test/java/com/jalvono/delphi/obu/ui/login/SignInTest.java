/*
 * Covers the branches of sign-in: rejected credentials, declining the EULA, a password reset
 * forced by the server, a user with no vehicles, and a launch extra that chooses the first screen.
 * Each test launches its own Host, some after editing the backend's profile or vehicles, and the
 * shared @After stops it. dialogMessage reads the newest alert dialog and requires it to be
 * showing.
 */
package com.jalvono.delphi.obu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.alert.VehicleAlertActivity;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    private String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        // A dismissed dialog can still be the latest one, so the check requires it to be showing.
        assertTrue(dialog.isShowing());
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void anEmptyOrWrongPasswordShowsTheErrorDialog() throws Exception {
        host = Host.launch();
        host.js("login", "{\"username\":\"demo\",\"password\":\"\"}");
        assertEquals(host.current().getString(R.string.obu__dialog_login_invalidPassword), dialogMessage());
        // An empty password is refused inside the app: the dialog appears and no user-id request
        // is made.
        assertEquals(null, host.backend.lastCall("POST", ".*/user/id"));

        host.js("login", "{\"username\":\"demo\",\"password\":\"wrong\"}");
        assertEquals(LoginActivity.class, host.current().getClass());
        // A wrong password is sent to the server and leaves the login screen in place.
        assertEquals(host.current().getString(R.string.obu__error_invalidUserNameOrPassword), dialogMessage());

        // single sign-on: the server answers bad credentials with 500 and an Error-Code
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The earlier dialog is dismissed just above, so dialogMessage's showing check proves a
        // new dialog opened.
        host.backend.failNext("POST", ".*/user/id/?", 500, "E-00076");
        host.js("login", "{\"username\":\"demo\",\"password\":\"demo123\"}");
        assertEquals(host.current().getString(R.string.obu__error_e00076), dialogMessage());
    }

    @Test
    public void decliningTheEulaLogsOut() throws Exception {
        host = Host.launch();
        host.js("login", "{\"username\":\"demo\",\"password\":\"demo123\"}");
        assertEquals(EulaActivity.class, host.current().getClass());
        // Declining goes through the notAccept bridge call.
        host.js("notAccept", "{}");
        assertEquals(LoginActivity.class, host.current().getClass());
        // The device registration is deleted and no token remains.
        assertNotNull(host.backend.lastCall("DELETE", ".*/mobiledevices/.*"));
        assertTrue(host.backend.tokens().isEmpty());
    }

    @Test
    public void aPasswordResetByTheServerAsksOnlyForANewPassword() throws Exception {
        host = Host.launch();
        JsonObject profile = host.backend.state().getAsJsonObject("profile");
        // These profile flags skip the EULA and first-login steps, so only the reset branch
        // applies.
        profile.addProperty("eulaAgreed", true);
        profile.addProperty("neverLoggedIn", false);
        profile.addProperty("passwordReset", true);
        host.js("login", "{\"username\":\"demo\",\"password\":\"demo123\"}");
        assertEquals(FirstTimeCredentialUpdaterActivity.class, host.current().getClass());
        // The reset branch is marked by this intent extra.
        assertTrue(host.current().getIntent().getBooleanExtra("passwordChangeRequired", false));
        // The same login bridge call carries the new password and its confirmation.
        host.js("login", "{\"password\":\"secret99\",\"confirm_password\":\"secret99\"}");
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
        assertEquals("secret99", host.backend.state().getAsJsonObject("user").get("password").getAsString());
    }

    @Test
    public void aUserWithoutVehiclesSeesTheNoVehiclesPageUntilARetryFindsOne() throws Exception {
        host = Host.launch();
        // The vehicles list is set aside and an empty one put in its place before sign-in.
        JsonArray vehicles = host.backend.state().remove("vehicles").getAsJsonArray();
        host.backend.state().add("vehicles", new JsonArray());
        host.signIn();
        assertEquals(FirstTimeUXActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("delphi.retry("));

        // Restoring the list before the retry lets the retry find a vehicle.
        host.backend.state().add("vehicles", vehicles);
        host.js("retry", "{}");
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
    }

    @Test
    public void theLaunchIntentChoosesTheScreenAfterSignIn() throws Exception {
        Bundle extras = new Bundle();
        // Asks for the alerts screen, so sign-in must land there instead of on the dashboard.
        extras.putString("com.jalvono.delphi.obu.intent.extra.openToScreen", "alerts");
        host = Host.launch(extras).signIn();
        assertEquals(VehicleAlertActivity.class, host.current().getClass());
    }
}
