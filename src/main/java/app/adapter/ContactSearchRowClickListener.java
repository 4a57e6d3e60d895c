package app.adapter;

import android.view.View;

/**
 * Row tap of ContactSearchAdapter: hands the row's position and view to the adapter's click
 * listener. The position is -1 when the row is tapped while it is being removed.
 */
public final class ContactSearchRowClickListener implements View.OnClickListener {
    private final ContactSearchAdapter.ContactViewHolder holder;

    public ContactSearchRowClickListener(ContactSearchAdapter.ContactViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        holder.getAdapter().clickListener.onItemClick(holder.getAdapterPosition(), view);
    }
}
