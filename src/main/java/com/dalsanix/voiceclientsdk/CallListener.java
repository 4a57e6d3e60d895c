/*
 * Handles Twilio Call lifecycle events for a CallService. It switches the service's audio mode,
 * starts or stops its timers, and finishes the CallActivity the service references. On failure or
 * disconnect it clears the static serviceRunning flag and stops the service. On a disconnect with
 * a call SID it builds a ContactInfo call-log record from the caller data and elapsed time,
 * broadcasts it locally, and sends an analytics event.
 */
package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.worker.AnswerCallWorker;
import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.ContactInfo;
import com.twilio.voice.Call;
import com.twilio.voice.CallException;

import reporting.CallErrorReporter;
import app.util.MiscUtils;
import app.util2.AnalyticsTracker;

import java.util.Set;

final class CallListener
    implements com.twilio.voice.Call.Listener
{

    final CallService service;

    CallListener(CallService callService)
    {
        service = callService;
    }

    public final void onCallQualityWarningsChanged(Call call, Set currentWarnings, Set previousWarnings)
    {
         // no warning is acted on: Call.Listener's default does nothing here either
    }

    public final void onConnectFailure(Call call, CallException callException)
    {
        Context context = service;
        String callSid = service.callInvite.getCallSid();
        String from = service.callInvite.getFrom();
        String to = service.callInvite.getTo();
        // The reporter receives the SID, from and to of service.callInvite, plus the numeric error
        // code converted to a string.
        String s1 = String.valueOf(callException.getErrorCode());
        String message = callException.getMessage();
        CallErrorReporter.report(context, callSid, from, to, s1, message);
        service.setCallAudioMode(false);
        MiscUtils.logInfo("TwillioVoiceService", "Connect failure");
        MiscUtils.logInfo("TwillioVoiceService", (new StringBuilder()).append(" Connect failure ").append(String.format("Call Error: %d, %s", Integer.valueOf(callException.getErrorCode()), callException.getMessage())).toString());
        if (service.callActivityRef != null)
        {
            CallActivity callactivity = (CallActivity) service.callActivityRef;
            callactivity.finishAndRemoveTask();
        }
        // Teardown order: audio mode is reset and the activity finished first; then the service
        // marks itself not running, clears ringing state and stops itself.
        CallService.serviceRunning = false;
        AnswerCallWorker.clearRinging();
        service.stopSelf();
    }

    public final void onConnected(Call call)
    {
        service.setCallAudioMode(true);
        MiscUtils.logInfo("TwillioVoiceService","Connected");
        service.call = call;

        // Incoming calls start the call timer at once, while outgoing calls start the service's
        // timeout instead.
        if(service.callType == CallDirection.INCOMING) {
            service.startTimer();
        }
        else {
            service.startTimeout();
        }
        if(service.callActivityRef != null) {
            CallActivity activityref = (CallActivity) service.callActivityRef;
            activityref.initAudioRouting();
        }
        // If the user hung up before the connection completed, the static hungUp flag drops the
        // call as soon as it connects and stops its timers.
        if(CallService.hungUp) {
            service.call.disconnect();
            service.stopTimers();
        }
    }

    public final void onDisconnected(com.twilio.voice.Call call, CallException callException)
    {
        service.audioManager.setSpeakerphoneOn(false);
        service.setCallAudioMode(false);
        MiscUtils.logInfo("TwillioVoiceService","onDisconnected Called");

        // service.call is cleared before the timers and the service stop, so no later code on the
        // service treats this call as live.
        service.call = null;
        service.stopTimers();

        if (service.callActivityRef != null)
        {
                CallActivity callactivity = (CallActivity) service.callActivityRef;
                callactivity.finishAndRemoveTask();
        }
        ContactInfo contactInfo;
        CallService.serviceRunning = false;
        // Only calls that received a SID produce a log entry and an analytics event. Ringing is
        // cleared and the service stopped in either case.
        if(call.getSid() != null) {
            contactInfo = new ContactInfo();
            contactInfo.setSource(call.getSid());
            contactInfo.setCallerId(service.callerJdo.getExtContactId());
            if (service.callerJdo.getFirstName() != null) {
                // Location becomes "First Last", or "First " with a trailing space when the last
                // name is null. It stays unset when the first name is null.
                contactInfo.setLocation(service.callerJdo.getFirstName() + " " + (service.callerJdo.getLastName() == null ? "" : service.callerJdo.getLastName()));
            }
            contactInfo.setTimestamp(service.startTime);
            // Duration in seconds; for example, 1 h 2 m 5 s gives 3600 + 120 + 5 = 3725.
            contactInfo.setLastCallTime(service.hours * 60 * 60 + service.minutes * 60 + service.seconds);
            // Each direction sets a fixed name and a fixed identifier string in the email field.
            // Any other direction leaves both unset.
            if (service.callType == CallDirection.INCOMING) {
                contactInfo.setName("Inbound");
                contactInfo.setEmail("a7c2e057-7124-4f94-aa97-c06472c28bf0");
            } else if (service.callType == CallDirection.OUTGOING) {
                contactInfo.setName("Outbound");
                contactInfo.setEmail("8b14547d-eb03-4c48-b240-d94e3667b451");
            }
            contactInfo.setOrganization(call.getFrom());
            contactInfo.setAvatarUrl(service.callerJdo.getNumber());

            LocalBroadcastManager.getInstance(service).sendBroadcast(new Intent("ACTION_ADD_CALL_LOG").putExtra("call_log_jdo", contactInfo));
            String duration;
            // Hours appear only when nonzero: 0 h 4 m 7 s formats as "04 : 07", while 1 h 4 m 7 s
            // formats as "01 : 04 : 07".
            if (service.hours > 0) {
                duration = String.format("%02d : %02d : %02d", service.hours, service.minutes, service.seconds);
            } else {
                duration = String.format("%02d : %02d",service.minutes, service.seconds);
            }
            AnalyticsTracker.getInstance(service).trackEvent("BL Call",call.getSid(), "Success -"+duration);
        }
        AnswerCallWorker.clearRinging();
        service.stopSelf();

    }

    @Override
    public void onReconnecting(@NonNull Call call, @NonNull CallException callException) {

    }

    @Override
    public void onReconnected(@NonNull Call call) {

    }

    @Override
    public void onRinging(@NonNull Call call) {

    }

}
