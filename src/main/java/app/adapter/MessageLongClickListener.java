package app.adapter;

import android.view.View;

/**
 * Long press on a chat message's text. The press is consumed, so it starts no text selection and
 * the link spans of the text are not opened by it.
 */
public final class MessageLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
