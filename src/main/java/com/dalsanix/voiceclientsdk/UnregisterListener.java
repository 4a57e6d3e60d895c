/*
 * Logs the result of removing an FCM token from Twilio Voice under the "AppConfig" tag, including
 * the error message and token on failure. Both token tasks pass one to Voice.unregister.
 */
package com.dalsanix.voiceclientsdk;

import com.twilio.voice.RegistrationException;
import com.twilio.voice.UnregistrationListener;

import app.util.MiscUtils;

final class UnregisterListener implements UnregistrationListener
{
    public final void onError(RegistrationException registrationException, String accessToken, String fcmToken)
    {
        MiscUtils.logInfoTagged("AppConfig", (new StringBuilder()).append("Old Fcm Token Unregister Error ").append(registrationException.getMessage()).append(" ").append(fcmToken).toString());
    }

    public final void onUnregistered(String s, String s1)
    {
        MiscUtils.logInfoTagged("AppConfig", "Old Fcm Token Unregistered ");
    }
}
