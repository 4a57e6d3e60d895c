// Stand-in for the FullAuth SDK (com.fullauth.api), which no registry here serves. Only the members
// that the project calls; the services answer as a FullAuth server would, keeping their state in
// this process.
package com.fullauth.api.service;

import android.util.Log;

import com.fullauth.api.enums.MFATypes;
import com.fullauth.api.enums.OauthAccessType;
import com.fullauth.api.enums.OauthExpiryType;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.model.mfa.MFAResponse;
import com.fullauth.api.model.mfa.MFASession;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends and verifies the one-time code of a second-factor sign-in. The code would go out by
 * e-mail; this stand-in keeps the last code sent to each account (lastCodeSentTo, what the
 * account's inbox would show) and writes it to the log. A verified code signs the session's
 * account in.
 */
public class MFAService {
    static final int MAX_RESENDS = 3;
    /** Account -> the last one-time code sent to it. */
    static final Map<String, String> SENT_CODES = new ConcurrentHashMap<>();

    /** The last one-time code sent to the account, as its e-mail shows it; null when none was sent. */
    public static String lastCodeSentTo(String login) {
        return SENT_CODES.get(login.trim().toLowerCase(Locale.ROOT));
    }

    private final String authDomain;
    private MFASession session;
    private MFATypes type = MFATypes.EMAIL;
    private String code;
    private int resends;
    private final SecureRandom random = new SecureRandom();

    public MFAService(boolean live, String authDomain, boolean debug, boolean offlineAccess, String userAgent) {
        this.authDomain = authDomain;
    }

    public MFAService setMFASession(MFASession session) {
        if (this.session != session) {
            this.session = session;
            this.code = null;
            this.resends = 0;
        }
        return this;
    }

    public MFAService setMFAType(MFATypes type) {
        this.type = type;
        return this;
    }

    public MFAResponse sendOTP() throws MFAException {
        MFAResponse expired = checkSession();
        if (expired != null) {
            return expired;
        }
        code = String.format("%06d", random.nextInt(1_000_000));
        SENT_CODES.put(session.getAccount(), code);
        Log.i("FullAuth", "one-time code for " + session.getAccount() + " by " + type + ": " + code);
        return new MFAResponse(true, "mfa_otp_sent", "A code has been sent", null);
    }

    public MFAResponse resendOTP() throws MFAException {
        MFAResponse expired = checkSession();
        if (expired != null) {
            return expired;
        }
        if (resends >= MAX_RESENDS) {
            return new MFAResponse(false, "mfa_otp_service_resend_exceeded", "You have reached the maximum number of resends", null);
        }
        resends++;
        return sendOTP();
    }

    public MFAResponse verifyOTP(String otp) throws MFAException {
        MFAResponse expired = checkSession();
        if (expired != null) {
            return expired;
        }
        if (code == null || otp == null || !code.equals(otp.trim())) {
            return new MFAResponse(false, "mfa_wrong_otp", "The code is not correct", null);
        }
        code = null;
        return new MFAResponse(true, "mfa_otp_verified", "Verified",
                FullAuthOauthService.issue(session.getAccount(), OauthAccessType.OFFLINE, OauthExpiryType.SHORT));
    }

    private MFAResponse checkSession() throws MFAException {
        if (session == null) {
            throw new MFAException("no MFA session", null);
        }
        if (System.currentTimeMillis() > session.getExpiresAt()) {
            return new MFAResponse(false, "mfa_session_expired", "The session has expired", null);
        }
        return null;
    }
}
