/*
 * Lists an interaction's labelled title and value pairs in a ListView. Phone-like values become
 * tappable call links, and a "Phone Number" row shows its number with a verification tick. Number
 * taps, long presses and verify requests go out through InteractionListener. Taps on phone, mobile
 * or "Number Dialed" values place a call after a CALL_PHONE check. Calls use the voice token
 * fetched once in the constructor and the shared phoneNumber field, which every bind and every
 * value tap overwrite.
 */
package app.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.InteractionInfo;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public final class InteractionListAdapter extends ArrayAdapter<InteractionInfo> {

    private Context context;
    /**
     * Its status decides the enabled state of number views and its verified flag picks the tick
     * icon; when null, the tick is hidden.
     */
    private Contact contact;
    private InteractionListener listener;
    private LayoutInflater inflater;
    private List<InteractionInfo> interactions;
    private CallDialogs callHelper;
    /**
     * Shared by all rows: every bind overwrites it, and the value tap sets it again just before
     * placeCall reads it, so the call uses the tapped row's number.
     */
    private String phoneNumber;
    /**
     * Fetched once in the constructor; it stays null if BusinessLineManager throws, and that null
     * is then passed to placeCall.
     */
    private String voiceToken;

    ChatUtils formatter;
    PermissionHelper permissionHelper;

    /**
     * Host callbacks: getView raises onNumberClick on a number tap, onVerifyRequested with the
     * current verified flag, and onSelectionToggled, always with false, on a long press.
     */
    public interface InteractionListener {
        void onSelectionToggled(boolean isChecked);
        void onNumberClick();
        void onVerifyRequested(boolean isVerified);
    }

    public InteractionListAdapter(@NonNull Context context1, ArrayList arrayList, InteractionListener interactionListener, Contact contact1) {
        super(context1, R.layout.interactions_item, arrayList);
        this.interactions = new ArrayList();
        this.context = context1;
        this.listener = interactionListener;
        this.contact = contact1;
        this.formatter = new ChatUtils(this.context);
        this.callHelper = new CallDialogs();
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        this.permissionHelper = new PermissionHelper((Activity) this.context);
        this.interactions = arrayList;
        this.inflater = (LayoutInflater) this.context.getSystemService("layout_inflater");
        try {
            this.voiceToken = BusinessLineManager.getInstance().getVoiceToken(this.context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls only if ensurePermission returns true. It reads the phoneNumber field, which the
     * value click sets to the tapped row's number just before calling.
     */
    static void placeCall(InteractionListAdapter interactionListAdapter) {
        // Request code 1007 is used for the permission check and passed on to the call. When
        // ensurePermission returns false, no call is placed on this tap.
        if (interactionListAdapter.permissionHelper.ensurePermission(1007, "android.permission.CALL_PHONE")) {
            CallDialogs callDialogs = interactionListAdapter.callHelper;
            Context context1 = interactionListAdapter.context;
            callDialogs.placeCall(context1, interactionListAdapter.voiceToken, interactionListAdapter.phoneNumber, context1.getClass().getSimpleName(), 1007);
        }
    }

    /**
     * Disables the view and dims it to 40% only when a contact exists and its status equals the
     * "active" string resource. With no contact, or any other status, the view is enabled at full
     * opacity. Both branches set both properties, which recycled rows rely on.
     */
    private void applyEnabledState(LatoTextView latoTextView) {
        if (this.contact == null || !this.contact.getStatus().equals(this.context.getString(R.string.active))) {
            latoTextView.setEnabled(true);
            latoTextView.setAlpha(1.0f);
            return;
        }
        latoTextView.setEnabled(false);
        latoTextView.setAlpha(0.4f);
    }

    @Override
    public final View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        InteractionInfo interactionInfo = this.interactions.get(i);
        if (view == null) {
            view = this.inflater.inflate(R.layout.interactions_item, null);
        }
        LatoTextView latoTextView = view.findViewById(R.id.label_item);
        LatoTextView latoTextView2 = view.findViewById(R.id.value_item);
        LatoTextView latoTextView3 = view.findViewById(R.id.number);
        RelativeLayout relativeLayout = view.findViewById(R.id.relativeLayout);
        AppCompatImageView appCompatImageView = relativeLayout.findViewById(R.id.tick);
        ProgressBar progressBar = relativeLayout.findViewById(R.id.progress_circular);
        latoTextView.setText(interactionInfo.getTitle());
        // The spinner is hidden on every bind; a row's spinner only shows after a verify tap and
        // until the next rebind. The tick shows only with a contact: the green icon when verified,
        // grey otherwise.
        if (this.contact == null) {
            progressBar.setVisibility(View.GONE);

            appCompatImageView.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.GONE);
            appCompatImageView.setVisibility(View.VISIBLE);
            if (this.contact.getContactIsVerifiedOrNot()) {
                appCompatImageView.setImageResource(R.drawable.ic_accuracy);
            } else {
                appCompatImageView.setImageResource(R.drawable.ic_accuracy_grey);
            }
        }
        // Only a "Phone Number" title, in any case, shows the number line and the tick container.
        // Further down, the value view is hidden for this row, so the number takes the value's
        // place.
        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            latoTextView3.setVisibility(View.VISIBLE);
            latoTextView3.setText(interactionInfo.getNumber());
            relativeLayout.setVisibility(View.VISIBLE);
        } else {
            latoTextView3.setVisibility(View.GONE);
            relativeLayout.setVisibility(View.GONE);
        }
        // Labels "phone" or "mobile", in any case, get link blue and ChatUtils.normalizePhone
        // formatting. If formatting throws, the raw trimmed value is shown instead.
        if (latoTextView.getText().toString().equalsIgnoreCase("phone") || latoTextView.getText().toString().equalsIgnoreCase("mobile")) {
            latoTextView2.setTextColor(ContextCompat.getColor(this.context, R.color.link_blue));
            try {
                ChatUtils chatUtils = this.formatter;
                String value = interactionInfo.getValue();
                latoTextView2.setText(ChatUtils.normalizePhone(this.context, value));
            } catch (Exception e) {
                e.printStackTrace();
                latoTextView2.setText(interactionInfo.getValue().trim());
            }
            applyEnabledState(latoTextView2);
        } else {
            latoTextView2.setTextColor(ContextCompat.getColor(this.context, R.color.wellsleepy_light_purple));
            latoTextView2.setText(interactionInfo.getValue().trim());
            // A "Number Dialed" row keeps the purple style and unformatted value but gets the same
            // enabled or dimmed rule as phone values.
            if (latoTextView.getText().equals("Number Dialed")) {
                applyEnabledState(latoTextView2);
            }
        }

        // The number line gets the enabled or dimmed rule on every row, whatever its label.
        applyEnabledState(latoTextView3);
        try {
            // After the list is drawn this holds the last bound row's number, not necessarily the
            // visible or tapped one; the value click below resets it.
            this.phoneNumber = interactionInfo.getNumber();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        // The check runs after formatting, so a blank value, or one that formats to nothing, shows
        // "Not Provided".
        if (latoTextView2.getText().toString().isEmpty()) {
            latoTextView2.setText("Not Provided");
        }
        // A new listener replaces the old one on each bind, so recycled rows capture the current
        // item. It dials only for phone, mobile or "Number Dialed" labels and ignores taps on
        // other rows.
        latoTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view2) {
                if (latoTextView.getText().toString().equalsIgnoreCase("phone") || latoTextView.getText().toString().equalsIgnoreCase("mobile") || latoTextView.getText().toString().equalsIgnoreCase("Number Dialed")) {
                    InteractionListAdapter.this.phoneNumber = interactionInfo.getNumber();
                    InteractionListAdapter.placeCall(InteractionListAdapter.this);
                }
            }
        });

        if (interactionInfo.getTitle().equalsIgnoreCase("Phone Number")) {
            latoTextView2.setVisibility(View.GONE);
        } else {
            latoTextView2.setVisibility(View.VISIBLE);
        }

        // Forwards the tap without a position, so the host has to know which number is meant by
        // other means.
        latoTextView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InteractionListAdapter.this.listener.onNumberClick();
            }
        });

        appCompatImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first: when offline it shows a toast and leaves the tick in
                // place. When online it swaps the tick for the spinner and passes the contact's
                // current verified flag to the host. The tick is only visible when a contact
                // exists, so the contact dereference here only runs for such rows.
                ConnectivityManager cm = (ConnectivityManager) InteractionListAdapter.this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                if (isConnected) {
                    appCompatImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    interactionInfo.getInteractionId();
                    InteractionListAdapter.this.listener.onVerifyRequested(InteractionListAdapter.this.contact.getContactIsVerifiedOrNot());
                    return;
                }
                CallDialogs.showToast(InteractionListAdapter.this.context, "There is no internet connection");
            }
        });
        latoTextView3.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public final boolean onLongClick(View view) {
                // Returning true consumes the long press, so no ordinary click fires after it.
                InteractionListAdapter.this.listener.onSelectionToggled(false);
                return true;
            }
        });
        return view;
    }
}
