/*
 * Checks app start. The launcher shows the login page, and a first sign-in passes through the EULA
 * and the credential update to the dashboard. A signed-in user who backgrounds the app while the
 * splash screen fetches data still ends on the dashboard.
 */
package com.jalvono.delphi.obu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.ui.status.BaseCarStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void launcherShowsTheLoginPage() {
        assertEquals(LoginActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("delphi.login("));
    }

    @Test
    public void signingInLeadsThroughEulaAndNewCredentialsToTheDashboard() throws Exception {
        host.js("login", "{\"username\":\"demo\",\"password\":\"demo123\"}");
        assertEquals(EulaActivity.class, host.current().getClass());
        host.js("accept", "{}");
        assertEquals(FirstTimeCredentialUpdaterActivity.class, host.current().getClass());
        // The credential updater takes a new username and a password with its confirmation.
        host.js("login", "{\"username\":\"dana\",\"password\":\"secret99\",\"confirm_password\":\"secret99\"}");
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
    }

    @Test
    public void aSignedInUserWhoLeavesWhileTheStartFetchesTheirDataFindsTheDashboardOnReturn() throws Exception {
        host.signIn();
        // Starts the splash activity again through the launcher intent while already signed in.
        host.start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(host.current(), SplashScreenActivity.class));
        ((SplashScreenActivity) host.current()).onAnimationEnd(null);
        // onAnimationEnd is called directly above, then the main looper advances 850 ms of virtual
        // time before backgrounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        // Backgrounds the app while the start's work is still in progress.
        host.backgroundWhileBusy();
        assertEquals(BaseCarStatusActivity.class, host.current().getClass());
    }
}
