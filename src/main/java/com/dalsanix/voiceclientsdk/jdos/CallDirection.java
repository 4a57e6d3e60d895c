package com.dalsanix.voiceclientsdk.jdos;

/** Whether a call came in or was placed by the user. */
public enum CallDirection {
    INCOMING, OUTGOING
}
