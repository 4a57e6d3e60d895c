/*
 * Handles FileUploader results for the upload entry at one position of the task. On completion it
 * removes the finished URI and counts the success. For AW uploads it stores the parsed file
 * descriptor, builds a JSON summary and either appends it to the shared results array or turns it
 * into a chat message broadcast; otherwise it appends the first file from the server response.
 * Progress callbacks update the service's file index and notification.
 */
package com.dalsanix.anywhereworks.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.UploadJDO;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.interaction.CollabParser;
import app.util2.ChatUtils;
import app.util2.SentryReporting;
import app.util2.FileUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class UploadResultCallback implements FileUploader.UploadCallback {
	final FileUploaderService.UploadTask task;
	final int position;
  final JSONArray resultsArray;

  UploadResultCallback(FileUploaderService.UploadTask task, int position, JSONArray resultsArray) {
		this.task = task;
		this.position = position;
		this.resultsArray = resultsArray;
	}


  @Override
  public final void onUploadComplete(String uploadId, String result) {
		// A cancelled service ignores late results, so neither the URI list nor the success count
		// changes.
		if (task.uploaderService.isCancelled) return;

		Intent intent;
		int temParentMessagePosition;
		String tempParentMessageID;
		UploadJDO uploadJdo = task.uploads.get(position);
		uploadJdo.getFileUris().remove(uploadId);
		// Counted before parsing, so a result that fails to parse below still counts as a success.
		task.successCount++;
		try {
			if (task.uploaderService.isAwFileUpload) {
				CollabParser collabParser = new CollabParser();
				FileTransferMessageJDO fileTransferMessageJDO = collabParser.parseFileMessage(result);
				FileTransferStore fileTransferStore = new FileTransferStore(task.uploaderService);
				fileTransferStore.saveFileTransfers(Collections.singletonList(fileTransferMessageJDO));

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("fileLink", fileTransferMessageJDO.getFileLink());
				jsonObject.put("fileName", fileTransferMessageJDO.getFileName());
				jsonObject.put("contentType", fileTransferMessageJDO.getFileContentType());
				jsonObject.put("size", fileTransferMessageJDO.getFileSize());
				jsonObject.put("fileType", fileTransferMessageJDO.getFileType());

				// Image details are added only when both the thumbnail and the file info are
				// non-empty.
				if (fileTransferMessageJDO.getThumbnail() != null && !TextUtils.isEmpty(fileTransferMessageJDO.getThumbnail()) &&
						fileTransferMessageJDO.getFileInfo() != null && !TextUtils.isEmpty(fileTransferMessageJDO.getFileInfo())) {

					// Marks "no usable ratio". The thumbnail is rewritten only when a ratio was
					// read and the value changed from this marker.
					double ratio = 3.4028234663852886E38D;

					try {
						JSONObject imageInfo =fileTransferMessageJDO.getFileInfo() != null && !TextUtils.isEmpty(fileTransferMessageJDO.getFileInfo()) ? new JSONObject(fileTransferMessageJDO.getFileInfo()) : null;
						if(imageInfo != null && imageInfo.has("ratio") && imageInfo.has("orientation")) {
							int orientation = imageInfo.getInt("orientation");
							ratio = imageInfo.getDouble("ratio");
							// EXIF orientations 5 to 8 are rotated by 90 degrees, so the ratio is inverted
							if (orientation >= 5 && orientation <= 8) {
								ratio = 1D / ratio;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ratio = 3.4028234663852886E38D;
					}

					// fileInfo is parsed again here. If it is invalid, this throws to the outer
					// catch and the summary is dropped.
					jsonObject.put("imageInfo", new JSONObject(fileTransferMessageJDO.getFileInfo()));

						if(ratio != 3.4028234663852886E38D) {
							String thumbnail = fileTransferMessageJDO.getThumbnail();
							// Example: a ratio of 0.75 with orientation 6 becomes 1/0.75, so the
							// suffix is "?aspectRatio=1.3333333333333333".
							thumbnail = thumbnail + "?aspectRatio=" + ratio;
							jsonObject.put("thumbnail", thumbnail);
						}
				}

				jsonObject.put("downloadLink", fileTransferMessageJDO.getDownloadLink());
				jsonObject.put("fileId", fileTransferMessageJDO.getFileId());
				jsonObject.put("from", task.uploads.get(position).getSenderName());
				jsonObject.put("chatMessageObjStr", task.uploads.get(position).getSenderName() + " has sent a file : " + fileTransferMessageJDO.getFileName());

				Map<Integer, Map<String, Long>> temParentIDPosition = new HashMap<>();

				// Only the first entry of failedChatIdMap is used. Within its inner map the last
				// entry wins, giving the earlier message id and numeric id.
				Iterator<Map.Entry<Integer, Map<String, Long>>> itParentIDPosition = task.uploaderService.failedChatIdMap.entrySet().iterator();
				long tempMessageID = 0;
				if (itParentIDPosition.hasNext()) {
					Map.Entry<Integer, Map<String, Long>> parentIDPosition = itParentIDPosition.next();
					Iterator<Map.Entry<String, Long>> itParentID = parentIDPosition.getValue().entrySet().iterator();
					tempParentMessageID = "";
					while (itParentID.hasNext()) {
						Map.Entry<String, Long> parentID = itParentID.next();
						tempParentMessageID = parentID.getKey();
						tempMessageID = parentID.getValue();
					}
					temParentMessagePosition = parentIDPosition.getKey();
				} else {
					// -1 means no earlier failed message. The removal below then does nothing,
					// because that key is not in the map.
					temParentMessagePosition = -1;
					tempParentMessageID = "";
				}
				task.uploaderService.failedChatIdMap.remove(temParentMessagePosition);

				// The summary goes into resultsArray unless the access level is PRIVATE or this is
				// a customer upload with user entities. Those cases become a chat message
				// broadcast instead.
				if (task.uploaderService.fileUploadType != FileUploader.AccessLevel.PRIVATE && (!task.uploaderService.isCustomer || (task.uploads.get(position).getUserEntities() == null || task.uploads.get(position).getUserEntities().size() <= 0))) {
					resultsArray.put(jsonObject);
				} else {
					if (tempParentMessageID != null && tempParentMessageID != "") {
						// Deletes the earlier failed chat message before a new file-transfer
						// message replaces it.
						task.uploaderService.new ChatFileDeleteTask(tempParentMessageID).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
					ChatUtils chatUtils = new ChatUtils(task.context);

					ChatMessageJDO chatMessageJdo = chatUtils.createFileTransferMessages(task.uploaderService, task.uploads.get(position).getUserEntities(), jsonObject.toString(), tempMessageID, task.uploaderService.phoneNumber, task.uploaderService.mmsContent, false);
					intent = new Intent("action_aw_file_upload_progress");
					intent.putExtra("chat_message_jdo", chatMessageJdo);
					intent.putExtra("position", position);
					intent.putExtra("message_id", "");
					// The temporary position and id are attached only when an earlier message was
					// found, so receivers can replace that entry.
					if (tempParentMessageID != null && temParentMessagePosition >= 0 && !tempParentMessageID.trim().isEmpty()) {
						intent.putExtra("lTempMessagePosition", temParentMessagePosition);
						intent.putExtra("lTempMessageId", tempParentMessageID);
					}
					LocalBroadcastManager.getInstance(task.uploaderService).sendBroadcast(intent);
				}

			} else {
				JSONObject resultObject = new JSONObject(result);

				// Only the first file of data.files is taken, and only when the response's "ok" is
				// true.
				if (resultObject.getBoolean("ok") && resultObject.getJSONObject("data").has("files")) {
					JSONArray dataArray = resultObject.getJSONObject("data").getJSONArray("files");
					resultsArray.put(dataArray.getJSONObject(0));
				}
			}
		} catch (Exception e) {
			SentryReporting.SentryEventBuilder.reportException(e);
			e.printStackTrace();
		}
	}

  @Override
  public final void onUploadProgress(int uploaded, int uploadedAlready) {
		// Example: 3 files already completed and 2 uploaded in this batch give a current index of
		// 5.
		task.uploaderService.currentFileIndex = task.uploaderService.completedFileCount + uploadedAlready;
		task.uploaderService.updateNotification(task.uploaderService.progressValue,
				task.uploaderService.progressPercent);
		// Task counters and publishProgress are updated only for non-AW uploads or account-access
		// AW uploads.
		if (!task.uploaderService.isAwFileUpload
				|| task.uploaderService.fileUploadType == FileUploader.AccessLevel.ACCOUNT_ACCESS) {
			task.uploadingFileCount = uploaded;
			task.completedUploadCount = uploadedAlready;
			task.publishProgress();
		}
	}
}
