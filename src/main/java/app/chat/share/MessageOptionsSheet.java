/*
 * Bottom sheet listing the actions available for one chat message. showFor stores the message and
 * shows the sheet only for chat, sms, link, file-transfer and multi-file-transfer types.
 * onCreateView sets each row's visibility from stored preferences, the message's reminder and pin
 * state, its type, whether the current user sent it and how old it is. A tap either acts here
 * (copy, schedule, an offline reminder toast) or hands a result code and the message to the
 * listener, and the sheet closes in every case.
 */
package app.chat.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.util2.CallDialogs;
import app.util2.EmoticonFormatter;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;
import app.util2.TimeUtils;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONObject;

public class MessageOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public interface MessageOptionsListener {
        void onOptionSelected(int option, ChatMessageJDO chatMessageJDO);
    }

    View reminderDivider;

    LatoTextView shareView;

    LatoTextView copyView;

    LatoTextView replyView;

    LatoTextView forwardView;

    View editView;

    LatoTextView pinView;

    LatoTextView reminderView;

    LatoTextView starView;

    View deleteView;

    LatoTextView scheduleView;

    View infoView;

    MessageOptionsListener listener;

    /**
     * Set by showFor before the sheet is shown; onCreateView and onClick both read it.
     */
    ChatMessageJDO chatMessage;

    SharedPreferences preferences;

    /**
     * The stored 'id' preference, or empty when absent; compared case-insensitively with the
     * message's sender id.
     */
    String userId;

    public final void showFor(ChatMessageJDO chatMessage2, FragmentManager fm) {
        this.chatMessage = chatMessage2;
        // getType is called on the argument directly, so the message and its type must be non-null
        // here.
        if (chatMessage2.getType().equalsIgnoreCase("chat") || chatMessage2.getType().equalsIgnoreCase("sms") || chatMessage2.getType().equalsIgnoreCase("link") || chatMessage2.getType().equalsIgnoreCase("file-transfer") || chatMessage2.getType().equalsIgnoreCase("multi-file-transfer")) {
            show(fm, "MessageOptions-TAG");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        boolean hidden = false;
        View v = inflater.inflate(R.layout.fragment_message_options, container, false);
        this.preferences = new PreferenceStore(getContext()).getPreferences();
        this.userId = this.preferences.getString("id", "");
        Object emoticons = EmoticonFormatter.emoticonIcons;
        this.copyView = v.findViewById(R.id.copy_text_view);
        this.forwardView = v.findViewById(R.id.forward_text_view);
        this.replyView = v.findViewById(R.id.reply_text_view);
        this.shareView = v.findViewById(R.id.share_text_view);
        this.pinView = v.findViewById(R.id.pin_text_view);
        this.reminderView = v.findViewById(R.id.reminder_text_view);
        this.starView = v.findViewById(R.id.star_text_view);
        this.scheduleView = v.findViewById(R.id.schedule_text_view);
        this.copyView.setOnClickListener(this);
        this.forwardView.setOnClickListener(this);
        this.replyView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
        this.pinView.setOnClickListener(this);
        this.reminderView.setOnClickListener(this);
        this.starView.setOnClickListener(this);
        this.scheduleView.setOnClickListener(this);
        this.deleteView = v.findViewById(R.id.delete_text_view);
        this.editView = v.findViewById(R.id.edit_text_view);
        this.deleteView.setOnClickListener(this);
        this.editView.setOnClickListener(this);
        this.infoView = v.findViewById(R.id.info_options_text_view);
        this.reminderDivider = v.findViewById(R.id.reminderDivider);
        // is_fhir takes priority over is_reminder_enabled: it hides the reminder row but leaves
        // the divider at its layout visibility, while a disabled reminder hides both.
        if (this.preferences.getBoolean("is_fhir", hidden)) {
            this.reminderView.setVisibility(View.GONE);
        } else if (this.preferences.getBoolean("is_reminder_enabled", hidden)) {
            this.reminderView.setVisibility(View.VISIBLE);
            this.reminderDivider.setVisibility(View.VISIBLE);
            try {
                // Both the meta value and the user id are stripped to letters, digits and spaces
                // before the contains test. For example, meta {"reminder":["u-12"]} becomes u12,
                // which contains user id u-12 stripped to u12, so the row is hidden.
                if (this.chatMessage.isReminderMessage()) {
                    JSONObject objMsgMeta = new JSONObject(this.chatMessage.getMessageMeta());
                    // A missing reminder key makes get throw before has is evaluated, and control
                    // lands in the catch below.
                    String configId = objMsgMeta.get("reminder").toString().replaceAll("[^\\dA-Za-z ]", "");
                    if (objMsgMeta.has("reminder") && configId.contains(this.preferences.getString("id", "").replaceAll("[^\\dA-Za-z ]", ""))) {
                        this.reminderView.setText("Edit reminder");
                        this.reminderView.setVisibility(View.GONE);
                    } else {
                        this.reminderView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                int errorCode = SentryReporting.NO_ERROR_CODE;
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
        } else {
            this.reminderView.setVisibility(View.GONE);
            this.reminderDivider.setVisibility(View.GONE);
        }
        if (this.chatMessage != null) {
            // This runs after the preference branch, so a reminder message ends with its reminder
            // row and divider hidden, whatever that branch chose.
            if (this.chatMessage.isReminderMessage()) {
                this.reminderView.setVisibility(View.GONE);
                this.reminderDivider.setVisibility(View.GONE);
            }
            if (this.chatMessage.getType().equalsIgnoreCase("chat") || this.chatMessage.getType().equalsIgnoreCase("link")) {
                // 900000 ms is 15 minutes, measured on server time. A message the current user
                // sent 10 minutes ago (600000 ms) keeps reply, delete, share and edit; one older
                // than 900000 ms or from someone else loses all four.
                if (!this.chatMessage.getSenderId().equalsIgnoreCase(this.userId) || new TimeUtils(getActivity()).getServerTime() - this.chatMessage.getDateAdded() > 900000) {
                    this.replyView.setVisibility(View.GONE);
                    this.deleteView.setVisibility(View.GONE);
                    this.shareView.setVisibility(View.GONE);
                    this.editView.setVisibility(View.GONE);
                } else {
                    this.replyView.setVisibility(View.VISIBLE);
                    this.deleteView.setVisibility(View.VISIBLE);
                    this.shareView.setVisibility(View.VISIBLE);
                    this.editView.setVisibility(View.VISIBLE);
                }
            } else if (!this.chatMessage.getType().equalsIgnoreCase("file-transfer")) {
                if (this.chatMessage.getType().equalsIgnoreCase("sms") || this.chatMessage.getType().equalsIgnoreCase("multi-file-transfer")) {
                    this.shareView.setVisibility(View.GONE);
                    this.editView.setVisibility(View.GONE);
                    this.copyView.setVisibility(View.GONE);
                    this.replyView.setVisibility(View.GONE);
                    this.deleteView.setVisibility(View.GONE);
                    this.starView.setVisibility(View.GONE);
                    this.infoView.setVisibility(View.GONE);
                }
            } else if (this.chatMessage.getSenderId().equalsIgnoreCase(this.userId) && new TimeUtils(getActivity()).getServerTime() - this.chatMessage.getDateAdded() <= 900000) {
                this.shareView.setVisibility(View.VISIBLE);
                this.editView.setVisibility(View.VISIBLE);
                this.copyView.setVisibility(View.GONE);
                this.replyView.setVisibility(View.GONE);
                this.deleteView.setVisibility(View.GONE);
            } else {
                this.shareView.setVisibility(View.GONE);
                this.editView.setVisibility(View.GONE);
                this.copyView.setVisibility(View.GONE);
                this.replyView.setVisibility(View.GONE);
                this.deleteView.setVisibility(View.GONE);
            }
            // The pin row's label follows the current pin state, and the same code 5 is reported
            // for both Pin and Unpin.
            if (this.chatMessage.isPinnedMessage()) {
                this.pinView.setText("Unpin");
            } else {
                this.pinView.setText("Pin");
            }
        }
        return v;
    }

    // Intentionally keeps no state across recreation.
    @Override
    public final void onSaveInstanceState(@NonNull Bundle bundle) {
    }

    public final void setListener(MessageOptionsListener listener2) {
        this.listener = listener2;
    }

    @Override
    public void onClick(View v) {
        // Result codes are those MessageActionListener reads: 1 edit, 2 delete, 3 forward, 4 reply,
        // 5 pin, 6 reminder, 7 share and 8 star. 0 means handled here or nothing to report.
        int result = 0;
        switch (v.getId()) {
            case R.id.copy_text_view:
                // Copy is handled here and reports no code: the content entry from
                // extractUsernameFromContent goes on the clipboard as plain text, followed by a
                // Copied toast.
                String message = this.chatMessage.getMessage();
                ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService("clipboard");
                Object emoticons = EmoticonFormatter.emoticonIcons;
                clipboard.setPrimaryClip(ClipData.newPlainText("Copied Text", (CharSequence) EmoticonFormatter.extractUsernameFromContent(message).get("content")));
                CallDialogs.showToast(getActivity(), "Copied");
                break;
            case R.id.share_text_view:
                result = 7;
                break;
            case R.id.reply_text_view:
                result = 4;
                break;
            case R.id.edit_text_view:
                result = 1;
                break;
            case R.id.delete_text_view:
                result = 2;
                break;
            case R.id.forward_text_view:
                result = 3;
                break;
            case R.id.pin_text_view:
                result = 5;
                break;
            case R.id.reminder_text_view:
                // The reminder code is reported only when the active network is connected;
                // otherwise a toast is shown and result stays 0.
                NetworkInfo networkInfo = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                boolean isConnect = networkInfo != null && networkInfo.isConnected();
                if (isConnect) {
                    result = 6;
                    break;
                } else {
                    CallDialogs.showToast(getActivity(), "There is no internet connection");
                    break;
                }
            case R.id.star_text_view:
                result = 8;
                break;
            case R.id.schedule_text_view:
                // Schedule closes this sheet and opens a ShareMessageSheet for the same message on
                // the activity's fragment manager; no code is reported.
                dismiss();
                ShareMessageSheet fragment = new ShareMessageSheet(getContext(), this.chatMessage);
                fragment.setStyle(0, R.style.share_message_sheet_theme);
                fragment.show(getActivity().getSupportFragmentManager(), "");
                break;
        }
        if (!(result == 0 || this.listener == null)) {
            this.listener.onOptionSelected(result, this.chatMessage);
        }
        // dismiss runs for every tap, including after the copy, offline reminder and schedule
        // branches.
        dismiss();
    }
}
