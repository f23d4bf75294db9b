/*
 * Stand-in for the app's cloud backend: the vehicle calls (status snapshot, locations, odometer,
 * trouble codes, alerts, health reports, trips and breadcrumbs, geofences, live tracking,
 * identification), the polled vehicle requests and the keyfob commands.
 */
package backend;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.Req;
import static backend.Backend.array;
import static backend.Backend.empty;
import static backend.Backend.iso;
import static backend.Backend.isoNow;
import static backend.Backend.list;
import static backend.Backend.millis;
import static backend.Backend.nextId;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

final class Vehicles {

    /** Request types the app polls for, by the path segment it sends. */
    private static final List<String> REQUEST_TYPES = List.of("Snapshot", "scandtcs", "cleardtcs", "wificlients");

    private Vehicles() {
    }

    static void routes(Backend b) {
        b.on("GET", "users/{u}/vehicles/{v}/status/latest", q -> ok(snapshot(q.backend, vehicle(q))));
        b.on("POST", "users/{u}/vehicles/locations", Vehicles::locations);
        b.on("PUT", "users/{u}/vehicles/{v}/status/latest/odometer", Vehicles::odometer);
        b.on("GET", "users/{u}/vehicles/{v}/dtcs", q -> ok(dtcs(q.backend, vehicle(q), activeDtcs(vehicle(q)))));
        b.on("DELETE", "users/{u}/vehicles/{v}/dtcs", q -> {
            clearDtcs(vehicle(q));
            return ok(dtcs(q.backend, vehicle(q), activeDtcs(vehicle(q))));
        });
        b.on("GET", "users/{u}/dtcs/definitions/language/{locale}", Vehicles::definitions);
        b.on("GET", "users/{u}/vehicles/{v}/alerts", q -> ok(obj("vehicleAlerts", alerts(vehicle(q)))));
        b.on("PUT", "users/{u}/vehicles/{v}/alerts", Vehicles::clearAlerts);
        b.on("GET", "users/{u}/vehicles/{v}/health/{id}", Vehicles::healthReport);
        b.on("GET", "users/{u}/vehicles/{v}/ignitioncycles",
                q -> ok(obj("ignitionCycles", trips(q.backend, vehicle(q), Long.MAX_VALUE, Integer.MAX_VALUE))));
        b.on("GET", "vehicle/ignitioncycles/{u}/{v}/timestamp/{ts}/size/{n}",
                q -> ok(obj("ignitionCycles", trips(q.backend, vehicle(q), Long.parseLong(q.p("ts")), Integer.parseInt(q.p("n"))))));
        b.on("GET", "users/{u}/vehicles/{v}/locations/{start}-{end}", Vehicles::breadcrumbs);
        b.on("GET", "users/{u}/vehicles/{v}/geofences", q -> ok(obj("geoFences", array(vehicle(q), "geofences"))));
        b.on("GET", "users/{u}/vehicles/{v}/geofences/{g}", q -> ok(geofence(q)));
        b.on("POST", "users/{u}/vehicles/{v}/geofences", Vehicles::addGeofence);
        b.on("PUT", "users/{u}/vehicles/{v}/geofences/{g}", Vehicles::updateGeofence);
        b.on("DELETE", "users/{u}/vehicles/{v}/geofences/{g}", q -> {
            array(vehicle(q), "geofences").remove(geofence(q));
            return ok(obj("geoFences", array(vehicle(q), "geofences")));
        });
        b.on("GET", "users/{u}/obus/{o}/location", Vehicles::latestLocation);
        b.on("GET", "users/{u}/vehicles/{v}/tracking/state", q -> ok(tracking(q.backend, vehicle(q))));
        b.on("PUT", "users/{u}/vehicles/{v}/tracking/state", Vehicles::setTracking);
        b.on("PUT", "users/{u}/vehicles/{v}/identification", Vehicles::setIdentification);
        b.on("PUT", "users/{u}/vehicles/{v}/requests/{type}", Vehicles::startRequest);
        b.on("GET", "users/{u}/vehicles/{v}/requests/{token}", Vehicles::poll);
        b.on("GET", "users/{u}/vehicles/{v}/obus/{o}/keyfob/commands", Vehicles::keyfobCommands);
        b.on("POST", "obu/keyfobCommand/{u}/{v}", Vehicles::sendKeyfobCommand);
    }

    static JsonObject vehicle(Req q) {
        JsonObject v = q.backend.vehicle(q.p("v"));
        if (v == null) {
            throw new Fail(404, null);
        }
        return v;
    }

    static String id(JsonObject v) {
        return str(v.getAsJsonObject("identification"), "vehicleID");
    }

    static JsonObject snapshot(Backend b, JsonObject v) {
        JsonObject identification = v.getAsJsonObject("identification");
        JsonObject unit = Account.unit(b, String.valueOf(str(identification, "connectedDeviceID")));
        JsonObject eco = Services.ecoDrive(b, v);
        return obj("dataMasks", v.has("dataMasks") ? v.get("dataMasks") : b.state().get("dataMasks"),
                "connectedDeviceID", unit == null ? null : unit.getAsJsonObject("obu").get("obuID"),
                "diagnosticTroubleCodes", dtcs(b, v, activeDtcs(v)).get("dtcs"),
                "recentTrips", trips(b, v, Long.MAX_VALUE, 5),
                "vehicleID", Integer.parseInt(id(v)),
                "connectedDevice", unit == null ? null : unit.get("obu"),
                "vehicleIdentification", identification,
                "vehicleEngineStatus", v.get("engineStatus"),
                "vehicleAlerts", alerts(v),
                "vehicleLocation", location(v, v.getAsJsonObject("location")),
                "ecoDriveScore", eco.get("score"), "ecoDriveTrend", eco.get("trend"), "ecoDriveGoodness", eco.get("goodness"));
    }

    /** A stored location as the app reads it: with the id of its vehicle. */
    private static JsonObject location(JsonObject v, JsonObject stored) {
        JsonObject location = stored.deepCopy();
        location.addProperty("vehicleId", Long.parseLong(id(v)));
        return location;
    }

    /** Where each vehicle (or each one asked for) is; this answer keeps its dates as ISO-8601 text. */
    private static Reply locations(Req q) {
        JsonObject body = q.obj();
        Set<String> wanted = new HashSet<>();
        if (body.has("vehicleIds")) {
            body.getAsJsonArray("vehicleIds").forEach(e -> wanted.add(e.getAsString()));
        }
        JsonArray locations = new JsonArray();
        for (JsonObject v : list(q.backend.state(), "vehicles")) {
            if (wanted.isEmpty() || wanted.contains(id(v))) {
                locations.add(location(v, v.getAsJsonObject("location")));
            }
        }
        return iso(obj("vehicleLocations", locations));
    }

    private static Reply odometer(Req q) {
        JsonObject status = vehicle(q).getAsJsonObject("engineStatus");
        double miles = Double.parseDouble(q.obj().get("odometer").getAsString());
        if (miles < 0 || status.has("isOdometerReadOnly") && status.get("isOdometerReadOnly").getAsBoolean()) {
            throw new Fail(400, null);
        }
        status.addProperty("odometer", miles);
        status.addProperty("odometerLastUpdated", isoNow());
        return ok(status);
    }

    /** The codes the vehicle has reported and not cleared; a pending code is reported by the next scan. */
    private static List<JsonObject> activeDtcs(JsonObject v) {
        List<JsonObject> active = new ArrayList<>();
        for (JsonObject dtc : list(v, "dtcs")) {
            if (!dtc.get("cleared").getAsBoolean() && !dtc.has("pending")) {
                active.add(dtc);
            }
        }
        return active;
    }

    private static void clearDtcs(JsonObject v) {
        list(v, "dtcs").forEach(dtc -> dtc.addProperty("cleared", true));
    }

    /** The trouble codes given, each completed from the definition of its code. */
    private static JsonObject dtcs(Backend b, JsonObject v, List<JsonObject> codes) {
        JsonArray dtcs = new JsonArray();
        for (JsonObject dtc : codes) {
            JsonObject full = dtc.deepCopy();
            JsonObject definition = definition(b, str(dtc, "code"));
            full.add("troubleCodeId", dtc.get("dtcID"));
            full.addProperty("textLookupCode", str(dtc, "code"));
            if (definition != null) {
                full.add("title", definition.get("title"));
                full.add("description", definition.get("title"));
                full.add("meaning", definition.get("meaning"));
                full.add("customerAction", definition.get("customerAction"));
            }
            dtcs.add(full);
        }
        return obj("dtcs", dtcs, "vehicleID", id(v), "userID", Account.userId(b));
    }

    private static JsonObject definition(Backend b, String code) {
        for (JsonObject definition : list(b.state().getAsJsonObject("dtcDefinitions"), "dtcs")) {
            if (definition.get("code").getAsString().equals(code)) {
                return definition;
            }
        }
        return null;
    }

    /** The definitions for a language, with an ETag from version and language; a match gets 304. */
    private static Reply definitions(Req q) {
        JsonObject definitions = q.backend.state().getAsJsonObject("dtcDefinitions");
        String eTag = "\"" + definitions.get("dtcVersion").getAsInt() + "-" + q.p("locale") + "\"";
        if (eTag.equals(q.headers.get("If-None-Match"))) {
            return empty(304).header("ETag", eTag);
        }
        return ok(obj("dtcVersion", definitions.get("dtcVersion"), "language", q.p("locale"), "dtcs", definitions.get("dtcs")))
                .header("ETag", eTag);
    }

    private static JsonArray alerts(JsonObject v) {
        JsonArray alerts = new JsonArray();
        for (JsonObject alert : list(v, "alerts")) {
            JsonObject copy = alert.deepCopy();
            copy.addProperty("vehicleId", Integer.parseInt(id(v)));
            alerts.add(copy);
        }
        return alerts;
    }

    /**
     * The alerts sent are the ones to clear, known by their rowKey (the app sends its own row id
     * as their id); the answer lists those left.
     */
    private static Reply clearAlerts(Req q) {
        Set<String> cleared = new HashSet<>();
        q.obj().getAsJsonArray("vehicleAlerts").forEach(a -> cleared.add(str(a.getAsJsonObject(), "rowKey")));
        JsonArray stored = array(vehicle(q), "alerts");
        for (int i = stored.size() - 1; i >= 0; i--) {
            if (cleared.contains(str(stored.get(i).getAsJsonObject(), "rowKey"))) {
                stored.remove(i);
            }
        }
        return ok(obj("vehicleAlerts", alerts(vehicle(q))));
    }

    private static Reply healthReport(Req q) {
        JsonObject v = vehicle(q);
        JsonObject reports = v.getAsJsonObject("healthReports");
        JsonObject report = reports == null ? null : reports.getAsJsonObject(q.p("id"));
        if (report == null) {
            throw new Fail(404, null);
        }
        List<JsonObject> codes = new ArrayList<>();
        for (JsonElement code : report.getAsJsonArray("codes")) {
            codes.add(obj("dtcID", codes.size() + 1, "code", code.getAsString(), "timestamp", report.get("timestamp"),
                    "viewed", false, "cleared", false));
        }
        return ok(dtcs(q.backend, v, codes));
    }

    /**
     * The trips that ended before the given time (the app pages with the earliest end it holds),
     * newest first, at most max of them. Start and end locations are the first and last
     * breadcrumbs; the distance is in the user's units.
     */
    static JsonArray trips(Backend b, JsonObject v, long before, int max) {
        boolean metric = "metric".equalsIgnoreCase(str(b.state().getAsJsonObject("profile"), "measurementSystem"));
        List<JsonObject> trips = list(v, "trips");
        trips.sort(Comparator.comparingLong((JsonObject t) -> millis(t.get("startDate"))).reversed());
        JsonArray answer = new JsonArray();
        for (JsonObject trip : trips) {
            if (answer.size() < max && millis(trip.get("endDate")) < before) {
                JsonArray crumbs = trip.getAsJsonArray("breadcrumbs");
                double km = trip.get("distanceKm").getAsDouble();
                answer.add(obj("ignitionCycleID", trip.get("ignitionCycleID"),
                        "distance", Math.round((metric ? km : km / 1.609344) * 10) / 10.0,
                        "startDate", trip.get("startDate"), "endDate", trip.get("endDate"),
                        "startLocation", location(v, crumbs.get(0).getAsJsonObject()),
                        "endLocation", location(v, crumbs.get(crumbs.size() - 1).getAsJsonObject()),
                        "idleTime", trip.get("idleTime")));
            }
        }
        return answer;
    }

    private static Reply breadcrumbs(Req q) {
        JsonObject v = vehicle(q);
        long start = Long.parseLong(q.p("start"));
        long end = Long.parseLong(q.p("end"));
        JsonArray locations = new JsonArray();
        for (JsonObject trip : list(v, "trips")) {
            for (JsonObject crumb : list(trip, "breadcrumbs")) {
                long at = millis(crumb.get("dateObserved"));
                if (at >= start && at <= end) {
                    locations.add(location(v, crumb));
                }
            }
        }
        return ok(obj("locations", locations));
    }

    private static JsonObject geofence(Req q) {
        for (JsonObject geofence : list(vehicle(q), "geofences")) {
            if (geofence.get("geoFenceID").getAsString().equals(q.p("g"))) {
                return geofence;
            }
        }
        throw new Fail(404, null);
    }

    /**
     * A geofence needs a name not used by another geofence of the vehicle, a circle a radius and
     * a centre, a polygon three points; anything else is 400 with E-00030, whose message the app
     * shows before it asks for the name again.
     */
    private static JsonObject checkedGeofence(Req q, int geofenceId) {
        JsonObject body = q.obj();
        String name = str(body, "geoFenceName") == null ? "" : str(body, "geoFenceName").trim();
        String type = str(body, "geoFenceTypeEnum");
        int points = body.has("geoPoints") ? body.getAsJsonArray("geoPoints").size() : 0;
        boolean valid = !name.isEmpty() && ("CIRCLE".equals(type) ? points >= 1 && body.get("radiusLengthInMeters").getAsInt() > 0
                : "POLYGON".equals(type) && points >= 3);
        for (JsonObject other : list(vehicle(q), "geofences")) {
            valid &= other.get("geoFenceID").getAsInt() == geofenceId || !name.equalsIgnoreCase(str(other, "geoFenceName"));
        }
        if (!valid) {
            throw new Fail(400, "E-00030");
        }
        JsonObject geofence = body.deepCopy();
        geofence.addProperty("geoFenceID", geofenceId);
        geofence.addProperty("vehicleID", Integer.parseInt(id(vehicle(q))));
        geofence.addProperty("geoFenceName", name);
        if (!geofence.has("enabled")) {
            geofence.addProperty("enabled", true);
        }
        return geofence;
    }

    private static Reply addGeofence(Req q) {
        List<JsonObject> all = new ArrayList<>();
        list(q.backend.state(), "vehicles").forEach(v -> all.addAll(list(v, "geofences")));
        JsonObject geofence = checkedGeofence(q, nextId(all, null, "geoFenceID"));
        array(vehicle(q), "geofences").add(geofence);
        return ok(geofence);
    }

    private static Reply updateGeofence(Req q) {
        JsonObject stored = geofence(q);
        JsonObject geofence = checkedGeofence(q, stored.get("geoFenceID").getAsInt());
        JsonArray geofences = array(vehicle(q), "geofences");
        geofences.set(list(vehicle(q), "geofences").indexOf(stored), geofence);
        return ok(geofence);
    }

    /** The stored live-tracking state of a vehicle, made (off) on first use. */
    private static JsonObject storedTracking(JsonObject v) {
        if (!v.has("liveTracking")) {
            v.add("liveTracking", obj("alertType", "LIVETRACKING", "currentStateDescription", "DISABLED", "durationThreshold", 60,
                    "enabled", false, "limitValue", 30, "startTimestampInMillis", 0));
        }
        return v.getAsJsonObject("liveTracking");
    }

    /** The live-tracking state as the app reads it; while on, it counts the seconds since it was turned on. */
    private static JsonObject tracking(Backend b, JsonObject v) {
        JsonObject state = storedTracking(v).deepCopy();
        state.addProperty("userID", Integer.parseInt(Account.userId(b)));
        state.addProperty("vehicleID", Integer.parseInt(id(v)));
        if (state.get("enabled").getAsBoolean()) {
            state.addProperty("secondsElapsedSinceEnabled", (System.currentTimeMillis() - state.get("startTimestampInMillis").getAsLong()) / 1000f);
        }
        return state;
    }

    private static Reply setTracking(Req q) {
        JsonObject v = vehicle(q);
        JsonObject body = q.obj();
        JsonObject stored = storedTracking(v);
        boolean enable = body.get("enabled").getAsBoolean();
        if (enable && !stored.get("enabled").getAsBoolean()) {
            stored.addProperty("startTimestampInMillis", System.currentTimeMillis());
        }
        for (String field : new String[]{"alertType", "durationThreshold", "limitValue", "vehicleAlertConfigurationID"}) {
            if (body.has(field)) {
                stored.add(field, body.get(field));
            }
        }
        stored.addProperty("enabled", enable);
        stored.addProperty("currentStateDescription", enable ? "ENABLED" : "DISABLED");
        return ok(tracking(q.backend, v));
    }

    /** Where the vehicle fitted with the unit is now, with its live-tracking state. */
    private static Reply latestLocation(Req q) {
        for (JsonObject v : list(q.backend.state(), "vehicles")) {
            if (q.p("o").equals(str(v.getAsJsonObject("identification"), "connectedDeviceID"))) {
                JsonObject location = location(v, v.getAsJsonObject("location"));
                location.add("currentLiveTrackingState", tracking(q.backend, v));
                return ok(location);
            }
        }
        throw new Fail(404, null);
    }

    /**
     * Nickname and description can always change; VIN and make, model and year only where the
     * vehicle says they are editable. The answer is a snapshot holding the identification.
     */
    private static Reply setIdentification(Req q) {
        JsonObject v = vehicle(q);
        JsonObject body = q.obj();
        JsonObject identification = v.getAsJsonObject("identification");
        List<String> fields = new ArrayList<>(List.of("nickname", "description"));
        if (identification.get("IsVinEditable").getAsBoolean()) {
            fields.add("vin");
        }
        if (identification.get("IsMMYEditable").getAsBoolean()) {
            fields.addAll(List.of("make", "model", "year"));
        }
        for (String field : fields) {
            if (body.has(field) && !body.get(field).isJsonNull()) {
                identification.add(field, body.get(field));
            }
        }
        if (identification.has("year") && identification.has("make") && identification.has("model")) {
            identification.addProperty("friendlyName",
                    identification.get("year").getAsString() + " " + str(identification, "make") + " " + str(identification, "model"));
        }
        return iso(obj("vehicleID", Integer.parseInt(id(v)), "connectedDeviceID", Integer.valueOf(str(identification, "connectedDeviceID")),
                "vehicleIdentification", identification));
    }

    /** Opens a polled request; the FAIL set with failNextRequest, if any, is kept for its end. */
    private static String newRequest(Backend b, JsonObject v, String type, JsonObject command) {
        String token = UUID.randomUUID().toString();
        b.requests.put(token, obj("requestType", type, "vehicleID", id(v), "polls", 0, "errorCode", b.nextRequestFailure,
                "command", command));
        b.nextRequestFailure = null;
        return token;
    }

    private static Reply startRequest(Req q) {
        if (!REQUEST_TYPES.contains(q.p("type"))) {
            throw new Fail(400, null);
        }
        return empty(200).header("Request-Token", newRequest(q.backend, vehicle(q), q.p("type"), null));
    }

    /**
     * INPROGRESS for the first polls set with setPollsInProgress, then FAIL or SUCCESS. On success
     * the vehicle takes the change the request asked for, once.
     */
    private static Reply poll(Req q) {
        JsonObject v = vehicle(q);
        JsonObject request = q.backend.requests.get(q.p("token"));
        if (request == null || !id(v).equals(str(request, "vehicleID"))) {
            throw new Fail(404, null);
        }
        int polls = request.get("polls").getAsInt() + 1;
        request.addProperty("polls", polls);
        String errorCode = str(request, "errorCode");
        String status = polls <= q.backend.pollsInProgress ? "INPROGRESS" : errorCode != null ? "FAIL" : "SUCCESS";
        if ("SUCCESS".equals(status) && !request.has("done")) {
            request.addProperty("done", true);
            apply(v, str(request, "requestType"), request.getAsJsonObject("command"));
        }
        return ok(obj("requestStatus", status, "errorCode", "FAIL".equals(status) ? errorCode : null,
                "errorMessage", "FAIL".equals(status) ? "The vehicle did not complete the request." : null,
                "requestContinuationToken", q.p("token"), "requestType", str(request, "requestType"),
                "userID", Integer.parseInt(Account.userId(q.backend)), "vehicleID", Integer.parseInt(id(v))));
    }

    private static void apply(JsonObject v, String type, JsonObject command) {
        switch (type) {
            case "Snapshot":
                v.getAsJsonObject("engineStatus").addProperty("dateObserved", isoNow());
                v.getAsJsonObject("location").addProperty("dateObserved", isoNow());
                break;
            case "scandtcs":
                list(v, "dtcs").forEach(dtc -> dtc.remove("pending"));
                break;
            case "cleardtcs":
                clearDtcs(v);
                break;
            case "keyfob":
                String label = str(command, "labelFunction");
                if (label.startsWith("RemoteStart") || label.startsWith("RemoteStop")) {
                    v.getAsJsonObject("engineStatus").addProperty("ignitionStateON", label.startsWith("RemoteStart"));
                }
                break;
            default:
                break;
        }
    }

    /** The unit in the vehicle, if it is the one in the path. */
    private static JsonObject unitOf(Req q, JsonObject v, String obuId) {
        if (!obuId.equals(str(v.getAsJsonObject("identification"), "connectedDeviceID"))) {
            throw new Fail(404, null);
        }
        return Account.unit(q.backend, obuId);
    }

    private static Reply keyfobCommands(Req q) {
        JsonObject v = vehicle(q);
        JsonObject unit = unitOf(q, v, q.p("o"));
        return ok(obj("keyfobCommands", array(unit, "keyfobCommands"), "obuID", q.p("o"), "userID", Account.userId(q.backend),
                "vehicleID", id(v)));
    }

    /**
     * A command the vehicle's unit does not list (any more) gets E-00004, so the app reloads the
     * commands. A listed one is logged in the state's keyfobLog and polled like other requests.
     */
    private static Reply sendKeyfobCommand(Req q) {
        JsonObject v = vehicle(q);
        JsonObject command = q.obj().getAsJsonObject("command");
        JsonObject unit = unitOf(q, v, String.valueOf(str(v.getAsJsonObject("identification"), "connectedDeviceID")));
        if (command == null || !array(unit, "keyfobCommands").contains(obj("commandPayloadBase64", command.get("commandPayloadBase64"),
                "labelFunction", command.get("labelFunction")))) {
            throw new Fail(500, "E-00004");
        }
        array(q.backend.state(), "keyfobLog").add(obj("vehicleId", id(v), "labelFunction", command.get("labelFunction"),
                "commandPayloadBase64", command.get("commandPayloadBase64"), "sent", isoNow()));
        return ok(q.body).header("Request-Token", newRequest(q.backend, v, "keyfob", command));
    }
}
