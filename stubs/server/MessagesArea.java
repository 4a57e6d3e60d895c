// Part of the backend stand-in (see BackendStandIn.java): the inbox service (full history, labels,
// client notes, forwards, call recordings) and the reminder service, which can't be had here. It
// keeps the calls and messages taken for the business, per asset account and phone line, and the
// reminders set on them, and answers the app from that state.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * For the asset account of the signed-in user (uniquePin):
 * GET fetchMessagesUrl (label, isRead=false, fromDate / toDate, accountNumber, customerId, size;
 * newest first, params.next while older ones remain), GET fetchMessagesUrl + "/interactionid/{ids}",
 * POST fetchMessageByIdUrl ({uniquePin, interactionId}), GET searchMessagesUrl (value matched
 * against the caller, number and message, per label), PUT markReadUrl / markUnreadUrl and
 * archiveMessagesUrl / deleteMessagesUrl / unarchiveMessagesUrl / undeleteMessagesUrl (data: the
 * changed interactions as they are now), POST forwardMessagesUrl (kept in forwards; data: the
 * interaction's client notes), POST clientNoteUrl (data: the interaction's client notes, the new one
 * first), GET servicesUrl + "v3/services/aws/getCallRecording/connectionId/{id}" (the recording's URL)
 * and the recordings themselves (a short WAV file, no sign-in). Reminders: POST setmoreUrl +
 * "/schedule/v1/events" (EVENT_CREATE keeps an event, EVENT_UPDATE changes it and its reminder's time
 * and note; data: the events with their ids), PATCH it (replaces the paths named, for the ids named),
 * POST setReminderUrl (the reminder itself, or {eventId}: the event's id, start and msgMeta),
 * GET reminderUrl + "{id}", GET reminderUrl + "account/{accountId}?status=&context=&contextId=",
 * PUT reminderV2Url + "{id}" (update) or "{id}/{complete|snooze}", DELETE reminderV2Url + "{id}"
 * (cancel) and DELETE setmoreUrl + "/schedule/v1/events?action=EVENT&key={id}" (done; the event goes).
 */
public final class MessagesArea implements BackendStandIn.Area {
    /** The label ids of the three folders. */
    public static final String INBOX = "9bde98a3-b6ab-419b-bae7-06ee85028ead";
    public static final String ARCHIVE = "dd32ec02-3383-4945-a1e8-b1238bdd80ab";
    public static final String TRASH = "b97ad256-5ef6-43ff-bfe7-e1b4b40773ec";
    /** Interaction statuses: the call was answered, a message was saved, a voicemail was left. */
    static final String ANSWERED = "79694a3f-c238-439f-b8a7-c6768746ce80";
    static final String MESSAGE_SAVE = "c3cca2f9-9449-4c1a-80a4-2343f9e147a6";
    static final String VOICE_MAIL = "cec2b1c5-33be-41c8-b70b-384aa7cdb5fc";
    private static final String FETCH = "/services/fullhistory/v2/doFetchMessages";
    private static final String RECORDINGS = "/recordings/";

    /** A call or message taken for the business. The test may change the fields before the app asks. */
    public static final class Interaction {
        public final String id = UUID.randomUUID().toString();
        public final String messageKey = UUID.randomUUID().toString();
        public final String assetAccountId;
        public final String accountNumber;
        public String callerName;
        public String callerNumber;
        /** The customer record of the caller ("" for none): the customer's other interactions are its history. */
        public String customerId = "";
        public String message;
        public long time;
        public String callType = "";
        /** The caller left a voicemail (served by the stand-in). */
        public boolean voicemail;
        /** The call was recorded (its recording served by the stand-in). */
        public boolean recorded;
        public String agentName = "Sam Reed";
        public String label = INBOX;
        public boolean read;
        /** Client notes, newest first: {uniqueIdentifier, userContactId, text, title, attachments, label, savedDate}. */
        public final List<JSONObject> notes = new CopyOnWriteArrayList<>();

        Interaction(String assetAccountId, String accountNumber) {
            this.assetAccountId = assetAccountId;
            this.accountNumber = accountNumber;
        }
    }

    private final BackendStandIn backend;
    private final List<Interaction> interactions = new CopyOnWriteArrayList<>();
    /** Forwards by email, as the app sent them: {uniquePin, email, subject, feedback, interactions, senderInfo}. */
    public final List<JSONObject> forwards = new CopyOnWriteArrayList<>();
    /** Reminders: {id, acctId, userId, srcType, context, contextId, time, meta, note, status, createdDate, modifiedDate}. */
    public final List<JSONObject> reminders = new CopyOnWriteArrayList<>();
    /** Calendar events (schedule/v1/events) as the app sent them, with their id: {id, startDateTime, metaData: {msgMeta}, ...}. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();

    MessagesArea(BackendStandIn backend) {
        this.backend = backend;
    }

    /**
     * A message taken for the business on a phone line (accountNumber) of an asset account, as a
     * caller's arrives: in the inbox, unread. Returns it; its fields may be changed before the app asks.
     */
    public Interaction addInteraction(String assetAccountId, String accountNumber, String callerName, String callerNumber,
                                      String message, long time) {
        Interaction interaction = new Interaction(assetAccountId, accountNumber);
        interaction.callerName = callerName;
        interaction.callerNumber = callerNumber;
        interaction.message = message;
        interaction.time = time;
        interactions.add(interaction);
        return interaction;
    }

    /** The interaction with this id, or null (for the other areas: a push or a sync names one). */
    Interaction interaction(String id) {
        for (Interaction interaction : interactions) {
            if (interaction.id.equals(id)) {
                return interaction;
            }
        }
        return null;
    }

    /** The interactions of an asset account, newest first. */
    List<Interaction> interactionsOf(String assetAccountId) {
        List<Interaction> found = new ArrayList<>();
        for (Interaction interaction : interactions) {
            if (interaction.assetAccountId.equals(assetAccountId)) {
                found.add(interaction);
            }
        }
        found.sort(Comparator.comparingLong((Interaction i) -> i.time).reversed());
        return found;
    }

    /** The interaction as the service sends it, in the shape that InteractionParser reads. */
    JSONObject json(Interaction interaction) throws JSONException {
        JSONArray infos = new JSONArray()
                .put(new JSONObject().put("interactionInfoId", "1").put("title", "Caller Name").put("value", interaction.callerName))
                .put(new JSONObject().put("interactionInfoId", "2").put("title", "Message").put("value", interaction.message));
        JSONArray statuses = new JSONArray().put(new JSONObject().put("id", ANSWERED).put("interactionInfoList", infos))
                .put(new JSONObject().put("id", interaction.voicemail ? VOICE_MAIL : MESSAGE_SAVE).put("interactionInfoList", new JSONArray()));
        JSONObject json = new JSONObject()
                .put("interactionId", interaction.id).put("messageKey", interaction.messageKey)
                .put("interactionStatusList", statuses)
                .put("accountId", interaction.assetAccountId).put("accountNumber", interaction.accountNumber)
                .put("time", interaction.time).put("messageTakenTime", interaction.time)
                .put("messageAnsweredTime", interaction.time).put("messageSavedTime", interaction.time)
                .put("isRead", interaction.read).put("label", new JSONArray().put(new JSONObject().put("id", interaction.label)))
                .put("customerContactId", interaction.customerId).put("callerId", interaction.callerNumber)
                .put("customerPhoneNumber", interaction.callerNumber).put("nameTitle", interaction.callerName)
                .put("previewText", interaction.message).put("callType", interaction.callType)
                .put("userContactId", "agent-" + interaction.agentName.hashCode()).put("userName", interaction.agentName)
                .put("actions", actions(interaction)).put("clientNotes", new JSONArray(interaction.notes));
        if (interaction.voicemail) {
            json.put("isVoiceMail", true).put("recordingUrl", backend.baseUrl() + RECORDINGS + interaction.id + ".wav").put("duration", "0:01");
        } else if (interaction.recorded) {
            json.put("recordEnabled", true).put("connectionId", interaction.id).put("recordingUrl", interaction.id + ".wav");
        }
        return json;
    }

    /** The pending reminders set on the interaction, as the app keeps them (reminderInfo). */
    private JSONArray actions(Interaction interaction) throws JSONException {
        JSONArray users = new JSONArray();
        JSONArray ids = new JSONArray();
        for (JSONObject reminder : reminders) {
            if (reminder.getString("status").equals("PENDING")
                    && interaction.id.equals(reminder.getJSONObject("meta").getJSONObject("ref").optString("typeId"))) {
                users.put(reminder.getString("userId"));
                ids.put(reminder.getString("id"));
            }
        }
        return ids.length() == 0 ? new JSONArray() : new JSONArray().put(new JSONObject().put("action", "Reminder")
                .put("users", users).put("actionCustomProperty", new JSONObject().put("ReminderId", ids)));
    }

    private static String labelOf(String folder) {
        switch (folder == null ? "inbox" : folder.toLowerCase()) {
            case "archive": return ARCHIVE;
            case "trash": return TRASH;
            default: return INBOX;
        }
    }

    @Override
    public boolean handle(HttpExchange exchange, BackendStandIn.User user, String method, String path) throws IOException, JSONException {
        if (method.equals("GET") && path.startsWith(RECORDINGS)) {
            Interaction interaction = interaction(path.substring(RECORDINGS.length()).replace(".wav", ""));
            if (interaction == null || !(interaction.voicemail || interaction.recorded)) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no recording"));
            } else {
                byte[] audio = silence();
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                exchange.sendResponseHeaders(200, audio.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(audio);
                }
            }
            return true;
        }
        if (user == null) {
            return false;
        }
        Map<String, String> query = BackendStandIn.query(exchange);
        if ((path.startsWith("/services/fullhistory/v2/") || path.startsWith("/services/inbound/"))
                && query.containsKey("uniquePin") && !user.assetAccountId.equals(query.get("uniquePin"))) {
            BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not your asset account"));
            return true;
        }
        if (method.equals("GET") && path.equals(FETCH)) {
            fetch(exchange, user, query, null);
        } else if (method.equals("GET") && path.startsWith(FETCH + "/interactionid/")) {
            JSONArray data = new JSONArray();
            for (String id : path.substring((FETCH + "/interactionid/").length()).split(",")) {
                Interaction interaction = interaction(id);
                if (interaction != null && interaction.assetAccountId.equals(user.assetAccountId)) {
                    data.put(json(interaction));
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
        } else if (method.equals("POST") && path.equals("/services/inbound/fetch-msg-by-id")) {
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            Interaction interaction = interaction(body.optString("interactionId"));
            JSONArray data = new JSONArray();
            if (interaction != null && interaction.assetAccountId.equals(body.optString("uniquePin"))) {
                data.put(json(interaction));
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
        } else if (method.equals("GET") && path.equals("/services/fullhistory/v2/doSearchMessages")) {
            fetch(exchange, user, query, query.getOrDefault("value", "").trim().toLowerCase());
        } else if (method.equals("PUT") && path.matches("/services/fullhistory/v2/do(MarkMessagesAsRead|MarkMessagesAsUnRead|"
                + "ArchiveMessages|DeleteMessages|UnArchiveMessages|UnDeleteMessages)")) {
            change(exchange, user, path.substring("/services/fullhistory/v2/do".length()));
        } else if (method.equals("POST") && path.equals("/services/fullhistory/v2/doForwardMultipleMessages")) {
            forward(exchange, user);
        } else if (method.equals("POST") && path.equals("/services/fullhistory/v3/doPersistClientNote")) {
            addNote(exchange, user, query);
        } else if (method.equals("GET") && path.startsWith("/v3/services/aws/getCallRecording/connectionId/")) {
            Interaction interaction = interaction(path.substring("/v3/services/aws/getCallRecording/connectionId/".length()));
            if (interaction == null || !interaction.recorded || !interaction.assetAccountId.equals(user.assetAccountId)) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("status", false));
            } else {
                BackendStandIn.reply(exchange, 200, new JSONObject().put("status", true)
                        .put("data", backend.baseUrl() + RECORDINGS + interaction.id + ".wav"));
            }
        } else {
            return handleReminder(exchange, user, method, path, query);
        }
        return true;
    }

    /** A page of the folder (or of the search for text), newest first. */
    private void fetch(HttpExchange exchange, BackendStandIn.User user, Map<String, String> query, String text) throws IOException, JSONException {
        String customerId = query.get("customerId");
        String label = labelOf(query.get("label"));
        List<String> numbers = query.containsKey("accountNumber") ? List.of(query.get("accountNumber").split(",")) : null;
        long from = Long.parseLong(query.getOrDefault("fromDate", "-1"));
        long to = Long.parseLong(query.getOrDefault("toDate", "-1"));
        int size = Integer.parseInt(query.getOrDefault("size", "20"));
        List<Interaction> found = new ArrayList<>();
        for (Interaction interaction : interactionsOf(user.assetAccountId)) {
            boolean matches = customerId != null ? !customerId.isEmpty() && customerId.equals(interaction.customerId)
                    : interaction.label.equals(label);
            matches &= numbers == null || numbers.contains(interaction.accountNumber);
            matches &= !"false".equals(query.get("isRead")) || !interaction.read;
            matches &= (from < 0 || interaction.time >= from) && (to < 0 || interaction.time <= to);
            matches &= text == null || (interaction.callerName + " " + interaction.callerNumber + " " + interaction.message)
                    .toLowerCase().contains(text);
            if (matches) {
                found.add(interaction);
            }
        }
        JSONArray data = new JSONArray();
        for (Interaction interaction : found.subList(0, Math.min(size, found.size()))) {
            data.put(json(interaction));
        }
        JSONObject params = new JSONObject();
        if (found.size() > size) {
            params.put("next", found.get(size - 1).time - 1);
        }
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data).put("params", params));
    }

    /** Read, unread or a move to another folder, for the interactions named in the body. */
    private void change(HttpExchange exchange, BackendStandIn.User user, String action) throws IOException, JSONException {
        JSONArray named = new JSONObject(BackendStandIn.body(exchange)).getJSONArray("interactions");
        JSONArray data = new JSONArray();
        for (int i = 0; i < named.length(); i++) {
            Interaction interaction = interaction(named.getJSONObject(i).getString("interactionId"));
            if (interaction == null || !interaction.assetAccountId.equals(user.assetAccountId)) {
                continue;
            }
            switch (action) {
                case "MarkMessagesAsRead": interaction.read = true; break;
                case "MarkMessagesAsUnRead": interaction.read = false; break;
                case "ArchiveMessages": interaction.label = ARCHIVE; break;
                case "DeleteMessages": interaction.label = TRASH; break;
                default: interaction.label = INBOX; break;
            }
            data.put(json(interaction));
        }
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
    }

    /** Keeps the forward and notes it on each interaction forwarded; answers the client notes. */
    private void forward(HttpExchange exchange, BackendStandIn.User user) throws IOException, JSONException {
        JSONObject body = new JSONObject(BackendStandIn.body(exchange));
        forwards.add(body.put("uniquePin", user.assetAccountId));
        JSONArray named = body.getJSONArray("interactions");
        JSONArray data = new JSONArray();
        for (int i = 0; i < named.length(); i++) {
            Interaction interaction = interaction(named.getJSONObject(i).getString("interactionId"));
            if (interaction != null && interaction.assetAccountId.equals(user.assetAccountId)) {
                interaction.notes.add(0, note(user, "Forwarded to " + body.getJSONArray("email").join(", ").replace("\"", "")
                        + ": " + body.optString("feedback"), "Forward Note"));
                data = new JSONArray(interaction.notes);
            }
        }
        BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", data));
    }

    /** A client note on an interaction of the user's asset account. */
    private void addNote(HttpExchange exchange, BackendStandIn.User user, Map<String, String> query) throws IOException, JSONException {
        JSONObject body = new JSONObject(BackendStandIn.body(exchange));
        Interaction interaction = interaction(body.optString("interactionId"));
        if (!user.assetAccountId.equals(query.get("uniquePin")) || interaction == null
                || !interaction.assetAccountId.equals(user.assetAccountId)) {
            BackendStandIn.reply(exchange, 403, new JSONObject().put("ok", false).put("error", "not your interaction"));
        } else if (body.optString("decodedNotesString").trim().isEmpty()) {
            BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("error", "empty note"));
        } else {
            interaction.notes.add(0, note(user, body.getString("decodedNotesString"), "Client Note")
                    .put("attachments", body.optJSONArray("attachments") == null ? new JSONArray() : body.getJSONArray("attachments")));
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONArray(interaction.notes)));
        }
    }

    private static JSONObject note(BackendStandIn.User user, String text, String label) throws JSONException {
        return new JSONObject().put("uniqueIdentifier", UUID.randomUUID().toString()).put("userContactId", user.id)
                .put("text", text).put("title", user.login).put("attachments", new JSONArray()).put("label", label)
                .put("savedDate", System.currentTimeMillis());
    }

    /** The reminder service's requests; false when the request is none of them. */
    private boolean handleReminder(HttpExchange exchange, BackendStandIn.User user, String method, String path,
                                   Map<String, String> query) throws IOException, JSONException {
        if (method.equals("POST") && path.equals("/schedule/v1/events")) {
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            JSONArray data = body.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject event = data.getJSONObject(i);
                JSONObject before = eventOf(event.optString("id"));
                if (body.optString("action").equals("EVENT_UPDATE") && before == null) {
                    BackendStandIn.reply(exchange, 404, new JSONObject().put("response", false));
                    return true;
                }
                events.remove(before);
                events.add(event.put("id", before == null ? UUID.randomUUID().toString() : before.getString("id")));
                JSONObject reminder = reminderOf(user, event.getString("id"));
                if (reminder != null) {
                    reminder.put("time", startOf(event)).put("note", event.optString("notes", reminder.optString("note")));
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("response", true).put("data", data));
        } else if (method.equals("PATCH") && path.equals("/schedule/v1/events")) {
            JSONObject data = new JSONObject(BackendStandIn.body(exchange)).getJSONObject("data");
            JSONArray patches = data.getJSONArray("data");
            boolean found = false;
            for (int i = 0; i < data.getJSONArray("ids").length(); i++) {
                JSONObject event = eventOf(data.getJSONArray("ids").getString(i));
                for (int j = 0; event != null && j < patches.length(); j++) {
                    event.put(patches.getJSONObject(j).getString("path"), patches.getJSONObject(j).get("value"));
                }
                found |= event != null;
            }
            BackendStandIn.reply(exchange, found ? 200 : 404, new JSONObject().put("response", found));
        } else if (method.equals("POST") && path.equals("/api/v2/reminder/set")) {
            long now = System.currentTimeMillis();
            JSONObject body = new JSONObject(BackendStandIn.body(exchange));
            JSONObject event = eventOf(body.optString("eventId"));
            if (body.has("eventId") && event == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such event"));
                return true;
            }
            JSONObject reminder = (event == null ? body.put("id", UUID.randomUUID().toString()) : fromEvent(event))
                    .put("acctId", user.accountId).put("userId", user.id).put("status", "PENDING")
                    .put("createdDate", now).put("modifiedDate", now);
            if (reminder.optLong("time") <= now) {
                BackendStandIn.reply(exchange, 400, new JSONObject().put("ok", false).put("error", "time in the past"));
                return true;
            }
            reminders.add(reminder);
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("reminder", reminder)));
        } else if (method.equals("GET") && path.matches("/api/v1/reminder/account/[^/]+")) {
            JSONArray found = new JSONArray();
            for (JSONObject reminder : reminders) {
                if (reminder.getString("userId").equals(user.id) && reminder.getString("acctId").equals(path.split("/")[5])
                        && reminder.getString("status").equalsIgnoreCase(query.getOrDefault("status", reminder.getString("status")))
                        && reminder.optString("context").equalsIgnoreCase(query.getOrDefault("context", reminder.optString("context")))
                        && reminder.optString("contextId").equals(query.getOrDefault("contextId", reminder.optString("contextId")))) {
                    found.put(reminder);
                }
            }
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("reminders", found)));
        } else if (method.equals("GET") && path.matches("/api/v1/reminder/[^/]+")) {
            JSONObject reminder = reminderOf(user, path.substring("/api/v1/reminder/".length()));
            BackendStandIn.reply(exchange, reminder == null ? 404 : 200, new JSONObject().put("ok", reminder != null)
                    .put("data", new JSONObject().put("reminder", reminder == null ? JSONObject.NULL : reminder)));
        } else if (path.matches("/api/v2/reminder/[^/]+(/(complete|snooze))?") && (method.equals("PUT") || method.equals("DELETE"))) {
            String[] parts = path.split("/");
            JSONObject reminder = reminderOf(user, parts[4]);
            String body = BackendStandIn.body(exchange);
            if (reminder == null) {
                BackendStandIn.reply(exchange, 404, new JSONObject().put("ok", false).put("error", "no such reminder"));
                return true;
            } else if (method.equals("DELETE")) {
                reminders.remove(reminder);
            } else if (parts.length > 5) {
                reminder.put("status", parts[5].equals("complete") ? "COMPLETED" : "SNOOZED");
            } else {
                JSONObject changes = new JSONObject(body);
                for (String key : new String[] {"time", "note"}) {
                    if (changes.has(key)) {
                        reminder.put(key, changes.get(key));
                    }
                }
            }
            reminder.put("modifiedDate", System.currentTimeMillis());
            BackendStandIn.reply(exchange, 200, new JSONObject().put("ok", true).put("data", new JSONObject().put("reminder", reminder)));
        } else if (method.equals("DELETE") && path.equals("/schedule/v1/events") && "EVENT".equals(query.get("action"))) {
            JSONObject reminder = reminderOf(user, query.getOrDefault("key", ""));
            if (reminder != null) {
                reminder.put("status", "COMPLETED").put("modifiedDate", System.currentTimeMillis());
                events.remove(eventOf(reminder.getString("id")));
            }
            BackendStandIn.reply(exchange, reminder == null ? 404 : 200, new JSONObject().put("response", reminder != null));
        } else {
            return false;
        }
        return true;
    }

    private JSONObject eventOf(String id) {
        for (JSONObject event : events) {
            if (event.optString("id").equals(id)) {
                return event;
            }
        }
        return null;
    }

    /** The reminder that an event sets: the event's id, its start as the time, its msgMeta's source, context, note and meta. */
    private static JSONObject fromEvent(JSONObject event) throws JSONException {
        JSONObject msgMeta = event.getJSONObject("metaData").getJSONObject("msgMeta");
        return new JSONObject().put("id", event.getString("id")).put("srcType", msgMeta.optString("srcType"))
                .put("time", startOf(event)).put("context", msgMeta.optString("context")).put("contextId", msgMeta.optString("contextId"))
                .put("note", msgMeta.optString("note")).put("meta", msgMeta.getJSONObject("meta"));
    }

    /** The event's startDateTime ("yyyy-MM-dd'T'HH:mm:ss" and the zone offset, with or without a colon) in milliseconds. */
    private static long startOf(JSONObject event) throws JSONException {
        return OffsetDateTime.parse(event.getString("startDateTime"), DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[XXX][XX]"))
                .toInstant().toEpochMilli();
    }

    private JSONObject reminderOf(BackendStandIn.User user, String id) throws JSONException {
        for (JSONObject reminder : reminders) {
            if (reminder.getString("id").equals(id) && reminder.getString("userId").equals(user.id)) {
                return reminder;
            }
        }
        return null;
    }

    /**
     * The push that the reminder service sends to the user's phone when this reminder comes due
     * (Firebase's "data" of a reminder message); the reminder is then SENT.
     */
    public String reminderPush(String reminderId) throws JSONException {
        for (JSONObject reminder : reminders) {
            if (reminder.getString("id").equals(reminderId)) {
                reminder.put("status", "SENT");
                Interaction interaction = interaction(reminder.getJSONObject("meta").getJSONObject("ref").optString("typeId"));
                BackendStandIn.User teammate = backend.userById(reminder.optString("contextId"));
                return new JSONObject().put("type", "reminder")
                        .put("title", "Reminder: " + (interaction != null ? interaction.callerName
                                : teammate == null ? "" : teammate.firstName + " " + teammate.lastName))
                        .put("body", reminder.getJSONObject("meta").getJSONObject("data").optString("msg"))
                        .put("meta", new JSONObject().put("reminderId", reminderId).put("context", reminder.optString("context"))
                                .put("contextId", reminder.optString("contextId")).put("reminder", reminder)).toString();
            }
        }
        throw new IllegalArgumentException("no reminder " + reminderId);
    }

    /** One second of silence, 8 kHz 8-bit mono WAV. */
    private static byte[] silence() throws IOException {
        int samples = 8000;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes());
        wav.write(le(36 + samples, 4));
        wav.write("WAVEfmt ".getBytes());
        wav.write(le(16, 4));
        wav.write(le(1, 2));
        wav.write(le(1, 2));
        wav.write(le(8000, 4));
        wav.write(le(8000, 4));
        wav.write(le(1, 2));
        wav.write(le(8, 2));
        wav.write("data".getBytes());
        wav.write(le(samples, 4));
        for (int i = 0; i < samples; i++) {
            wav.write(128);
        }
        return wav.toByteArray();
    }

    private static byte[] le(int value, int bytes) {
        byte[] out = new byte[bytes];
        for (int i = 0; i < bytes; i++) {
            out[i] = (byte) (value >> (8 * i));
        }
        return out;
    }
}
