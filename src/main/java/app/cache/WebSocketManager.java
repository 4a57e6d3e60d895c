/*
 * Keeps one process-wide websocket connection to the realtime server, tracks its state in static
 * flags, and dispatches each incoming JSON message by its "type" field. refreshConnection reloads
 * the user entity maps and, when the user is logged in and online, either opens the socket or asks
 * for presence once it is open. Outgoing payloads go through send, which drops them while the
 * socket is not connected. Pending messages are kept as a JSON map in preferences under
 * "pending_messages". They are resent after a subscription response or on a timed retry schedule,
 * and removed on a matching server-ack or once they are five minutes old. A server-connect message
 * starts a background chain that posts the socket id, stores the returned location, requests the
 * user's own presence and then loads recent image files.
 */
package app.cache;

import app.api.constant.ApiEndpoints;
import chat.websocket.ChatSocketFactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.BrandingLoginActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RecentFileJDO;
import com.dalsanix.anywhereworks.repository.RecentFileRepository;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import app.api.ApiRequests;
import app.auth.HalftoneHelpers;
import app.chat.MessageSender;
import app.cache.EntityCache;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import app.media.NetworkUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;
import app.util2.ChatUtils;
import app.util2.EncryptedPrefsProvider;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose working state lives mostly in static fields, so the instance methods, the static
 * helpers and the socket callbacks all share one socket, one Context and one set of flags.
 */
public final class WebSocketManager {
    @SuppressLint("StaticFieldLeak")
    public static WebSocketManager instance;

    /**
     * Replaced with a new client on every connect call; send and sendHeartbeat use whichever
     * client was assigned last.
     */
    public static WebSocketClient socket;
    /**
     * True from the start of connect until onOpen, onClose or a failure while building the client;
     * refreshConnection checks it so a second connect is not started while one is under way.
     */
    public static boolean connecting;
    /**
     * Set by onOpen and cleared by onClose; while it is false, send and sendHeartbeat do nothing
     * and report nothing.
     */
    public static boolean connected;
    public static boolean subscriptionPending;
    /**
     * Set by a server-subscriptionresponse message and cleared on close.
     */
    public static boolean subscribed;
    public static boolean reconnecting;
    private static boolean fetchedAllStatus;
    public static boolean active;
    public static boolean paused;
    @SuppressLint("StaticFieldLeak")
    public static Context context;
    public static SharedPreferences prefs;
    /**
     * Encrypted preferences; connect reads the WEBSOCKET_API_KEY entry from them.
     */
    public static SharedPreferences config;
    /**
     * A new MessageSender is created on each getInstance call, and handleMessage routes chat,
     * reminder and presence payloads to whichever one is current.
     */
    private static MessageSender messageHandler;
    /**
     * Rebuilt by refreshConnection. Entries from EntityDatabase are added after those from
     * VoiceStorage, so EntityDatabase wins when both hold the same key.
     */
    public static HashMap<String, EntityJDO> userEntities = new HashMap<>();
    String url;
    ChatUtils presenceHelper = new ChatUtils();

    /**
     * True until the first connect attempt. refreshConnection clears it just before connecting, so
     * later calls reload the entity maps only when forced.
     */
    private boolean needsRefresh = true;


    /**
     * Retry delays in milliseconds (15 s, 30 s, 60 s, 120 s); retryIndex selects the next one and
     * is reset to 0 whenever the schedule restarts or stops.
     */
    private final int[] retryDelays = {15_000, 30_000, 60_000, 120_000};
    private int retryIndex = 0;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that created
     * the manager, and retryRunnable runs there.
     */
    Handler handler = new Handler();

    //Keep alive
    public static void sendHeartbeat() {
        // A ping frame is sent only after onOpen has run; any failure is reported and swallowed,
        // so a periodic caller keeps running.
        if (socket != null && connected) {
            try {
                socket.sendPing();
            } catch (WebsocketNotConnectedException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
        }
    }

    //Get user status for all contacts


    public static void fetchAllUserStatus() {
        if (!fetchedAllStatus)
            try {
                JSONObject msg = new JSONObject();
                msg.put("type", "server-fetchalluserstatus");
                msg.put("channel", "server/presence");
                // Going through getInstance(context) also replaces prefs, config and
                // messageHandler as a side effect; the request is sent with no retry schedule.
                getInstance(context).send(msg.toString(), false);
                // This flag makes the fetch happen once per connection; onClose clears it. It is set
                // even if send() dropped the message because the socket was not connected.
                fetchedAllStatus = true;
            } catch (JSONException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
    }

    /**
     * Every call overwrites the shared context, preferences and message handler even when the
     * instance already exists, so later socket callbacks use the latest caller's Context.
     */
    public static WebSocketManager getInstance(Context c) {
        context = c;
        messageHandler = new MessageSender();
        prefs = new PreferenceStore(c).getPreferences();
        config =  new EncryptedPrefsProvider(context).getEncryptedPreferences();
        if (instance == null) {
            instance = new WebSocketManager();
        }

        return instance;
    }


    //Get user status for all provided user IDs
    public static void fetchPresenceByIds(JSONArray ids) {
        try {
            JSONObject meta = new JSONObject();
            meta.put("userIds", ids);
            JSONObject msg = new JSONObject();
            msg.put("type", "server-fetchpresencebyids");
            msg.put("channel", "server/presence");
            msg.put("meta", meta);
            getInstance(context).send(msg.toString(), false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when at least one stored message was handed to send, even if send then dropped
     * it because the socket was closed; retryRunnable uses this result to decide whether to keep
     * retrying.
     */
    private boolean resendPendingMessages() {
        HashMap<String, String> pendingMessages = null;
        boolean resent = false;

        try {
            // The stored map is keyed by message id, and each value is the full JSON payload as a
            // string; the "{}" default yields an empty map when nothing is stored.
            pendingMessages = new ObjectMapper().readValue(
                    (prefs.getString("pending_messages", "{}")),
                    new TypeReference<HashMap<String, String>>() {
                    }
            );
        } catch (IOException e) {
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }

        if (pendingMessages != null) {
            long currentTime = new TimeUtils(context).getServerTime();
            // The loop runs over a copy of the values, so entries can be removed from the map
            // during iteration without a ConcurrentModificationException.
            ArrayList<Object> values = new ArrayList<>(pendingMessages.values());
            try {
                for (Object pendingMessage : values) {
                    JSONObject jsonObject = new JSONObject(pendingMessage.toString());
                    // Example: a stored time of 1,000,000 at a server time of 1,200,000 differs by
                    // 200,000 ms, so the message is resent; at 1,400,000 it differs by 400,000 ms
                    // and is removed instead.
                    if (currentTime - jsonObject.getJSONObject("data").getJSONObject("data").getLong("time") < 300000) {
                        // The new time goes only into the sent copy. The stored string keeps its
                        // first timestamp, so a message stops being resent five minutes after it
                        // was first stamped.
                        jsonObject.getJSONObject("data").getJSONObject("data").put("time", currentTime);
                        send(jsonObject.toString(), false);
                        resent = true;
                    } else {
                        pendingMessages.remove(jsonObject.getJSONObject("meta").getString("id"));
                    }
                }
                // The pruned map is written back asynchronously with apply; if any entry fails to
                // parse, the catch below skips the rest of the loop and this write.
                prefs.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(pendingMessages)).apply();
            } catch (Exception e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
        }
        return resent;
    }

    /**
     * Synchronized on the instance, so concurrent refreshes cannot both pass the connecting check
     * and open two sockets.
     */
    public void refreshConnection(boolean force_reconnect) {
        synchronized (this) {
            if (force_reconnect || needsRefresh) {
                userEntities.clear();
                userEntities.putAll(new VoiceStorage(context).getNonCustomerMap());
                userEntities.putAll(new EntityDatabase(context).getEntityMap());
                // The entity cache is reloaded together with userEntities, so both reflect the
                // same stored data.
                EntityCache.getInstance(context).reload();
            }

            if (prefs.getBoolean("user_logged_in", false)) {
                // Nothing connects unless the active network reports itself connected; when
                // offline the method only does the optional reload.
                ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = c.getActiveNetworkInfo();
                boolean isOnline = activeNetwork != null && activeNetwork.isConnected();
                if (isOnline) {
                    if (!connected) {
                        if (!connecting) {
                            // Cleared just before connecting, so a failed attempt still counts as
                            // the first refresh.
                            needsRefresh = false;
                            connect();
                        }
                    } else {
                        // Already connected, so only the one-per-connection presence fetch runs.
                        fetchAllUserStatus();
                    }
                }
            }
        }
    }

    /**
     * Payloads without a "type" field are ignored. An unknown type throws IllegalStateException,
     * which is not a JSONException, so it leaves this method.
     */
    public void handleMessage(String payload) {
        try {
            JSONObject message = new JSONObject(payload);
            if (message.has("type")) {
                switch (message.getString("type")) {
                    case "server-connect":
                        String socketId = message.getJSONObject("data").getString("socketId");
                        // The socket id from the server greeting starts the location request on
                        // the thread pool; that task then chains the presence and recent-file
                        // requests.
                        new UserLocationTask(socketId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        break;
                    case "message":
                        // Chat payloads go to the current MessageSender with false as the second
                        // argument; reminder-set below is handled the same way.
                        messageHandler.onMessage(payload, false);
                        break;
                    case "password-reset-sync":
                        // The static context is replaced with the current activity; with no live
                        // activity the message is skipped.
                        Activity shownActivity = ((AWApplication) context.getApplicationContext()).getCurrentActivity();
                        if (shownActivity == null) break;
                        context = shownActivity;
                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog cannot be cancelled and offers only the log-out
                                // button, which ends the business line session with the stored
                                // access token, clears the chat session, opens the login screen
                                // and finishes every activity in the task.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle("Account updated")
                                        .setMessage("Please log out and log back in with your new password.")

                                        .setPositiveButton("Log out now", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                final Intent intent = new Intent(context, BrandingLoginActivity.class);
                                                String accessToken = prefs.getString("fullAuth_accessToken", "");
                                                BusinessLineManager.signOut(context, accessToken);
                                                presenceHelper.clearSession(context);
                                                context.startActivity(intent);
                                                ((Activity) context).finishAffinity();
                                                ((Activity) context).overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
                                            }
                                        })
                                        .setCancelable(false)
                                        .create().show();

                            }
                        });
                        break;

                    case "reminder-set":
                        messageHandler.onMessage(payload, false);
                        break;

                    case "server-ack":
                        try {
                            // The default here is an empty string rather than "{}". When nothing
                            // is stored, Jackson cannot parse it, and the IOException handler ends
                            // this case without any update.
                            HashMap<String, String> pendingMessages = new ObjectMapper().readValue(
                                    prefs.getString("pending_messages", ""),
                                    new TypeReference<HashMap<String, String>>() {
                                    }
                            );
                            if (pendingMessages != null && pendingMessages.get(message.getJSONObject("data").getString("id")) != null) {
                                JSONObject jsonObject;
                                jsonObject = new JSONObject(pendingMessages.get(message.getJSONObject("data").getString("id")));
                                String type = jsonObject.getJSONObject("data").getString("type");
                                // Only chat acks change delivery status; other acked types are
                                // just removed from the pending map.
                                if ("chat".equals(type)) {
                                    String mId = jsonObject.getJSONObject("data").getJSONObject("data").getString("msgId");
                                    ChatMessageDao dao = new ChatMessageDao(context);
                                    String read_status = dao.updateDeliveryStatus(mId, "sent");
                                    // A broadcast goes out only when the DAO returns a read
                                    // status, which the listener receives with the message id.
                                    if (read_status != null) {
                                        Intent intent = new Intent();
                                        intent.putExtra("message_id", mId);
                                        intent.putExtra("read_status", read_status);
                                        intent.setAction("delivery_status");
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                    }
                                }
                                pendingMessages.remove(message.getJSONObject("data").getString("id"));
                                // commit writes synchronously, so a resend that runs right after
                                // an ack does not see the acked entry again.
                                prefs.edit().putString("pending_messages", new ObjectMapper().writeValueAsString(pendingMessages)).commit();
                            }
                        } catch (IOException e) {
                            SentryReporting.Companion.reportException(e);
                            e.printStackTrace();
                        }

                        break;
                    // No action; connection flags change only in the client callbacks.
                    case "server-disconnect":

                        break;
                    case "server-subscriptionresponse":
                        subscribed = true;
                        subscriptionPending = false;
                        Intent intent = new Intent();
                        intent.setAction("subscription_success");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        // Pending messages are resent once the subscription is confirmed; the
                        // result is ignored here and no retry schedule is started.
                        resendPendingMessages();
                        break;
                    case "server-subscriberleft":
                    case "server-newsubscriber":
                    case "presence":
                    case "server-invalid-presence":
                    case "server-currentsubscribers":
                        // All presence and subscriber events go to the MessageSender unparsed, as
                        // does server-presencebyids below.
                        messageHandler.handleSocketEvent(payload);
                        break;
                    case "server-presencebyids":
                        messageHandler.handleSocketEvent(payload);
                        break;

                    default:
                        throw new IllegalStateException("Unexpected value: " + message.getString("type"));
                }
            }
        } catch (JSONException e) {
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }

    }

    /**
     * Builds the URL from the realtime endpoint, the "connection?apiKey=" suffix and the
     * WEBSOCKET_API_KEY entry of the encrypted config, then starts a new client whose callbacks
     * maintain the static flags.
     */
    public void connect() {
        url = ApiEndpoints.rtmSocketUrl + "connection?apiKey=";
        url = HalftoneHelpers.appendPreference(config, "WEBSOCKET_API_KEY", "", new StringBuilder(url)).toString();
        try {
            // Set before the client is built, so the catch below must clear it when construction
            // or connect fails.
            connecting = true;
            URI uri = new URI(url);
            socket = new WebSocketClient(uri) {
                @Override
                public void onOpen(ServerHandshake handshakedata) {
                    connected = true;
                    connecting = false;
                    // reconnecting is set only in onClose, so socket_reconnected is broadcast only on
                    // connections that follow one where onClose ran.
                    if (reconnecting) {
                        Intent intent = new Intent("socket_reconnected");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }

                @Override
                public void onMessage(String payload) {
                    handleMessage(payload);
                }

                @Override
                public void onClose(int code, String reason, boolean remote) {
                    connected = false;
                    subscribed = false;
                    fetchedAllStatus = false;
                    reconnecting = true;
                    connecting = false;
                    // Any scheduled retry is cancelled and the index reset, because pending
                    // messages are resent after the next subscription response instead.
                    if (handler != null)
                        handler.removeCallbacks(retryRunnable);
                    retryIndex = 0;
                    if (NetworkUtils.isInternetConnectionAvailable(context)) {
                        ConnectivityManager c = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = c.getActiveNetworkInfo();
                        boolean isOnline = activeNetwork != null && activeNetwork.isConnected();
                        // Only a connection that the server or the network dropped is opened
                        // again; one that never opened is not retried from here.
                        if (isOnline && remote && prefs.getBoolean("user_logged_in", false)) {
                            // Reconnects directly from the client's callback, bypassing
                            // refreshConnection, so the entity maps are not reloaded and
                            // needsRefresh is left as it is.
                            WebSocketManager.this.connect();
                        }
                    }
                }


                @Override
                public void onError(Exception ex) {
                    // Errors change no state here; the flags are reset only in onClose.
                    ex.getMessage();
                }


            };

            // The socket factory is set before connect so the connection is opened through it.
            socket.setSocketFactory(new ChatSocketFactory());
            // connect returns at once and the handshake runs on the client's own thread; onOpen
            // later sets connected.
            socket.connect();
        } catch (Exception e) {
            connecting = false;
            SentryReporting.Companion.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Each run resends pending messages and, if any were resent, schedules itself again with the
     * next delay. With send(..., true) at time 0, runs happen at 15, 45, 105 and 225 seconds, and
     * the fourth run stops because retryIndex has reached the last delay.
     */
    public Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            int intervalInMillis = retryDelays[retryIndex];
            if (resendPendingMessages() && retryIndex < retryDelays.length - 1) {
                handler.postDelayed(this, retryDelays[++retryIndex]);
            } else {
                handler.removeCallbacks(this);
                retryIndex = 0;
            }
        }
    };

    /**
     * Blank or null payloads, a missing client or a closed socket make the send a no-op. With
     * resend true the retry schedule restarts at 15 s regardless, and it resends whatever is
     * stored under pending_messages, not this payload.
     */
    public void send(String payload, boolean resend) {
        // Only non-blank payloads are sent
        if (payload != null && !payload.trim().isEmpty()) {
            if (socket != null && connected) {
                try {
                    socket.send(payload);
                } catch (WebsocketNotConnectedException e) {
                    SentryReporting.Companion.reportException(e);
                    e.printStackTrace();
                } catch (Exception e) {
                    SentryReporting.Companion.reportException(e);
                    e.fillInStackTrace();
                }
            }
        }
        if (resend) {
            try {
                // Any running schedule is cancelled first so only one retry chain exists at a
                // time.
                if (handler != null)
                    handler.removeCallbacks(retryRunnable);
                retryIndex = 0;
                handler.postDelayed(retryRunnable, retryDelays[retryIndex]);

            } catch (Exception e) {
                e.printStackTrace();
                SentryReporting.Companion.reportException(e);
            }
        }
    }

    /**
     * Loads the user's recent image files over HTTP and, on success, hands them to the repository
     * on the UI thread.
     */
    final class RecentFilesTask extends AsyncTask<Void, Void, Boolean> {
        String accessToken = "";
        private ArrayList<RecentFileJDO> files;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            files = new ArrayList<>();
            // The token is read on the UI thread before the background work starts; a missing
            // token becomes an empty string.
            accessToken = prefs.getString("fullAuth_accessToken", "");
        }

        @Override
        protected Boolean doInBackground(Void... method) {
            try {
                HttpHelper response = ApiRequests.getImageFiles(accessToken);

                if (response.getResponseStatusCode() == 200 && response.getResponseData() != null) {
                    JSONObject jsonObject = new JSONObject(response.getResponseData());

                    // The server's "ok" flag decides success, so the task returns true even when
                    // every file entry fails to parse.
                    if (jsonObject.getBoolean("ok")) {
                        JSONArray imageFiles = jsonObject.getJSONObject("data").getJSONArray("files");
                        ObjectMapper objectMapper = new ObjectMapper();
                        for (int count = 0; count < imageFiles.length(); count++) {
                            try {
                                JSONObject fileJsonObject = imageFiles.getJSONObject(count);
                                RecentFileJDO imageFile = objectMapper.readValue(
                                        fileJsonObject.toString(), RecentFileJDO.class);
                                // The image info object is kept as a raw JSON string on the file,
                                // separate from the Jackson mapping.
                                if (fileJsonObject.has("imageInfo"))
                                    imageFile.setImageMetaData(fileJsonObject.getJSONObject("imageInfo").toString());
                                files.add(imageFile);
                            } catch (Exception e) {
                                SentryReporting.Companion.reportException(e);
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                }
            } catch (IOException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                // Runs only when the request and the "ok" flag succeeded; the collected list may
                // still be empty.
                RecentFileRepository.getInstance().addAllRecentFiles(files);
            }
        }
    }

    /**
     * Posts the socket id to the room action endpoint, then on success requests the user's own
     * presence, stores the returned location and broadcasts it.
     */
    final class UserLocationTask extends AsyncTask<Void, Void, Void> {

        String socketId;

        HttpHelper response;

        public UserLocationTask(String socketId) {
            this.socketId = socketId;
        }

        @Override
        protected Void doInBackground(Void... method) {
            try {
                // A failure leaves response null; the resulting exception in onPostExecute is
                // caught by the general handler there.
                response = ApiRequests.postRoomAction(prefs.getString("fullAuth_accessToken", ""), socketId);

            } catch (Exception e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                if (response.getResponseStatusCode() == 200) {
                    JSONObject jsonObject = new JSONObject(response.getResponseData());
                    if (jsonObject.getBoolean("ok")) {

                        JSONArray userIds = new JSONArray();
                        // The user's own id comes from the "id" preference, so the presence
                        // request asks only about this user.
                        userIds.put(prefs.getString("id", ""));

                        fetchPresenceByIds(userIds);

                        Objects.toString(jsonObject.getJSONObject("data").getJSONObject("userLocation"));
                        // commit writes synchronously, so the read just below returns the location
                        // that was stored here.
                        prefs.edit().putString("location", jsonObject.getJSONObject("data").getJSONObject("userLocation").toString()).commit();
                        Intent intent = new Intent("geo_data");
                        intent.putExtra("geo_data_location", prefs.getString("location", ""));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                }
            } catch (JSONException e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            } catch (Exception e) {
                SentryReporting.Companion.reportException(e);
                e.printStackTrace();
            }

            // The recent-file load starts after every outcome, including a failed location
            // request.
            new RecentFilesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
