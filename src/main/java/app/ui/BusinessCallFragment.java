/*
 * Hosts a dial pad and a recent-calls list as child fragments and places outbound calls on a
 * business line using the number entered in the dial pad. dialNumber is the central path. It is
 * reached from a local "phone_number_verification" broadcast tagged with this screen, from
 * retryDial, and again once CALL_PHONE is granted under request code 2001. The reviewPrompted flag
 * is cleared in onStop and checked in onResume, so an in-app review can be requested when the
 * screen resumes after being stopped. The receiver is registered in onCreateView and unregistered
 * in onDestroy.
 */
package app.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.voiceclientsdk.BusinessLineManager;

import app.listeners.ContextMenuClickListener;
import app.util2.AnalyticsTracker;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.InAppReviewHelper;
import app.util2.PermissionHelper;
import app.util2.PreferenceStore;
import filter.CallLogFilter;

public class BusinessCallFragment extends Fragment {

    FrameLayout container;
    DialPadFragment callFragment;
    RecentCallsFragment dialpadFragment;
    AppCompatImageView addButton;
    FragmentTransaction transaction;
    Context context;
    CallDialogs callManager;
    ChatUtils helper;
    PermissionHelper permissionHelper;
    SharedPreferences preferences;
    AnalyticsTracker analytics;
    /**
     * Starts true, so the first onResume asks for nothing. onStop sets it false and the next
     * onResume sets it back to true, so the review check runs at most once per stop-and-resume
     * cycle.
     */
    private boolean reviewPrompted = true;

    /**
     * Reacts only when the action is "phone_number_verification" and the "source_activity" extra
     * equals "BusinessCallFragment", so broadcasts tagged for other screens are ignored.
     */
    BroadcastReceiver callReceiver= new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("phone_number_verification")) {
                if(intent.hasExtra("source_activity")) {
                    if ("BusinessCallFragment".equals(intent.getStringExtra("source_activity"))) {
                        dialNumber();
                    }
                }
            }
        }
    };

    /**
     * Static entry point that lets other code run this instance's dial logic.
     */
    public static void retryDial(BusinessCallFragment fragment) {
        fragment.dialNumber();
    }

    /**
     * Works in two modes. With an empty entry, it requests the call log and prefills the number
     * from the first call already held. With an entry, it validates the number and places the call
     * from the business line. It relies on callFragment, dialpadFragment, context and the helpers
     * that onCreateView sets up.
     */
    private void dialNumber() {
        String phoneNumber = callFragment.getEnteredNumber();
        String businessLineNumber =  callFragment.getBusinessLineNumber();
        if(TextUtils.isEmpty(phoneNumber)) {
            // Nothing entered: load call logs and prefill the number of the latest call
            BusinessLineManager.getInstance().fetchCallLog(dialpadFragment.activity,
                    dialpadFragment.prefs.getString("fullAuth_accessToken", ""), CallLogFilter.ONLAND,
                    dialpadFragment.loadCallback, dialpadFragment.prefs.getString("asset_account_id", ""));

            // Reads whatever the recent-calls fragment currently holds in calls. The first log of
            // the first entry decides which number is offered.
            String contact = "";
            if(dialpadFragment.calls.size()>0){
                contact = dialpadFragment.calls.get(0).getCallLogs().get(0).getCallType();
                if(dialpadFragment.calls.get(0)!=null){
                    // For outbound or missed calls, the other party is the "to" number; for any
                    // other type it is the "from" number. For example, an inbound call from
                    // 5551234 prefills 5551234.
                    if(contact.equalsIgnoreCase("Outbound")||contact.equalsIgnoreCase("Missed Call"))
                        contact = dialpadFragment.calls.get(0).getCallLogs().get(0).getToNumber();
                    else
                        contact = dialpadFragment.calls.get(0).getCallLogs().get(0).getFromNumber();
                }
            }

            if(!contact.isEmpty()) {
                callFragment.setEnteredNumber(contact);
            } else {
                CallDialogs.showToast(context, "Please enter phone number to dial");
            }
        } else {
            // Rejects text that does not match Patterns.PHONE, and anything of three characters or
            // fewer. So "123" always fails, while "1234" can pass.
            if(!Patterns.PHONE.matcher(phoneNumber).matches() || phoneNumber.length() <= 3) {
                CallDialogs.showToast(context, "Please enter a valid Phone Number");
                return;
            }
            // An empty business line number means there is no line to call from, so the user is
            // told and nothing is dialled.
            if(!TextUtils.isEmpty(businessLineNumber)){
                // Returns without dialling when CALL_PHONE is not held. The same request code 2001
                // is handled in onRequestPermissionsResult, which calls dialNumber again when the
                // permission is granted.
                if (!permissionHelper.ensurePermission(2001,  Manifest.permission.CALL_PHONE)) {
                    return;
                }
                analytics.trackEvent("Outbound Call", "Dial Pad", "");
                // Exceptions from placing the call are printed and not rethrown; the user is shown
                // a message.
                try {
                    // Marks the review as handled before placing the call; only a later onStop
                    // clears it again.
                    reviewPrompted = true;
                    // The entered number is normalized by ChatUtils before dialling.
                    // "BusinessCallFragment" is the same string the receiver checks in
                    // "source_activity".
                    callManager.placeCall(context,businessLineNumber, helper.normalizePhone(context,phoneNumber),"BusinessCallFragment",2001);
                } catch (Exception e) {
                    e.printStackTrace();
                    CallDialogs.showToast(context, "Unable to place the call");
                }
            } else {
                CallDialogs.showToast(context, "You don't have business id to make call");
            }
        }
    }


    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Keeps the context for the toasts, helpers and broadcast manager used later. onAttach
        // runs before onCreateView, so the field is set by the time those are built.
        this.context = context;
    }

    @Nullable
    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.businesscall_fragment, container, false);
        this.container = view.findViewById(R.id.calls_container);
        addButton  = view.findViewById(R.id.iv_add);
        callManager = new CallDialogs();
        helper = new ChatUtils(context);
        // Children restored with this fragment are reused instead of added again.
        callFragment = (DialPadFragment) getChildFragmentManager().findFragmentByTag("dial_pad");
        dialpadFragment = (RecentCallsFragment) getChildFragmentManager().findFragmentByTag("recent_calls");
        permissionHelper = new PermissionHelper(getActivity());
        analytics = AnalyticsTracker.getInstance(context);
        preferences = new PreferenceStore(context).getPreferences();
        // Both children are created and added together if either one is missing. The recent-calls
        // list is added hidden, so the dial pad is the child shown in the container.
        if (callFragment == null || dialpadFragment == null) {
            callFragment = new DialPadFragment();
            dialpadFragment = new RecentCallsFragment();
            transaction = getChildFragmentManager().beginTransaction();
            transaction.add(this.container.getId(), dialpadFragment, "recent_calls");
            transaction.add(this.container.getId(), callFragment, "dial_pad");
            transaction.hide(dialpadFragment);
            transaction.commit();
        }
        RelativeLayout relativeLayout = view.findViewById(R.id.bottom_tabs_call);
        addButton.setSelected(false);
        addButton.setSelected(true);
        // The add button opens a context menu through ContextMenuClickListener, with this fragment
        // and code 19.
        addButton.setOnClickListener(new ContextMenuClickListener(this,19));
        IntentFilter filter = new IntentFilter();
        filter.addAction("phone_number_verification");
        // Unregistering first keeps the receiver from being registered twice when the view is
        // created again for the same fragment.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(callReceiver);
        LocalBroadcastManager.getInstance(context).registerReceiver(callReceiver, filter);
        return view;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView. The receiver stays registered across view
        // destruction until the fragment itself is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(callReceiver);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode)
        {
            case 2001:
                // On a grant, the dial is retried. On a denial or an empty result, the settings
                // dialog is shown for the first requested permission, or for CALL_PHONE if none is
                // listed.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dialNumber();
                } else {
                    permissionHelper.showSettingsDialog(permissions.length > 0 ? permissions[0] : Manifest.permission.CALL_PHONE);
                }
                break;
                default: break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (!reviewPrompted) {
            reviewPrompted = true;
            // The review flow runs only if the stored "is_in_app_review_enabled" flag is true
            // (default false) and ChatUtils reports enough engagement; it first requests review
            // info, then attaches the listeners.
            if (preferences.getBoolean("is_in_app_review_enabled", false)) {
                if (helper.hasEngagedEnough()) {
                    InAppReviewHelper iah = InAppReviewHelper.ReviewHelperFactory.get(this.context);
                    iah.requestReviewInfo();
                    iah.attachReviewListeners();
                }
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing the flag here arms the review check for the next onResume.
        reviewPrompted = false;
    }
    
}
