/*
 * Passes an outbound call invite from the Twilio MessageListener on to the app as a local
 * broadcast, first clearing CallActivity's static dialing flag. The broadcast context comes from
 * the activity held by the DialCallTask given to the constructor. Cancelled invites are ignored.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.twilio.voice.CallException;
import com.twilio.voice.CallInvite;
import com.twilio.voice.CancelledCallInvite;
import com.twilio.voice.MessageListener;

import app.util.MiscUtils;

final class CallInviteListener implements MessageListener
{

    final CallActivity.DialCallTask activityHolder;


    CallInviteListener(CallActivity.DialCallTask activityHolder)
    {
        this.activityHolder = activityHolder;
    }


    @Override
    public final void onCallInvite(@NonNull CallInvite callInvite)
    {
        MiscUtils.logInfo("Firebase", (new StringBuilder()).append(" CallInvite received from persisted value").toString());
        CallActivity.isDialing = false;
        // The invite travels as a Parcelable extra under "intent_call_invite_object". Receivers
        // must register for "ACTION_OUT_BOUND_CALL_INVITE" through LocalBroadcastManager, because
        // the system broadcast path never delivers it.
        Intent i = new Intent();
        i.setAction("ACTION_OUT_BOUND_CALL_INVITE");
        i.putExtra("intent_call_invite_object", callInvite);
        LocalBroadcastManager.getInstance(activityHolder.activity).sendBroadcast(i);
    }

    @Override
    public final void onCancelledCallInvite(@NonNull CancelledCallInvite callInvite, @Nullable CallException callException)
    {
    }

}
