/*
 * Binds a list of contacts into RecyclerView rows, each showing a name, an optional matching
 * number line and a circular avatar. updateQuery stores the search text and records whether it is
 * numeric, while setQuery stores the text alone. onBindViewHolder reads both values. With no
 * query, a phone-like name is normalised. With a query, the query is highlighted in the name and,
 * for numeric queries, in the first contact method value that contains it. Each row's click goes
 * to a ContactSearchRowClickListener built with that row's holder.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.Iterator;

import app.listener.OnItemClickListener;
import app.util2.ChatUtils;
import app.util2.EmoticonFormatter;

public final class ContactSearchAdapter extends RecyclerView.Adapter{
    OnItemClickListener clickListener;
    private ArrayList<EntityJDO> contacts;
    private Context context;
    private EmoticonFormatter highlighter;
    private int itemLayoutId;
    private ChatUtils nameFormatter;
    /**
     * Set only by updateQuery, from ChatUtils.isNumeric; setQuery leaves it as it was.
     */
    private boolean phoneSearch;
    /**
     * Null means no search is active, and binding then takes the plain-name path instead of
     * highlighting.
     */
    private String query;

    /**
     * Keeps the passed list itself rather than a copy, so later changes to it show up through
     * getItemCount and binding once the caller notifies the adapter. The list must be non-null
     * because its size is read here.
     */
    public ContactSearchAdapter(@NonNull Context context, ArrayList arrayList, OnItemClickListener onItemClickListener) {
        this.query = null;
        this.context = context;
        this.itemLayoutId = R.layout.contact_search_item;
        this.contacts = arrayList;
        this.clickListener = onItemClickListener;
        this.highlighter = new EmoticonFormatter();
        this.nameFormatter = new ChatUtils();
        this.contacts.size();
    }

    /**
     * Use this rather than setQuery when the number line should follow the new text. For example,
     * if isNumeric rejects "ann", phoneSearch becomes false and no number line is shown for that
     * query.
     */
    public final void updateQuery(String str) {
        this.query = str;
        this.nameFormatter.getClass();
        this.phoneSearch = ChatUtils.isNumeric(str);
    }

    public final void setQuery(String str) {
        this.query = str;
    }

    @Override
    public final int getItemCount() {
        return this.contacts.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder always returns a ContactViewHolder.
        ContactViewHolder contactViewHolder = (ContactViewHolder) viewHolder;
        this.contacts.size();
        EntityJDO entityJDO = this.contacts.get(position);
        // String concatenation turns a null part into the text "null". Only a result that, once
        // trimmed, is empty or equals "null" is replaced with the fallback.
        String str = entityJDO.getFirstName() + " " + entityJDO.getLastName();
        if (str.trim().isEmpty() || str.trim().equalsIgnoreCase("null")) {
            str = "No Name";
        }
        // The name is stripped of HTML before display, so highlighting and phone detection both
        // work on plain text.
        String stripHtml = ChatUtils.stripHtml(str);
        // Hidden on every bind so that a recycled row does not keep an earlier contact's number.
        // The loop below shows it again only on a match.
        contactViewHolder.numberView.setVisibility(View.GONE);
        entityJDO.getUserType().equals(EntityJDO.ContactType.CUSTOMER);
        // Without a query, a name that looks like a phone number is shown normalised. If
        // normalising throws, the error is printed and the name is shown as stripped text.
        if (this.query == null) {
            this.nameFormatter.getClass();
            if (ChatUtils.isPhoneNumber(stripHtml)) {
                try {
                    TextView nameTextView = contactViewHolder.nameView;
                    ChatUtils chatUtils = this.nameFormatter;
                    Context itemContext = this.context;
                    chatUtils.getClass();
                    nameTextView.setText(ChatUtils.normalizePhone(itemContext, stripHtml));
                } catch (Exception e) {
                    e.printStackTrace();
                    contactViewHolder.nameView.setText(stripHtml);
                }
            } else {
                contactViewHolder.nameView.setText(stripHtml);
            }
        } else {
            TextView highlightedNameView = contactViewHolder.nameView;
            EmoticonFormatter emoticonFormatter = this.highlighter;
            int color = this.context.getResources().getColor(R.color.search_highlight_name);
            String queryText = this.query;
            emoticonFormatter.getClass();
            // The query is highlighted in the stripped name using the name highlight colour.
            highlightedNameView.setText(EmoticonFormatter.highlightSearchTerm(color, stripHtml, queryText));
            // The number line needs a non-empty numeric query and a contact method value containing it.
            // Only the first value containing the query is highlighted.
            if (!this.query.isEmpty() && this.phoneSearch && entityJDO.getContactMethods() != null && entityJDO.getContactMethods().size() > 0) {
                Iterator<ContactMethod> it = entityJDO.getContactMethods().iterator();
                while (it.hasNext()) {
                    ContactMethod next = it.next();
                    // This is a case-sensitive substring test. For example, query "55" matches the
                    // value "+1 555 0100".
                    if (next.getValue() != null && next.getValue().contains(this.query)) {
                        contactViewHolder.numberView.setVisibility(View.VISIBLE);
                        TextView numberTextView = contactViewHolder.numberView;
                        EmoticonFormatter numberFormatter = this.highlighter;
                        int numberColor = this.context.getResources().getColor(R.color.search_highlight_number);
                        String value = next.getValue();
                        String numberQuery = this.query;
                        numberFormatter.getClass();
                        numberTextView.setText(EmoticonFormatter.highlightSearchTerm(numberColor, value, numberQuery));
                        // Stops after the first matching value, so at most one number is shown.
                        break;
                    }
                }
            }
        }
        String photoID = entityJDO.getPhotoID();
        com.bumptech.glide.request.RequestOptions requestOptions = new com.bumptech.glide.request.RequestOptions().circleCrop().placeholder(R.drawable.ic_avatar_placeholder).error(R.drawable.ic_avatar_placeholder);
        // A photo ID counts as missing when it is empty, only whitespace, or the text "null".
        if (TextUtils.isEmpty(photoID) || photoID.trim().isEmpty() || photoID.trim().equalsIgnoreCase("null")) {
            // Writes back into the contact object in the shared list, so the change lasts beyond
            // this bind. A null first name is left unchanged.
            if (entityJDO.getFirstName() != null && (entityJDO.getFirstName().trim().isEmpty() || entityJDO.getFirstName().trim().equalsIgnoreCase("null"))) {
                entityJDO.setFirstName("No Name");
            }
            // Loads the placeholder drawable through Glide with the same circular options. The
            // return skips the URL load below.
            Glide.with(this.context).load(this.context.getDrawable(R.drawable.ic_avatar_placeholder)).apply(requestOptions).into(contactViewHolder.avatarView);
            return;
        }
        Glide.with(this.context).load(photoID).apply(requestOptions).into(contactViewHolder.avatarView);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated with attachToRoot set to false, because RecyclerView attaches the row itself.
        return new ContactViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(this.itemLayoutId, viewGroup, false));
    }

    /**
     * Looks up the row's views once, at creation. Clicks on the whole row go to
     * ContactSearchRowClickListener, which can reach this adapter through getAdapter.
     */
    final class ContactViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        TextView numberView;
        AvatarView avatarView;

        public ContactViewHolder(View view) {
            super(view);
            this.nameView = view.findViewById(R.id.name);
            this.numberView = view.findViewById(R.id.number);
            this.avatarView = view.findViewById(R.id.avatarView);
            AppCompatImageView badgeView = view.findViewById(R.id.badge);
            view.setOnClickListener(new ContactSearchRowClickListener(this));
        }

        ContactSearchAdapter getAdapter() {
            return ContactSearchAdapter.this;
        }
    }
}
