/*
 * Checks the two ways a session ends: logging out from the navigation drawer, and the server
 * expiring the session, which the app notices when a connectivity broadcast makes it refresh.
 * Either way the app must end on the login screen. The drawer logout must also delete the device
 * registration and leave no tokens.
 */
package com.jalvono.delphi.obu.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.navdrawer.DelphiNavigationDrawer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    private Host host;

    @Before
    public void launch() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void logOutFromTheDrawerEndsTheSession() throws Exception {
        ListView rows = (ListView) host.current().findViewById(R.id.drawer_list);
        // Finds the logout row by its layout rather than its position, and clicks every match.
        for (int i = 0; i < rows.getCount(); i++) {
            if (((DelphiNavigationDrawer.DrawerMenuItem) rows.getItemAtPosition(i)).layoutRes == R.layout.slidingmenu_logout) {
                // A null view is passed; the click is dispatched by position and id.
                rows.performItemClick(null, i, i);
            }
        }
        host.settle();
        assertEquals(LoginActivity.class, host.current().getClass());
        assertNotNull(host.backend.lastCall("DELETE", ".*/users/1001/mobiledevices/.*"));
        assertTrue(host.backend.tokens().isEmpty());
    }

    @Test
    public void aSessionTheServerEndedLeadsBackToLogin() throws Exception {
        // The backend ends every session while the app still holds its own.
        host.backend.expireSessions();
        // the network comes back: the app refreshes the user's data
        host.current().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        host.settle();
        assertEquals(LoginActivity.class, host.current().getClass());
        // The login screen shows the session-expired text as a toast.
        assertEquals(host.current().getString(R.string.obu__page_login_sessionExpired), ShadowToast.getTextOfLatestToast());
    }
}
