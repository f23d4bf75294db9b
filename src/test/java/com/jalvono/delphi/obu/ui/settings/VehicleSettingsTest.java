/*
 * Robolectric tests for vehicle settings. setUp opens the vehicle list from the settings drawer,
 * and the tests move through page functions with host.js. They check the page HTML, the backend's
 * identification objects (copied under its lock) and the vehicle spinner on the status screen.
 * fetchAsThePage repeats the page script's list requests: it takes the URIs and token the page
 * holds and sends them over HTTP with HttpURLConnection.
 */
package com.jalvono.delphi.obu.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalvono.delphi.obu.Host;
import com.jalvono.delphi.obu.R;
import com.jalvono.delphi.obu.ui.selectablenavigation.SelectableNavigationViewItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class VehicleSettingsTest {

    private Host host;

    @Before
    public void openVehicleSettings() throws Exception {
        host = Host.launch().signIn();
        host.drawer(R.layout.slidingmenu_settings);
        host.js("loadPage", "{\"setting\":\"vehicleSettings\"}");
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * Returns a deep copy made under the lock, so later edits to the backend do not change what
     * the test checks.
     */
    private JsonObject identification(String vehicleId) {
        synchronized (host.backend) {
            return host.backend.vehicle(vehicleId).getAsJsonObject("identification").deepCopy();
        }
    }

    /** The value of a JavaScript string variable of the current page. */
    private String pageVariable(String name) {
        String page = host.page();
        // The offset skips "var ", the name and " = '", which is 4 + 4 = 8 characters. For
        // authToken the value runs from there to the next single quote, so a value that contains a
        // quote would be cut short.
        int start = page.indexOf("var " + name + " = '") + name.length() + 8;
        return page.substring(start, page.indexOf('\'', start));
    }

    /** GETs a list from the stand-in as the page's script does: the URI and the token the page was given. */
    private JsonArray fetchAsThePage(String uri) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
        // The Authorization header holds the token string exactly as the page has it, with nothing
        // added.
        connection.setRequestProperty("Authorization", pageVariable("authToken"));
        connection.setRequestProperty("accept", "application/json");
        // Any status other than 200 fails the test before the body is read.
        assertEquals(200, connection.getResponseCode());
        // The body is decoded as UTF-8 and must be a JSON array, or getAsJsonArray throws.
        return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Searches depth-first and returns the first Spinner in child order, or null if the tree has
     * none.
     */
    private static Spinner findSpinner(View view) {
        if (view instanceof Spinner) {
            return (Spinner) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = findSpinner(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void vehicleListLeadsToTheVehiclesDetails() throws Exception {
        assertEquals(VehicleManagementActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("viewVehicle('5001')\">Blue Focus (2016 Focus)<span class=\"sub\">Daily commute</span>"));
        assertTrue(host.page(), host.page().contains("viewVehicle('5002')\">Weekend car (2014 Civic)"));

        host.js("viewVehicleDetailSettings", "{\"id\":\"5002\"}");
        assertEquals(VehicleDetailActivity.class, host.current().getClass());
        for (String shown : new String[]{"<span class=\"value\">Honda</span>", "<span class=\"value\">Civic</span>",
                "<span class=\"value\">2014</span>", "<span class=\"value\">19XFB2F59EE215830</span>", "Weekend car", "Silver sedan"}) {
            assertTrue(shown, host.page().contains(shown));
        }
    }

    @Test
    public void nicknameAndDescriptionAreKeptToTheirLengthAndShownInBothVehicleLists() throws Exception {
        host.js("viewVehicleDetailSettings", "{\"id\":\"5001\"}");
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"nickname\"}");
        // Nickname input is capped at 16 characters, so "Bluebird the Hatchback" (22 characters)
        // is stored as "Bluebird the Hat".
        assertTrue(host.page(), host.page().contains("maxlength=\"16\" value=\"Blue Focus\""));
        host.js("save", "{\"text\":\"Bluebird the Hatchback\"}");
        host.js("loadPage", "{\"vehicleId\":\"5001\",\"setting\":\"description\"}");
        // Description is capped at 20 characters: "Commute and weekends on the lake" keeps its
        // first 20, which is "Commute and weekends".
        assertTrue(host.page(), host.page().contains("maxlength=\"20\" value=\"Daily commute\""));
        host.js("save", "{\"text\":\"Commute and weekends on the lake\"}");

        assertEquals("Bluebird the Hat", identification("5001").get("nickname").getAsString());
        assertEquals("Commute and weekends", identification("5001").get("description").getAsString());
        host.back();
        assertTrue(host.page(), host.page().contains("viewVehicle('5001')\">Bluebird the Hat (2016 Focus)<span class=\"sub\">Commute and weekends</span>"));

        // Two backs leave the settings pages. The status drawer's spinner lists vehicle titles,
        // and the first one must carry the shortened nickname.
        host.back();
        host.drawer(R.layout.slidingmenu_basecarstatus);
        Spinner vehicles = findSpinner(host.current().getWindow().getDecorView());
        assertEquals("Bluebird the Hat", ((SelectableNavigationViewItem) vehicles.getItemAtPosition(0)).title);
    }

    @Test
    public void makeModelAndYearComeFromTheStandInsListsAndTheYearIsKept() throws Exception {
        host.js("viewVehicleDetailSettings", "{\"id\":\"5001\"}");
        host.js("editIdentification");
        assertEquals(VehicleIdentificationSettingActivity.class, host.current().getClass());
        assertTrue(host.page(), host.page().contains("fetchList(makesUri, field('make'), loadModels);"));
        assertTrue(host.page(), host.page().contains("field('vin').disabled = true;"));

        // These are the make, model and year lists the backend serves. Each URI template gets
        // {make} and {model} filled in the way the page script fills them.
        assertEquals("[\"Ford\",\"Honda\",\"Toyota\"]", fetchAsThePage(pageVariable("makesUri")).toString());
        assertEquals("[\"Escape\",\"Focus\",\"F-150\"]", fetchAsThePage(pageVariable("modelsUri").replace("{make}", "Ford")).toString());
        assertEquals("[2014,2015,2016,2017]",
                fetchAsThePage(pageVariable("yearsUri").replace("{make}", "Ford").replace("{model}", "Focus")).toString());

        host.js("updateVehicleIdentification", "{\"make\":\"Ford\",\"model\":\"Focus\",\"vin\":\"1FADP3K29GL201746\",\"year\":\"2017\"}");
        assertEquals(VehicleDetailActivity.class, host.current().getClass());
        // The year is sent as the string "2017" and is stored as the number 2017.
        assertEquals(2017, identification("5001").get("year").getAsInt());
        assertTrue(host.page(), host.page().contains("<span class=\"value\">2017</span>"));
    }

    @Test
    public void vinThatIsNotEditableIsKeptWhileAnEditableOneChanges() throws Exception {
        host.js("viewVehicleDetailSettings", "{\"id\":\"5001\"}");
        host.js("editIdentification");
        host.js("updateVehicleIdentification", "{\"make\":\"Ford\",\"model\":\"Focus\",\"vin\":\"1FADP3K29GL209999\",\"year\":\"2016\"}");
        // Vehicle 5001's page disables the VIN field, and the backend keeps the old VIN even
        // though a new one was sent.
        assertEquals("1FADP3K29GL201746", identification("5001").get("vin").getAsString());
        host.back();

        host.js("viewVehicleDetailSettings", "{\"id\":\"5002\"}");
        host.js("editIdentification");
        // Vehicle 5002's page leaves the VIN enabled, so the VIN sent replaces the stored one.
        assertTrue(host.page(), !host.page().contains("field('vin').disabled = true;"));
        host.js("updateVehicleIdentification", "{\"make\":\"Honda\",\"model\":\"Civic\",\"vin\":\"19XFB2F59EE219999\",\"year\":\"2014\"}");
        assertEquals("19XFB2F59EE219999", identification("5002").get("vin").getAsString());
    }
}
