// Stand-in for com.twilio.voice.Call (Twilio Voice Android SDK; see Voice.java): a call in
// progress, with no media (the native engine does not run here).
package com.twilio.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public class Call {
    /** The quality warnings that onCallQualityWarningsChanged reports. */
    public enum CallQualityWarning {
        HIGH_RTT, HIGH_JITTER, HIGH_PACKET_LOSS, LOW_MOS, CONSTANT_AUDIO_INPUT_LEVEL
    }

    public interface Listener {
        void onConnectFailure(@NonNull Call call, @NonNull CallException callException);

        void onRinging(@NonNull Call call);

        void onConnected(@NonNull Call call);

        void onReconnecting(@NonNull Call call, @NonNull CallException callException);

        void onReconnected(@NonNull Call call);

        void onDisconnected(@NonNull Call call, @Nullable CallException callException);

        default void onCallQualityWarningsChanged(@NonNull Call call, @NonNull Set<CallQualityWarning> currentWarnings,
                @NonNull Set<CallQualityWarning> previousWarnings) {
        }
    }

    private final String sid;
    private final String from;
    private final String to;
    private final Listener listener;
    private final StringBuilder digits = new StringBuilder();
    private boolean disconnected;

    Call(String sid, String from, String to, Listener listener) {
        this.sid = sid;
        this.from = from;
        this.to = to;
        this.listener = listener;
    }

    public String getSid() {
        return sid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /** DTMF digits sent during the call, in order. */
    public void sendDigits(String value) {
        if (!disconnected && value != null) {
            digits.append(value);
        }
    }

    /** Ends the call; the listener hears it once. */
    public void disconnect() {
        if (disconnected) {
            return;
        }
        disconnected = true;
        if (listener != null) {
            listener.onDisconnected(this, null);
        }
    }
}
