package com.dalsanix.voiceclientsdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalsanix.voiceclientsdk.jdos.CallDirection;
import com.dalsanix.voiceclientsdk.jdos.CallerJDO;
import com.twilio.voice.Call;
import com.twilio.voice.CallInvite;

import app.util.MiscUtils;

/**
 * Holds the voice call, so it outlives the call screen. CallActivity starts and binds it, hands it
 * the invite (an incoming call, or the server's call-back for a dialled number) and the caller;
 * CallListener reports the Twilio call events to it. While a call is connected, the duration is
 * counted every second, shown on the call screen and broadcast as ACTION_CALL_TIMER (call_timer =
 * elapsed milliseconds) for the return-to-call banners.
 */
public class CallService extends Service {

    /** An outgoing call that nobody answers within this time is hung up. */
    static final long ANSWER_TIMEOUT_MS = 60_000L;

    /** True from the service's creation until it is destroyed (or its call has ended). */
    public static boolean serviceRunning;
    /** Set when the user hangs up, so a call that connects afterwards is disconnected at once. */
    public static boolean hungUp;

    Call call;
    CallActivityRef callActivityRef;
    CallDirection callType;
    CallerJDO callerJdo;
    CallInvite callInvite;
    AudioManager audioManager;
    long startTime;
    int hours;
    int minutes;
    int seconds;

    private final CallServiceBinder binder = new CallServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean timerRunning;

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = System.currentTimeMillis() - startTime;
            long totalSeconds = elapsed / 1000;
            hours = (int) (totalSeconds / 3600);
            minutes = (int) ((totalSeconds % 3600) / 60);
            seconds = (int) (totalSeconds % 60);
            showDuration(elapsed);
            handler.postDelayed(this, 1000);
        }
    };

    private final Runnable answerTimeout = new Runnable() {
        @Override
        public void run() {
            if (!timerRunning) {
                MiscUtils.logInfo("CallService", "Outgoing call not answered, hanging up");
                disconnectCall(CallService.this);
            }
        }
    };

    /** The call screen, as the service sees it. */
    public interface CallActivityRef {
        void resetCallState();

        void setSpeakerOffIcon();
    }

    public final class CallServiceBinder extends Binder {

        public CallService getCallService() {
            return CallService.this;
        }

        /** Mutes or unmutes the microphone and returns the new muted state. */
        public boolean toggleMute() {
            boolean muted = !audioManager.isMicrophoneMute();
            audioManager.setMicrophoneMute(muted);
            return muted;
        }

        public boolean isMicOn() {
            return !audioManager.isMicrophoneMute();
        }

        public void setCallerJdo(CallerJDO caller) {
            callerJdo = caller;
        }

        /** Keeps the invite and answers it; CallListener then follows the call. */
        public void setCallInviteAndAccept(CallInvite invite) {
            callInvite = invite;
            if (invite == null) {
                return;
            }
            hungUp = false;
            serviceRunning = true;
            call = invite.accept(CallService.this, new CallListener(CallService.this));
            if (callActivityRef != null) {
                callActivityRef.resetCallState();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        serviceRunning = true;
        hungUp = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stopTimers();
        setCallAudioMode(false);
        serviceRunning = false;
        callActivityRef = null;
        super.onDestroy();
    }

    /** Ends the call (or, before any call is connected, the service itself). */
    public static void disconnectCall(CallService service) {
        hungUp = true;
        service.stopTimers();
        if (service.call != null) {
            service.call.disconnect();
        } else {
            serviceRunning = false;
            service.setCallAudioMode(false);
            // No call to report a disconnect: close the call screen here, as
            // CallListener.onDisconnected does (the screen stayed open after hanging up).
            if (service.callActivityRef instanceof CallActivity) {
                ((CallActivity) service.callActivityRef).finishAndRemoveTask();
            }
            service.stopSelf();
        }
    }

    public static void startTimer(CallService service) {
        service.startTimer();
    }

    /** Starts counting the call's duration (from now). */
    public void startTimer() {
        handler.removeCallbacks(answerTimeout);
        if (timerRunning) {
            return;
        }
        timerRunning = true;
        startTime = System.currentTimeMillis();
        hours = 0;
        minutes = 0;
        seconds = 0;
        handler.post(timerTick);
    }

    /** Waits for the other side of an outgoing call to answer (startTimer); hangs up otherwise. */
    public void startTimeout() {
        handler.removeCallbacks(answerTimeout);
        handler.postDelayed(answerTimeout, ANSWER_TIMEOUT_MS);
    }

    public void stopTimers() {
        timerRunning = false;
        handler.removeCallbacks(timerTick);
        handler.removeCallbacks(answerTimeout);
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("ACTION_CALL_TIMER").putExtra("call_timer", -1L));
    }

    /** Puts the audio into call mode with the microphone on, or back to normal after the call. */
    public void setCallAudioMode(boolean inCall) {
        if (audioManager == null) {
            return;
        }
        if (inCall) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.setMicrophoneMute(false);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setMicrophoneMute(false);
            audioManager.abandonAudioFocus(null);
        }
    }

    private void showDuration(long elapsed) {
        String text = hours > 0
                ? String.format("%02d : %02d : %02d", hours, minutes, seconds)
                : String.format("%02d : %02d", minutes, seconds);
        if (callActivityRef instanceof CallActivity) {
            CallActivity screen = (CallActivity) callActivityRef;
            if (screen.timerTv != null) {
                screen.timerTv.setText(text);
            }
            if (screen.dialpadTimerTv != null) {
                screen.dialpadTimerTv.setText(text);
            }
        }
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("ACTION_CALL_TIMER").putExtra("call_timer", elapsed));
    }
}
