package com.dalsanix.voiceclientsdk.events;

/**
 * Events of the call screen. CallActivity broadcasts ACTION_CALL_STATE_CHANGED with the extra
 * call_state set to one of these values.
 */
public final class CallEvents {

    private CallEvents() {
    }

    public enum CallStateType {
        STARTED,
        ENDED
    }
}
