// Stand-in for com.twilio.voice.CancelledCallInvite (Twilio Voice Android SDK; see Voice.java).
package com.twilio.voice;

public class CancelledCallInvite {
    private final String callSid;
    private final String from;
    private final String to;

    CancelledCallInvite(String callSid, String from, String to) {
        this.callSid = callSid;
        this.from = from;
        this.to = to;
    }

    public String getCallSid() {
        return callSid;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }
}
