/*
 * Refreshes the locally cached recent-conversation map after a chat notification arrives. In the
 * background it fetches the recent list with the stored access token and finds the entry whose
 * conversation id matches the notification. It replaces that entry's last message, loads the
 * matching stream or contact entity, and merges it into the map read from "recent_streams" or
 * "recent_users". onPostExecute then hands the map to host.saveEntityMap under the same key, but
 * only when the background step returned true. isStream and entityMap are written in the
 * background and read afterwards on the main thread, which AsyncTask's ordering allows.
 */
package app.util2;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.EntityDatabase;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatNotificationJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.RTMRecentJDO;

import app.api.ApiRequests;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class RecentUpdateTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Supplies the preferences, the context for the storage lookups, and saveEntityMap.
     */
    private final ChatNotifier host;
    private final ChatNotificationJDO notification;
    boolean isStream;
    EntityJDO conversationEntity;
    HashMap<String ,EntityJDO> entityMap;

    RecentUpdateTask(ChatNotifier host, ChatNotificationJDO notification) {
        this.isStream = false;
        this.conversationEntity = null;
        this.host = host;
        this.notification = notification;
        entityMap = new HashMap<>();

    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        List<RTMRecentJDO> rtmRecentJDOList = new ArrayList<>();
        String token = host.preferences.getString("fullAuth_accessToken", "");
        HttpHelper httpHelper = ApiRequests.getAccountsList(token);
        ObjectMapper mapper = new ObjectMapper();
        // Any status other than 200 returns false, so nothing is saved.
        if (httpHelper.getResponseStatusCode() == 200) {
            try {
                // Assertions are off by default on Android, so a null body is not stopped here. It
                // makes readValue throw, and the catch turns that into false.
                assert httpHelper.getResponseData() != null;
                rtmRecentJDOList.addAll(mapper.readValue(httpHelper.getResponseData(), new RecentListType()));
                for (RTMRecentJDO rtmRecentJDO1 : rtmRecentJDOList) {
                    if (rtmRecentJDO1 != null) {
                        // Matching ignores case and stops at the first hit because of the break
                        // below.
                        if (rtmRecentJDO1.getConvId().equalsIgnoreCase(notification.getConvId())) {

                            rtmRecentJDO1.setLastMessage(ChatNotifier.toChatMessage(host, notification));
                            isStream = rtmRecentJDO1.getConversationType().equalsIgnoreCase("stream");

                            if (isStream) {
                                // Streams are looked up by conversation id, other conversations by
                                // the notification's source id.
                                conversationEntity = new EntityDatabase(host.context).getEntity(notification.getConvId());
                            } else {
                                conversationEntity = new VoiceStorage(host.context)
                                        .getContactEntity(notification.getSourceID());
                            }

                            // Without a local entity there is nothing to store, so the task ends
                            // with false.
                            if (conversationEntity == null) {
                                return false;
                            }

                            String jsonStr;
                            if (isStream) {
                                // Get the previous version of the entity's map
                                jsonStr = host.preferences.getString("recent_streams", null);
                            } else {
                                // Get the previous version of the entity's map
                                jsonStr = host.preferences.getString("recent_users", null);
                            }

                            // A missing, empty or "{}" stored value counts as no previous map, so
                            // the map saved later holds only this conversation's entity.
                            if (!TextUtils.isEmpty(jsonStr) && !jsonStr.equalsIgnoreCase("{}")) {
                                entityMap = mapper.readValue(jsonStr, new EntityMapType());
                                // An entity already in the map keeps its stored fields and only
                                // gets the fresh recent info; otherwise the entity just loaded
                                // from storage is added.
                                if (entityMap.containsKey(conversationEntity.getID())) {
                                    EntityJDO updatedEntityJDO = entityMap.get(conversationEntity.getID());
                                    updatedEntityJDO.setRTMRecentInfo(rtmRecentJDO1);
                                    entityMap.put(updatedEntityJDO.getID(), updatedEntityJDO);
                                    String readValueAsString = mapper.writeValueAsString(rtmRecentJDO1);
                                } else {
                                    conversationEntity.setRTMRecentInfo(rtmRecentJDO1);
                                    entityMap.put(conversationEntity.getID(), conversationEntity);
                                    String readValueAsString = mapper.writeValueAsString(rtmRecentJDO1);
                                }
                            } else {
                                conversationEntity.setRTMRecentInfo(rtmRecentJDO1);
                                entityMap.put(conversationEntity.getID(), conversationEntity);
                                String readValueAsString = mapper.writeValueAsString(rtmRecentJDO1);
                            }
                            break;
                        }
                    }
                }
                // Reached after the loop. Returns true only if a matching entry set
                // conversationEntity, so a list with no match returns false.
                return conversationEntity != null;
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // The key matches the one read in the background, so streams and users stay in separate
        // maps.
        if (result) {
            if (isStream) {
                host.saveEntityMap(entityMap, "recent_streams");
            } else {
                host.saveEntityMap(entityMap, "recent_users");
            }
        }
    }
}
