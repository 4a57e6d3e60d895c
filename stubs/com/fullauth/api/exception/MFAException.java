// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.exception;

import com.fullauth.api.model.mfa.MFASession;

/** Sign-in needs a second factor: the session to send and verify a one-time code in. */
public class MFAException extends Exception {
    private final MFASession mfaSession;

    public MFAException(String message, MFASession mfaSession) {
        super(message);
        this.mfaSession = mfaSession;
    }

    public MFASession getMfaSession() {
        return mfaSession;
    }
}
