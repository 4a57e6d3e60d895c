// Part of the backend stand-in (see BackendStandIn.java): the phone service behind the Calls tab
// (the call logs of each user, the record of a call placed from the app) and the renewal of a
// device's push registrations, which can't be had here. It keeps the calls and answers the app
// from them; it also gives the pushes that the services send to the phone (an incoming call, an
// inbound message, an SMS), as Firebase hands them to the app.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For the signed-in user: GET phoneApiUrl + "v1/call-logs?brandId=&userId=[&cursor=]" ({cursor,
 * callLogs}: the user's calls, newest first, 20 a page; the cursor names the next page); POST
 * AppInfo.CALL_URL (the call that the app places through the business line: kept as an outbound
 * call); PUT updateDeviceUrl + "/{sync_key}" and PUT syncDeviceUrl + "/{deviceId}" (a new push
 * token for the device's inbox and chat registrations, kept in User.pushTokens).
 */
public final class CallsArea implements BackendStandIn.Area {
    private static final int PAGE = 20;
    /** The call types, as the call log names them and the id of each. */
    private static final Map<String, String[]> TYPES = Map.of(
            "inbound", new String[] {"Inbound", "a7c2e057-7124-4f94-aa97-c06472c28bf0"},
            "outbound", new String[] {"Outbound", "8b14547d-eb03-4c48-b240-d94e3667b451"},
            "missed", new String[] {"Missed Call", "1e0ddd85-031d-42de-8df1-988ad8168e55"});

    private final BackendStandIn backend;
    /** user id -> the user's calls as the call log sends them. */
    private final Map<String, List<JSONObject>> logs = new ConcurrentHashMap<>();

    CallsArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /**
     * A call on the user's default business line with number, as the phone service logs it: type
     * "inbound" (answered), "outbound" or "missed", at time, lasting seconds. Returns its call id.
     */
    public String addCall(BackendStandIn.User user, String type, String number, long time, int seconds) throws JSONException {
        String line = user.businessNumbers.isEmpty() ? "" : user.businessNumbers.get(0);
        boolean out = type.equals("outbound");
        JSONObject known = known(user, number);
        String sid = "CA" + UUID.randomUUID().toString().replace("-", "");
        JSONObject call = new JSONObject().put("source", sid).put("name", TYPES.get(type)[0]).put("callType", TYPES.get(type)[0])
                .put("email", TYPES.get(type)[1])
                .put("organization", out ? line : number).put("fromNumber", out ? line : number)
                .put("avatarUrl", out ? number : line).put("toNumber", out ? number : line)
                .put("callerId", known == null ? "null" : known.getString("id")).put("location", "null")
                .put("timestamp", time).put("lastCallTime", seconds);
        logs.computeIfAbsent(user.id, key -> new CopyOnWriteArrayList<>()).add(call);
        return sid;
    }

    /** The user's calls, newest first. */
    public List<JSONObject> callsOf(BackendStandIn.User user) {
        List<JSONObject> calls = new ArrayList<>(logs.getOrDefault(user.id, List.of()));
        calls.sort((first, second) -> Long.compare(second.optLong("timestamp"), first.optLong("timestamp")));
        return calls;
    }

    /** The calls that the user's app asked to dial on the live-updates socket (the data of each "synclio-dial" frame), in order. */
    public List<JSONObject> placedCalls(BackendStandIn.User user) throws JSONException {
        List<JSONObject> placed = new ArrayList<>();
        for (JSONObject frame : backend.socket.framesFrom(user)) {
            JSONObject data = frame.optJSONObject("data");
            if (data != null && "synclio-dial".equals(data.optString("type"))) {
                placed.add(data.getJSONObject("data"));
            }
        }
        return placed;
    }

    /** The customer of the user's account, or the user, with this phone number ({id, firstName, ...}), or null. */
    private JSONObject known(BackendStandIn.User user, String number) throws JSONException {
        JSONArray customers = backend.customersByAccount.getOrDefault(user.accountId, new JSONArray());
        for (int i = 0; i < customers.length(); i++) {
            if (customers.getJSONObject(i).getJSONArray("contactMethods").toString().contains("\"" + number + "\"")) {
                return customers.getJSONObject(i);
            }
        }
        for (BackendStandIn.User other : backend.usersByLogin.values()) {
            if (other.accountId.equals(user.accountId) && other.contactMethods.toString().contains("\"" + number + "\"")) {
                return BackendStandIn.contact(other);
            }
        }
        return null;
    }

    /**
     * The push that Twilio sends to the user's phone when number calls the user's business line
     * (Firebase's data pairs of a call invite).
     */
    public Map<String, String> callPush(BackendStandIn.User user, String number) {
        Map<String, String> data = new HashMap<>();
        data.put("twi_message_type", "twilio.voice.call");
        data.put("twi_call_sid", "CA" + UUID.randomUUID().toString().replace("-", ""));
        data.put("twi_from", number);
        data.put("twi_to", "client:" + user.id);
        data.put("twi_params", "expires_at=" + (System.currentTimeMillis() + 60_000));
        return data;
    }

    /** The push that the inbox service sends when a message is taken for the user's business (Firebase's "data"). */
    public String inboundPush(MessagesArea.Interaction interaction) throws JSONException {
        return new JSONObject().put("type", "inbound").put("meta", new JSONObject().put("type", "messages")
                .put("interactionId", interaction.id).put("notificationTitle", "New message from " + interaction.callerName)).toString();
    }

    /** The push that the messaging service sends when a customer texts the business (Firebase's "data"). */
    public String smsPush(String customerId, String text) throws JSONException {
        JSONObject sms = new JSONObject().put("type", "chat").put("chatType", "customer").put("msgType", "sms")
                .put("sourceID", customerId).put("convId", customerId).put("messageID", UUID.randomUUID().toString())
                .put("time", System.currentTimeMillis()).put("msg", new JSONObject().put("content", text));
        return new JSONObject().put("type", "sms").put("meta", sms.toString()).toString();
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (user == null) {
            return false;
        }
        Map<String, String> query = BackendStandIn.query(exchange);
        String[] parts = path.split("/");
        if (method.equals("GET") && path.equals("/v1/call-logs")) {
            if (!user.id.equals(query.get("userId"))) {
                BackendStandIn.reply(exchange, 403, new JSONObject().put("success", false).put("error", "not your call logs"));
                return true;
            }
            List<JSONObject> calls = callsOf(user);
            String cursor = query.getOrDefault("cursor", "");
            int start = Math.min(calls.size(), cursor.isEmpty() ? 0 : Integer.parseInt(cursor));
            int end = Math.min(calls.size(), start + PAGE);
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true).put("cursor", String.valueOf(end))
                    .put("callLogs", new JSONArray(calls.subList(start, end))));
        } else if (method.equals("POST") && path.equals("/services/voice/call")) {
            JSONObject call = new JSONObject(BackendStandIn.body(exchange));
            if (!user.businessNumbers.contains(call.optString("business_number"))) {
                BackendStandIn.reply(exchange, 403, new JSONObject().put("success", false).put("error", "not your business line"));
                return true;
            }
            addCall(user, "outbound", call.getString("to_number"), System.currentTimeMillis(), 0);
            BackendStandIn.reply(exchange, 200, new JSONObject().put("success", true));
        } else if (method.equals("PUT") && parts.length == 3 && parts[1].equals("updateDevice")) {
            String deviceId = user.inboxSyncKeys.get(parts[2]);
            registration(exchange, user, deviceId == null ? null : "inbox:" + deviceId, parts[2]);
        } else if (method.equals("PUT") && path.startsWith("/api/v1/sync/device/") && parts.length == 6) {
            registration(exchange, user, user.chatDevices.contains(parts[5]) ? "chat:" + parts[5] : null, null);
        } else {
            return false;
        }
        return true;
    }

    /** Keeps the new push token of a registration ("inbox:" or "chat:" + device id), 404 for one the user doesn't have. */
    private static void registration(HttpExchange exchange, BackendStandIn.User user, String registration, String shaKey)
            throws IOException, JSONException {
        if (registration == null) {
            BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such registration"));
            return;
        }
        user.pushTokens.put(registration, new JSONObject(BackendStandIn.body(exchange)).getString("deviceToken"));
        BackendStandIn.reply(exchange, 200, shaKey == null ? new JSONObject().put("ok", true) : new JSONObject().put("ok", true).put("shaKey", shaKey));
    }
}
