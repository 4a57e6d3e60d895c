// Stand-in for com.twilio.voice.UnregistrationListener (Twilio Voice Android SDK; see Voice.java).
package com.twilio.voice;

public interface UnregistrationListener {
    void onUnregistered(String accessToken, String fcmToken);

    void onError(RegistrationException registrationException, String accessToken, String fcmToken);
}
