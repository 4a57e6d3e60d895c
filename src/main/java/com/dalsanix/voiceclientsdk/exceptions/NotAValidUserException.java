package com.dalsanix.voiceclientsdk.exceptions;

/**
 * Thrown (or logged) by the voice SDK when the logged-in user has no business number assigned,
 * i.e. the preference is_valid_synclio_user is false.
 */
public class NotAValidUserException extends Exception {

    public NotAValidUserException() {
        super("The user is not a valid business line user");
    }
}
