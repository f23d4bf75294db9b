/*
 * Exercises the settings hub and the user profile pages. Each test starts signed in with the
 * settings drawer open. Pages are driven with host.js, given a bridge method name and a JSON
 * argument. Results are read from three places: the current activity, the values the app pushed to
 * the page (shown takes the latest push of a method), and the backend's stored profile and user
 * objects, read under the backend lock. openProfile must run first in each profile test, because
 * it walks through account settings to the profile page.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.dealer.DealerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {

    private Host host;

    @Before
    public void openSettings() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Two steps: account settings first, then the user profile page opened from it.
     */
    private void openProfile() throws Exception {
        host.js("loadPage", "{\"setting\":\"accountSettings\"}");
        host.js("loadPage", "{\"setting\":\"userSettings\"}");
    }

    /**
     * Only the latest push of the method counts. If nothing was pushed, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private String shown(String method) {
        List<JsonElement> pushed = host.pushed(method);
        return pushed.get(pushed.size() - 1).getAsString();
    }

    /**
     * Email, units and notification language live in the profile object. User name and password
     * live in the user object read by user.
     */
    private String profile(String field) {
        synchronized (host.backend) {
            return host.backend.state().getAsJsonObject("profile").get(field).getAsString();
        }
    }

    private String user(String field) {
        synchronized (host.backend) {
            return host.backend.state().getAsJsonObject("user").get(field).getAsString();
        }
    }

    @Test
    public void hubOpensEachSettingsArea() throws Exception {
        assertEquals(SettingsActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("Version 4.13.0(16)"));
        // Each pair holds the setting key sent to loadPage and the name of the activity class it
        // must open.
        String[][] areas = {{"accountSettings", AccountSettingsActivity.class.getName()},
                {"vehicleSettings", VehicleManagementActivity.class.getName()},
                {"dealerSettings", DealerActivity.class.getName()}, {"about", AboutActivity.class.getName()}};
        for (String[] area : areas) {
            host.js("loadPage", "{\"setting\":\"" + area[0] + "\"}");
            assertEquals(area[1], host.current().getClass().getName());
            // Going back must return to the hub before the next area is tried.
            host.back();
            assertEquals(SettingsActivity.class, host.current().getClass());
        }
    }

    @Test
    public void profileShowsTheStandInsProfile() throws Exception {
        openProfile();
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("demo@example.com", shown("setEmailAddress"));
        assertEquals("demo", shown("setUserName"));
        assertEquals("Imperial", shown("setMeasurementSystem"));
        assertEquals("English (United States)", shown("setNotificationLocale"));
    }

    @Test
    public void newEmailIsKeptAndShownOnTheProfileAndABadOneGetsTheAppsMessage() throws Exception {
        openProfile();
        host.js("changeSetting", "{\"setting\":\"userInfoEmailChange\"}");
        assertTrue(host.page(), host.page().contains("value=\"demo@example.com\""));

        // An address without an @ gets the app's own message, stays on the edit page and leaves
        // the stored email unchanged.
        host.js("updateEmailAddress", "{\"notificationEmailAddress\":\"dana.example.org\"}");
        assertEquals(EditEmailAddressActivity.class, host.current().getClass());
        assertTrue(host.dialogs().contains("Enter your email address."));
        assertEquals("demo@example.com", profile("userEmail"));

        host.js("updateEmailAddress", "{\"notificationEmailAddress\":\"dana@example.org\"}");
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("dana@example.org", profile("userEmail"));
        assertEquals("dana@example.org", shown("setEmailAddress"));
    }

    @Test
    public void usernameWithCharactersOutsideTheMaskIsRefusedAndAValidOneIsKept() throws Exception {
        openProfile();
        host.js("changeSetting", "{\"setting\":\"usernameChange\"}");
        assertTrue(host.page(), host.page().contains("value=\"demo\""));

        // The space is outside the allowed characters, so the last profile PUT body must not
        // contain the new name.
        host.js("updateUsername", "{\"username\":\"dana miller\"}");
        assertTrue(host.dialogs().contains("Use only letters, numbers, and . _ - @ in the username."));
        assertTrue(host.backend.lastCall("PUT", ".*/profile").body.indexOf("dana") < 0);

        host.js("updateUsername", "{\"username\":\"dana.m\"}");
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("dana.m", user("userName"));
        assertEquals("dana.m", shown("setUserName"));
    }

    @Test
    public void passwordWithAMismatchedConfirmationIsRefusedThenAMatchingOneIsKept() throws Exception {
        openProfile();
        host.js("changeSetting", "{\"setting\":\"passwordChange\"}");

        // The confirmation differs by one character, so the edit page stays open and the stored
        // password keeps its old value.
        host.js("updatePassword", "{\"password\":\"secret77\",\"confirm_password\":\"secret78\"}");
        assertEquals(EditPasswordActivity.class, host.current().getClass());
        assertTrue(host.dialogs().contains("Your profile could not be changed."));
        assertEquals("demo123", user("password"));

        host.js("updatePassword", "{\"password\":\"secret77\",\"confirm_password\":\"secret77\"}");
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("secret77", user("password"));
    }

    @Test
    public void unitsSwitchToMetric() throws Exception {
        openProfile();
        host.js("changeSetting", "{\"setting\":\"measurementSystemChange\"}");
        // The current imperial choice is marked selected on the picker page.
        assertTrue(host.page(), host.page().contains("<li class=\"link selected\" onclick=\"choose('imperial')\">"));

        host.js("setMeasurementSystem", "{\"measurementSystem\":\"metric\"}");
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("metric", profile("measurementSystem"));
        // Storage keeps the lower-case code, while the page receives the capitalised label.
        assertEquals("Metric", shown("setMeasurementSystem"));
    }

    @Test
    public void notificationLanguageIsChosenFromTheSupportedLocales() throws Exception {
        openProfile();
        host.js("changeSetting", "{\"setting\":\"notificationLanguageChange\"}");
        // en-US is preselected, and fr-CA is offered with its display name.
        assertTrue(host.page(), host.page().contains("selected\" data-code=\"en-US\""));
        assertTrue(host.page(), host.page().contains("data-code=\"fr-CA\" onclick=\"choose(this)\">Français (Canada)</li>"));

        host.js("updateLocale", "{\"notificationLocale\":\"fr-CA\"}");
        assertEquals(UserProfileSettingsActivity.class, host.current().getClass());
        assertEquals("fr-CA", profile("notificationLanguage"));
        assertEquals("Français (Canada)", shown("setNotificationLocale"));
    }
}
