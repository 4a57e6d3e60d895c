/*
 * Bottom sheet offering open, save and share for a file message. showFor stores the message and
 * shows the sheet only when it has a file object or its type is file-transfer or
 * multi-file-transfer. onCreateView then resolves the content type and shows the open row,
 * labelled View or Play, only for file types FileUtils recognises. Each tap reports a code, the
 * message and that content type to the listener, then closes the sheet.
 */
package app.chat.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import app.util2.EmoticonFormatter;
import app.util2.FileUtils;
import app.util2.PreferenceStore;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class FileOptionsSheet extends BottomSheetDialogFragment implements View.OnClickListener {
    public interface FileOptionsListener {
        void onOptionSelected(int option, ChatMessageJDO chatMessageJDO, String str);
    }

    View divider;

    LatoTextView openView;

    LatoTextView saveView;

    LatoTextView shareView;

    FileOptionsListener listener;

    ChatMessageJDO chatMessage;

    /**
     * Resolved in onCreateView; it stays null when there is no qualifying message or the JSON
     * lacks contentType, and it is passed to the listener as is.
     */
    String contentType = null;

    public final void setListener(FileOptionsListener listener2) {
        this.listener = listener2;
    }

    public final void showFor(ChatMessageJDO chatMessage2, FragmentManager fm) {
        this.chatMessage = chatMessage2;
        ChatMessageJDO chatMessageJDO = this.chatMessage;
        // onCreateView repeats this test, so the content type is looked up only for messages that
        // pass it here.
        if (chatMessageJDO != null && (chatMessageJDO.getFileJDO() != null || chatMessage2.getType().equalsIgnoreCase("file-transfer") || chatMessage2.getType().equalsIgnoreCase("multi-file-transfer"))) {
            show(fm, "FileOptions-TAG");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_options, container, false);
        new PreferenceStore(getActivity()).getPreferences().getString("id", "");
        Object emoticons = EmoticonFormatter.emoticonIcons;
        this.openView = v.findViewById(R.id.open_text_view);
        this.saveView = v.findViewById(R.id.save_text_view);
        this.shareView = v.findViewById(R.id.share_text_view);
        this.divider = v.findViewById(R.id.divider3);
        this.openView.setOnClickListener(this);
        this.saveView.setOnClickListener(this);
        this.shareView.setOnClickListener(this);
        ChatMessageJDO chatMessageJDO = this.chatMessage;
        if (chatMessageJDO != null && (chatMessageJDO.getFileJDO() != null || this.chatMessage.getType().equalsIgnoreCase("file-transfer") || this.chatMessage.getType().equalsIgnoreCase("multi-file-transfer"))) {
            FileTransferMessageJDO fileTransferMessageJDO = this.chatMessage.getFileJDO();
            // Without a file object, the message body itself is parsed as JSON for contentType and
            // lowercased; a parse failure is printed and leaves contentType null.
            if (fileTransferMessageJDO == null) {
                try {
                    this.contentType = new JSONObject(this.chatMessage.getMessage()).getString("contentType").toLowerCase();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                this.contentType = fileTransferMessageJDO.getFileContentType();
            }
            if (FileUtils.getFileType(this.contentType) != FileUtils.FileType.UNKNOWN_FILE_TYPE) {
                this.openView.setVisibility(View.VISIBLE);
                this.divider.setVisibility(View.VISIBLE);
                String type = "View";
                // contains is case-sensitive: the JSON path has already lowercased the value,
                // while a file object's type is used as returned. For example, 'video/mp4' or
                // 'audio/mpeg' gives Play and 'image/png' gives View.
                if (this.contentType.contains("video") || this.contentType.contains("audio")) {
                    type = "Play";
                }
                this.openView.setText(type);
            } else {
                this.openView.setVisibility(View.GONE);
                this.divider.setVisibility(View.GONE);
            }
        }
        return v;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Codes: open 1, save 2, share 3; any other id leaves 0 and reports nothing, but the sheet
        // still closes.
        int value = 0;
        if (id != R.id.open_text_view) {
            if (id != R.id.save_text_view) {
                if (id == R.id.share_text_view) {
                    value = 3;
                }
            } else {
                value = 2;
            }
        } else {
            value = 1;
        }
        if (!(value == 0 || this.listener == null)) {
            this.listener.onOptionSelected(value, this.chatMessage, this.contentType);
        }
        dismiss();
    }
}
