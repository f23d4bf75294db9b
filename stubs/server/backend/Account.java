/*
 * Stand-in for the app's cloud backend: the account calls (login, logout, forgotten credentials,
 * user info and configuration, profile, password, languages) and the units on the account (add,
 * delete, unit types, Wi-Fi hotspot, Bluetooth).
 */
package backend;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.Req;
import static backend.Backend.WRAP;
import static backend.Backend.array;
import static backend.Backend.empty;
import static backend.Backend.isoNow;
import static backend.Backend.list;
import static backend.Backend.nextId;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Static handlers only. Each handler reads and changes the one JSON state object returned by
 * Backend.state(). They run inside Backend.exchange, which holds the Backend's lock, so a
 * handler's changes are never interleaved with another call's.
 */
final class Account {

    /**
     * These are the only sections setHotspot copies from the request body into the stored hotspot
     * record; it ignores any other key in the body.
     */
    private static final String[] HOTSPOT_SECTIONS = {"obuHotSpotModeInfo", "obuHotSpotNetworkKey", "obuHotSpotSSIDInfo"};

    private Account() {
    }

    /**
     * Paths given to open are full paths taken without a token. Paths given to on lie under
     * /mobile.svc/ and need a WRAP token. Each {name} becomes a named group that handlers read
     * through Req.p. {u} and {lang} are matched but never read: every route acts on the one user
     * in state.
     */
    static void routes(Backend b) {
        b.open("POST", "/AuthService.svc/user/id", Account::login);
        b.open("POST", "/AuthService.svc/forgot/passwordrequest", q -> forgot(q, "userName"));
        b.open("POST", "/AuthService.svc/forgot/usernamerequest", q -> forgot(q, "userEmail"));
        b.on("DELETE", "users/{u}/mobiledevices/{device}", Account::logout);
        b.on("GET", "users/{u}/language/{lang}", q -> ok(userInfo(q.backend)));
        b.on("GET", "users/{u}/config", q -> ok(q.backend.state().get("configuration")));
        b.on("GET", "obus/types/{type}", Account::obuType);
        b.on("GET", "users/{u}/profile", q -> ok(profile(q.backend)));
        b.on("PUT", "users/{u}/profile", Account::setProfile);
        b.on("PUT", "users/{u}/pass", Account::changePassword);
        b.on("GET", "languages", q -> ok(obj("supportedLanguages", q.backend.state().get("locales"))));
        b.on("POST", "users/{u}/obus", Account::addObu);
        b.on("DELETE", "users/{u}/obus/{o}", Account::deleteObu);
        b.on("GET", "users/{u}/obus/{o}/hotspot/config", q -> ok(hotspot(q)));
        b.on("PUT", "users/{u}/obus/{o}/hotspot/config", Account::setHotspot);
        // hotspot(q) is called only for its check, so a unit without Wi-Fi gets 404 here too.
        // array() adds an empty hotspotClients list to the unit when it has none.
        b.on("GET", "users/{u}/obus/{o}/hotspot/clients", q -> {
            hotspot(q);
            return ok(obj("hotSpotClients", array(unit(q), "hotspotClients")));
        });
        b.on("GET", "users/{u}/obus/{o}/bluetooth/devices/paired", q -> ok(paired(q)));
        b.on("PUT", "users/{u}/obus/{o}/bluetooth/devices/paired/{d}", Account::authorizeDevice);
        b.on("DELETE", "users/{u}/obus/{o}/bluetooth/devices/paired/{d}", Account::unpair);
        b.on("PUT", "users/{u}/obus/{o}/bluetooth/status", Account::bluetoothStatus);
    }

    static JsonObject user(Backend b) {
        return b.state().getAsJsonObject("user");
    }

    static String userId(Backend b) {
        return str(user(b), "userID");
    }

    /** The unit record (obu plus its hotspot, Bluetooth and keyfob data) with this obuID, or null. */
    static JsonObject unit(Backend b, String obuId) {
        // obuID is compared as text, so a unit stored by addObu with the number 7 matches the path
        // value "7". list() adds an empty obus array to state when there is none.
        for (JsonObject u : list(b.state(), "obus")) {
            if (u.getAsJsonObject("obu").get("obuID").getAsString().equals(obuId)) {
                return u;
            }
        }
        return null;
    }

    /**
     * An {o} that names no unit throws 404 here, so every handler that goes through this needs no
     * null check of its own.
     */
    static JsonObject unit(Req q) {
        JsonObject u = unit(q.backend, q.p("o"));
        if (u == null) {
            throw new Fail(404, null);
        }
        return u;
    }

    private static Reply login(Req q) {
        JsonObject credential = q.obj();
        JsonObject user = user(q.backend);
        // The user name compares ignoring case and the password exactly. String.valueOf turns a
        // missing userName in the body into the text "null" rather than passing null.
        if (!str(user, "userName").equalsIgnoreCase(String.valueOf(str(credential, "userName")))
                || !str(user, "password").equals(str(credential, "password"))) {
            throw new Fail(403, null);
        }
        // Each login adds a token and a mobileDevices entry without removing earlier ones. obj
        // leaves out a missing Device-Id or Device-Name header. The token goes back in the
        // Authorization header with the WRAP prefix.
        String token = q.backend.newToken();
        array(user, "mobileDevices").add(obj("deviceId", q.headers.get("Device-Id"), "deviceName", q.headers.get("Device-Name"),
                "token", token, "since", isoNow()));
        return ok(obj("userID", user.get("userID"), "userApiID", user.get("userApiID"))).header("Authorization", WRAP + token);
    }

    /** A reset mail goes out only for a known user name (or e-mail address); anything else is 400. */
    private static Reply forgot(Req q, String field) {
        String given = str(q.obj(), field);
        // userEmail is checked against the profile and userName against the user record. A missing
        // field gives 400, and so does a body that is not an object, through q.obj().
        JsonObject owner = "userEmail".equals(field) ? q.backend.state().getAsJsonObject("profile") : user(q.backend);
        if (given == null || !given.equalsIgnoreCase(str(owner, field))) {
            throw new Fail(400, null);
        }
        return empty(200);
    }

    private static Reply logout(Req q) {
        JsonArray devices = array(user(q.backend), "mobileDevices");
        // Walking backwards keeps remove(i) from skipping the entry after a removed one. Every
        // entry with this device id goes, including duplicates left by repeated logins.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (q.p("device").equals(str(devices.get(i).getAsJsonObject(), "deviceId"))) {
                devices.remove(i);
            }
        }
        // Only the caller's own token is dropped, so the tokens of other logins keep working.
        q.backend.dropToken(q.token);
        return empty(200);
    }

    /**
     * Built afresh from state on each call. Vehicles give only their identification objects and
     * units only their obu objects, so hotspot, Bluetooth and paired-device data stay out.
     */
    static JsonObject userInfo(Backend b) {
        JsonObject user = user(b);
        JsonArray vehicles = new JsonArray();
        list(b.state(), "vehicles").forEach(v -> vehicles.add(v.get("identification")));
        JsonArray obus = new JsonArray();
        list(b.state(), "obus").forEach(u -> obus.add(u.get("obu")));
        return obj("userID", user.get("userID"), "userConfigurations", b.state().get("userConfigurations"),
                "obuIdentifier", user.get("obuIdentifier"), "vehicles", vehicles, "obus", obus,
                "keylessRidePairs", b.state().get("keylessRidePairs"), "mapProvider", user.get("mapProvider"),
                "tenant", user.get("tenant"), "theme", user.get("theme"), "copyrightNotice", user.get("copyrightNotice"));
    }

    private static Reply obuType(Req q) {
        for (JsonObject type : list(q.backend.state(), "obuTypes")) {
            // The path's {type} is compared to typeID as text; if no type matches, the loop ends
            // and the call gets 404.
            if (type.get("typeID").getAsString().equals(q.p("type"))) {
                return ok(type);
            }
        }
        throw new Fail(404, null);
    }

    /** The profile; its userProfileName is the name the user signs in with. */
    private static JsonObject profile(Backend b) {
        // deepCopy keeps the added userID and userProfileName out of the stored profile.
        JsonObject profile = b.state().getAsJsonObject("profile").deepCopy();
        profile.add("userID", user(b).get("userID"));
        profile.add("userProfileName", user(b).get("userName"));
        return profile;
    }

    /**
     * The app sends only what it holds: absent fields stay as they are. userID, neverLoggedIn and
     * passwordReset are always sent with default values, so they are not taken from the body. A
     * userProfileName renames the user; a notification e-mail address without an @ gets E-00200.
     */
    private static Reply setProfile(Req q) {
        JsonObject profile = q.backend.state().getAsJsonObject("profile");
        JsonObject body = q.obj();
        // The address is checked before any field is written, so a bad one changes nothing. A JSON
        // null userEmail becomes "null" through String.valueOf; it has no @, so it also gets
        // E-00200.
        if (body.has("userEmail") && !String.valueOf(str(body, "userEmail")).contains("@")) {
            throw new Fail(400, "E-00200");
        }
        body.entrySet().forEach(e -> {
            // JSON null values are skipped, so a field can never be cleared this way.
            if (e.getValue().isJsonNull() || List.of("userID", "neverLoggedIn", "passwordReset").contains(e.getKey())) {
                return;
            }
            if (e.getKey().equals("userProfileName")) {
                user(q.backend).add("userName", e.getValue());
            } else {
                profile.add(e.getKey(), e.getValue());
            }
        });
        // The answer is rebuilt through profile, so a rename already shows as userProfileName.
        return ok(profile(q.backend));
    }

    private static Reply changePassword(Req q) {
        JsonObject credential = q.obj();
        String password = str(credential, "password");
        // The password needs at least 6 characters and must equal confirmPassword: "abc12", with 5
        // characters, gets 400 before anything is written.
        if (password == null || password.length() < 6 || !password.equals(str(credential, "confirmPassword"))) {
            throw new Fail(400, null);
        }
        JsonObject user = user(q.backend);
        user.addProperty("password", password);
        String userName = str(credential, "userName");
        // A blank or missing userName keeps the current name. Either way the answer carries the
        // name in force after the change.
        if (userName != null && !userName.isBlank()) {
            user.addProperty("userName", userName);
        }
        JsonObject profile = q.backend.state().getAsJsonObject("profile");
        // A successful change clears both first-use flags in the profile.
        profile.addProperty("passwordReset", false);
        profile.addProperty("neverLoggedIn", false);
        return ok(obj("userName", user.get("userName")));
    }

    /**
     * A unit already known (on this account or provisioned elsewhere) gets E-00055. A new one is
     * added as a basic unit in a new vehicle whose make, model and year the user sets afterwards.
     */
    private static Reply addObu(Req q) {
        JsonObject body = q.obj();
        String esn = str(body, "esn");
        // A missing, null or blank esn gets 400 before any lookup.
        if (esn == null || esn.isBlank()) {
            throw new Fail(400, null);
        }
        JsonObject state = q.backend.state();
        List<JsonObject> units = list(state, "obus");
        // The esn is matched exactly, first against this account's units and then against the
        // provisionedElsewhere list; a match in either gives 500 with E-00055.
        for (JsonObject u : units) {
            if (esn.equals(str(u.getAsJsonObject("obu"), "esn"))) {
                throw new Fail(500, "E-00055");
            }
        }
        for (JsonElement other : array(state, "provisionedElsewhere")) {
            if (esn.equals(other.getAsString())) {
                throw new Fail(500, "E-00055");
            }
        }
        // Each new id is one more than the largest in use. With obuIDs 3 and 7 the new unit gets
        // 8, so deleting the highest unit frees its id for reuse.
        int obuId = nextId(units, "obu", "obuID");
        int vehicleId = nextId(list(state, "vehicles"), "identification", "vehicleID");
        // obuID is stored as a number here, while the vehicle's connectedDeviceID holds the same
        // id as text; deleteObu and unit() both compare them as text.
        state.getAsJsonArray("obus").add(obj("obu", obj("obuID", obuId, "esn", esn, "regKey", str(body, "regKey"),
                "hotSpotMode", "DISABLED", "typeID", "1", "typeVersion", "1", "userName", str(body, "userName"), "deviceType", "OBD-II")));
        // The new vehicle is placed at the profile's defaultMapCoordinates.
        JsonObject home = state.getAsJsonObject("profile").getAsJsonObject("defaultMapCoordinates");
        state.getAsJsonArray("vehicles").add(obj(
                "identification", obj("vehicleID", String.valueOf(vehicleId), "connectedDeviceID", String.valueOf(obuId),
                        "friendlyName", "Vehicle " + esn, "IsVinEditable", true, "IsMMYEditable", true),
                "engineStatus", obj("odometer", 0, "isOdometerReadOnly", false, "oilLifePercentage", -100, "ignitionStateON", false,
                        "dateObserved", isoNow()),
                "location", obj("latitude", home.get("latitude"), "longitude", home.get("longitude"), "dateObserved", isoNow())));
        // The answer is the whole userInfo, which lists the new unit and vehicle.
        return ok(userInfo(q.backend));
    }

    /** The unit leaves the account, and with it the vehicle it was fitted in. */
    private static Reply deleteObu(Req q) {
        JsonObject state = q.backend.state();
        // unit(q) gives 404 for an unknown {o} before anything is removed.
        state.getAsJsonArray("obus").remove(unit(q));
        JsonArray vehicles = state.getAsJsonArray("vehicles");
        // Every vehicle whose connectedDeviceID equals {o} goes. Walking backwards keeps remove(i)
        // from skipping entries.
        for (int i = vehicles.size() - 1; i >= 0; i--) {
            JsonObject identification = vehicles.get(i).getAsJsonObject().getAsJsonObject("identification");
            if (q.p("o").equals(str(identification, "connectedDeviceID"))) {
                vehicles.remove(i);
            }
        }
        return empty(200);
    }

    /** The hotspot settings of a unit with Wi-Fi; other units have none (404). */
    private static JsonObject hotspot(Req q) {
        JsonObject u = unit(q);
        if (!u.has("hotspot")) {
            throw new Fail(404, null);
        }
        // deepCopy keeps the added obuID and userID out of the stored record. The obuID added is
        // the path text, not the stored number.
        JsonObject config = u.getAsJsonObject("hotspot").deepCopy();
        config.addProperty("obuID", q.p("o"));
        config.addProperty("userID", userId(q.backend));
        return config;
    }

    /** Each section sent is applied at once; the unit's hotspot mode follows the mode section. */
    private static Reply setHotspot(Req q) {
        JsonObject body = q.obj();
        // Called only for its check: a unit without Wi-Fi gets 404 before the body is looked at
        // further.
        hotspot(q);
        JsonObject stored = unit(q).getAsJsonObject("hotspot");
        JsonObject key = body.getAsJsonObject("obuHotSpotNetworkKey");
        // The key is checked before any section is written, so a bad key changes nothing. A
        // password shorter than 8 characters, or one that differs from confirmPassword, gets 400.
        if (key != null && (str(key, "password") == null || str(key, "password").length() < 8
                || !str(key, "password").equals(str(key, "confirmPassword")))) {
            throw new Fail(400, null);
        }
        for (String section : HOTSPOT_SECTIONS) {
            JsonObject sent = body.getAsJsonObject(section);
            if (sent != null) {
                JsonObject target = stored.getAsJsonObject(section);
                // Fields merge one by one, so fields not sent keep their values. Each section sent
                // is then marked COMPLETE.
                sent.entrySet().forEach(e -> target.add(e.getKey(), e.getValue()));
                target.addProperty("currentStateDescription", "COMPLETE");
            }
        }
        JsonObject mode = body.getAsJsonObject("obuHotSpotModeInfo");
        if (mode != null && str(mode, "hotSpotMode") != null) {
            unit(q).getAsJsonObject("obu").addProperty("hotSpotMode", str(mode, "hotSpotMode"));
        }
        // The answer is read back through hotspot, so it shows the merged values.
        return ok(hotspot(q));
    }

    private static JsonObject paired(Req q) {
        // array() adds an empty pairedDevices list to the unit when it has none.
        return obj("userID", userId(q.backend), "obuID", q.p("o"), "pairedDevices", array(unit(q), "pairedDevices"));
    }

    private static JsonObject pairedDevice(Req q) {
        // Returns the stored device object itself, so changes made to it last. An unknown {o} gets
        // 404 first, then an unknown {d}.
        for (JsonObject device : list(unit(q), "pairedDevices")) {
            if (device.get("deviceID").getAsString().equals(q.p("d"))) {
                return device;
            }
        }
        throw new Fail(404, null);
    }

    private static Reply authorizeDevice(Req q) {
        JsonObject device = pairedDevice(q);
        device.addProperty("authorized", q.obj().get("authorized").getAsBoolean());
        // The stored device keeps the new flag; only the copy gets userID and obuID for the
        // answer.
        JsonObject answer = device.deepCopy();
        answer.addProperty("userID", userId(q.backend));
        answer.addProperty("obuID", q.p("o"));
        return ok(answer);
    }

    private static Reply unpair(Req q) {
        // The device is looked up before remove, so an unknown device gives 404 and leaves the
        // list as it was.
        unit(q).getAsJsonArray("pairedDevices").remove(pairedDevice(q));
        return ok(paired(q));
    }

    private static Reply bluetoothStatus(Req q) {
        JsonObject body = q.obj();
        JsonObject status = obj("bluetoothStatus", body.get("bluetoothStatus").getAsBoolean(),
                "discoverable", body.get("discoverable").getAsBoolean());
        // The unit's bluetooth object is replaced whole, not merged: only these two fields remain.
        unit(q).add("bluetooth", status);
        JsonObject answer = status.deepCopy();
        answer.addProperty("obuID", q.p("o"));
        answer.addProperty("userID", userId(q.backend));
        return ok(answer);
    }
}
