/*
 * Forwards a tap on a multi-file message row to the adapter's action listener with the row's
 * current position.
 */
package app.adapter;

import android.view.View;

public final class PositionClickListener implements View.OnClickListener {
    public final ChatMessageAdapter.MultiFileHolder multiFileHolder;

    public PositionClickListener(ChatMessageAdapter.MultiFileHolder multiFileHolder) {
        this.multiFileHolder = multiFileHolder;
    }

    @Override
    public final void onClick(View view) {
        ChatMessageAdapter.MultiFileHolder multiFileHolder = this.multiFileHolder;
        // -1 means the holder is not bound to a row, so nothing is sent.
        if (multiFileHolder.getAdapterPosition() >= 0) {
            multiFileHolder.getAdapter().actionListener.onItemAction(multiFileHolder.getAdapterPosition());
        }
    }
}
