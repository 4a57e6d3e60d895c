// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.model.mfa;

/** A pending second-factor sign-in: its id (mfaCode), the account, and when it expires. */
public class MFASession {
    private final String mfaCode;
    private final String account;
    private final long expiresAt;

    public MFASession(String mfaCode, String account, long expiresAt) {
        this.mfaCode = mfaCode;
        this.account = account;
        this.expiresAt = expiresAt;
    }

    public String getMfaCode() {
        return mfaCode;
    }

    public String getAccount() {
        return account;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
