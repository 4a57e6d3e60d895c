/*
 * Dispatches a row click to the adapter that owns the holder. The type given at construction picks
 * the holder class to cast to: 0 is a phone number, 1 a chat reminder, 2 an interaction row, and
 * any other value a conversation row. The holder must be of the matching class, or the cast throws
 * ClassCastException. Positions are read when the click happens rather than stored, so they follow
 * item moves.
 */
package app.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.interactions.InteractionRepo;
import com.dalsanix.anywhereworks.object.EntityJDO;

public final class RowClickListener implements View.OnClickListener {

    public final int actionType;
    public final RecyclerView.ViewHolder holder;


    public RowClickListener(RecyclerView.ViewHolder viewHolder, int t) {
        this.actionType = t;
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        switch (actionType) {
            case 0:
                PhoneNumberAdapter2.PhoneNumberViewHolder phoneNumberViewHolder = (PhoneNumberAdapter2.PhoneNumberViewHolder) this.holder;
                phoneNumberViewHolder.getAdapter().listener.onNumberClick(phoneNumberViewHolder.getAdapterPosition());
                return;
            case 1:
                ChatMessageAdapter.ReminderHolder reminderViewHolder = (ChatMessageAdapter.ReminderHolder) this.holder;
                reminderViewHolder.getAdapter().actionListener.onItemAction(reminderViewHolder.getAdapterPosition());
                return;
            case 2:
                InteractionAdapter.InteractionViewHolder interactionViewHolder = (InteractionAdapter.InteractionViewHolder) this.holder;
                if (interactionViewHolder.getAdapterPosition() >= 0) {
                    // Reports Folder.INBOX for the tapped row; the interaction rows use this to
                    // move an item back to the Inbox.
                    interactionViewHolder.getInteractionAdapter().listener.onFolderAction(InteractionRepo.Folder.INBOX, interactionViewHolder.getAdapterPosition());
                }
                return;
            default:
                ConversationListAdapter.ConversationViewHolder conversationItemHolder = (ConversationListAdapter.ConversationViewHolder) this.holder;
                int adapterPosition = conversationItemHolder.getAdapterPosition();
                // The position is bounds-checked because the click can arrive after the list
                // shrank or while the holder is unbound.
                if (adapterPosition >= 0 && adapterPosition < conversationItemHolder.adapter.entities.size()) {
                    // Tapping a row other than the recorded selected entity calls onItemClick.
                    // Tapping the selected row again also calls it for SUPPORT contacts. For
                    // anyone else it closes that row's layout and clears the record instead.
                    if (!conversationItemHolder.adapter.selectedEntityId.equals(conversationItemHolder.adapter.entities.get(adapterPosition).getID())) {
                        conversationItemHolder.adapter.listener.onItemClick(adapterPosition);

                    } else if (conversationItemHolder.adapter.entities.get(adapterPosition).getUserType() == EntityJDO.ContactType.SUPPORT) {
                        conversationItemHolder.adapter.listener.onItemClick(adapterPosition);

                    } else {
                        conversationItemHolder.adapter.closeLayout(conversationItemHolder.adapter.selectedEntityId);
                        conversationItemHolder.adapter.selectedEntityId = "";
                    }
                }

        }
    }
}
