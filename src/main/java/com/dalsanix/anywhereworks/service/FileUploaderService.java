/*
 * Uploads files in the background as a foreground service, either as app files (with an access
 * level and optional contacts or users) or as files attached to an Interaction. Each start command
 * carries either a JSON retry list or file URIs with their targets; these become UploadJDO batches
 * that an UploadTask runs, or that wait in pendingUploads while a task is running and are chained
 * once it succeeds. A Timer re-posts the progress notification from the shared fields
 * progressValue, progressPercent and indeterminate, while the task sends progress and completion
 * broadcasts through LocalBroadcastManager. When a task ends, a result notification reports
 * success, an error message, or offers a Retry action that restarts this service with the batches
 * serialized as JSON. Cancellation through cancelReceiver or onDestroy stops the timer, the task
 * and the service.
 */
package com.dalsanix.anywhereworks.service;

import com.google.gson.Gson;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.NavigationActivity;
import com.dalsanix.anywhereworks.activity.SplashActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.FileTransferStore;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.UploadJDO;
import com.dalsanix.anywhereworks.receiver.FileUploadNotificationReceiver;

import profile.UserProfileType;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.cache.WebSocketManager;
import app.util2.FileUploader;
import app.util2.FileUploader.AccessLevel;
import app.util2.InteractionFileUploader;
import app.util2.SentryReporting;

import org.json.JSONArray;

/**
 * Keeps one upload task at a time; the counters and flags below are shared by onStartCommand, the
 * timer task, the notification builders and the UploadTask callbacks.
 */
public class FileUploaderService extends Service {
    private static final int CANCEL_INTENT_REQUEST_CODE = 1001;
    private static final int NOTIFICATION_REQUEST_CODE = 1010;
    private static final int UPLOAD_PROGRESS_NOTIFICATION_ID = 10101;
    private static final int UPLOAD_RESULT_NOTIFICATON_ID = 10102;
    private static final String NOTIFICATION_CHANNEL_ID = "Uploading Files";
    private static final String KEY_NOTIFICATION_ID = "cancelNotificationId";
    private static final String KEY_CANCEL_UPLOAD = "action_upload_cancelled";
    private static final String KEY_RETRY_LIST = "retry_list";
    /**
     * Static, so its value outlives one service instance; onDestroy reads it to set isStopped, and
     * a cancelled task resets it to false.
     */
    public static boolean uploadNotificationCanceled = false;
    /**
     * Batches that arrive while isUploading is true; onPostExecute runs them as the next
     * UploadTask only after every result of the current task reports success.
     */
    private final ArrayList pendingUploads = new ArrayList<>();
    String errorReason;
    boolean isCancelled;
    String mmsContent;
    String phoneNumber;
    private String customerId;
    Timer progressTimer;
    TimerTask progressTimerTask;
    AccessLevel fileUploadType;
    boolean isAwFileUpload;
    /**
     * Merged from the Gson extra of each start command, so entries pile up over starts; it is sent
     * in the cancel broadcast when an app-file upload fails.
     */
    LinkedHashMap<Integer, Map<String, Long>> failedChatIdMap;
    private Interaction interaction;
    /**
     * Grows by the file count of each accepted batch and is not reset inside the service, so a
     * chained batch continues the count (3 files, then 2 more queued, gives 5).
     */
    private int totalFileCount;
    int progressValue;
    int progressPercent;
    /**
     * True shows a moving bar with no value; the timer task switches it off while a file is
     * between 1 and 99 percent.
     */
    private boolean indeterminate;
    /**
     * Guards startForeground so that only the first UploadTask of a run promotes the service, and
     * keeps updateNotification from posting after stopForeground.
     */
    private boolean isForeground;
    private boolean isUploading;
    private EntityJDO entity;

    private BroadcastReceiver cancelReceiver;
    private FileUploaderService serviceContext;
    private UserProfileType profileType;
    private boolean isStopped;
    int currentFileIndex;
    int completedFileCount;
    /**
     * Read from the "is_customer" extra only for app-file uploads.
     */
    Boolean isCustomer;

    public FileUploaderService() {
        this.totalFileCount = 0;
        this.currentFileIndex = 0;
        this.completedFileCount = 0;
        this.isStopped = false;
        this.failedChatIdMap = new LinkedHashMap<>();
        new LinkedHashMap<>();
        this.indeterminate = true;
        this.progressValue = 0;
        this.progressPercent = 0;
        new UploadStatusHandler();
        this.isUploading = false;
        this.isForeground = false;
        this.isCancelled = false;
        this.errorReason = "";
        this.isAwFileUpload = true;
        this.isCustomer = false;
        // Created here but scheduled only when onStartCommand starts a task; the cancel paths
        // cancel it and set it to null.
        this.progressTimer = new Timer();
        // Refreshes the progress notification while an upload is running
        this.progressTimerTask = new TimerTask() {
            @Override
            public final void run() {
                // Runs on the Timer thread about once a second. With percent 40 the bar becomes
                // determinate at 40 of progressValue; at 100 it is re-posted once as
                // indeterminate, and at 0 nothing is posted.
                final int initialPercent = progressValue;
                final int initialProgressPercent = progressPercent;
                if (isCancelled) {
                    cancel();
                } else if (progressPercent > 0
                        && progressPercent < 100) {
                    indeterminate = false;
                    updateNotification(progressValue, progressPercent);
                } else if (progressPercent == 100 && !indeterminate) {
                    indeterminate = true;
                    updateNotification(progressValue, progressPercent);
                }
                // Stops this task once the service has dropped its timer, so no further ticks run
                // after cancellation.
                if (progressTimer == null)
                    cancel();
            }
        };
    }


    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service restarted by the system can get a null intent; there is nothing to
        // upload then, so only this start is stopped.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // The socket connection is refreshed before uploading when the shared WebSocketManager
        // reports it is not connected.
        if (!WebSocketManager.connected) {
            WebSocketManager webSocket = WebSocketManager.getInstance(this);
            webSocket.refreshConnection(false);
        }

        String retryList = "";
        String uploadListString;
        ArrayList<String> fileUris;
        ArrayList<EntityJDO> userEntities = null;
        ArrayList<String> tagList;
        String senderName;

        AccessLevel fileUploadType;
        isCancelled = false;

        // The retry list is the JSON that showResultNotification puts into the Retry action's
        // intent.
        if (intent.hasExtra(KEY_RETRY_LIST))
            retryList = intent.getStringExtra(KEY_RETRY_LIST);

        // Both extras must be present before the failed-chat map is read; putAll lets a later
        // start overwrite entries that share an Integer key.
        if (intent.hasExtra("TempMessageJDOMapGson") && intent.hasExtra("fileUploadData")) {
            String failedChatIdMapGson = intent.getStringExtra("TempMessageJDOMapGson");
            ArrayList<UploadJDO> uploadArrayList = (ArrayList<UploadJDO>) intent.getSerializableExtra("fileUploadData");
            if (failedChatIdMapGson != null && !failedChatIdMapGson.isEmpty()) {
                Gson gsonHelperObj = new Gson();
                Type type = new FailedChatIdMapType().getType();
                if (failedChatIdMap == null) {
                    failedChatIdMap = (LinkedHashMap<Integer, Map<String, Long>>) gsonHelperObj.fromJson(failedChatIdMapGson, type);
                } else {
                    LinkedHashMap<Integer, Map<String, Long>> failedChatIdMapTemp = (LinkedHashMap<Integer, Map<String, Long>>) gsonHelperObj.fromJson(failedChatIdMapGson, type);
                    failedChatIdMap.putAll(failedChatIdMapTemp);
                }
            }
        }

        // The flag is a field, so a start without this extra keeps the mode of the previous start;
        // any value other than "uploading_aw_file" switches to interaction uploads.
        if (intent.hasExtra("is_aw_file")) {
            String extra = intent.getStringExtra("is_aw_file");
            isAwFileUpload = extra.equals("uploading_aw_file");
        }

        // Interaction uploads need the parcelled Interaction that UploadTask passes to
        // InteractionFileUploader.
        if (!isAwFileUpload) {
            interaction = intent.getParcelableExtra("interaction");
            String interactionNotes = intent.getStringExtra("interaction_notes");
        } else {
            isCustomer = intent.hasExtra("is_customer") ? intent.getBooleanExtra("is_customer", false) : false;
            this.fileUploadType = (AccessLevel) intent.getSerializableExtra("file_upload_type");
            // For private uploads entity is kept only when exactly one target was given, so the
            // notification can open that target; zero or several targets leave it null.
            if (this.fileUploadType == AccessLevel.PRIVATE) {
                if (intent.hasExtra("user_entities"))
                    userEntities = intent.getParcelableArrayListExtra("user_entities");
                entity = (userEntities != null && userEntities.size() == 1 ? userEntities.get(0) : null);
            }
        }

        // A non-empty retry list takes priority over the file-URI extras, and the remaining extras
        // of the intent are then ignored.
        if (!TextUtils.isEmpty(retryList)) {
            try {
                List<UploadJDO> uploadJDOList;
                ObjectMapper mapper = new ObjectMapper();
                uploadJDOList = mapper.readValue(retryList, new UploadListTypeReference());
                if (uploadJDOList != null && uploadJDOList.size() > 0) {
                    // Same single-target rule as above, applied to the first and only batch of the
                    // retry list.
                    if (uploadJDOList.size() == 1 && uploadJDOList.get(0).getUserEntities().size() == 1)
                        entity = uploadJDOList.get(0).getUserEntities().get(0);
                    int count = 0;
                    // Sums the URIs of all batches; for batches of 3 and 2 files, 5 is added to
                    // totalFileCount.
                    for (int i = 0; i < uploadJDOList.size(); i++)
                        count = count + uploadJDOList.get(i).getFileUris().size();
                    totalFileCount = totalFileCount + count;
                    // A new batch during an upload is queued; entity is cleared because the
                    // notification now spans more than one target, and the notification is
                    // re-posted so its "(n/total)" text shows the new total.
                    if (isUploading) {
                        entity = null;
                        updateNotification(progressValue, progressPercent);
                        pendingUploads.addAll(uploadJDOList);
                    } else {
                        // First tick after 500 ms, then every 1000 ms, while the task runs on an
                        // AsyncTask thread.
                        progressTimer.scheduleAtFixedRate(progressTimerTask, 500, 1000);
                        uploadTask = new UploadTask(this, uploadJDOList);
                        uploadTask.execute();
                    }
                } else
                    stopSelf();
            } catch (Exception e) {
                int defCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                stopSelf();
            }
        } else {
            // The URI list is required here: its size is read below with no null check.
            fileUris = intent.getStringArrayListExtra("file_uris");
            // This local value is stored in the new UploadJDO; UploadTask compares against the
            // field fileUploadType set above.
            fileUploadType = (AccessLevel) intent.getSerializableExtra("file_upload_type");
            tagList = intent.getStringArrayListExtra("file_tags");
            senderName = intent.getStringExtra("sender_name");

            if (intent.hasExtra("profile_type")) {
                // The extra is matched case-insensitively against the enum constant names after
                // trimming; an unmatched value keeps the previous profileType.
                uploadListString = intent.getStringExtra("profile_type");
                if (uploadListString.trim().equalsIgnoreCase(String.valueOf(UserProfileType.CUSTOMER)))
                    profileType = UserProfileType.CUSTOMER;
                else if (uploadListString.trim().equalsIgnoreCase(String.valueOf(UserProfileType.STAFF)))
                    profileType = UserProfileType.STAFF;
                else if (uploadListString.trim().equalsIgnoreCase(String.valueOf(UserProfileType.ACCOUNT)))
                    profileType = UserProfileType.ACCOUNT;
                else if (uploadListString.trim().equalsIgnoreCase(String.valueOf(UserProfileType.GUEST)))
                    profileType = UserProfileType.GUEST;

                // customerId is set only when a profile type is given, and defaults to an empty
                // string.
                customerId = intent.hasExtra("customer_id") ? intent.getStringExtra("customer_id") : "";
            }

            if (intent.hasExtra("phone_number")) {
                phoneNumber = intent.getStringExtra("phone_number");
            }

            // Same single-target rule as for private uploads: entity is set only for exactly one
            // target.
            if (intent.hasExtra("user_entities")) {
                if (intent.hasExtra("user_entities"))
                    userEntities = intent.getParcelableArrayListExtra("user_entities");
                entity = (userEntities != null && userEntities.size() == 1 ? userEntities.get(0) : null);
            }

            if (intent.hasExtra("mms_content")) {
                mmsContent = intent.getStringExtra("mms_content");
            }

            // The new files join the running total before the batch is queued or started, so the
            // progress text counts them at once.
            totalFileCount = totalFileCount + fileUris.size();
            UploadJDO uploadJDO = new UploadJDO(fileUris, userEntities, tagList, fileUploadType, senderName);
            if (isUploading) {
                entity = null;
                updateNotification(progressValue, progressPercent);
                pendingUploads.add(uploadJDO);
            } else {
                progressTimer.scheduleAtFixedRate(progressTimerTask, 500, 1000);
                uploadTask = new UploadTask(this, Collections.singletonList(uploadJDO));
                uploadTask.execute();
            }
        }
        // START_STICKY asks the system to restart the service after it is killed, which is why a
        // null intent is handled at the top.
        return START_STICKY;
    }

    UploadTask uploadTask;

    @Override
    public final void onCreate() {
        super.onCreate();
        // Kept so callbacks and the inner tasks can use the service as a Context.
        serviceContext = this;

        cancelReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent arg1) {
                // Teardown order: flag first so the timer task and updateNotification stop
                // posting, then the timer, then the foreground notification, then the running
                // task, then the service.
                isCancelled = true;
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer.purge();
                    progressTimerTask.cancel();
                    progressTimerTask = null;
                    progressTimer = null;
                }
                stopForeground(true);
                if (uploadTask != null)
                    uploadTask.cancel(true);
                stopSelf();
            }
        };
        // The receiver is registered on the context and not exported, so it gets only context
        // broadcasts with this action from this app; broadcasts sent through LocalBroadcastManager
        // do not reach it.
        ContextCompat.registerReceiver(this, cancelReceiver, new IntentFilter(KEY_CANCEL_UPLOAD),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // isStopped ends up true unless uploadNotificationCanceled is set, and it is sent with the
        // cancel broadcast.
        if (uploadNotificationCanceled)
            isStopped = false;
        else
            isStopped = true;

        // Calls the receiver directly to reuse its teardown; the null intent is fine since
        // onReceive does not read it.
        cancelReceiver.onReceive(serviceContext, null);
        unregisterReceiver(cancelReceiver);
    }

    @Override
    public final IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * i is the bar maximum and i2 the current value; the notification id equals
     * UPLOAD_PROGRESS_NOTIFICATION_ID, so each call replaces the foreground notification.
     */
    final void updateNotification(int i, int i2) {
        if (isForeground && !this.isCancelled) {
            ((NotificationManager) getSystemService("notification")).notify(10101, buildNotification(i, i2));
        }
    }


    /** progressPercent is the percent sent of the current file, so the bar's maximum is 100. */
    static void refreshProgressDisplay(FileUploaderService fileUploaderService) {
        fileUploaderService.progressValue = 100;
    }

    /** The timer posts the progress notification; once it is stopped, each change posts it here. */
    static void notifyProgressChanged(FileUploaderService fileUploaderService) {
        if (fileUploaderService.progressTimer == null)
            fileUploaderService.updateNotification(fileUploaderService.progressValue, fileUploaderService.progressPercent);
    }

    static void startForegroundNotification(FileUploaderService fileUploaderService) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Starts with a bar of maximum 100 at 0; on Android 10 and later the service is
            // declared as a data-sync foreground service.
            fileUploaderService.startForeground(10101, fileUploaderService.buildNotification(100, 0),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        } else {
            fileUploaderService.startForeground(10101, fileUploaderService.buildNotification(100, 0));
        }
    }

    /**
     * str is the retry JSON, used only when isRetry is true; errorMessage becomes the title only
     * when both isSuccess and isRetry are false.
     */
    static void showResultNotification(FileUploaderService fileUploaderService, boolean isSuccess, String str,
                                       boolean isRetry, String errorMessage
    ) {
        Notification notification = null;
        // Notification channels exist only from Android 8, so the channel is created before any
        // notification is built for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) fileUploaderService
                    .getSystemService("notification");
            NotificationChannel channel = new NotificationChannel(
                    NOTIFICATION_CHANNEL_ID, "File Upload", NotificationManager.IMPORTANCE_DEFAULT
            );
            channel.setDescription("File Upload notification");
            notificationManager.createNotificationChannel(channel);
        }

        int uploadPendingIntentFlags;
        // From API 23 the PendingIntents are immutable; older versions get a one-shot intent
        // instead.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            uploadPendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            uploadPendingIntentFlags = PendingIntent.FLAG_ONE_SHOT;
        }
        // Success title is plural when totalFileCount is above 1, for example "Files uploaded
        // successfully" for 2 files; tapping opens NavigationActivity, with the single target
        // entity when there is one.
        if (isSuccess) {
            NotificationCompat.Builder builderAutoCancel = new NotificationCompat.Builder(fileUploaderService, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("File"
                            + (fileUploaderService.totalFileCount > 1 ? "s" : "")
                            + " uploaded successfully")
                    .setSmallIcon(R.drawable.ic_stat_success).setAutoCancel(true);
            Intent intent2 = new Intent(fileUploaderService, NavigationActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            if (fileUploaderService.entity != null) {
                intent2.putExtra("entity", fileUploaderService.entity);
            }
            builderAutoCancel.setContentIntent(PendingIntent.getActivity(fileUploaderService, 1010, intent2, uploadPendingIntentFlags));
            notification = builderAutoCancel.build();
        } else {
            // The Retry action restarts this service with the serialized batches, which
            // onStartCommand reads through KEY_RETRY_LIST.
            if (isRetry) {
                Intent intent3 = new Intent(fileUploaderService, FileUploaderService.class);
                intent3.putExtra(KEY_RETRY_LIST, str);
                PendingIntent service = PendingIntent.getService(fileUploaderService, CANCEL_INTENT_REQUEST_CODE, intent3, uploadPendingIntentFlags);
                NotificationCompat.Action action = new NotificationCompat.Action.Builder(
                        R.drawable.ic_swap_horiz_white_24dp, "Retry", service)
                        .build();
                notification = new NotificationCompat.Builder(fileUploaderService, NOTIFICATION_CHANNEL_ID)
                        .setAutoCancel(true)
                        .setContentTitle("Uploading file"
                                + (fileUploaderService.totalFileCount <= 1 ? "" : "s")
                                + " failed").setSmallIcon(R.drawable.ic_stat_success)
                        .addAction(action).build();
            } else {
                // A specific error message becomes the title, and tapping opens SplashActivity.
                NotificationCompat.Builder builderAutoCancel = new NotificationCompat.Builder(fileUploaderService, NOTIFICATION_CHANNEL_ID)
                        .setContentTitle(errorMessage).setSmallIcon(R.drawable.ic_stat_success).setAutoCancel(true);
                builderAutoCancel.setContentIntent(PendingIntent.getActivity(fileUploaderService, 1010,
                        new Intent(fileUploaderService, SplashActivity.class), uploadPendingIntentFlags));
                notification = builderAutoCancel.build();
            }
        }
        NotificationManager notificationManager2 = (NotificationManager) fileUploaderService.getSystemService("notification");
        // The id equals UPLOAD_RESULT_NOTIFICATON_ID, so the result sits beside the progress
        // notification, and the next UploadTask constructor removes it.
        notificationManager2.notify(10102, notification);
    }

    private Notification buildNotification(int i, int i2) {
        int pendingIntentFlags;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            pendingIntentFlags = PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                    "Uploading file",
                    NotificationManager.IMPORTANCE_DEFAULT);
            final String s = "Notifies the user that they are on a active call";
            channel.setDescription(s);
            notificationManager.createNotificationChannel(channel);
        }
        // The same broadcast PendingIntent is both the CANCEL action and the delete intent, so
        // dismissing the notification fires it too.
        Intent intent = new Intent(serviceContext, FileUploadNotificationReceiver.class);
        intent.putExtra(KEY_NOTIFICATION_ID, 10101);
        PendingIntent cancelIntent = PendingIntent.getBroadcast(this, NOTIFICATION_REQUEST_CODE, intent,
                pendingIntentFlags
        );
        // setOnlyAlertOnce keeps the once-a-second updates from alerting again; with
        // currentFileIndex 0 and 3 files the text reads "(1/3)".
        NotificationCompat.Builder builderAutoCancel = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true).setSmallIcon(android.R.drawable.stat_sys_upload).setOnlyAlertOnce(true).setContentTitle("Uploading file" + (
                totalFileCount <= 1 ? "" : "s")
        ).setContentText(
                "(" + (currentFileIndex == 0 ? 1 : currentFileIndex) + "/"
                        + totalFileCount + ")"
        ).setProgress(i, i2, indeterminate).setDefaults(
                NotificationCompat.DEFAULT_ALL);
        builderAutoCancel.addAction(R.drawable.ic_notification_cancel_16, "CANCEL", cancelIntent).setDeleteIntent(cancelIntent);
        Intent intent2 = new Intent(this, NavigationActivity.class);
        if (entity != null) {
            intent2.putExtra("entity", entity);
        }
        // The content intent opens NavigationActivity and carries the single target entity when
        // one is set.
        builderAutoCancel.setContentIntent(PendingIntent.getActivity(
                this, NOTIFICATION_REQUEST_CODE,
                intent2, pendingIntentFlags));
        return builderAutoCancel.build();
    }

    /**
     * Deletes a chat message from the local database on a background thread, removing its
     * file-transfer record first when the message has a file id; a message that is not found still
     * has deleteMessage called on its id.
     */
    final class ChatFileDeleteTask extends AsyncTask {
        String messageId;

        public ChatFileDeleteTask(String str) {
            messageId = str;
        }

        @Override // android.os.AsyncTask
        protected final Object doInBackground(Object[] param) {
            FileTransferStore fileTransferStore = new FileTransferStore(serviceContext);
            ChatMessageDao chatMessageDao = new ChatMessageDao(
                    serviceContext);
            ChatMessageJDO chatMessageJDO = chatMessageDao.findPlainMessageById(messageId);
            if (!(chatMessageJDO == null || chatMessageJDO.getFileId() == null)) {
                fileTransferStore.deleteFileTransfer(chatMessageJDO.getFileId());
            }
            chatMessageDao.deleteMessage(messageId);
            return null;
        }
    }

    /**
     * Uploads a list of batches one after another on a background thread, then decides on the main
     * thread whether to chain the pending batches, show a result notification, or tear down.
     */
    final class UploadTask extends AsyncTask<Void, Integer, List<Map<String, Object>>> {
        final FileUploaderService uploaderService = FileUploaderService.this;
        final ArrayList<UploadJDO> uploads = new ArrayList<>();
        Context context;
        FileUploader fileUploadHelper;
        InteractionFileUploader guestUploader;
        int successCount;
        ArrayList results;
        int completedUploadCount, uploadingFileCount;

        UploadTask(Context context, List<UploadJDO> list) {
            successCount = 0;
            results = new ArrayList();
            // Set in the constructor on the calling thread, before execute, so a start command
            // that arrives next sees the upload as running and queues its batch.
            FileUploaderService.this.isUploading = true;
            // The batches are copied into this task's own list, so the caller may clear its list
            // after creating the task.
            uploads.addAll(list);
            NotificationManager notificationManager = (NotificationManager)
                    FileUploaderService.this.getSystemService("notification");
            notificationManager.cancel(UPLOAD_RESULT_NOTIFICATON_ID);
            this.context = context;
            fileUploadHelper = new FileUploader(context);
            guestUploader = new InteractionFileUploader(context);
            // Only the first task of a run promotes the service; chained tasks keep the foreground
            // notification already shown.
            if (!FileUploaderService.this.isForeground) {
                FileUploaderService.this.isForeground = true;
                FileUploaderService.startForegroundNotification(FileUploaderService.this);
            }
        }

        @Override
        protected final List<Map<String, Object>> doInBackground(Void... voids) {
            JSONArray awFileJsonArray = new JSONArray();
            Map<String, Object> obj;

            for (int i = 0; i < uploads.size(); i++) {
                ArrayList contactIds = new ArrayList<>();
                ArrayList userIds = new ArrayList<>();
                // For private app-file uploads each target is sorted by type: contacts go to
                // contactIds and every other type to userIds; other access levels send empty
                // lists.
                if (FileUploaderService.this.isAwFileUpload) {
                    if (fileUploadType == AccessLevel.PRIVATE) {
                        for (EntityJDO entityJDO : uploads.get(i).getUserEntities()) {
                            if (entityJDO.getType() == EntityJDO.EntityType.CONTACT)
                                contactIds.add(entityJDO.getID());
                            else
                                userIds.add(entityJDO.getID());
                        }
                    }
                }

                uploads.get(i).getFileUris().size();
                // Both callbacks get this task; the result callback also gets the batch index and
                // the shared JSON array, which is sent in the completion broadcast.
                UploadProgressSetter progressSetter = new UploadProgressSetter(this);
                UploadResultCallback resultCallback = new UploadResultCallback(this, i, awFileJsonArray);
                if (FileUploaderService.this.isAwFileUpload)
                    obj = fileUploadHelper.uploadFiles(
                            new ArrayList(uploads.get(i).getFileUris()),
                            uploads.get(i).getAwFileUploadType(), contactIds, userIds,
                            uploads.get(i).getListTags(), progressSetter, resultCallback, profileType, customerId);
                else
                    obj = guestUploader.uploadInteractionFiles(
                            interaction,
                            new ArrayList(uploads.get(i).getFileUris()),
                            progressSetter, resultCallback);
                // Each result map is read by its "success", "data" and "error" keys, here and in
                // onPostExecute.
                results.add(obj);
                ArrayList uploadedFiles = (ArrayList) obj.get("data");
                // A false success or missing data marks the whole run as cancelled and keeps the
                // last error text; the loop still runs the remaining batches.
                if (obj.get("success").equals(false)
                        || uploadedFiles == null
                ) {
                    FileUploaderService.this.isCancelled = true;
                    FileUploaderService.this.errorReason = (String) obj.get("error");
                }
            }

            // The completion broadcast is sent only when nothing failed, and only for interaction
            // uploads or app files with account or public access; private uploads get none.
            if ((!FileUploaderService.this.isAwFileUpload || (fileUploadType == AccessLevel.ACCOUNT_ACCESS || fileUploadType == AccessLevel.PUBLIC)) && !FileUploaderService.this.isCancelled) {
                Intent intent = new Intent();
                intent.setAction((fileUploadType == AccessLevel.ACCOUNT_ACCESS || fileUploadType == AccessLevel.PUBLIC) ? "action_aw_file_upload_completed" : "action_cwa_file_upload_completed");
                intent.putExtra("cwa_uploaded_file_list", awFileJsonArray.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
            // On failure, the listeners registered with LocalBroadcastManager get the cancel
            // action, with the failed-chat map, stop flags and reason for app-file uploads, then
            // the task marks itself cancelled and stops the service.
            if (FileUploaderService.this.isCancelled) {
                FileUploaderService.this.stopForeground(true);
                Intent intent2 = new Intent(KEY_CANCEL_UPLOAD);
                if (FileUploaderService.this.isAwFileUpload) {
                    intent2.putExtra("failed_chat_id_map", FileUploaderService.this.failedChatIdMap);
                    intent2.putExtra("isStoppedService", FileUploaderService.this.isStopped);
                    intent2.putExtra("canceledUploadNotification", uploadNotificationCanceled);
                    intent2.putExtra("reason", FileUploaderService.this.errorReason);
                }
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent2);
                cancel(true);
                stopSelf();
            }
            return results;
        }

        @Override
        protected final void onPostExecute(List<Map<String, Object>> list) {
            // str keeps the last specific error; the generic "Uploading file failed" text is
            // skipped so that case leads to a Retry notification instead of an error message.
            String str = "";
            super.onPostExecute(list);
            // The result lists are walked only when the run was not cancelled; otherwise the flags
            // are reset and the service stops at the end.
            if (!FileUploaderService.this.isCancelled) {

                FileUploaderService.this.completedFileCount += successCount;
                // Local flag that starts at 1 and drops to 0 when any result lacks a true
                // "success" value.
                int successCount = 1;
                int i = 0;
                while (i < list.size()) {
                    int size = this.uploads.get(i).getFileUris()
                            .size();
                    // Results line up with uploads by index, since doInBackground adds one result
                    // per batch in order.
                    if (!(list.get(i).containsKey("success") && ((Boolean) list.get(i).get("success")).booleanValue())) {
                        if (!((String) list.get(i).get("error")).equals("Uploading file failed")) {
                            str = (String) list.get(i).get("error");
                        }
                        successCount = 0;
                    }
                    i = i + 1;
                }
                if (successCount != 0) {
                    // Queued batches become the next task; clearing after execute is fine because
                    // the constructor has already copied them.
                    if (FileUploaderService.this.pendingUploads.size() > 0) {
                        FileUploaderService fileUploaderService = FileUploaderService.this;
                        fileUploaderService.uploadTask = new UploadTask(fileUploaderService, fileUploaderService.pendingUploads);
                        FileUploaderService.this.uploadTask.execute();
                        FileUploaderService.this.pendingUploads.clear();
                    } else {
                        // With nothing queued, the success notification is shown before the
                        // foreground notification is removed and the timer stopped.
                        showResultNotification(FileUploaderService.this, true, null, false,  null);

                        FileUploaderService.this.stopForeground(true);
                        FileUploaderService.this.isForeground = false;
                        FileUploaderService.this.isUploading = false;
                        FileUploaderService.this.stopSelf();
                        if (FileUploaderService.this.progressTimer != null) {
                            FileUploaderService.this.progressTimer.cancel();
                            FileUploaderService.this.progressTimer = null;
                        }
                    }
                } else if (!TextUtils.isEmpty(str)) {
                    showResultNotification(FileUploaderService.this, false, null, false, str);
                    FileUploaderService.this.stopSelf();
                    return;
                } else {
                    // For a generic failure, this task's batches and any queued ones are
                    // serialized together, so one Retry uploads all of them; entity is cleared
                    // when queued batches join, since several targets are involved.
                    ArrayList arrayList = new ArrayList();
                    arrayList.addAll(this.uploads);
                    if (FileUploaderService.this.pendingUploads.size() > 0) {
                        FileUploaderService.this.entity = null;
                        arrayList.addAll(FileUploaderService.this.pendingUploads);
                    }
                    try {
                        showResultNotification(FileUploaderService.this, false, new ObjectMapper().writeValueAsString(arrayList), true, null);
                    } catch (JsonProcessingException e) {
                        int defCode = SentryReporting.NO_ERROR_CODE;
                        SentryReporting.SentryEventBuilder.reportException(e);
                        e.printStackTrace();
                    }

                    FileUploaderService.this.stopForeground(true);
                    if (FileUploaderService.this.progressTimer != null) {
                        FileUploaderService.this.progressTimer.cancel();
                        FileUploaderService.this.progressTimer = null;
                    }
                    FileUploaderService.this.isUploading = false;
                    FileUploaderService.this.isForeground = false;
                    FileUploaderService.this.stopSelf();
                }
                this.results.clear();
                // Runs on the main thread, so the Handler uses the main looper;
                // NetworkCheckRunnable gets this task after 10000 ms.
                new Handler().postDelayed(new NetworkCheckRunnable(this), 10000);
                return;
            }
            FileUploaderService.this.isStopped = false;
            FileUploaderService.uploadNotificationCanceled = false;
            cancel(true);
            FileUploaderService.this.stopForeground(true);
            FileUploaderService.this.stopSelf();
        }

        /** Lets the result callback (outside AsyncTask) publish the counts to onProgressUpdate. */
        void publishProgress() { super.publishProgress(); }

        @Override
        protected final void onProgressUpdate(Integer... numArr) {
            super.onProgressUpdate(numArr);
            if (isAwFileUpload) {
                Intent intent = new Intent("action_aw_file_upload_progress_update");
                intent.putExtra("uploading_file_count", this.uploadingFileCount);
                intent.putExtra("uploading_completed_count",
                        this.completedUploadCount);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                return;
            }
            Intent intent2 = new Intent("action_cwa_file_upload_progress_update");
            intent2.putExtra("uploading_file_count", this.uploadingFileCount);
            intent2.putExtra("uploading_completed_count", this.completedUploadCount);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
        }
    }
}
