/*
 * Opens roadside assistance from the drawer after sign-in, checks its texts, and checks that the
 * call button starts a dial intent for the brand's number.
 */
package com.jalvono.delphi.obu.ui.dealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RoadsideAssistanceTest {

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
    public void drawerOpensRoadsideAssistanceWhichDialsTheBrandNumber() {
        host.drawer(R.layout.slidingmenu_roadside_assistance);
        assertEquals(RoadsideAssistanceActivity.class, host.current().getClass());
        assertEquals("Roadside assistance", text(R.id.dealer_roadside_assistance_fragment_title));
        assertEquals("When to call", text(R.id.dealer_roadside_assistance_fragment_info_title));
        assertEquals("Help is one call away.", text(R.id.dealer_roadside_assistance_fragment_info_subtitle));
        assertTrue(text(R.id.dealer_roadside_assistance_fragment_html_content).contains("you have a flat tire"));
        assertEquals("Call roadside assistance", text(R.id.dealer_roadside_assistance_fragment_call));

        // Robolectric's package manager resolves an intent to no activity unless one is registered
        // for it, so a dialer is registered for this exact dial intent before the button is
        // pressed.
        Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:18005550100"));
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.example.dialer";
        dialer.activityInfo.name = "Dialer";
        shadowOf(host.current().getPackageManager()).addResolveInfoForIntent(dial, dialer);
        host.current().findViewById(R.id.dealer_roadside_assistance_fragment_call).performClick();
        // filterEquals compares action, data, type, package, component and categories but not
        // extras, so only the dial action and the tel: number are checked.
        assertTrue(dial.filterEquals(shadowOf(host.current().getApplication()).getNextStartedActivity()));
    }

    private String text(int id) {
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
