// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process (see service/FullAuthOauthService.java).
package com.fullauth.api.model.mfa;

import com.fullauth.api.model.oauth.OauthAccessToken;

/**
 * The answer to a send, resend or verify: ok, a result code (mfaCode, e.g. "mfa_wrong_otp"), a
 * message, and on a verified code the issued token.
 */
public class MFAResponse {
    private final boolean ok;
    private final String mfaCode;
    private final String msg;
    private final OauthAccessToken oauthAccessToken;

    public MFAResponse(boolean ok, String mfaCode, String msg, OauthAccessToken oauthAccessToken) {
        this.ok = ok;
        this.mfaCode = mfaCode;
        this.msg = msg;
        this.oauthAccessToken = oauthAccessToken;
    }

    public boolean isOk() {
        return ok;
    }

    public String getMfaCode() {
        return mfaCode;
    }

    public String getMsg() {
        return msg;
    }

    public OauthAccessToken getOauthAccessToken() {
        return oauthAccessToken;
    }
}
