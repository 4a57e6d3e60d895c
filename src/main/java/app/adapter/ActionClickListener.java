/*
 * Routes a click on a row control to the listener of the adapter that owns the holder. The integer
 * given at construction picks which holder class to cast to and which callback to fire: 0 is an
 * attachment delete button, 1 is a chat text message action, and any other value is an interaction
 * row's archive action. The holder must be of the matching class, or the cast throws
 * ClassCastException.
 */
package app.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import app.interactions.InteractionRepo;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionType;
    public final RecyclerView.ViewHolder holder;

    public ActionClickListener(RecyclerView.ViewHolder viewHolder, int t) {
        this.actionType = t;
        this.holder = viewHolder;
    }

    @Override
    public final void onClick(View view) {
        // The position is read at click time rather than stored, so it stays correct after items
        // above this row are inserted or removed.
        switch (this.actionType) {
            case 0:
                AttachmentAdapter.AttachmentViewHolder viewHolder = (AttachmentAdapter.AttachmentViewHolder) this.holder;
                AppCompatImageView view_IMG = viewHolder.deleteButton;
                viewHolder.getAdapter().listener.onDeleteClick(viewHolder.getAdapterPosition(), view_IMG);
                return;

            case 1:
                ChatMessageAdapter.TextMessageHolder textMessageHolder = (ChatMessageAdapter.TextMessageHolder) this.holder;
                // getAdapterPosition is negative while the holder is not bound to an item, for
                // example during a removal animation, so the callback is skipped then.
                if (textMessageHolder.getAdapterPosition() >= 0) {
                    textMessageHolder.getAdapter().actionListener.onItemAction(textMessageHolder.getAdapterPosition());
                }
                return;
            default:
                InteractionAdapter.InteractionViewHolder inboxViewHolder = (InteractionAdapter.InteractionViewHolder) this.holder;
                if (inboxViewHolder.getAdapterPosition() >= 0) {
                    inboxViewHolder.getInteractionAdapter().listener.onFolderAction(InteractionRepo.Folder.ARCHIVE, inboxViewHolder.getAdapterPosition());
                    return;
                }
                return;
        }
    }
}
