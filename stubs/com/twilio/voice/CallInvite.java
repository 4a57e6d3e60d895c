// Stand-in for com.twilio.voice.CallInvite (Twilio Voice Android SDK; see Voice.java): an incoming
// call offer read from a push payload. Plain fields, so that it also goes through Gson, Jackson and
// a Parcel as the project does with it.
package com.twilio.voice;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

public class CallInvite implements Parcelable {
    private String callSid;
    private String from;
    private String to;
    private transient boolean answered;

    public CallInvite() {
    }

    CallInvite(String callSid, String from, String to) {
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

    /** Answers the invite: the call starts and the listener hears that it is connected. */
    public synchronized Call accept(Context context, Call.Listener listener) {
        if (answered) {
            throw new IllegalStateException("CallInvite has already been answered");
        }
        answered = true;
        Call call = new Call(callSid, from, to, listener);
        listener.onConnected(call);
        return call;
    }

    /** Declines the invite; a second answer is ignored. */
    public synchronized void reject(Context context) {
        answered = true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(callSid);
        dest.writeString(from);
        dest.writeString(to);
    }

    public static final Creator<CallInvite> CREATOR = new Creator<CallInvite>() {
        @Override
        public CallInvite createFromParcel(Parcel in) {
            return new CallInvite(in.readString(), in.readString(), in.readString());
        }

        @Override
        public CallInvite[] newArray(int size) {
            return new CallInvite[size];
        }
    };
}
