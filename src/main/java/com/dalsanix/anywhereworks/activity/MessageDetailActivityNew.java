/*
 * Pages through a list of interactions with one set of header and action buttons that act on the
 * interaction at currentPosition, which getInteraction returns (or null when the index is out of
 * range). The list is loaded once in onCreate from the first intent shape that matches. Page
 * changes update currentPosition and call showHeader, which marks the interaction read, keeps
 * currentReminder in step with that page's reminder id and sets button visibility. Two observers
 * on ReminderHelper's shared LiveData apply only the updates for the shown interaction. Presenter
 * callbacks return through checkSameInteraction, showInteraction and refreshAdapter, and back
 * hands the list, with any deletions and changes, to the caller.
 */
package com.dalsanix.anywhereworks.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.viewpager2.widget.ViewPager2;
import app.adapter.RecordingPagerAdapter;
import app.interactions.InteractionRepo;
import app.listeners.MessageDetailClickListenerA;
import app.listeners.MessageDetailClickListenerB;
import app.listeners.MessageDetailClickListenerC;
import app.listeners.MessageDetailClickListenerD;
import app.listeners.MessageDetailClickListenerE;
import app.listeners.MessageDetailClickListenerF;
import app.listeners.MessageDetailClickListenerG;
import app.listeners.ScrollListener;
import app.ui.contract.InteractionDetailView;
import app.util2.ReminderHelper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.object.AssetAccount;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.ReminderJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import org.json.JSONArray;
import presenters.MessageDetailPresenter;
import app.media.NetworkUtils;

/**
 * Detail of inbound interactions: a pager of MessageDetailFragment, one per interaction (through
 * RecordingPagerAdapter), with a toolbar and an action bar whose buttons are the
 * MessageDetailClickListener* routers. Started for result 110 with bundle_detail{interaction_list,
 * current_interaction_position, inbox_type, asset_account_list}, or with
 * bundle_detail{message_detail_intent} and show_single_interaction, or with the extras
 * interactionID (and asset_account, source_activity). The result is
 * bundle_interaction{interaction_list, current_interaction_position}.
 */
public class MessageDetailActivityNew extends AppCompatActivity implements InteractionDetailView, ScrollListener, app.adapter.InteractionListAdapter.InteractionListener {

    public static final int ZERO = 0;
    /**
     * Request code for AddNotesActivity; onActivityResult treats it and 102 alike.
     */
    static final int ADD_NOTE_REQUEST = 101;

    /**
     * The pager adapter gets this same list, so edits show after a notify; back returns it to the
     * caller.
     */
    final ArrayList<Interaction> interactions = new ArrayList<>();
    /**
     * May be replaced by the bundle's list before setupPager; later changes come in place through
     * observeAssets, so the adapter keeps seeing them.
     */
    ArrayList<AssetAccount> assetAccounts = new ArrayList<>();
    /**
     * Picks the repo used for mark-read and delete, and is sent with feedback; from Trash, delete
     * moves back to the Inbox.
     */
    InteractionRepo.Folder folder = InteractionRepo.Folder.INBOX;
    /**
     * Index into interactions, kept up to date by the page callback and the delete clamp;
     * getInteraction guards against it being out of range, as on an empty list.
     */
    int currentPosition;
    ViewPager2 pager;
    RecordingPagerAdapter pagerAdapter;
    MessageDetailPresenter presenter;
    TextView titleView;
    View reminderProgress;
    EditText noteInput;
    /**
     * Reminder of the shown interaction only: it is dropped when the page's reminder id differs,
     * and Mark done shows only while it is set.
     */
    ReminderJDO currentReminder;
    /**
     * Set by createDialog or setDialog and closed by dismissDialog.
     */
    Dialog progressDialog;
    final NetworkUtils mobileHelper = new NetworkUtils();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail_new);
        titleView = findViewById(R.id.detailTitle);
        pager = findViewById(R.id.detailPager);
        reminderProgress = findViewById(R.id.detailReminderProgress);
        noteInput = findViewById(R.id.detailNoteInput);
        presenter = new MessageDetailPresenter(this, this);

        // Only the first matching source is used; with none, the list stays empty and the header
        // blank.
        Bundle bundle = getIntent().getBundleExtra("bundle_detail");
        if (bundle != null && bundle.containsKey("interaction_list")) {
            ArrayList<Interaction> list = bundle.getParcelableArrayList("interaction_list");
            if (list != null) {
                interactions.addAll(list);
            }
            // Defaults to 0; an out-of-range value is ignored in setupPager, and the pager opens
            // on its first page.
            currentPosition = bundle.getInt("current_interaction_position", 0);
            ArrayList<AssetAccount> accounts = bundle.getParcelableArrayList("asset_account_list");
            if (accounts != null) {
                assetAccounts = accounts;
            }
            Object type = bundle.getSerializable("inbox_type");
            // Anything but a Folder keeps INBOX.
            if (type instanceof InteractionRepo.Folder) {
                folder = (InteractionRepo.Folder) type;
            }
        } else if (bundle != null && bundle.containsKey("message_detail_intent")) {
            Interaction single = bundle.getParcelable("message_detail_intent");
            if (single != null) {
                interactions.add(single);
            }
        } else if (getIntent().hasExtra("interactionID")) {
            Interaction stored = new InteractionDao(this).getInteractionById(getIntent().getStringExtra("interactionID"));
            if (stored != null) {
                interactions.add(stored);
            } else {
                // Not synced yet: the presenter fetches it and calls showInteraction.
                presenter.fetchMessageInteraction(getIntent().getStringExtra("asset_account") == null ? "" : getIntent().getStringExtra("asset_account"),
                        getIntent().getStringExtra("interactionID"), false);
            }
        }

        findViewById(R.id.detailBack).setOnClickListener(new MessageDetailClickListenerA(this, 0));
        findViewById(R.id.detailMore).setOnClickListener(new MessageDetailClickListenerA(this, 1));
        findViewById(R.id.detailReply).setOnClickListener(new MessageDetailClickListenerB(this, 0));
        findViewById(R.id.detailForward).setOnClickListener(new MessageDetailClickListenerB(this, 1));
        findViewById(R.id.detailCall).setOnClickListener(new MessageDetailClickListenerB(this, 2));
        findViewById(R.id.detailAssign).setOnClickListener(new MessageDetailClickListenerC(this, 0));
        findViewById(R.id.detailSnooze).setOnClickListener(new MessageDetailClickListenerC(this, 1));
        findViewById(R.id.detailDelete).setOnClickListener(new MessageDetailClickListenerC(this, 2));
        findViewById(R.id.detailMarkDone).setOnClickListener(new MessageDetailClickListenerD(this, 0));
        findViewById(R.id.detailAddNote).setOnClickListener(new MessageDetailClickListenerD(this, 1));
        findViewById(R.id.detailShare).setOnClickListener(new MessageDetailClickListenerE(this, 0));
        findViewById(R.id.detailCopy).setOnClickListener(new MessageDetailClickListenerE(this, 1));
        findViewById(R.id.detailSend).setOnClickListener(new MessageDetailClickListenerF(this, 0));
        findViewById(R.id.detailAttach).setOnClickListener(new MessageDetailClickListenerF(this, 1));
        findViewById(R.id.detailContact).setOnClickListener(new MessageDetailClickListenerG(this, 0));
        findViewById(R.id.detailClose).setOnClickListener(new MessageDetailClickListenerG(this, 1));

        // Both are the helper's shared, last values: only those of the interaction shown are taken.
        ReminderHelper.Companion.getInstance(this).getReminderJdoData().observe(this, fetched -> {
            Interaction interaction = getInteraction(this);
            // The fetched reminder is taken only when its id equals the last reminder id of the
            // shown interaction, so an answer for a page already left is ignored.
            if (fetched != null && interaction != null && fetched.getId() != null && fetched.getId().equals(reminderIdOf(interaction))) {
                currentReminder = ReminderHelper.Companion.convertReminder(fetched, new EntityJDO());
                findViewById(R.id.detailMarkDone).setVisibility(View.VISIBLE);
            }
        });
        ReminderHelper.Companion.getInstance(this).getStatusData().observe(this, status -> {
            // The spinner hides on every status update, even one for another interaction.
            reminderProgress.setVisibility(View.GONE);
            if (status == null || getInteraction(this) == null || !status.containsValue(getInteraction(this).getInteractionId())) {
                return;
            }
            // A true key means done: the reminder is removed from the object and from the stored
            // row, and Mark done hides. A status for the shown interaction without that key shows
            // the failure toast.
            if (status.containsKey(true)) {
                currentReminder = null;
                Interaction interaction = getInteraction(this);
                if (interaction != null) {
                    interaction.setReminderInfo(null);
                    new InteractionDao(this).updateReminderInfo(interaction.getInteractionId(), null);
                }
                findViewById(R.id.detailMarkDone).setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "Could not mark the reminder as done", Toast.LENGTH_SHORT).show();
            }
        });
        // Runs after the list is filled; on the fetch path it starts empty and showInteraction
        // adds the page later.
        setupPager();
    }

    private void setupPager() {
        // The adapter holds interactions and assetAccounts by reference.
        pagerAdapter = new RecordingPagerAdapter(this, interactions, folder, assetAccounts,
                this, this);
        pager.setAdapter(pagerAdapter);
        // Opens on the chosen page without a smooth-scroll animation.
        if (currentPosition >= 0 && currentPosition < interactions.size()) {
            pager.setCurrentItem(currentPosition, false);
        }
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                showHeader();
            }
        });
        // The first header is drawn here; later ones are drawn on each page change.
        showHeader();
    }

    private void showHeader() {
        Interaction interaction = getInteraction(this);
        // With no interaction, the title is blanked and the buttons keep their state.
        if (interaction == null) {
            titleView.setText("");
            return;
        }
        titleView.setText(interaction.getTitle());
        // The message shown is read: the folder's repo tells the server (when it lists it).
        InteractionRepo repo = InteractionRepo.RepoFactory.INSTANCE.forFolder(folder);
        if (repo != null) {
            repo.markInteractionAsRead(interaction);
        }
        // The interaction's reminder (the last in its reminder info) is fetched for Mark done.
        String reminderId = reminderIdOf(interaction);
        // A reminder held from another page is dropped, including when this page has no reminder
        // id, so Mark done does not carry over.
        if (currentReminder != null && !currentReminder.getId().equals(reminderId)) {
            currentReminder = null;
        }
        // Fetches only when the interaction has a reminder id and no reminder is held.
        if (reminderId != null && currentReminder == null) {
            getReminderHelper(this).fetchReminderId(reminderId);
        }
        // Mark done shows once the reminder is held (the fetch above shows it when it comes).
        findViewById(R.id.detailMarkDone).setVisibility(currentReminder == null ? View.GONE : View.VISIBLE);
        // Reply and Call need a customer number.
        findViewById(R.id.detailReply).setVisibility(interaction.getCustomerPhoneNumber() == null ? View.GONE : View.VISIBLE);
        findViewById(R.id.detailCall).setVisibility(interaction.getCustomerPhoneNumber() == null ? View.GONE : View.VISIBLE);
    }

    /** Redraws the pages, e.g. after the interaction list changed. */
    public void refreshAdapter() {
        pagerAdapter.notifyDataSetChanged();
        // The header is redrawn too, because a deletion or a new list can change which interaction
        // is current.
        showHeader();
    }

    /** A reminder was set on an interaction: update the one shown if it is the same. */
    public void checkSameInteraction(Interaction changed) {
        // Matches by equals first, then by interaction id; when several ids match, the last one
        // wins.
        int index = interactions.indexOf(changed);
        if (index < 0) {
            for (int i = 0; i < interactions.size(); i++) {
                if (interactions.get(i).getInteractionId().equals(changed.getInteractionId())) {
                    index = i;
                }
            }
        }
        if (index >= 0) {
            interactions.set(index, changed);
            // Posted with runOnUiThread, so the redraw runs on the main thread whichever thread
            // called.
            runOnUiThread(this::refreshAdapter);
        }
    }

    /**
     * A note added (AddNotesActivity) or a forward sent (ForwardViaEmailActivity, 102, from the
     * More sheet) has stored the interaction's notes: its page shows them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Interaction interaction = getInteraction(this);
        // Only an OK result from those two requests refreshes, and it refreshes the page shown at
        // the time of return.
        if (resultCode == RESULT_OK && interaction != null && (requestCode == ADD_NOTE_REQUEST || requestCode == 102)) {
            pagerAdapter.refreshFragment(interaction.getInteractionId());
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // The result is set before super finishes the screen; it carries the list with any
        // deletions and the last page shown.
        bundle.putParcelableArrayList("interaction_list", interactions);
        bundle.putInt("current_interaction_position", currentPosition);
        setResult(RESULT_OK, new Intent().putExtra("bundle_interaction", bundle));
        super.onBackPressed();
    }

    // ---- statics the listeners call ----

    public static NetworkUtils getMobileHelper(MessageDetailActivityNew a) {
        return a.mobileHelper;
    }

    public static View getReminderProgress(MessageDetailActivityNew a) {
        return a.reminderProgress;
    }

    public static ReminderHelper getReminderHelper(MessageDetailActivityNew a) {
        return ReminderHelper.Companion.getInstance(a);
    }

    @Nullable
    public static ReminderJDO getCurrentReminder(MessageDetailActivityNew a) {
        return a.currentReminder;
    }

    @Nullable
    public static Interaction getInteraction(MessageDetailActivityNew a) {
        if (a.currentPosition < 0 || a.currentPosition >= a.interactions.size()) {
            return null;
        }
        return a.interactions.get(a.currentPosition);
    }

    private static app.ui.MessageDetailFragment currentFragment(MessageDetailActivityNew a) {
        // FragmentStateAdapter tags its fragments "f" + item id.
        if (a.pagerAdapter == null || a.interactions.isEmpty()) {
            return null;
        }
        // The tag uses the adapter's item id for the current position. No such fragment, or a
        // fragment of another type, gives null, and a More tap then does nothing.
        androidx.fragment.app.Fragment f = a.getSupportFragmentManager().findFragmentByTag("f" + a.pagerAdapter.getItemId(a.currentPosition));
        return f instanceof app.ui.MessageDetailFragment ? (app.ui.MessageDetailFragment) f : null;
    }

    public static void onToolbarBackClick(MessageDetailActivityNew a) {
        a.onBackPressed();
    }

    public static void onMoreClick(MessageDetailActivityNew a) {
        app.ui.MessageDetailFragment f = currentFragment(a);
        if (f != null) {
            f.showMoreOptions();
        }
    }

    public static void onReplyClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null && interaction.getCustomerPhoneNumber() != null) {
            // Opens an SMS composer addressed to the customer number.
            a.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + interaction.getCustomerPhoneNumber())));
        }
    }

    public static void onForwardClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction == null) {
            return;
        }
        // Forwards as plain text through the system chooser, with the title as subject and
        // interactionText as body.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, interaction.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, interactionText(interaction));
        a.startActivity(Intent.createChooser(intent, "Forward"));
    }

    public static void onCallClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null && interaction.getCustomerPhoneNumber() != null) {
            a.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + interaction.getCustomerPhoneNumber())));
        }
    }

    /** Shares the interaction with a teammate (ContactChooserActivity in share mode). */
    public static void onAssignClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null) {
            a.startActivity(new Intent(a, ContactChooserActivity.class).putExtra("interacton_intent", interaction));
        }
    }

    /** Picks a date and a time, then sets a reminder on the interaction. */
    public static void onSnoozeClick(MessageDetailActivityNew a) {
        Calendar now = Calendar.getInstance();
        // A date picker, then a time picker, both opening on now; the reminder is set only after
        // both choices are made.
        new DatePickerDialog(a, (view, year, month, day) -> new TimePickerDialog(a, (tp, hour, minute) -> {
            Calendar picked = Calendar.getInstance();
            // Seconds are zeroed; the milliseconds of now remain.
            picked.set(year, month, day, hour, minute, 0);
            // One formatter in the default locale serves as both the date and the today format;
            // the time reads like 3:05 PM.
            SimpleDateFormat day1 = new SimpleDateFormat("d MMM yyyy");
            onDateTimeSelected(day1, a, new SimpleDateFormat("h:mm a"), day1, picked.getTime());
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false).show(),
                now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    public static void onDateTimeSelected(SimpleDateFormat dateFormat, MessageDetailActivityNew a, SimpleDateFormat timeFormat, SimpleDateFormat todayFormat, Date date) {
        Interaction interaction = getInteraction(a);
        if (interaction == null) {
            return;
        }
        // Checks run in order: a shown interaction, a time after now, then a connection; a time
        // earlier today is refused with a toast.
        if (date.getTime() <= System.currentTimeMillis()) {
            Toast.makeText(a, "Choose a time in the future", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!NetworkUtils.isConnected(a)) {
            Toast.makeText(a, "There is no internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // The time goes to the presenter in epoch milliseconds, and the toast confirms at once,
        // before any answer comes.
        a.presenter.setReminder(interaction, date.getTime());
        Toast.makeText(a, "Reminder set for " + dateFormat.format(date) + " " + timeFormat.format(date), Toast.LENGTH_SHORT).show();
    }

    /** Moves the interaction to Trash (or, from Trash, back to the Inbox). */
    public static void onDeleteClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction == null) {
            return;
        }
        // From Trash the move is back to the Inbox; from any other folder it is to Trash.
        InteractionRepo.Folder target = a.folder == InteractionRepo.Folder.TRASH ? InteractionRepo.Folder.INBOX : InteractionRepo.Folder.TRASH;
        // With no repo for the folder, the page is still removed here.
        InteractionRepo repo = InteractionRepo.RepoFactory.INSTANCE.forFolder(a.folder);
        if (repo != null) {
            repo.moveInteractions(target, Collections.singletonList(interaction), false);
        }
        a.interactions.remove(interaction);
        // When the last page is gone, back closes the screen and returns the empty list.
        if (a.interactions.isEmpty()) {
            a.onBackPressed();
            return;
        }
        // Clamps the position: removing the page at index 4 of five leaves four pages, and the
        // position becomes 3.
        a.currentPosition = Math.min(a.currentPosition, a.interactions.size() - 1);
        a.refreshAdapter();
    }

    public static void onMarkDoneClick(MessageDetailActivityNew a) {
        // Needs a held reminder; the confirm button's ReminderConfirmListener receives the
        // activity.
        if (getInteraction(a) == null || a.currentReminder == null) {
            return;
        }
        new AlertDialog.Builder(a)
                .setMessage("Mark this reminder as done?")
                .setPositiveButton("DONE", new ReminderConfirmListener(a))
                .setNeutralButton("CANCEL", (d, w) -> d.dismiss())
                .create()
                .show();
    }

    public static void onAddNoteClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null) {
            // Started for result with ADD_NOTE_REQUEST, so onActivityResult refreshes the page's
            // notes.
            a.startActivityForResult(new Intent(a, AddNotesActivity.class).putExtra("interacton_intent", interaction), ADD_NOTE_REQUEST);
        }
    }

    public static void onShareClick(MessageDetailActivityNew a) {
        // Share goes the same way as Assign.
        onAssignClick(a);
    }

    public static void onCopyClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null) {
            ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
            // The same text as Forward, under the clip label interaction.
            clipboard.setPrimaryClip(ClipData.newPlainText("interaction", interactionText(interaction)));
            Toast.makeText(a, "Copied", Toast.LENGTH_SHORT).show();
        }
    }

    /** Sends the feedback typed in the note field. */
    public static void onSendClick(MessageDetailActivityNew a) {
        submitFeedback(a);
    }

    public static void onAttachClick(MessageDetailActivityNew a) {
        // Attach goes the same way as Add note.
        onAddNoteClick(a);
    }

    /** Opens the customer's number choice: the caller's number, copied or called. */
    public static void onContactClick(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction == null || interaction.getCustomerPhoneNumber() == null) {
            return;
        }
        // A one-row sheet built in code: a tap goes through MessageDetailSheetClickListenerA, and
        // a long tap copies the number.
        BottomSheetDialog sheet = new BottomSheetDialog(a);
        TextView row = new TextView(a);
        // Padding is given in pixels.
        row.setPadding(48, 48, 48, 48);
        row.setText(interaction.getCustomerPhoneNumber());
        row.setOnClickListener(new app.listeners.MessageDetailSheetClickListenerA(a, interaction.getCustomerPhoneNumber(), true, sheet));
        row.setOnLongClickListener(v -> {
            onPhoneListItemTap(a, interaction.getCustomerPhoneNumber(), true, sheet);
            return true;
        });
        sheet.setContentView(row);
        sheet.show();
    }

    public static void onCloseClick(MessageDetailActivityNew a) {
        // Empties the note and hides the feedback area; updateState can show it again for the
        // shown interaction.
        a.noteInput.setText("");
        a.findViewById(R.id.detailFeedbackLayout).setVisibility(View.GONE);
    }

    /** A tap on a number: call it. */
    public static void onPhoneListItemClick(MessageDetailActivityNew a, String number, boolean isPrimary, BottomSheetDialog sheet) {
        // The sheet is dismissed before the dialer opens.
        sheet.dismiss();
        a.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    /** A long tap on a number: copy it. */
    public static void onPhoneListItemTap(MessageDetailActivityNew a, String number, boolean isPrimary, BottomSheetDialog sheet) {
        sheet.dismiss();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("number", number));
        Toast.makeText(a, "Copied", Toast.LENGTH_SHORT).show();
    }

    public static void submitFeedback(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        String comment = a.noteInput.getText().toString().trim();
        // A comment that is blank after trimming, or no interaction, sends nothing.
        if (interaction == null || comment.isEmpty()) {
            return;
        }
        // Sent as negative feedback with the current folder; onSaved clears the field once the
        // feedback is saved.
        a.presenter.addMessageFeedback("negative", comment, interaction, a.folder);
    }

    /** Unblocks the interaction's customer number: shown again in the lists. */
    public static void unblockCustomer(MessageDetailActivityNew a) {
        Interaction interaction = getInteraction(a);
        if (interaction != null) {
            // Passes true to contactVerificationUpdate, as onVerifyRequested does for a verified
            // request.
            a.presenter.contactVerificationUpdate(interaction, true);
        }
    }

    /** The last reminder id of the interaction's reminder info ({actionCustomProperty: {ReminderId: [...]}}), or null. */
    @Nullable
    static String reminderIdOf(Interaction interaction) {
        try {
            // Only the first object of the array is read:
            // [{"actionCustomProperty":{"ReminderId":["r1","r2"]}}] gives r2. Null, malformed
            // input or missing keys end in the catch and give null.
            JSONArray ids = new JSONArray(interaction.getReminderInfo()).getJSONObject(0).getJSONObject("actionCustomProperty").getJSONArray("ReminderId");
            return ids.length() == 0 ? null : ids.getString(ids.length() - 1);
        } catch (Exception e) {
            return null;
        }
    }

    static String interactionText(Interaction interaction) {
        // Title first, then subtitle and customer number on their own lines when not null; a title
        // and a number give two lines.
        StringBuilder sb = new StringBuilder();
        sb.append(interaction.getTitle());
        if (interaction.getSubTitle() != null) {
            sb.append("\n").append(interaction.getSubTitle());
        }
        if (interaction.getCustomerPhoneNumber() != null) {
            sb.append("\n").append(interaction.getCustomerPhoneNumber());
        }
        return sb.toString();
    }

    // ---- InteractionDetailView / ScrollListener ----

    public void observeAssets(LiveData<List<AssetAccount>> assets) {
        // Refilled in place so the pager adapter's reference stays current; a null list changes
        // nothing.
        assets.observe(this, list -> {
            if (list != null) {
                assetAccounts.clear();
                assetAccounts.addAll(list);
            }
        });
    }

    public void showInteraction(Interaction interaction, boolean isExisting) {
        // A new interaction (the fetch path of onCreate) is appended; a known one replaces its
        // copy.
        if (!isExisting) {
            interactions.add(interaction);
        } else {
            checkSameInteraction(interaction);
        }
        refreshAdapter();
    }

    public void showError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onSaved() {
        // Clears the note field once feedback has been saved.
        noteInput.setText("");
        Toast.makeText(this, "Thanks for the feedback", Toast.LENGTH_SHORT).show();
    }

    public void onDeleted() {
        refreshAdapter();
    }

    public void showDetail(Interaction interaction, ArrayList<?> infos) {
        checkSameInteraction(interaction);
    }

    public Dialog createDialog(Context context, String message) {
        // Not cancelable by the user; kept so dismissDialog can close it.
        progressDialog = new AlertDialog.Builder(context).setMessage(message).setCancelable(false).create();
        return progressDialog;
    }

    public void setDialog(Dialog dialog) {
        progressDialog = dialog;
    }

    public Dialog getDialog2() {
        return progressDialog;
    }

    public void dismissDialog(Context context, boolean value) {
        // Closes the dialog only while it is showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectionToggled(boolean isChecked) {
        Interaction interaction = getInteraction(this);
        // Applies to the shown interaction only.
        if (interaction != null) {
            interaction.setSelected(isChecked);
        }
    }

    @Override
    public void onNumberClick() {
        // A tap on the number opens the same sheet as the Contact button.
        onContactClick(this);
    }

    @Override
    public void onVerifyRequested(boolean isVerified) {
        Interaction interaction = getInteraction(this);
        if (interaction != null) {
            // Tells the presenter and flags the shown page's fragment with the same value.
            presenter.contactVerificationUpdate(interaction, isVerified);
            pagerAdapter.setFragmentFlag(interaction.getInteractionId(), isVerified);
        }
    }

    @Override
    public void updateState(String interactionId, boolean noNotes, boolean titleIsNA) {
        Interaction interaction = getInteraction(this);
        // Only an update for the shown interaction counts; the feedback area shows when that
        // interaction has notes.
        if (interaction != null && interactionId.equals(interaction.getInteractionId())) {
            findViewById(R.id.detailFeedbackLayout).setVisibility(noNotes ? View.GONE : View.VISIBLE);
        }
    }
}
