/*
 * Checks which requests the app sends to the recording backend of a signed-in Host when it returns
 * to the foreground and after a profile change. Each test first notes how many calls the backend
 * has recorded. callsSince then turns only the later calls into "METHOD path" strings, so requests
 * made during sign-in and navigation don't count. Setup signs in before each test, and stop ends
 * the host after it.
 */
package com.jalvono.delphi.obu.ui.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

    private Host host;

    @Before
    public void signIn() throws Exception {
        host = Host.launch().signIn();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void comingBackToTheFrontRefreshesUserMessagesAndTheVehicle() {
        // The count is taken before backgrounding, so only calls made on coming back are checked.
        int before = host.backend.calls().size();
        host.background(0);

        List<String> calls = callsSince(before);
        // The list is passed as the failure message, so a failing run shows every request recorded
        // since the count.
        assertTrue(calls.toString(), calls.contains("GET /mobile.svc/users/1001/messages"));
        assertTrue(calls.toString(), calls.contains("GET /mobile.svc/users/1001/vehicles/5001/status/latest"));
    }

    @Test
    public void aProfileChangeClearsTheRefreshDatesSoTheVehicleIsRefreshed() throws Exception {
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"accountSettings\"}");
        host.js("loadPage", "{\"setting\":\"userSettings\"}");
        host.js("changeSetting", "{\"setting\":\"measurementSystemChange\"}");
        // The count is taken after the navigation steps, so loads of the profile pages are
        // excluded and the profile PUT must be the first new call.
        int before = host.backend.calls().size();
        host.js("setMeasurementSystem", "{\"measurementSystem\":\"metric\"}");

        List<String> calls = callsSince(before);
        assertEquals("PUT /mobile.svc/users/1001/profile", calls.get(0));
        assertTrue(calls.toString(), calls.contains("GET /mobile.svc/users/1001/language/en-us"));
        assertTrue(calls.toString(), calls.contains("GET /mobile.svc/users/1001/vehicles/5001/status/latest"));
    }

    /**
     * Takes the backend's calls from index to the end. With index equal to the current size the
     * result is empty.
     */
    private List<String> callsSince(int index) {
        List<Backend.Call> calls = host.backend.calls();
        return calls.subList(index, calls.size()).stream().map(c -> c.method + " " + c.path).collect(Collectors.toList());
    }
}
