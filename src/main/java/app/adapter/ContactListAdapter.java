/*
 * Shows contacts in a RecyclerView, one row per contact. Each row has the name and a detail block
 * that lists every email and then every phone number. setContacts swaps the backing list and
 * refreshes all rows. The view holder caches the two text views that binding writes to.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactJDO;

import java.util.ArrayList;
import java.util.List;

public final class ContactListAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, replaced wholesale by setContacts; the constructor keeps the caller's
     * reference rather than a copy.
     */
    List<ContactJDO> contacts;
    LayoutInflater inflater;

    public final class ContactViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView detailView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.name);
            this.detailView = itemView.findViewById(R.id.detail);
            ImageView arrow = itemView.findViewById(R.id.arrow);
        }
    }

    public ContactListAdapter(Context context, ArrayList arrayList) {
        this.contacts = arrayList;
        this.inflater = LayoutInflater.from(context);
    }

    public final void setContacts(ArrayList arrayList) {
        this.contacts = arrayList;
        // A full refresh, because the whole list reference changed and no item-level notification
        // could describe that.
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ContactViewHolder holder = (ContactViewHolder) viewHolder;
        ContactJDO contact = this.contacts.get(i);

        holder.nameView.setText(contact.getName());

        // Clearing first is required because holders are recycled and the loops below append; a
        // reused row would otherwise keep the previous contact's lines.
        holder.detailView.setText("");

        // Each entry ends with a space and a newline: emails [e1] and numbers [n1] give "e1 \nn1
        // \n". Null lists are skipped, so a contact with neither shows an empty detail.
        if (contact.getEmails() != null) {
            for (String email : contact.getEmails()) {
                holder.detailView.append(email + " \n");
            }
        }

        if (contact.getNumbers() != null) {
            for (String phone : contact.getNumbers()) {
                holder.detailView.append(phone + " \n");
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ContactViewHolder(this.inflater.inflate(R.layout.contact_item, viewGroup, false));
    }
}
