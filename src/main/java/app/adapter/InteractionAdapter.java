/*
 * Binds a folder's interactions into swipe-to-reveal rows. Each bind keys the row's
 * SwipeRevealLayout to the interaction id through a shared ViewBinderHelper. It then sets the
 * title, read-state fonts, label badge, folder action panel, date, subtitle and selection overlay.
 * Per-holder listener objects pass clicks to InteractionListener with the row position. The swipe
 * listener records the id of the open row in selectedInteractionId, which restoreSwipeState
 * reopens later. The four Lato typefaces are loaded once in the constructor and shared by all
 * rows.
 */
package app.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.Interaction;

import app.interactions.InteractionRepo;
import app.text.StringChecks;
import app.util2.ChatUtils;
import app.util2.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

public final class InteractionAdapter extends RecyclerView.Adapter {
    private Context context;
    ArrayList<Interaction> interactions;
    /**
     * Keeps open or closed state per interaction id, so a recycled row shows the state of the item
     * it now holds rather than the one it held before.
     */
    ViewBinderHelper swipeHelper;
    InteractionListener listener;
    /**
     * Created once per adapter so binding does not reload the font files for each row.
     */
    Typeface latoHeavy, latoBold, latoLight, latoRegular;
    private boolean dragEnabled = true;
    InteractionRepo.Folder currentFolder;
    /**
     * Empty means no row is recorded as open. onOpened sets it and onClosed clears it, in the
     * holder's swipe listener.
     */
    String selectedInteractionId = "";

    TimeUtils dateFormatter = new TimeUtils();


    private ChatUtils messageHelper = new ChatUtils();

    public InteractionAdapter(Context context, ArrayList<Interaction> interactions, InteractionListener interactionListener, boolean dragEnabled, InteractionRepo.Folder currentFolder) {
        this.context = context;
        this.interactions = interactions;
        this.swipeHelper = new ViewBinderHelper();
        this.listener = interactionListener;
        // Opening one row closes any other row that is open.
        swipeHelper.setOpenOnlyOne(true);
        this.dragEnabled = dragEnabled;
        this.currentFolder = currentFolder;

        AssetManager am = context.getAssets();
        // Builds "fonts/latoheavy.ttf" under assets; Locale.US keeps the formatting independent of
        // the device locale.
        latoHeavy = Typeface.createFromAsset(am,String.format(Locale.US, "fonts/%s", "latoheavy.ttf"));
        latoBold = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "latobold.ttf"));
        latoLight = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "latolight.ttf"));
        latoRegular = Typeface.createFromAsset(context.getAssets(), String.format(Locale.US, "fonts/%s", "latoregular.ttf"));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.interaction_inbox_item, viewGroup, false);
        return new InteractionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        InteractionViewHolder holder = (InteractionViewHolder) viewHolder;
        Interaction interaction = interactions.get(i);
        // Runs on every bind so the helper applies the state saved for this id to a layout that
        // may have been recycled from another item.
        swipeHelper.bind(holder.swipeLayout, interaction.getInteractionId());

        String title = interaction.getTitle();

        // A title that looks like a phone number is reformatted via ChatUtils; if normalizing
        // throws, the original title is kept.
        if(messageHelper.isPhoneNumber(title.trim()))
        {
            try
            {
                title = messageHelper.normalizePhone(context,title.trim());
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // A title that sanitizes to empty shows the placeholder "Your Message" instead of a blank
        // line.
        if (StringChecks.sanitize(title.toString().trim()).equals("")) {
            holder.titleView.setText("Your Message");
        } else {
            holder.titleView.setText(StringChecks.sanitize(title));
        }


        // Unread rows use a filled status dot and heavier fonts, and read rows use a hollow dot
        // and lighter fonts. Both branches set the same colours, so only the glyph and font weight
        // show read state.
        if (!interaction.isRead()) {
            holder.statusIcon.setImageResource(R.drawable.interactions_filledcircle_statusunread);
            holder.titleView.setTypeface(latoHeavy);
            holder.subtitleView.setTypeface(latoBold);
            holder.dateView.setTypeface(latoHeavy);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.interactions_greyscale_200));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.interactions_greyscale_400));
        } else {
            holder.statusIcon.setImageResource(R.drawable.interactions_hollowcircle_statusread);
            holder.titleView.setTypeface(latoRegular);
            holder.subtitleView.setTypeface(latoLight);
            holder.dateView.setTypeface(latoRegular);
            holder.titleView.setTextColor(context.getResources().getColor(R.color.interactions_greyscale_200));
            holder.dateView.setTextColor(context.getResources().getColor(R.color.interactions_greyscale_400));
        }

        // Compared against one fixed label id: any other label shows the badge and the "Inbox"
        // text, while that id hides the badge and shows "Archive".
        if(!interaction.getLabelId().equals("9bde98a3-b6ab-419b-bae7-06ee85028ead"))
        {
            holder.swipeLayout.setLockDrag(true);
            holder.labelBadge.setVisibility(View.VISIBLE);
            // Without braces this if governs only the badge image on the next statement; the
            // folder text and icon below run for every label that does not match the first id.
            if(interaction.getLabelId().equals("dd32ec02-3383-4945-a1e8-b1238bdd80ab"))

                holder.labelBadge.setImageResource(R.drawable.interactions_ic_label_label);

            holder.folderLabel.setText("Inbox");
            holder.labelIcon.setImageResource(R.drawable.interactions_ic_label_label);

        }
        else
        {
            holder.labelBadge.setVisibility(View.GONE);
            holder.folderLabel.setText("Archive");
            holder.labelIcon.setImageResource(R.drawable.interactions_ic_label_label);
        }

        // One action panel is shown for the folder the list displays. For any folder value other
        // than these three, the visibility left from the holder's previous bind stays.
        if(currentFolder == InteractionRepo.Folder.INBOX){
            holder.inboxAction.setVisibility(View.VISIBLE);
            holder.archiveAction.setVisibility(View.GONE);
            holder.trashAction.setVisibility(View.GONE);
        }else if(currentFolder == InteractionRepo.Folder.ARCHIVE){
            holder.inboxAction.setVisibility(View.GONE);
            holder.trashAction.setVisibility(View.GONE);
            holder.archiveAction.setVisibility(View.VISIBLE);
        }else if(currentFolder == InteractionRepo.Folder.TRASH){
            holder.inboxAction.setVisibility(View.GONE);
            holder.archiveAction.setVisibility(View.GONE);
            holder.trashAction.setVisibility(View.VISIBLE);
        }

        holder.dateView.setText(dateFormatter.formatRelativeDay(interaction.getAnsweredTime()));
        if(interaction.getSubTitle()!=null && !interaction.getSubTitle().equalsIgnoreCase("") )
        {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(interaction.getSubTitle());
        }
        else
        {
            // INVISIBLE rather than GONE keeps the subtitle's space, so the row layout does not
            // shift when a subtitle is missing.
            holder.subtitleView.setVisibility(View.INVISIBLE);
        }


        // A selected row gets the overlay background and a check-circle icon, which replaces the
        // read or unread dot set above. An unselected row resets the background to white but keeps
        // that dot.
        if (interaction.isSelected()) {
            holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.color_overlay));
            holder.statusIcon.setImageResource(R.drawable.interactions_ic_status_check_circle_2);
        } else {
            holder.itemContainer.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
        }

        // Runs last in the bind, so the dragEnabled flag decides the lock whatever the label
        // branch set earlier.
        if (dragEnabled) {
            holder.swipeLayout.setLockDrag(false);
        } else {
            holder.swipeLayout.setLockDrag(true);
        }
    }

    /**
     * Does nothing when no row is recorded as open; otherwise asks the helper to open the row
     * bound to that id.
     */
    public void restoreSwipeState() {
        if (!selectedInteractionId.isEmpty()) {
            swipeHelper.openLayout(selectedInteractionId);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, so the new lock reaches rows already on screen and
     * not only rows bound later.
     */
    public void setDragEnabled(boolean dragEnabled) {
        this.dragEnabled = dragEnabled;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return interactions.size();
    }

    /**
     * Every callback receives the adapter position; onFolderAction also receives the target folder
     * chosen by the action that was tapped.
     */
    public interface InteractionListener {
        void onItemClick(int position);

        void onAvatarClick(int position);

        void onItemLongClick(int position);

        void onFolderAction(InteractionRepo.Folder folder, int position);
    }

    final class InteractionViewHolder extends RecyclerView.ViewHolder {
        public static final int INITIAL_VALUE = 0;

        LatoTextView titleView, subtitleView, dateView, folderLabel;
        ImageView statusIcon, labelIcon;
        RelativeLayout itemContainer;
        SwipeRevealLayout swipeLayout;
        LinearLayout inboxAction, archiveAction, trashAction;
        AppCompatImageView labelBadge;

        InteractionViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.title);
            subtitleView = view.findViewById(R.id.subtitle);
            statusIcon = view.findViewById(R.id.status_icon);
            dateView = view.findViewById(R.id.date);
            itemContainer = view.findViewById(R.id.container);



            folderLabel = view.findViewById(R.id.textViewFolderLabel);
            labelIcon = view.findViewById(R.id.iconViewFolderLabelIcon);

            inboxAction = view.findViewById(R.id.inbox_action);
            archiveAction = view.findViewById(R.id.archive_action);
            trashAction = view.findViewById(R.id.trash_action);

            swipeLayout = view.findViewById(R.id.swipe_layout);
            swipeLayout.setLockDrag(dragEnabled);

            labelBadge = view.findViewById(R.id.interactionLabelIcon);

            // The listener objects hold this holder rather than a position, so they read the
            // current adapter position at click time and stay correct after items move.
            itemContainer.setOnClickListener(new ItemClickListener(this));
            itemContainer.setOnLongClickListener(new ItemLongClickListener(this));
            statusIcon.setOnClickListener(new StatusIconClickListener(this));
            // In the Inbox folder this action archives the row: ActionClickListener treats any
            // type other than 0 or 1 as an archive action and reports Folder.ARCHIVE.
            inboxAction.setOnClickListener(new ActionClickListener(this,2));
            // RowClickListener type 2 reports Folder.INBOX, so a row in Trash is moved back to the
            // Inbox.
            trashAction.setOnClickListener(new RowClickListener(this,2));
            // The Archive folder's row action moves the row back to the Inbox, as the Trash one does.
            archiveAction.setOnClickListener(new RowClickListener(this,2));


            // Remembers the id of the opened row and forgets it again when that row closes
            swipeLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    // Guards against callbacks fired while the list is empty or the holder is
                    // unbound, where get with a negative position would throw.
                    if (getInteractionAdapter().interactions.size() > 0 && getAdapterPosition() >= 0) {
                        // Clears the record only if this row is the one recorded, so a row that
                        // closes after a different row was recorded leaves that record alone.
                        if (getInteractionAdapter().selectedInteractionId.equals(getInteractionAdapter().interactions.get(getAdapterPosition()).getInteractionId())) {

                            getInteractionAdapter().selectedInteractionId = "";
                        }
                    }
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    if (getInteractionAdapter().interactions.size() > 0 && getAdapterPosition() >= 0) {
                        getInteractionAdapter().selectedInteractionId = getInteractionAdapter().interactions.get(getAdapterPosition()).getInteractionId();
                    }
                }
            });
        }

        /**
         * Lets the click listener classes in this package reach the adapter's listener and its
         * state.
         */
        final InteractionAdapter getInteractionAdapter() {
            return InteractionAdapter.this;
        }

    }
}
