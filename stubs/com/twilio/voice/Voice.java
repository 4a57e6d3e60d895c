// Stand-in for com.twilio.voice.Voice (Twilio Voice Android SDK): the real SDK needs its native
// libraries and Twilio's calling service, neither of which runs here. Only the members that the
// project calls: push payloads are read into invites as the SDK would, and registration answers
// as the service does for the token that it is given.
package com.twilio.voice;

import android.content.Context;

import java.util.Map;

public final class Voice {
    /** How the push token given to register/unregister is delivered. */
    public enum RegistrationChannel { FCM, GCM }

    private Voice() {
    }

    /**
     * Reads a Twilio push payload: "twilio.voice.call" gives an invite, "twilio.voice.cancel" a
     * cancelled invite. Returns false when the payload is not a Twilio one.
     */
    public static boolean handleMessage(Context context, Map<String, String> data, MessageListener listener) {
        if (data == null || listener == null) {
            return false;
        }
        String type = data.get("twi_message_type");
        String callSid = data.get("twi_call_sid");
        if (callSid == null) {
            return false;
        }
        if ("twilio.voice.call".equals(type)) {
            listener.onCallInvite(new CallInvite(callSid, data.get("twi_from"), data.get("twi_to")));
            return true;
        }
        if ("twilio.voice.cancel".equals(type)) {
            listener.onCancelledCallInvite(new CancelledCallInvite(callSid, data.get("twi_from"), data.get("twi_to")), null);
            return true;
        }
        return false;
    }

    public static void register(String accessToken, RegistrationChannel channel, String registrationToken, RegistrationListener listener) {
        if (accessToken == null || accessToken.isEmpty() || registrationToken == null || registrationToken.isEmpty()) {
            listener.onError(new RegistrationException(20101, "Invalid access token or registration token"), accessToken, registrationToken);
        } else {
            listener.onRegistered(accessToken, registrationToken);
        }
    }

    public static void unregister(String accessToken, RegistrationChannel channel, String registrationToken, UnregistrationListener listener) {
        if (accessToken == null || accessToken.isEmpty() || registrationToken == null || registrationToken.isEmpty()) {
            listener.onError(new RegistrationException(20101, "Invalid access token or registration token"), accessToken, registrationToken);
        } else {
            listener.onUnregistered(accessToken, registrationToken);
        }
    }
}
