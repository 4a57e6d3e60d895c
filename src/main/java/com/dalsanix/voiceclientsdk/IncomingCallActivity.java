/*
 * Shows the ringing screen for one incoming voice call on top of the lock screen. The screen is
 * built in code as a column holding the caller's name, the calling number, and Answer and Decline
 * buttons. onCreate reads the caller and the invite from the launching intent, and closes at once
 * when the invite is missing. Answer hands the same caller and invite to CallActivity, Decline
 * rejects the invite, and a local ACTION_CALL_CANCELLED broadcast closes the screen. Each of these
 * paths calls AnswerCallWorker.clearRinging, so the worker's ringtone stops, and isActive stays
 * true from onCreate until onDestroy.
 */
package com.dalsanix.voiceclientsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.twilio.voice.CallInvite;

/**
 * The ringing screen of an incoming call, opened from AnswerCallWorker's notification with the
 * caller (call_jdo) and the invite (intent_call_invite_object). Answer opens CallActivity for the
 * incoming call; Decline rejects the invite. The screen closes when the caller cancels.
 */
public class IncomingCallActivity extends BaseActivity {

    /** True while this screen is showing (VoiceClientImpl treats the user as busy). */
    public static boolean isActive;

    private CallerJDO caller;
    private CallInvite callInvite;

    /**
     * Registered at the end of onCreate for the same ACTION_CALL_CANCELLED action that the ringing
     * worker listens for, so one cancel both stops the ringtone and removes this screen.
     */
    private final BroadcastReceiver cancelReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AnswerCallWorker.clearRinging();
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActive = true;
        // setShowWhenLocked and setTurnScreenOn exist from API 27 on; older releases get the same
        // effect from the window flags in the else branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
            setTurnScreenOn(true);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }

        // The extra names match the ones AnswerCallWorker.showIncomingCall puts on the
        // notification's intent, and the same names are passed on to CallActivity in answer().
        caller = getIntent().getParcelableExtra("call_jdo");
        callInvite = getIntent().getParcelableExtra("intent_call_invite_object");
        // Without the invite there is nothing to answer or reject, so the screen closes before it
        // builds views or registers the cancel receiver.
        if (callInvite == null) {
            finish();
            return;
        }
        if (caller == null) {
            // Builds a fallback caller that holds only the invite's number (fourth argument) and
            // empty strings elsewhere, so callerName and answer() work with a non-null caller.
            caller = new CallerJDO("", "", "", callInvite.getFrom(), "");
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);

        TextView nameView = new TextView(this);
        nameView.setTextSize(24);
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(callerName());
        root.addView(nameView);

        TextView numberView = new TextView(this);
        numberView.setGravity(Gravity.CENTER);
        numberView.setText(callInvite.getFrom());
        root.addView(numberView);

        Button answer = new Button(this);
        answer.setText("Answer");
        answer.setOnClickListener(v -> answer());
        root.addView(answer);

        Button decline = new Button(this);
        decline.setText("Decline");
        decline.setOnClickListener(v -> decline());
        root.addView(decline);

        setContentView(root);
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(cancelReceiver, new IntentFilter("ACTION_CALL_CANCELLED"));
    }

    /** "First Last" of the caller; the number when the caller has no name. */
    private String callerName() {
        String name = "";
        if (caller != null) {
            // trim drops the joining space when a part is missing: first "Ann" and last null give
            // "Ann", while two null names give "" and the number is shown instead.
            name = ((caller.getFirstName() == null ? "" : caller.getFirstName()) + " "
                    + (caller.getLastName() == null ? "" : caller.getLastName())).trim();
        }
        return name.isEmpty() ? callInvite.getFrom() : name;
    }

    private void answer() {
        // Ringing is stopped before the call screen takes over; the Parcelable casts select the
        // Parcelable overload of putExtra for the caller and the invite.
        AnswerCallWorker.clearRinging();
        Intent intent = new Intent(this, CallActivity.class)
                .putExtra("call_type", CallDirection.INCOMING)
                .putExtra("call_jdo", (Parcelable) caller)
                .putExtra("intent_call_invite_object", (Parcelable) callInvite)
                .putExtra("CallWorker", true);
        startActivity(intent);
        // finish removes the ringing screen, so pressing back from the call screen does not return
        // to it.
        finish();
    }

    private void decline() {
        callInvite.reject(this);
        AnswerCallWorker.clearRinging();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration from onCreate and clears isActive, whichever path closed the
        // screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        isActive = false;
        super.onDestroy();
    }
}
