package com.dalsanix.anywhereworks.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.CallActivity;
import com.dalsanix.voiceclientsdk.jdos.CallData;
import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;

/**
 * Places outgoing calls from outside the call screen (the tel: handler): it opens CallActivity
 * for a new outgoing call, which dials with the stored voice access token.
 */
public final class CallManager {

    private static CallManager instance;
    private final Context context;

    private CallManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized CallManager getInstance(Context context) {
        if (instance == null) {
            instance = new CallManager(context);
        }
        return instance;
    }

    /**
     * The call screen reads the same extras for an outgoing call: call_type, call_jdo (the caller
     * built from callData) and user_access_token. It is started from the application context, so
     * in a new task.
     */
    public void startCall(CallData callData) {
        CallerJDO caller = new CallerJDO(callData.getContactId(), callData.getFirstName(),
                callData.getLastName(), callData.getNumber(), callData.getPhotoId());
        Intent intent = new Intent(context, CallActivity.class)
                .putExtra("call_type", CallDirection.OUTGOING)
                .putExtra("call_jdo", (Parcelable) caller)
                .putExtra("user_access_token", BusinessLineManager.getInstance().getAccessToken(context))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
