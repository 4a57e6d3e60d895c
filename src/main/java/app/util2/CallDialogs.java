/*
 * Shows the app's custom dialogs and toasts and starts phone calls, mostly for placeCall, which
 * handles a call to a contact number with an optional business line. With no business line it
 * opens the carrier dialer. Otherwise it checks the target number and requires a stored own phone
 * number. It then sends a dial message over the WebSocket and starts SyncRecentCallTask. Finally
 * it either shows a consent dialog or dials after a short delay. Consent and the in-app review
 * call count live in the SharedPreferences file named after the package, which placeCall,
 * confirmBusinessCall and countCall share. Calls made with ACTION_CALL need the CALL_PHONE
 * permission and a Context that is an Activity.
 */
package app.util2;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.PhoneNumberVerificationActivity;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.data_model.AlertDialogContent;
import com.dalsanix.voiceclientsdk.jdos.CallJDO;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ClickDispatcher;
import app.listeners.ActionClickListener;
import app.listeners.ContextMenuClickListener;
import app.cache.WebSocketManager;

public final class CallDialogs {

    /**
     * Stores the checkbox state as the business-call consent, so a checked box makes later
     * placeCall calls skip the consent dialog. The call starts only when ensurePermission returns
     * true, and the dialog is dismissed either way. The Context is cast to Activity, so passing
     * any other Context throws ClassCastException.
     */
    public static void confirmBusinessCall(CallDialogs callDialogs, SharedPreferences preferences, CheckBox box, Context mContext, int REQUEST_PERMISSION_CODE, String finalBusiness_number, Dialog dialog) {
        preferences.edit().putBoolean("agreed_for_business_call", box.isChecked()).apply();
        if (new PermissionHelper((Activity) mContext).ensurePermission(REQUEST_PERMISSION_CODE, Manifest.permission.CALL_PHONE)) {
            countCall(preferences);
            Intent intent = new Intent(Intent.ACTION_CALL);
            // ACTION_CALL starts the call directly instead of opening the dialer, which is why the
            // permission check above is needed.
            intent.setData(Uri.parse("tel:" + finalBusiness_number));
            mContext.startActivity(intent);
            AnalyticsTracker.getInstance(mContext).trackEvent("Call Via", "Business Line", "");
        }
        dialog.dismiss();
    }

    /**
     * Counts calls for in-app review only while the review flag is on. With the flag true and a
     * stored count of 4 it writes 5; with the flag false nothing changes. commit writes
     * synchronously, so the new count is stored before the caller dials.
     */
    private static void countCall(SharedPreferences preferences) {
        boolean isInAppReviewEnabled = preferences.getBoolean("is_in_app_review_enabled", false);
        if (isInAppReviewEnabled) {
            int countMakeCall = preferences.getInt("call_made_count", 0) + 1;
            preferences.edit().putInt("call_made_count", countMakeCall).commit();
        }
    }

    /**
     * Does nothing when either the context or the message is null.
     */
    public static void showToast(Context context, String message) {
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the builder without showing it, so callers add their own buttons and show it. A null
     * context throws NullPointerException at once rather than inside the builder. The cancel
     * listener ignores cancellation.
     */
    public static AlertDialog.Builder createDeleteReminderDialog(Context context) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("Do you want to remove this \nreminder?")
                    .setTitle("Delete Reminder");
            builder.setOnCancelListener(new NoOpCancelListener());
            return builder;
        } else {
            throw new NullPointerException("Context should not be null");
        }
    }

    /**
     * Shows a full-screen dialog that neither the back button nor an outside touch can close, so
     * the Logout button is the only way out. The transparent window background leaves only the
     * layout's own views visible.
     */
    public static void showTwoStepAuthDialog(Activity mActivity) {
        Dialog mDialog = new Dialog(mActivity,R.style.CustomLoaderDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.alert_two_step_loyail);
        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LatoTextView model = mDialog.findViewById(R.id.description);
        LatoTextView cancel = mDialog.findViewById(R.id.cancel);

        model.setText("An extra layer of security to the Bluefield App with two-step authentication has been added. Please logout & re-login");
        cancel.setText("Logout");

        // Logout user
        cancel.setOnClickListener(new LoginClickListener(mActivity, mDialog));

        mDialog.show();
    }

    /**
     * Uses the same full-screen, non-cancelable setup as the other alert dialogs. The caller's
     * message goes under a fixed title, and CancelClickListener handles the single button.
     */
    public static void showOtpDialog(Activity mActivity, String highAlertMsg) {
        final Dialog mDialog = new Dialog(mActivity,R.style.CustomLoaderDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.alert_personal_numer_logout);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        LatoTextView model = mDialog.findViewById(R.id.model);
        LatoTextView messageTv = mDialog.findViewById(R.id.message);
        LatoTextView cancel = mDialog.findViewById(R.id.cancel);

        model.setText("OTP Verification");
        messageTv.setText(highAlertMsg);
        cancel.setText("Okay");

        cancel.setOnClickListener(new CancelClickListener(mActivity, mDialog));

        mDialog.show();
    }
    
    /**
     * When getShowDefaultContent is true, the layout's built-in texts stay as they are; otherwise
     * the title, body and button text come from alertMsg. The body is a format string, so a
     * content of "Welcome to %s" becomes "Welcome to " followed by the app_name string.
     */
    public static void showAlertDialog(Activity mActivity, AlertDialogContent alertMsg) {
        final Dialog mDialog = new Dialog(mActivity,R.style.CustomLoaderDialogTheme);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.alert_personal_numer_logout);

        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);

        Window window = mDialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (!alertMsg.getShowDefaultContent()) {
            LatoTextView model = mDialog.findViewById(R.id.model);
            LatoTextView messageTv = mDialog.findViewById(R.id.message);
            LatoTextView cancel = mDialog.findViewById(R.id.cancel);

            model.setText(alertMsg.getPTitle());
            // Fill the app name into the content
            String content1 = String.format(alertMsg.getPContent(), mActivity.getResources().getString(R.string.app_name));
            messageTv.setText(content1);
            cancel.setText(alertMsg.getPButtonText());
        }

        // Looked up again outside the if block, so the button listener is attached whether or not
        // the content was replaced.
        View cancel = mDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new ActionClickListener(mDialog, 1, mActivity));

        mDialog.show();
    }

    /**
     * Uses the platform AlertDialog builder, unlike createDeleteReminderDialog, which uses the
     * AppCompat one. The cancel listener ignores cancellation, and the caller adds the buttons and
     * shows the dialog.
     */
    public static android.app.AlertDialog.Builder createLogoutDialog(Context context) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setMessage("Do you want to logout?")
                .setTitle("Logout");

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        return builder;
    }

    /**
     * Shows a non-cancelable dialog at once and returns it, so the caller must keep the reference
     * and dismiss the dialog itself.
     */
    public static Dialog showMessageDialog(Context context, String messageText) {
        final Dialog messageDialog = new Dialog(context);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.setContentView(R.layout.loader_dialog);
        messageDialog.setCancelable(false);
        messageDialog.setCanceledOnTouchOutside(false);
        TextView messageTv = messageDialog.findViewById(R.id.loader_message);
        messageTv.setText(messageText);
        messageDialog.show();
        return messageDialog;
    }

    /**
     * The Context must be an Activity on a thread with a Looper, because the permission helper
     * casts it and the delayed dial uses new Handler(). Each early return (invalid number, no own
     * number, no network) happens before any call starts.
     */
    @SuppressLint("StaticFieldLeak")
    public final void placeCall(Context mContext, final String business_number, String to_number,
                                final String sourceActivity, final int REQUEST_PERMISSION_CODE) {
        String final_to_number = to_number;
        String final_business_number = business_number;
        ChatUtils chatUtils = new ChatUtils();
        // Keeps only digits and '+'. For example, "(555) 123-4567" becomes "5551234567" and "+1
        // 555-0100" becomes "+15550100". A null or empty target is left as it is.
        if (!TextUtils.isEmpty(to_number)) {
            final_to_number = to_number.replaceAll("[^0-9+]+", "");
        }
        // A null business line becomes "" so it takes the carrier path below, the same as an empty
        // one.
        if (business_number == null) {
            final_business_number = "";
        } else if (!business_number.isEmpty()) {
            final_business_number = business_number.replaceAll("[^0-9+]+", "");
        }
        SharedPreferences preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        // On the carrier path, ACTION_DIAL only opens the dialer with the number filled in, so no
        // CALL_PHONE permission is needed and no consent dialog is shown.
        if (final_business_number == null || final_business_number.isEmpty()) {
            countCall(preferences);
            AnalyticsTracker.getInstance(mContext).trackEvent("Call Via", "Carrier", "");
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + final_to_number));
            mContext.startActivity(intent);
            return;
        }
        String finalTo_number = final_to_number;
        // getInstance also sets the context that the static checkValidNumber reads, so it must run
        // before the check. The Pair's first element is the Boolean result.
        boolean isHavingValidNumber = (boolean) PhoneNumberValidator.getInstance(mContext).checkValidNumber(to_number).first;
        if (!isHavingValidNumber) {
            showToast(mContext, "Phone number is not valid");
            return;
        }
        String finalBusiness_number = final_business_number;
         String reqId = UUID.randomUUID().toString();
         CallJDO callJDO = new CallJDO();
         SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        String friend_number;
         String phone_number = sharedPreferences.getString("phone_number", "");
         // The stored own phone number becomes the call's from number. Without one, the pending
         // call details go as extras to the verification screen and nothing else runs.
         if (phone_number.isEmpty()) {
             Intent saveFriendDetail = new Intent(mContext, PhoneNumberVerificationActivity.class);
             saveFriendDetail.putExtra("is_sync_need", false)
                     .putExtra("business_line_number", final_business_number)
                     .putExtra("to_number", finalTo_number)
                     .putExtra("source_activity", sourceActivity);
             mContext.startActivity(saveFriendDetail);
             return;
         } else
             friend_number = phone_number;

        callJDO.setFrom_number(friend_number);
        callJDO.setTo_number(finalTo_number);
        callJDO.setBusiness_number(finalBusiness_number);
        callJDO.setReq_id(reqId);
        callJDO.setBrand_id(sharedPreferences.getString("brand_id", ""));
        callJDO.setContact_id(sharedPreferences.getString("id", ""));

        // Wraps the call in a message envelope. The envelope has type "message", channel
        // "private/<account_id>/user/<id>", and meta holding a fresh random id, needServerAck
        // false and triggerWebHook true. Its data holds type "synclio-dial" with the call fields.
        // A serialization failure is reported and the call flow still continues.
        try {
            ChatUtils chatUtils1 = new ChatUtils();
            SharedPreferences preferences2 = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
            // The call object is written to a JSON string with the Jackson mapper and parsed back,
            // so it nests as an object rather than as a quoted string.
            JSONObject responseJSON = new JSONObject(chatUtils1.mapper.writeValueAsString(callJDO));
            JSONObject meta = new JSONObject();
            meta.put("id", UUID.randomUUID().toString());
            meta.put("needServerAck", false);
            meta.put("triggerWebHook", true);
            JSONObject dataNew = new JSONObject();
            dataNew.put("type", "synclio-dial");
            dataNew.put("data", responseJSON);
            JSONObject messageJson = new JSONObject();
            messageJson.put("type", "message");
            String channel = "private/" + preferences2.getString("account_id", "") + "/user/" + preferences2.getString("id", "");
            messageJson.put("channel", channel);
            messageJson.put("meta", meta);
            messageJson.put("data", dataNew);

            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            // The WebSocket message is only attempted while a network is active; offline it is
            // skipped, with no retry here.
            if (isConnected) {
                WebSocketManager.getInstance(mContext).send(messageJson.toString(), false);
            }
        } catch (JSONException | JsonProcessingException e) {
            SentryReporting.SentryEventBuilder.reportException(e);
            e.printStackTrace();
        }
        // Offline, the method stops here after the toast, so neither the recent-call sync nor any
        // dialing happens.
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected) {
            showToast(mContext, "There is no internet connection");
            return;
        }
        // The sync starts before consent and permission are settled, so the call is sent to the
        // server even if the user then closes the dialog or permission is missing.
        new SyncRecentCallTask(sharedPreferences, callJDO, mContext).execute();
        boolean isAgreed = preferences.getBoolean("agreed_for_business_call", false);
        if (!isAgreed) {
            // On a first business call, a consent dialog shows both numbers, and touching outside
            // dismisses it without dialing. The confirm button's listener gets the same arguments
            // that confirmBusinessCall takes.
            final Dialog businessCallDialog = new Dialog(mContext, R.style.CustomLoaderDialogTheme);
            businessCallDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            businessCallDialog.setContentView(R.layout.alert_business_call);
            businessCallDialog.setCanceledOnTouchOutside(true);
            Window window = businessCallDialog.getWindow();
            window.setGravity(Gravity.CENTER);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            businessCallDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView model = businessCallDialog.findViewById(R.id.business_number);
            TextView messageTv = businessCallDialog.findViewById(R.id.to_number);
            LinearLayout selectView = businessCallDialog.findViewById(R.id.selectView);
            CheckBox agreeCheckBox = businessCallDialog.findViewById(R.id.agreeCheckBox);

            model.setText(finalBusiness_number);
            // Shows to_number as passed in, before the non-digit characters were stripped.
            messageTv.setText(to_number);

            businessCallDialog.findViewById(R.id.close).setOnClickListener(new ContextMenuClickListener(businessCallDialog, 25));
            selectView.setOnClickListener(new ClickDispatcher(agreeCheckBox, 6));
            businessCallDialog.findViewById(R.id.cancel).setOnClickListener(new AdminToggleClickListener(this,
                    sharedPreferences, agreeCheckBox, mContext, REQUEST_PERMISSION_CODE, finalBusiness_number, businessCallDialog));
            businessCallDialog.show();

        } else {
            // When consent was already given, the intent carries only the business line; the
            // target number was sent in the WebSocket message and the sync request. The 300 ms
            // delay runs on the calling thread's Looper.
            if (new PermissionHelper((Activity) mContext).ensurePermission(REQUEST_PERMISSION_CODE, Manifest.permission.CALL_PHONE)) {
                countCall(preferences);
                new Handler().postDelayed(new DialRunnable(final_business_number, mContext), 300);
            } else {
                showToast(mContext, "Permission is not given");
            }
        }
    }
}
