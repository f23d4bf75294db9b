/*
 * Stand-in for the app's cloud backend: the service calls (alert configurations and their
 * catalogue, reports, dealers and the default dealer, eco-drive, user messages, and the vehicle
 * make/model/year lists of the vehicle identification page).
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

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Services {

    private static final List<String> INTERVALS = List.of("", "Everyday", "EveryMonday", "EveryTuesday", "EveryWednesday",
            "EveryThursday", "EveryFriday", "EverySaturday", "EverySunday", "Semimonthly", "Monthly");

    private Services() {
    }

    static void routes(Backend b) {
        b.on("GET", "users/{u}/vehicles/{v}/alerts/configurations",
                q -> ok(obj("version", catalog(q.backend).get("version"), "vehicleAlertConfigurations", configurations(q.backend, Vehicles.vehicle(q)))));
        b.on("PUT", "users/{u}/vehicles/{v}/alerts/configurations/{id}", Services::setConfiguration);
        b.on("GET", "users/{u}/obus/alerts/configurations/definitions/language/{lang}", q -> {
            JsonObject catalog = catalog(q.backend).deepCopy();
            catalog.addProperty("language", q.p("lang"));
            return ok(catalog);
        });
        b.on("PUT", "reports/onetime/{v}", q -> setReport(q, "onetime"));
        b.on("PUT", "reports/recurring/{v}", q -> setReport(q, "recurring"));
        b.on("GET", "reports/recurring/{v}", q -> {
            JsonObject reports = reports(Vehicles.vehicle(q));
            return ok(reports.has("recurring") ? reports.get("recurring") : obj("vehicleId", q.p("v"), "enabled", false, "intervalFlagName", ""));
        });
        b.on("GET", "reports/thirdparty/{v}", q -> ok(thirdParty(q)));
        b.on("PUT", "reports/thirdparty/{v}/{optIn}", q -> {
            if (!List.of("true", "false").contains(q.p("optIn"))) {
                throw new Fail(400, null);
            }
            reports(Vehicles.vehicle(q)).addProperty("thirdParty", Boolean.parseBoolean(q.p("optIn")));
            return ok(thirdParty(q));
        });
        b.on("GET", "dealers", Services::dealers);
        b.on("GET", "users/{u}/dealer", q -> iso(defaultDealer(q.backend)));
        b.on("POST", "users/{u}/dealer", Services::setDefaultDealer);
        b.on("GET", "vehicles/{v}/dealerServiceURL", Services::serviceUrl);
        b.on("GET", "ecodrive/details/{v}", q -> iso(ecoDrive(q.backend, Vehicles.vehicle(q))));
        // The app finds these two through the tenant settings EcoDriveCategoryCodes and
        // EcoDriveInfoTab, and calls them unsigned.
        b.open("GET", "ecodrive/categorytypes/{lang}", q -> ok(obj("categoryTypes", q.backend.state().get("ecoDriveCategoryTypes"))));
        b.open("GET", "ecodrive/info/{lang}", Services::ecoDriveInfo);
        b.on("GET", "users/{u}/messages", q -> ok(obj("userMessages", messages(q.backend))));
        b.on("DELETE", "users/{u}/messages/{guid}", q -> {
            array(q.backend.state(), "userMessages").remove(message(q));
            return ok(obj("userMessages", messages(q.backend)));
        });
        b.on("PUT", "users/{u}/messages/{guid}", q -> {
            String remindBy = str(q.obj(), "nextRemindBy");
            LocalDateTime.parse(String.valueOf(remindBy));
            message(q).addProperty("nextRemindBy", remindBy);
            return empty(200);
        });
        b.on("GET", "vehicles/makes/language/{lang}", q -> ok(keys(q.backend.state().getAsJsonObject("vehicleCatalog"))));
        b.on("GET", "vehicles/makes/{make}/models/language/{lang}", q -> ok(keys(make(q))));
        b.on("GET", "vehicles/makes/{make}/models/{model}/years/language/{lang}", q -> {
            JsonElement years = make(q).get(q.p("model"));
            if (years == null) {
                throw new Fail(404, null);
            }
            return ok(years);
        });
    }

    private static JsonObject catalog(Backend b) {
        return b.state().getAsJsonObject("alertCatalog");
    }

    /**
     * The vehicle's alert configurations, one per alert type of the catalogue: a type the vehicle
     * has none for gets one, off, with the catalogue's default settings.
     */
    private static JsonArray configurations(Backend b, JsonObject v) {
        JsonArray configurations = array(v, "alertConfigurations");
        for (JsonObject type : list(catalog(b), "alertTypes")) {
            if (configuration(v, str(type, "ID")) == null) {
                List<JsonObject> all = new ArrayList<>();
                list(b.state(), "vehicles").forEach(other -> all.addAll(list(other, "alertConfigurations")));
                JsonArray settings = new JsonArray();
                list(type, "alertConfigTypes").forEach(t -> settings.add(obj("key", t.get("key"), "value", t.get("defaultValue"))));
                configurations.add(obj("ID", type.get("ID"), "enabled", false, "tableId", nextId(all, null, "tableId"),
                        "alertConfigurationSettings", settings, "notifications", new JsonArray()));
            }
        }
        return configurations;
    }

    private static JsonObject configuration(JsonObject v, String alertTypeId) {
        for (JsonObject configuration : list(v, "alertConfigurations")) {
            if (alertTypeId.equals(str(configuration, "ID"))) {
                return configuration;
            }
        }
        return null;
    }

    /** Settings must use the keys the catalogue gives the alert type; an unknown type is 404. */
    private static Reply setConfiguration(Req q) {
        JsonObject v = Vehicles.vehicle(q);
        configurations(q.backend, v);
        JsonObject stored = configuration(v, q.p("id"));
        if (stored == null) {
            throw new Fail(404, null);
        }
        JsonObject body = q.obj();
        JsonArray settings = body.has("alertConfigurationSettings") ? body.getAsJsonArray("alertConfigurationSettings") : new JsonArray();
        for (JsonElement setting : settings) {
            boolean known = false;
            for (JsonObject type : list(catalog(q.backend), "alertTypes")) {
                for (JsonObject configType : list(type, "alertConfigTypes")) {
                    known |= q.p("id").equals(str(type, "ID")) && str(configType, "key").equals(str(setting.getAsJsonObject(), "key"));
                }
            }
            if (!known) {
                throw new Fail(400, null);
            }
        }
        stored.addProperty("enabled", body.get("enabled").getAsBoolean());
        stored.add("alertConfigurationSettings", settings);
        stored.add("notifications", body.has("notifications") ? body.getAsJsonArray("notifications") : new JsonArray());
        return ok(stored);
    }

    private static JsonObject reports(JsonObject v) {
        if (!v.has("reports")) {
            v.add("reports", obj("thirdParty", false));
        }
        return v.getAsJsonObject("reports");
    }

    /**
     * Stores a one-time report (a date range) or a recurring report setting (on / off); it keeps
     * its id once it has one.
     */
    private static Reply setReport(Req q, String kind) {
        JsonObject v = Vehicles.vehicle(q);
        JsonObject body = q.obj();
        String interval = body.has("intervalFlagName") ? str(body, "intervalFlagName") : "";
        if (!INTERVALS.contains(interval) || !body.has(kind.equals("onetime") ? "endDate" : "enabled")) {
            throw new Fail(400, null);
        }
        JsonObject reports = reports(v);
        int id;
        if (reports.has(kind)) {
            id = reports.getAsJsonObject(kind).get("reportConfigurationId").getAsInt();
        } else {
            List<JsonObject> all = new ArrayList<>();
            for (JsonObject other : list(q.backend.state(), "vehicles")) {
                for (String k : new String[]{"onetime", "recurring"}) {
                    if (reports(other).has(k)) {
                        all.add(reports(other).getAsJsonObject(k));
                    }
                }
            }
            id = nextId(all, null, "reportConfigurationId");
        }
        JsonObject report = obj("reportConfigurationId", id, "vehicleId", Vehicles.id(v), "enabled", body.get("enabled"),
                "startDate", body.get("startDate"), "endDate", body.get("endDate"), "intervalFlagName", interval);
        reports.add(kind, report);
        return ok(report);
    }

    private static JsonObject thirdParty(Req q) {
        JsonObject v = Vehicles.vehicle(q);
        return obj("VehicleId", Vehicles.id(v), "Optin", reports(v).get("thirdParty").getAsBoolean());
    }

    /** One page of the dealers matching every filter given. */
    private static Reply dealers(Req q) {
        int size = Integer.parseInt(q.query.getOrDefault("pageSize", "20"));
        int page = Integer.parseInt(q.query.getOrDefault("pageNumber", "1"));
        if (size < 1 || page < 1) {
            throw new Fail(400, null);
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject dealer : list(q.backend.state(), "dealers")) {
            String zip = q.query.get("zipcode");
            String city = q.query.get("city");
            String state = q.query.get("state");
            String name = q.query.get("dealerName");
            if ((zip == null || str(dealer, "zip").startsWith(zip))
                    && (city == null || str(dealer, "city").equalsIgnoreCase(city))
                    && (state == null || str(dealer, "state").equalsIgnoreCase(state))
                    && (name == null || str(dealer, "dealerName").toLowerCase().contains(name.toLowerCase()))) {
                found.add(dealer);
            }
        }
        JsonArray records = new JsonArray();
        found.stream().skip((long) (page - 1) * size).limit(size).forEach(records::add);
        return iso(obj("totalRecords", found.size(), "hasPreviousPage", page > 1, "hasNextPage", (long) page * size < found.size(),
                "dealerRecords", records));
    }

    private static JsonObject dealer(Backend b, String dealerId) {
        for (JsonObject dealer : list(b.state(), "dealers")) {
            if (str(dealer, "dealerId").equals(dealerId)) {
                return dealer;
            }
        }
        return null;
    }

    private static JsonObject defaultDealer(Backend b) {
        String dealerId = str(b.state(), "defaultDealerId");
        return dealerId == null ? null : dealer(b, dealerId);
    }

    private static Reply setDefaultDealer(Req q) {
        JsonObject dealer = dealer(q.backend, String.valueOf(str(q.obj(), "dealerId")));
        if (dealer == null) {
            throw new Fail(404, null);
        }
        q.backend.state().add("defaultDealerId", dealer.get("dealerId"));
        return iso(dealer);
    }

    /** The default dealer's service booking page for the vehicle; no default dealer, no url. */
    private static Reply serviceUrl(Req q) {
        JsonObject v = Vehicles.vehicle(q);
        JsonObject dealer = defaultDealer(q.backend);
        String vin = str(v.getAsJsonObject("identification"), "vin");
        return ok(dealer == null ? obj() : obj("url", str(dealer, "serviceSchedulingUrl") + (vin == null ? "" : "?vin=" + vin)));
    }

    private static String goodness(double score) {
        return score >= 80 ? "good" : score >= 60 ? "neutral" : "bad";
    }

    private static double round(double value) {
        return Math.round(value * 10) / 10.0;
    }

    /**
     * Eco-drive figures computed from the vehicle's trips: each trip's score is the mean of its
     * category scores, the overall score the mean of the trip scores, the trend the last trip
     * against that mean. Dates are ISO-8601 text.
     */
    static JsonObject ecoDrive(Backend b, JsonObject v) {
        String vehicleId = Vehicles.id(v);
        Map<String, JsonObject> types = new LinkedHashMap<>();
        list(b.state(), "ecoDriveCategoryTypes").forEach(t -> types.put(str(t, "typeId"), t));
        List<JsonObject> trips = list(v, "trips");
        trips.sort(Comparator.comparingLong(t -> millis(t.get("startDate"))));
        JsonArray ecoTrips = new JsonArray();
        JsonArray history = new JsonArray();
        Map<String, double[]> byCategory = new LinkedHashMap<>();
        double total = 0;
        double km = 0;
        double hours = 0;
        double last = 0;
        String start = null;
        String end = null;
        for (JsonObject trip : trips) {
            JsonObject eco = trip.getAsJsonObject("eco");
            if (eco == null) {
                continue;
            }
            String tripId = trip.get("ignitionCycleID").getAsString();
            JsonArray categories = new JsonArray();
            double sum = 0;
            for (Map.Entry<String, JsonElement> e : eco.entrySet()) {
                double score = e.getValue().getAsDouble();
                sum += score;
                double[] acc = byCategory.computeIfAbsent(e.getKey(), k -> new double[3]);
                acc[0] += score;
                acc[1]++;
                acc[2] = score;
                categories.add(obj("id", categories.size() + 1, "vehicleId", vehicleId, "tripId", tripId, "code", e.getKey(),
                        "currentScore", score, "goodness", goodness(score), "alltimeScore", score, "type", types.get(e.getKey())));
            }
            last = round(sum / eco.size());
            ecoTrips.add(obj("id", trip.get("ignitionCycleID"), "vehicleId", vehicleId, "tripId", tripId, "startTime", trip.get("startDate"),
                    "endTime", trip.get("endDate"), "distKm", trip.get("distanceKm"), "score", last, "goodness", goodness(last),
                    "categories", categories));
            history.add(obj("id", trip.get("ignitionCycleID"), "vehicleId", vehicleId, "score", last, "date", trip.get("endDate")));
            total += last;
            km += trip.get("distanceKm").getAsDouble();
            hours += (millis(trip.get("endDate")) - millis(trip.get("startDate"))) / 3_600_000.0;
            start = start == null ? str(trip, "startDate") : start;
            end = str(trip, "endDate");
        }
        int count = ecoTrips.size();
        double mean = count == 0 ? 0 : round(total / count);
        JsonArray categories = new JsonArray();
        byCategory.forEach((code, acc) -> categories.add(obj("id", categories.size() + 1, "vehicleId", vehicleId, "code", code,
                "currentScore", acc[2], "goodness", goodness(acc[2]), "alltimeScore", round(acc[0] / acc[1]), "type", types.get(code))));
        return obj("id", Integer.parseInt(vehicleId), "vehicleId", vehicleId, "score", mean,
                "goodness", count == 0 ? "unknown" : goodness(mean),
                "trend", count < 2 ? "unknown" : last > mean ? "up" : last < mean ? "down" : "neutral",
                "startDate", start == null ? isoNow() : start, "endDate", end == null ? isoNow() : end,
                "lastModified", end == null ? isoNow() : end, "tripCount", count, "distKm", round(km), "timeHrs", round(hours),
                "scoreHistoryMean", mean, "scoreHistory", history, "categories", categories, "trips", ecoTrips);
    }

    /** The eco-drive explanation page: one entry per category type. */
    private static Reply ecoDriveInfo(Req q) {
        StringBuilder html = new StringBuilder("<html><body><h2>Eco-drive score</h2><dl>");
        for (JsonObject type : list(q.backend.state(), "ecoDriveCategoryTypes")) {
            html.append("<dt>").append(str(type, "displayName")).append("</dt><dd>").append(str(type, "description")).append("</dd>");
        }
        return new Reply(200, html.append("</dl></body></html>").toString(), "text/html; charset=utf-8");
    }

    /** The user's messages, leaving out those put off until a later day. */
    private static JsonArray messages(Backend b) {
        JsonArray messages = new JsonArray();
        LocalDateTime now = LocalDateTime.ofInstant(Instant.ofEpochMilli(b.now()), ZoneId.systemDefault());
        for (JsonObject message : list(b.state(), "userMessages")) {
            String remindBy = str(message, "nextRemindBy");
            if (remindBy == null || !LocalDateTime.parse(remindBy).isAfter(now)) {
                JsonObject copy = message.deepCopy();
                copy.add("userID", Account.user(b).get("userID"));
                copy.add("userApiID", Account.user(b).get("userApiID"));
                messages.add(copy);
            }
        }
        return messages;
    }

    private static JsonObject message(Req q) {
        for (JsonObject message : list(q.backend.state(), "userMessages")) {
            if (q.p("guid").equals(str(message, "messageID"))) {
                return message;
            }
        }
        throw new Fail(404, null);
    }

    private static JsonObject make(Req q) {
        JsonObject models = q.backend.state().getAsJsonObject("vehicleCatalog").getAsJsonObject(q.p("make"));
        if (models == null) {
            throw new Fail(404, null);
        }
        return models;
    }

    private static JsonArray keys(JsonObject o) {
        JsonArray keys = new JsonArray();
        o.keySet().forEach(keys::add);
        return keys;
    }
}
