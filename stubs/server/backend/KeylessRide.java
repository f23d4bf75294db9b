/*
 * Stand-in for the keyless-ride server's configuration page, which the app opens in KeyfobConfigActivity at
 * {KeylessRide}/config/config_landing.aspx?obuId=...&userId=...&vehicleId=...&vehicleSlot=...&tenant=...
 * (see KeylessRideConfiguration). The page has one control: it posts the page's own address, which records the
 * vehicle's keyless-ride pair (configured and paired, in the slot asked for) and gives the unit the commands of the
 * seed's keylessRideCommands, then calls the app's bridge, window.delphi.keylessComplete. Nothing else of that
 * server is stood in for.
 */
package backend;

import static backend.Backend.Fail;
import static backend.Backend.Reply;
import static backend.Backend.Req;
import static backend.Backend.array;
import static backend.Backend.obj;
import static backend.Backend.ok;
import static backend.Backend.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class KeylessRide {

    private static final String PAGE = "<html><body><h2>Keyless ride</h2>"
            + "<button id=\"finish\" onclick=\"var r = new XMLHttpRequest(); r.open('POST', location.href);"
            + " r.onload = function () { window.delphi.keylessComplete(r.responseText); }; r.send();\">Finish setup</button>"
            + "</body></html>";

    private KeylessRide() {
    }

    static void routes(Backend b) {
        b.open("GET", "/keylessride/config/config_landing.aspx", q -> new Reply(200, PAGE, "text/html; charset=utf-8"));
        b.open("POST", "/keylessride/config/config_landing.aspx", KeylessRide::configure);
    }

    /** Records the vehicle's pair in place of any earlier one, and the unit's commands; answers the pair. */
    private static Reply configure(Req q) {
        String vehicleId = q.query.get("vehicleId");
        String obuId = q.query.get("obuId");
        JsonObject unit = Account.unit(q.backend, obuId);
        if (unit == null || q.backend.vehicle(String.valueOf(vehicleId)) == null) {
            throw new Fail(400, null);
        }
        JsonObject pair = obj("vehicleID", vehicleId, "obuID", obuId, "slot", Integer.parseInt(q.query.get("vehicleSlot")),
                "keylessRideToken", "kr-" + vehicleId + "-" + obuId, "keylessConfigEnum", "CONFIG_1",
                "keylessConfigurationStatus", "CONFIGURED", "keylessPairingStatus", "PAIRED");
        JsonArray pairs = array(q.backend.state(), "keylessRidePairs");
        for (int i = pairs.size() - 1; i >= 0; i--) {
            if (vehicleId.equals(str(pairs.get(i).getAsJsonObject(), "vehicleID"))) {
                pairs.remove(i);
            }
        }
        pairs.add(pair);
        unit.add("keyfobCommands", q.backend.state().get("keylessRideCommands").deepCopy());
        return ok(pair);
    }
}
