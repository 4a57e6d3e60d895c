/*
 * Lets the keyboard insert images into a text field. When the keyboard connects, the field lists
 * PNG, GIF, JPEG and WebP as accepted content types and wraps the connection, so that committed
 * content reaches the listener set with setGBoardInputListener. Content is refused while no
 * listener is set, or when its read permission cannot be taken.
 */
package com.dalsanix.anywhereworks.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

/**
 * An EditText that accepts rich content (images, GIFs, stickers) sent by the keyboard and
 * hands it to a {@link GBoardInputListener}.
 */
public class GBoardEditText extends AppCompatEditText {

    /** Receives the content that the keyboard commits into the field. */
    public interface GBoardInputListener {
        void onContentReceived(InputContentInfoCompat inputContentInfo);
    }

    private static final String[] MIME_TYPES = {"image/png", "image/gif", "image/jpeg", "image/webp"};

    private GBoardInputListener inputListener;

    public GBoardEditText(Context context) {
        super(context);
    }

    public GBoardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GBoardEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGBoardInputListener(GBoardInputListener listener) {
        this.inputListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection connection = super.onCreateInputConnection(editorInfo);
        if (connection == null) {
            return null;
        }
        // This must be set on editorInfo before the wrapper is built, because the keyboard reads
        // the accepted MIME types from it.
        EditorInfoCompat.setContentMimeTypes(editorInfo, MIME_TYPES);
        return InputConnectionCompat.createWrapper(connection, editorInfo, (inputContentInfo, flags, opts) -> {
            // Returning false reports the content as not accepted.
            if (inputListener == null) {
                return false;
            }
            // The keyboard asked for a temporary read grant on the content URI, so it is requested
            // before the listener opens the URI.
            if ((flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }
            // Returning true reports the content as consumed.
            inputListener.onContentReceived(inputContentInfo);
            return true;
        });
    }
}
