/*
 * Logs the result of a Twilio Voice FCM registration under the "AppConfig" tag. On failure it logs
 * the error message and FCM token; on success it logs a success line and the token.
 * UpdateTokenTask passes one to Voice.register.
 */
package com.dalsanix.voiceclientsdk;

import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;

import app.util.MiscUtils;

final class RegisterListener implements RegistrationListener
{
    public final void onError(RegistrationException registrationException, String accessToken, String fcmToken)
    {
        MiscUtils.logInfoTagged("AppConfig", (new StringBuilder()).append("Error : ").append(registrationException.getMessage()).toString());
        MiscUtils.logInfoTagged("AppConfig", (new StringBuilder()).append("FCM Token : ").append(fcmToken).toString());
    }

    public final void onRegistered(String accessToken, String fcmToken)
    {
        MiscUtils.logInfoTagged("AppConfig", "onRegistration Successful");
        MiscUtils.logInfoTagged("AppConfig", (new StringBuilder()).append("FCM Token : ").append(fcmToken).toString());
    }
}
