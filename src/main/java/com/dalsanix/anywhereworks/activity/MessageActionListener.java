/*
 * Turns a message-options choice into changes on ChatActivity. Most branches either fill the
 * activity's input and reply views or start one of the activity's inner AsyncTasks. Several
 * branches check the connection first and show a toast when offline. All the state they change
 * lives on the activity: hasPendingDraft, pendingMessage, pendingMessage2, selectedMessage,
 * mentionMap and reminder. DeleteMessageListener and DialogShowListener are given this listener so
 * they can reach the same activity.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import android.view.View;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import app.chat.share.MessageOptionsSheet;
import app.ui.DateTimeFragment;
import text.MentionStripper;
import app.util2.CallDialogs;
import app.util2.EmoticonFormatter;
import app.media.NetworkUtils;
import app.util2.SentryReporting;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the choice made in a message's options sheet: 1 edit, 2 delete, 3 forward (pick the
 * people, ChatActivity sends it to each), 4 reply, 5 starts MessageActionTask, 6 reminder, 7 share
 * (to another app). Any other value except 0 does nothing.
 */
final class MessageActionListener implements MessageOptionsSheet.MessageOptionsListener {
    /**
     * The activity whose fields, views and inner tasks every branch works on.
     */
    final ChatActivity activity;

    MessageActionListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onOptionSelected(int option, ChatMessageJDO chatMessage) {
        ChatActivity activity = this.activity;
        switch (option) {
            case 0:
                // option values start at 1
                throw null;
            case 1: {
                // The position comes from indexOf, which compares with equals, so the message must
                // be in messages for the set and redraw below to work.
                int position = activity.messages.indexOf(chatMessage);
                // own chat or link messages can be edited within 15 minutes
                if (!activity.hasPendingDraft && chatMessage.getSenderId().equalsIgnoreCase(activity.prefs.getString("id", ""))
                        && ("chat".equals(chatMessage.getType().trim()) || "link".equals(chatMessage.getType().trim()))
                        && activity.dateHelper.getCurrentTime() - chatMessage.getDateAdded() <= 900000L) {
                    // Reached only when no draft is pending, the sender id matches the stored id
                    // ignoring case, the trimmed type is chat or link, and at most 900000 ms have
                    // passed. For example, 840000 ms (14 minutes) passes, while 960000 ms returns
                    // without any message. A contact that is not active gets a toast instead of
                    // the edit.
                    if (activity.isContactActive) {
                        // hasPendingDraft is set first, so the check above refuses a second edit
                        // until something clears the flag.
                        activity.hasPendingDraft = true;
                        String messageText = chatMessage.getMessage();
                        Object formatterLock = EmoticonFormatter.class;
                        // The returned map also holds a string under the contentField key. That
                        // entry is taken as the text, removed, and the remaining entries replace
                        // mentionMap. The text then has its mentions stripped before it fills the
                        // input.
                        HashMap mentionsMap = EmoticonFormatter.extractUsernameFromContent(messageText);
                        String messageText2 = (String) mentionsMap.get(activity.contentField);
                        mentionsMap.remove(activity.contentField);
                        activity.mentionMap.clear();
                        activity.mentionMap.putAll(mentionsMap);
                        messageText = MentionStripper.stripMentions(messageText2);
                        activity.messageInput.setText(messageText);
                        activity.messageInput.setSelection(messageText.length());
                        activity.messageInput.requestFocus();
                        // The message is marked selected and kept as pendingMessage2, with its
                        // text in originalMessage. Its row is redrawn with the message as payload,
                        // and the bottom bar and light-gray background are shown.
                        chatMessage.setSelected(true);
                        activity.originalMessage = messageText;
                        activity.pendingMessage2 = chatMessage;
                        activity.messages.set(position, chatMessage);
                        activity.messageAdapter.notifyItemChanged(position, chatMessage);
                        activity.bottomBarLayout.setVisibility(View.VISIBLE);
                        activity.contentLayout3.setBackgroundColor(ContextCompat.getColor(activity, R.color.liteGray));
                        return;
                    }
                    CallDialogs toastHelper = activity.toastHelper;
                    CallDialogs.showToast(ChatActivity.getHostContext(activity), "You are not part of this team");
                    return;
                }
                return;
            }
            case 2: {
                // Deletion waits for the DELETE button. setCancelable(false) stops back presses
                // and outside touches from dismissing the dialog, and CANCEL uses
                // CancelDialogListener.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setMessage("Delete this message?").setCancelable(false).setPositiveButton("DELETE", new DeleteMessageListener(this, chatMessage)).setNegativeButton("CANCEL", new CancelDialogListener());
                Dialog alertDialog = alertDialogBuilder.create();
                alertDialog.setOnShowListener(new DialogShowListener(this));
                alertDialog.show();
                return;
            }
            case 3:
                // selectedMessage holds the message while the contact picker is open.
                activity.selectedMessage = chatMessage;
                ChatActivity.openContactPicker(activity);
                return;
            case 7: {
                // A file-transfer message whose conversion gives a file shares that file's link.
                // Any other message shares its text as plain text through the system chooser.
                FileTransferMessageJDO file = "file-transfer".equals(chatMessage.getType()) ? ChatActivity.toFileTransfer(activity, chatMessage) : null;
                activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, file != null ? file.getFileLink() : chatMessage.getMessage()), "Share"));
                return;
            }
            case 4: {
                // 8 is View.GONE, so a hidden pendingLayout is shown; a visible or invisible one
                // is left as it is.
                if (activity.pendingLayout.getVisibility() == 8) {
                    activity.pendingLayout.setVisibility(View.VISIBLE);
                }
                // Uses the cached entity for this sender when there is one, and a VoiceStorage
                // lookup otherwise.
                EntityJDO sender2 = activity.entitiesBySenderId.containsKey(chatMessage.getSenderId()) ? activity.entitiesBySenderId.get(chatMessage.getSenderId()) : new VoiceStorage(activity).getEntity(chatMessage.getSenderId());
                activity.bannerText.setText(sender2.getName());
                // An empty message skips the header preview and only records pendingMessage. The
                // type switch has no default, so other types also leave the header views as they
                // were.
                if (!chatMessage.getMessage().equals("")) {
                    String type;
                    String fileHeader;
                    String fileName;
                    type = chatMessage.getType();
                    switch (type) {
                        case "file-transfer":
                            try {
                                // A file-transfer body is parsed as JSON. If contentType contains
                                // imageContentType, the header takes that label and a photo icon,
                                // and Glide loads a preview from fileLink through
                                // NetworkUtils.buildAuthUrl.
                                JSONObject fileObj = new JSONObject(chatMessage.getMessage());
                                activity.replyHeaderText.setVisibility(View.VISIBLE);
                                if (fileObj.getString("contentType").contains(activity.imageContentType)) {
                                    activity.replyHeaderText.setText(activity.imageContentType);
                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo_gray_18dp, 0, 0, 0);
                                    activity.contentFrame.setVisibility(View.VISIBLE);
                                    activity.attachmentPreview.setVisibility(View.VISIBLE);
                                    Glide.with(ChatActivity.getHostContext(activity)).load(NetworkUtils.buildAuthUrl(activity, fileObj.getString("fileLink"), 2)).into(activity.attachmentPreview);
                                    break;
                                }
                                // Non-image files hide the preview and label the header File. The
                                // icon comes from the content type, or from the file name for
                                // .sketch, tested in the order below.
                                activity.contentFrame.setVisibility(View.GONE);
                                activity.attachmentPreview.setVisibility(View.GONE);
                                activity.replyHeaderText.setText("File");
                                FileTransferMessageJDO fileTransfer2 = ChatActivity.toFileTransfer(activity, chatMessage);
                                fileHeader = fileTransfer2.getFileContentType();
                                fileName = fileTransfer2.getFileName();
                                // Each failed test nests one level deeper, so the first match
                                // wins. Audio, mp3, wav, aac or mpeg give the audio icon.
                                // videoKeyword, mp4, mov, avi or quicktime give the video icon.
                                // Next come pdf, then .sketch in the name, then doc, text or
                                // msword for the Word icon, zip or rar for the archive icon, and
                                // xls, xlsx or xlsm for the Excel icon; anything else gets the
                                // attachment icon. Example: audio/mpeg contains audio, so the
                                // first test already picks the audio icon.
                                if (!fileHeader.contains("audio")) {
                                    if (!fileHeader.contains("mp3")) {
                                        if (!fileHeader.contains("wav")) {
                                            if (!fileHeader.contains("aac")) {
                                                if (!fileHeader.contains("mpeg")) {
                                                    if (!fileHeader.contains(activity.videoKeyword)) {
                                                        if (!fileHeader.contains("mp4")) {
                                                            if (!fileHeader.contains("mov")) {
                                                                if (!fileHeader.contains("avi")) {
                                                                    if (!fileHeader.contains("quicktime")) {
                                                                        if (!fileHeader.contains("pdf")) {
                                                                            if (!fileName.contains(".sketch")) {
                                                                                if (!fileHeader.contains("doc")) {
                                                                                    if (!fileHeader.contains("text")) {
                                                                                        if (!fileHeader.contains("msword")) {
                                                                                            if (!fileHeader.contains("zip")) {
                                                                                                if (!fileHeader.contains("rar")) {
                                                                                                    if (!fileHeader.contains("xls")) {
                                                                                                        if (!fileHeader.contains("xlsx")) {
                                                                                                            if (!fileHeader.contains("xlsm")) {
                                                                                                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_attachment_gray_24dp, 0, 0, 0);
                                                                                                                break;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_excel_gray_18dp, 0, 0, 0);
                                                                                                    break;
                                                                                                }
                                                                                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_archive_gray_18dp, 0, 0, 0);
                                                                                                break;
                                                                                            }
                                                                                            activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_archive_gray_18dp, 0, 0, 0);
                                                                                            break;
                                                                                        }
                                                                                        activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_word_gray_18dp, 0, 0, 0);
                                                                                        break;
                                                                                    }
                                                                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_word_gray_18dp, 0, 0, 0);
                                                                                    break;
                                                                                }
                                                                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_word_gray_18dp, 0, 0, 0);
                                                                                break;
                                                                            }
                                                                            activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sketch_scet, 0, 0, 0);
                                                                            break;
                                                                        }
                                                                        activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_pdf_gray_18dp, 0, 0, 0);
                                                                        break;
                                                                    }
                                                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_gray_18dp, 0, 0, 0);
                                                                    break;
                                                                }
                                                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_gray_18dp, 0, 0, 0);
                                                                break;
                                                            }
                                                            activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_gray_18dp, 0, 0, 0);
                                                            break;
                                                        }
                                                        activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_gray_18dp, 0, 0, 0);
                                                        break;
                                                    }
                                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_video_gray_18dp, 0, 0, 0);
                                                    break;
                                                }
                                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_18dp, 0, 0, 0);
                                                break;
                                            }
                                            activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_18dp, 0, 0, 0);
                                            break;
                                        }
                                        activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_18dp, 0, 0, 0);
                                        break;
                                    }
                                    activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_18dp, 0, 0, 0);
                                    break;
                                }
                                activity.replyHeaderText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_18dp, 0, 0, 0);
                                break;
                            } catch (Exception e) {
                                int errorCode = SentryReporting.NO_ERROR_CODE;
                                SentryReporting.SentryEventBuilder.reportException(e);
                                e.printStackTrace();
                                break;
                            }
                        // Chat and link replies show the text in attachmentLabel. Text containing
                        // < is first run through extractMentionsFromText and its copied_string is
                        // shown. If that call returns null, the label keeps whatever text it had
                        // before.
                        case "chat":
                        case "link":
                            activity.replyHeaderText.setVisibility(View.GONE);
                            activity.contentFrame.setVisibility(View.GONE);
                            activity.attachmentLabel.setVisibility(View.VISIBLE);
                            if (!chatMessage.getMessage().contains("<")) {
                                activity.attachmentLabel.setText(chatMessage.getMessage());
                                break;
                            }
                            JSONObject messageJson = EmoticonFormatter.extractMentionsFromText(chatMessage.getMessage());
                            if (messageJson != null) {
                                try {
                                    String message = messageJson.getString("copied_string");
                                    activity.attachmentLabel.setText(message);
                                    break;
                                } catch (JSONException e2) {
                                    int errorCode2 = SentryReporting.NO_ERROR_CODE;
                                    SentryReporting.SentryEventBuilder.reportException(e2);
                                    e2.printStackTrace();
                                    break;
                                }
                            }
                            break;
                    }
                }
                // pendingMessage is recorded for every reply, whatever the type and whether the
                // preview succeeded.
                activity.pendingMessage = chatMessage;
                return;
            }
            case 5: {
                // selectedMessage is stored before the connection check, so it is set even when
                // offline.
                activity.selectedMessage = chatMessage;
                NetworkUtils networkChecker = activity.networkChecker;
                Context hostContext = ChatActivity.getHostContext(activity);
                networkChecker.getClass();
                if (NetworkUtils.isConnected(hostContext)) {
                    // MessageActionTask receives selectedMessage, which is the message just
                    // stored.
                    activity.new MessageActionTask(activity.selectedMessage).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                    return;
                }
                CallDialogs toastHelper = activity.toastHelper;
                CallDialogs.showToast(ChatActivity.getHostContext(activity), "There is no internet connection");
                return;
            }
            case 6: {
                NetworkUtils networkChecker = activity.networkChecker;
                Context hostContext = ChatActivity.getHostContext(activity);
                networkChecker.getClass();
                if (NetworkUtils.isConnected(hostContext)) {
                    chatMessage.getMessageMeta();
                    String id = "";
                    // A reminder message with non-blank metadata looks up its reminder id by list
                    // position. A found id loads the reminder through ReminderLoadTask. A null or
                    // blank id opens the reminder sheet with the activity's current reminder. Any
                    // other message goes to the branch below.
                    if (chatMessage.isReminderMessage() && chatMessage.getMessageMeta() != null && !chatMessage.getMessageMeta().trim().equalsIgnoreCase(id)) {
                        id = activity.getReminderId(activity.messages.indexOf(chatMessage));
                        if (id == null || id.trim().equalsIgnoreCase("")) {
                            // The host context must implement
                            // DateTimeFragment.ResponseListener, or this cast throws
                            // ClassCastException.
                            DateTimeFragment reminderBottomSheet = new DateTimeFragment(ChatActivity.getHostContext(activity), chatMessage, activity.reminder, activity.entity.getUserType() == EntityJDO.ContactType.CUSTOMER, activity.entity, false, (DateTimeFragment.ResponseListener) ChatActivity.getHostContext(activity), true);
                            reminderBottomSheet.show(activity.getSupportFragmentManager(), "");
                            return;
                        }
                        activity.new ReminderLoadTask(id, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                        return;
                    }
                    // reminder is cleared and reset before the sheet is built, so the sheet
                    // receives a null reminder. The sheet also gets the message, whether the
                    // entity is a customer, the entity itself, and fixed false and true flags.
                    activity.reminder = null;
                    ChatActivity.resetReminder(activity);
                    DateTimeFragment reminderBottomSheet = new DateTimeFragment(ChatActivity.getHostContext(activity), chatMessage, activity.reminder, activity.entity.getUserType() == EntityJDO.ContactType.CUSTOMER, activity.entity, false, (DateTimeFragment.ResponseListener) ChatActivity.getHostContext(activity), true);
                    reminderBottomSheet.show(activity.getSupportFragmentManager(), "");
                    return;
                }
                CallDialogs toastHelper2 = activity.toastHelper;
                CallDialogs.showToast(ChatActivity.getHostContext(activity), "There is no internet connection");
                return;
            }
            default:
                return;
        }
    }
}
