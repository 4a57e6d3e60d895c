package app.adapter;

import android.view.View;

/**
 * Long press on an interaction row: hands the row's position to the adapter's listener (which
 * starts or extends the selection). An unbound row (position -1) is ignored and not consumed.
 */
final class ItemLongClickListener implements View.OnLongClickListener {
    private final InteractionAdapter.InteractionViewHolder holder;

    ItemLongClickListener(InteractionAdapter.InteractionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View view) {
        if (holder.getAdapterPosition() < 0) {
            return false;
        }
        holder.getInteractionAdapter().listener.onItemLongClick(holder.getAdapterPosition());
        return true;
    }
}
