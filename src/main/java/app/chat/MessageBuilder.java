package app.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import app.util2.PreferenceStore;
import app.util2.SentryReporting;

/**
 * Builds the RTM socket payload of a chat message or of an acknowledgement, in the shape that
 * MessageSender reads back from the socket and that WebSocketManager keeps while pending:
 * {"type": "message", "channel": ..., "meta": {"id", "needServerAck", "triggerWebHook"},
 * "data": {"type": ..., "data": {"msgId", "msgType", "time", "msg", "device": {"id"}, ...}}}.
 * The channel is "private/<account>/stream/<id>" for a collab, "private/<account>/user/customer/<id>"
 * for a customer and "private/<account>/user/<id>" for a teammate.
 */
public final class MessageBuilder {
    private final Context context;
    private final SharedPreferences prefs;

    public MessageBuilder(Context context) {
        this.context = context;
        this.prefs = new PreferenceStore(context).getPreferences();
    }

    /**
     * @param message   the message; its id, type, time, text (or file JSON) and SMS numbers are sent
     * @param edited    whether the message replaces an earlier text of the same id
     * @param type      "chat" for a message, or the acknowledgement kind ("delivery", "ack-read",
     *                  "ack-delivery")
     * @param receiver  the conversation: a collab, a customer or a teammate
     * @param meta      extra keys for the msg object (such as "repliedFor"), or null
     * @param textExtra a text sent with files (the MMS text for customers), or null
     * @return the payload as JSON text, or "" when it cannot be built
     */
    public String build(ChatMessageJDO message, boolean edited, String type, EntityJDO receiver,
                        JSONObject meta, String textExtra) {
        try {
            boolean isChat = "chat".equals(type);
            JSONObject body = new JSONObject();
            body.put("msgId", message.getMessageID());
            body.put("msgType", isChat ? message.getType() : type);
            body.put("time", message.getDateAdded());
            JSONObject device = new JSONObject();
            device.put("id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
            body.put("device", device);
            if (isChat) {
                body.put("msg", buildMsg(message, edited, meta, textExtra));
                if (message.getFromContactMethod() != null) {
                    body.put("from_number", message.getFromContactMethod());
                }
                if (message.getToContactMethod() != null) {
                    body.put("to_number", message.getToContactMethod());
                }
                if (message.getInboundMessageID() != null) {
                    body.put("inboundMessageId", message.getInboundMessageID());
                }
            }

            JSONObject data = new JSONObject();
            data.put("type", type);
            data.put("data", body);

            JSONObject payloadMeta = new JSONObject();
            payloadMeta.put("id", message.getMessageID());
            payloadMeta.put("needServerAck", isChat);
            payloadMeta.put("triggerWebHook", true);

            JSONObject payload = new JSONObject();
            payload.put("type", "message");
            payload.put("channel", channelFor(receiver));
            payload.put("meta", payloadMeta);
            payload.put("data", data);
            return payload.toString();
        } catch (JSONException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
            return "";
        }
    }

    /** Files travel as their JSON object, anything else as {"content": text}. */
    private JSONObject buildMsg(ChatMessageJDO message, boolean edited, JSONObject meta, String textExtra) throws JSONException {
        String msgType = message.getType() == null ? "" : message.getType();
        JSONObject msg = null;
        if (msgType.equals("file-transfer") || msgType.equals("multi-file-transfer") || msgType.equals("quote-feed")) {
            try {
                msg = new JSONObject(message.getMessage());
            } catch (JSONException notJson) {
                msg = null;
            }
        }
        if (msg == null) {
            msg = new JSONObject();
            msg.put("content", message.getMessage() == null ? "" : message.getMessage());
        }
        if (!TextUtils.isEmpty(textExtra)) {
            msg.put("content", textExtra);
        }
        msg.put("edited", edited);
        if (meta != null) {
            Iterator<String> keys = meta.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                msg.put(key, meta.get(key));
            }
        }
        return msg;
    }

    private String channelFor(EntityJDO receiver) {
        String prefix = "private/" + prefs.getString("account_id", "") + "/";
        if (receiver.getType() == EntityJDO.EntityType.COLLAB) {
            return prefix + "stream/" + receiver.getID();
        }
        if (receiver.getUserType() == EntityJDO.ContactType.CUSTOMER) {
            return prefix + "user/customer/" + receiver.getID();
        }
        return prefix + "user/" + receiver.getID();
    }
}
