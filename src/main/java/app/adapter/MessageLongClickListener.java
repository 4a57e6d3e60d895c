package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.activity.ChatActivity;

/**
 * Long press on a chat message's text: opens the message's options (ChatActivity.openMessageAt).
 * The press is consumed, so it starts no text selection and the link spans of the text are not
 * opened by it.
 */
public final class MessageLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        View row = view;
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        ((ChatActivity) view.getContext()).openMessageAt(((RecyclerView) row.getParent()).getChildAdapterPosition(row));
        return true;
    }
}
