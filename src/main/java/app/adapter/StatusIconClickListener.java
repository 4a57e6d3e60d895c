package app.adapter;

import android.view.View;

/**
 * Tap on an interaction row's status icon: hands the row's position to the adapter's listener as
 * an avatar click. An unbound row (position -1) is ignored.
 */
final class StatusIconClickListener implements View.OnClickListener {
    private final InteractionAdapter.InteractionViewHolder holder;

    StatusIconClickListener(InteractionAdapter.InteractionViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        if (holder.getAdapterPosition() >= 0) {
            holder.getInteractionAdapter().listener.onAvatarClick(holder.getAdapterPosition());
        }
    }
}
