/*
 * Opens the about page from the settings drawer and checks that its HTML offers each link. It then
 * triggers three of the links and checks the URLs of the intents the host caught in otherApps, in
 * the order they were triggered. The about activity stays current throughout, because the links
 * leave the app.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    private Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aboutOffersTheLinksOfTheExternalConfiguration() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"about\"}");
        assertEquals(AboutActivity.class, host.current().getClass());
        for (String link : new String[]{"loadPage('TermsOfUse')", "showPrivacyPolicy(", "loadPage('SupportURL')",
                "loadPage('HelpDocumentationLink')", "(c) 2025 Example Connected Car"}) {
            assertTrue(link, host.page().contains(link));
        }
        host.js("loadPage", "{\"setting\":\"TermsOfUse\"}");
        host.js("loadPage", "{\"setting\":\"SupportURL\"}");
        host.js("loadPage", "{\"setting\":\"HelpDocumentationLink\"}");
        // The otherApps indices follow the order of the loadPage calls above. The help link
        // carries the en-us locale.
        assertEquals("https://www.example.com/terms", host.otherApps.get(0).getDataString());
        assertEquals("https://www.example.com/support", host.otherApps.get(1).getDataString());
        assertEquals("https://www.example.com/help/en-us", host.otherApps.get(2).getDataString());
        assertEquals(AboutActivity.class, host.current().getClass());
    }
}
