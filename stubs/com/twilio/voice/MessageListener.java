// Stand-in for com.twilio.voice.MessageListener (Twilio Voice Android SDK; see Voice.java).
package com.twilio.voice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface MessageListener {
    void onCallInvite(@NonNull CallInvite callInvite);

    void onCancelledCallInvite(@NonNull CancelledCallInvite cancelledCallInvite, @Nullable CallException callException);
}
