package com.dalsanix.voiceclientsdk.exceptions;

/**
 * Thrown (or logged) by the voice SDK when it is used before AppConfig.setup has stored the login
 * session, i.e. while the preference is_setup_done is still false.
 */
public class SetupNotDoneException extends Exception {

    public SetupNotDoneException() {
        super("Voice SDK setup is not done: log in to the business line first");
    }
}
