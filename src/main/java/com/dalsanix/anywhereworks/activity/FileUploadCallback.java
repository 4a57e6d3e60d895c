/*
 * Reacts to the retry-all, cancel and retry actions on file-upload messages, each for a list
 * position. Cancel and retry both stop FileUploaderService, save the changed message through
 * UpdateMessagesTask, and may call ChatActivity.uploadFiles again with the remaining work.
 * failedUploads and pendingUploads on the activity map a list position to a map of message id to
 * date added, and selectedIds holds the download links being sent. Each callback reads and
 * rewrites this shared state. Positions index straight into messages, so they must be in range
 * when a callback arrives.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chat.FileUploadListener;
import app.util2.CallDialogs;
import app.media.NetworkUtils;

import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.service.FileUploaderService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FileUploadCallback implements FileUploadListener {
    final ChatActivity activity;

    FileUploadCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRetryAll(int position) {
        NetworkUtils networkChecker = this.activity.networkChecker;
        Context hostContext = ChatActivity.getHostContext(this.activity);
        networkChecker.getClass();
        if (NetworkUtils.isConnected(hostContext)) {
            this.activity.new RetryUploadTask().execute(new Void[0]);
        } else {
            CallDialogs.showToast(ChatActivity.getHostContext(this.activity), "There is no internet connection");
        }
    }

    /**
     * Stops the upload service first. It then marks the message at this position as failed, saves
     * it on the thread pool and sends action_upload_cancelled through LocalBroadcastManager.
     */
    @Override
    public final void onCancel(int position) {
        this.activity.stopService(new Intent(this.activity, FileUploaderService.class));
        Intent intent = new Intent();
        intent.setAction("action_upload_cancelled");
        LinkedHashMap<Integer, Map<String, Long>> cachedFailedUploads = new LinkedHashMap<>();
        Map<String, Long> dateValue = new LinkedHashMap<>();
        ChatMessageJDO successfulChat = this.activity.messages.get(position);
        successfulChat.setDeliveryStatus("failed");
        List<ChatMessageJDO> chatsToSave = new ArrayList<>();
        chatsToSave.add(successfulChat);
        this.activity.new UpdateMessagesTask(chatsToSave, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        dateValue.put(successfulChat.getMessageID(), successfulChat.getDateAdded());
        cachedFailedUploads.put(Integer.valueOf(position), dateValue);
        // The extra is a one-entry map. For example, cancelling row 3 sends 3 mapped to (message
        // id mapped to date added).
        intent.putExtra("failed_chat_id_map", cachedFailedUploads);
        LocalBroadcastManager.getInstance(ChatActivity.getHostContext(this.activity)).sendBroadcast(intent);
        // A restart happens only for a position already in failedUploads. That position is removed
        // from both maps and selectedIds is cleared. The download links of the remaining failed
        // positions that are in range and have a file id are then collected without duplicates and
        // passed to uploadFiles with an empty third argument.
        if (this.activity.failedUploads.containsKey(Integer.valueOf(position))) {
            List<String> directUrlToSend = new ArrayList<>();
            this.activity.pendingUploads.remove(Integer.valueOf(position));
            this.activity.failedUploads.remove(Integer.valueOf(position));
            this.activity.selectedIds.clear();
            for (Map.Entry<Integer, Map<String, Long>> failedEntry : this.activity.failedUploads.entrySet()) {
                Integer retryPosition = failedEntry.getKey();
                if (retryPosition.intValue() >= 0 && retryPosition.intValue() < this.activity.messages.size()) {
                    ChatMessageJDO chatToRetry = this.activity.messages.get(retryPosition.intValue());
                    if (chatToRetry.getFileId() != null) {
                        String directUrl = chatToRetry.getFileJDO().getDownloadLink();
                        if (!directUrlToSend.contains(directUrl)) {
                            directUrlToSend.add(directUrl);
                        }
                    }
                }
            }
            // If no other failed file has a link, selectedIds stays empty and no upload starts.
            if (directUrlToSend.size() > 0) {
                this.activity.selectedIds.addAll(directUrlToSend);
                this.activity.uploadFiles(this.activity.failedUploads, directUrlToSend, "");
            }
        }
    }

    /**
     * With a connection, this resets uploadNotificationCanceled, stops the service, marks the
     * tapped message pending, and restarts its upload together with every entry already in
     * failedUploads. Without a connection, it marks the message failed, redraws it and shows a
     * toast.
     */
    @Override
    public final void onRetry(int position) {
        NetworkUtils networkChecker = this.activity.networkChecker;
        Context hostContext = ChatActivity.getHostContext(this.activity);
        networkChecker.getClass();
        if (NetworkUtils.isConnected(hostContext)) {
            FileUploaderService.uploadNotificationCanceled = false;
            this.activity.stopService(new Intent(this.activity, FileUploaderService.class));
            Map<Integer, Map<String, Long>> cachedFailedUploads = new LinkedHashMap<>();
            Map<String, Long> dateValue = new HashMap<>();
            List<String> directUrlToSend = new ArrayList<>();
            // These are copies taken before anything changes. The non-empty test on
            // directUrlToSend below therefore reflects only links selected by earlier calls.
            cachedFailedUploads.putAll(this.activity.failedUploads);
            directUrlToSend.addAll(this.activity.selectedIds);
            ChatMessageJDO chatInfo = this.activity.messages.get(position);
            chatInfo.setDeliveryStatus("pending");
            // If the message has metadata but no parsed file, the first entry of its files array
            // is parsed into a file object. A JSON error only prints the stack trace and leaves
            // the file null.
            if (chatInfo.getFileJDO() == null && chatInfo.getMessageMeta() != null) {
                try {
                    JSONObject messageMetaObj = new JSONObject(chatInfo.getMessageMeta());
                    JSONArray filesArray;
                    JSONObject fileObj;
                    if (messageMetaObj.has("files") && (filesArray = messageMetaObj.getJSONArray("files")) != null
                            && filesArray.length() > 0) {
                        fileObj = filesArray.getJSONObject(0);
                    } else {
                        fileObj = null;
                    }
                    if (fileObj != null) {
                        chatInfo.setFileJDO(this.activity.contactHelper.parseFileTransfer(chatInfo.getMessageID(), fileObj));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The row is redrawn as pending before the save is queued on the thread pool.
            this.activity.messages.set(position, chatInfo);
            ChatActivity.refreshItemAt(this.activity, position);
            List<ChatMessageJDO> chatsToSave = new ArrayList<>();
            chatsToSave.add(chatInfo);
            this.activity.new UpdateMessagesTask(chatsToSave, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            // This position is added to the copy and then merged back into failedUploads, so it
            // stays recorded there until onCancel removes it.
            dateValue.put(chatInfo.getMessageID(), chatInfo.getDateAdded());
            cachedFailedUploads.put(Integer.valueOf(position), dateValue);
            this.activity.failedUploads.putAll(cachedFailedUploads);
            // Ends up holding the message text of the last in-range entry visited.
            // LinkedHashMap keeps the order from failedUploads, and a new position comes last.
            String filePath = "";
            // When earlier links exist, this file's link is appended unless already present;
            // nothing is added if the file is still null. When there are none and the file or its
            // link is missing, the metadata is parsed again; any exception is printed and
            // swallowed, which can leave the list empty. Otherwise the file's existing link is
            // used.
            if (directUrlToSend.size() > 0) {
                if (chatInfo.getFileJDO() != null && !directUrlToSend.contains(chatInfo.getFileJDO().getDownloadLink())) {
                    directUrlToSend.add(chatInfo.getFileJDO().getDownloadLink());
                }
            } else if (chatInfo.getFileJDO() == null || chatInfo.getFileJDO().getDownloadLink() == null) {
                try {
                    JSONObject metaJson = new JSONObject(chatInfo.getMessageMeta());
                    FileTransferMessageJDO fileTransferMessageJDO = this.activity.contactHelper.parseFileTransfer(chatInfo.getMessageID(), metaJson.getJSONArray("files").getJSONObject(0));
                    if (fileTransferMessageJDO != null) {
                        directUrlToSend.add(fileTransferMessageJDO.getDownloadLink());
                    }
                } catch (Exception e2) {
                    String message = e2.getMessage();
                    e2.printStackTrace();
                }
            } else {
                directUrlToSend.add(chatInfo.getFileJDO().getDownloadLink());
            }
            // Each in-range position is added to pendingUploads if not already there, and its
            // message is set to pending and redrawn.
            for (Map.Entry<Integer, Map<String, Long>> entry : cachedFailedUploads.entrySet()) {
                // Keys that do not fall inside messages are skipped.
                if (entry.getKey().intValue() >= 0 && entry.getKey().intValue() < this.activity.messages.size()) {
                    if (!this.activity.pendingUploads.containsKey(entry.getKey())) {
                        this.activity.pendingUploads.put(entry.getKey(), entry.getValue());
                    }
                    ChatMessageJDO chatMessageToEdit = this.activity.messages.get(entry.getKey().intValue());
                    filePath = chatMessageToEdit.getMessage();
                    chatMessageToEdit.setDeliveryStatus("pending");
                    this.activity.messages.set(entry.getKey().intValue(), chatMessageToEdit);
                    ChatActivity.refreshItemAt(this.activity, entry.getKey().intValue());
                }
            }
            // selectedIds is replaced with the chosen links before uploadFiles receives the
            // positions, the links and filePath.
            this.activity.selectedIds.clear();
            this.activity.selectedIds.addAll(directUrlToSend);
            this.activity.uploadFiles(cachedFailedUploads, directUrlToSend, filePath);
            return;
        }
        // Offline path: the message is marked failed in memory and redrawn, but no
        // UpdateMessagesTask saves it.
        ChatMessageJDO chatInfo2 = this.activity.messages.get(position);
        chatInfo2.setDeliveryStatus("failed");
        this.activity.messages.set(position, chatInfo2);
        ChatActivity.refreshItemAt(this.activity, position);
        CallDialogs toastHelper = this.activity.toastHelper;
        CallDialogs.showToast(ChatActivity.getHostContext(this.activity), "There is no internet connection");
    }
}
