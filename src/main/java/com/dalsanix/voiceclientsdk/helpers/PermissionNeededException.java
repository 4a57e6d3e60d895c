package com.dalsanix.voiceclientsdk.helpers;

/**
 * Raised when an incoming call cannot be taken because a runtime permission is missing. The
 * message is the text shown to the user.
 */
public class PermissionNeededException extends Exception {

    public PermissionNeededException(String message) {
        super(message);
    }
}
