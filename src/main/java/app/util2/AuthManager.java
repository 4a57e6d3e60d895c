/*
 * Handles sign-in against the OAuth service, the follow-up email one-time password, access-token
 * refresh and token revocation. Client id, secret and auth domain come from encrypted preferences.
 * Issued tokens, expiry and refresh time go into the package-named plain preferences, which
 * getValidAccessToken and refreshTokenIfNeeded read back. When a credentials login raises an MFA
 * exception, sendOtpForSession keeps the session in the static mfaService, which verifyOtp and
 * resendOtp then use.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.global.AWApplication;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.object.FullAuthToken;
import com.dalsanix.anywhereworks.object.Result;
import com.fullauth.api.enums.MFATypes;
import com.fullauth.api.enums.OauthAccessType;
import com.fullauth.api.enums.OauthExpiryType;
import com.fullauth.api.enums.OauthTokenTypeHint;
import com.fullauth.api.exception.MFAException;
import com.fullauth.api.exception.TokenResponseException;
import com.fullauth.api.model.mfa.MFAResponse;
import com.fullauth.api.model.mfa.MFASession;
import com.fullauth.api.model.oauth.OauthAccessToken;
import com.fullauth.api.service.FullAuthOauthService;
import com.fullauth.api.service.MFAService;

import app.api.constant.ApiEndpoints;
import app.api.constant.OAuthScopes;

public final class AuthManager {
    /**
     * Shared by all instances and by the static OTP methods; it is only assigned through
     * initMfaService and is null before the first MFA login.
     */
    static MFAService mfaService;
    /**
     * RefreshTokenTask compares this value against 3 to decide what result it reports.
     */
    public static int retryCount = 0;
    /**
     * Reassigned by several methods to the encrypted preferences before they read the OAuth client
     * settings.
     */
    SharedPreferences prefs;
    /**
     * Asks the current MFA session for a new code. Any exception, including one from calling
     * before any session exists, is caught and null is returned, so callers must check for null.
     */
    public static MFAResponse resendOtp() {
        MFAResponse mfaResponse;
        try {
            mfaResponse = mfaService.resendOTP();
            return mfaResponse;
        } catch (MFAException mfae) {
            mfae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * The service is created once, with the auth domain read at that moment and the flag
     * ApiEndpoints.environment == 1. Later calls only swap in the new session and reset the type
     * to EMAIL, so the first domain stays in use.
     */
    private MFAService initMfaService(MFASession mfaSession) {
        prefs = new EncryptedPrefsProvider(AWApplication.appContext).getEncryptedPreferences();
        if (mfaService == null) {
            synchronized(this){
                mfaService = new MFAService(ApiEndpoints.environment == 1, prefs.getString("FULL_AUTH_DOMAIN", ""), false,true,"")
                        .setMFASession(mfaSession).setMFAType(MFATypes.EMAIL);
            }
        } else {
            mfaService.setMFASession(mfaSession).setMFAType(MFATypes.EMAIL);
        }
        return mfaService;
    }
    /**
     * The result starts as a failure with a generic message. Once sendOTP returns, the message
     * becomes the expiry text whatever the outcome, and success turns true only if the response is
     * ok. An exception leaves the generic message and false.
     */
    private Result sendOtpForSession(MFASession mfaSession) {
        Result result = new Result(false,"Try login after sometime");
        MFAResponse mfaResponse;
        try {
            mfaService = initMfaService(mfaSession);
            mfaResponse = mfaService.sendOTP();
            result.setErrorMessage("Your session has expired, please try logging in after 15 minutes");            if(mfaResponse.isOk()){
                result.setSuccess(true);
            }
        } catch (MFAException mfae) {
            mfae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Checks the user's code against the session stored by sendOtpForSession; any exception gives
     * null.
     */
    public static MFAResponse verifyOtp(String code) {
        MFAResponse mfaResponse;
        try {
            mfaResponse = mfaService.verifyOTP(code);
            return mfaResponse;
        } catch (MFAException mfae) {
            mfae.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reports the outcome through the returned FullAuthToken instead of throwing. A google login
     * exchanges a non-empty idToken, and any other provider exchanges authDomain and authCode as
     * resource credentials. A google login with an empty idToken gets no token.
     */
    public final FullAuthToken loginWithOAuth(Context context, String oauthProvider, String idToken, String authDomain, String authCode) {
        String refToken = "";
        OauthAccessToken oauthAccessToken = null;
        FullAuthToken fullAuthToken = new FullAuthToken();

        prefs = new EncryptedPrefsProvider(context).getEncryptedPreferences();
        prefs = new EncryptedPrefsProvider(context).getEncryptedPreferences();
        FullAuthOauthService fullAuthOauthService = FullAuthOauthService.builder(ApiEndpoints.environment == 1)
                .authDomain(prefs.getString("FULL_AUTH_DOMAIN", ""))
                .clientId(prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                .clientSecret(prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                .accessType(OauthAccessType.OFFLINE)
                .scopes(OAuthScopes.scopes)
                .build();
        try {
            if ("google".equalsIgnoreCase(oauthProvider)) {
                if(idToken!=null&&!idToken.equals("")){
                    oauthAccessToken = fullAuthOauthService.requestAccessTokenForGoogleOneTapToken(prefs.getString("sever_client_id", "").toString(),
                            idToken, OAuthScopes.scopes, OauthAccessType.OFFLINE, false);
                }
            } else {
                try {
                    oauthAccessToken = fullAuthOauthService.requestAccessTokenForResourceCredentials(authDomain.trim(),
                            authCode, OAuthScopes.scopes, OauthAccessType.OFFLINE);
                } catch (MFAException mfae) {
                    mfae.printStackTrace();
                    MFASession mfaSession = mfae.getMfaSession();
                    mfaSession.getMfaCode();

                    Result mfaSessionResult = sendOtpForSession(mfaSession);
                    fullAuthToken.setSuccess(mfaSessionResult.getSuccess());
                    fullAuthToken.setMfaEnabled(true);
                    fullAuthToken.setErrorMessage(mfaSessionResult.getErrorMessage());
                } catch (Exception e) {
                    fullAuthToken.setErrorMessage(e.getMessage());
                    e.printStackTrace();
                }
            }
            new ObjectMapper().writeValueAsString(oauthAccessToken);
            // Only an issued token marks success here, and it overrides any MFA result set above.
            if (oauthAccessToken != null) {
                fullAuthToken.setSuccess(true);
                refToken = oauthAccessToken.getRefreshToken();
                Log.i("OAuthLoginTask", "refresh token received");
                fullAuthToken.setToken(oauthAccessToken.getAccessToken());
                fullAuthToken.setRefreshToken(refToken);
            }
            // Tokens and expiry go to the plain package prefs, the store that getValidAccessToken
            // and refreshTokenIfNeeded read.
            if (!fullAuthToken.getToken().isEmpty()) {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fullAuth_refreshToken", refToken);
                editor.putString("fullAuth_accessToken", fullAuthToken.getToken());
                editor.putLong("access_token_expires_at", oauthAccessToken.getExpires());
                editor.commit();
            }

        } catch (TokenResponseException e) {
            SentryReporting.reportException(e);
            e.printStackTrace();
        } catch (Exception e) {
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
        return fullAuthToken;
    }

    /**
     * Refreshes at most once per 5 minutes, measured from last_refreshed_time; inside that window
     * it returns the stored access token unchanged. With no recorded refresh the time is 0, so any
     * current time exceeds 300,000 ms and a refresh runs. The method is synchronized, so callers
     * sharing one instance take turns.
     */
    public final synchronized String getValidAccessToken(Context context) throws TokenResponseException{
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        long lastRefreshedTime =  prefs.getLong("last_refreshed_time", 0);
        String tempAccToken = prefs.getString("fullAuth_accessToken", "");
        // refresh no more than once every 5 minutes
        boolean isExpiringSoon = System.currentTimeMillis() - lastRefreshedTime > (300 * 1000) ? Boolean.TRUE : Boolean.FALSE;
        if (isExpiringSoon) {
            HttpSender.incrementRetryCount();
//            refresh
            this.prefs = new EncryptedPrefsProvider(context).getEncryptedPreferences();
            String authDomain = this.prefs.getString("FULL_AUTH_DOMAIN", "");
            // Without an auth domain no refresh can be built. Config is fetched and the old token
            // is returned, and last_refreshed_time is left unchanged, so the next call tries
            // again.
            if (authDomain.equals("")) {
//                we will fetch config

                RemoteConfigSync configSync = new RemoteConfigSync(AWApplication.appContext);
                configSync.fetchConfig();
                return tempAccToken;
            }
            FullAuthOauthService fullAuthOauthService = FullAuthOauthService.builder(ApiEndpoints.environment == 1)
                    .authDomain(authDomain)
                    .clientId(this.prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                    .clientSecret(this.prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                    .accessType(OauthAccessType.OFFLINE)
                    .scopes(OAuthScopes.scopes)
                    .build();
            // Uses the refresh token from the plain prefs; exceptions from the refresh propagate
            // to the caller.
            OauthAccessToken token = fullAuthOauthService.refreshAccessToken(prefs.getString("fullAuth_refreshToken",""), OauthExpiryType.getExpiryType("long"));
            tempAccToken = token.getAccessToken();
            // Only a non-null access token is saved and restarts the 5-minute window. If it is
            // null, nothing is stored and null is returned.
            if (token.getAccessToken() != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("fullAuth_accessToken", token.getAccessToken());
                editor.putLong("access_token_expires_at", token.getExpires());
                editor.putLong("last_refreshed_time", System.currentTimeMillis());
                editor.commit();
            }
        }
        return tempAccToken;
    }
    /**
     * The callback gets a result in every branch: false when logged out, offline or not near
     * expiry, and otherwise whatever RefreshTokenTask reports.
     */
    public final void refreshTokenIfNeeded(@NonNull Context context, @NonNull RefreshCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean isLoggedIn = prefs.getBoolean("user_logged_in", false);
        if (isLoggedIn) {
            boolean tokenExpired;
            SharedPreferences prefs2 = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            long timeDiff = prefs2.getLong("time_diff", 0);
//          1 hour before token expiry
            tokenExpired = (System.currentTimeMillis() - timeDiff) >= prefs.getLong("access_token_expires_at", 0) - 3600000;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            boolean isNetworkConnected;
            isNetworkConnected = ni != null && ni.isConnected();
            // Offline means no refresh attempt is made.
            if (isNetworkConnected) {
                if (tokenExpired) {
                    new RefreshTokenTask(context, callback).execute();
                } else {
                    callback.onResult(false);
                }
            } else {
                callback.onResult(false);
            }
        } else {
            callback.onResult(false);
        }
    }

    public interface RefreshCallback {
        void onResult(boolean success);
    }

    /**
     * Runs getValidAccessToken on a background thread and reports through the callback on the main
     * thread.
     */
    public final class RefreshTokenTask extends AsyncTask<Void, Void, Boolean> {
        Context context;
        RefreshCallback callback;

        public RefreshTokenTask(Context context, RefreshCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = false;
            try {
                AuthManager.this.getValidAccessToken(context);
                // The reported value does not say whether a token was obtained. After a normal
                // return or a general error it is true only once retryCount reaches 3, and a
                // TokenResponseException always gives true.
                success = retryCount >= 3;
            } catch (TokenResponseException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = retryCount >= 3;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            if (callback != null) {
                callback.onResult(isSuccess);
            }
        }
    }
    /**
     * Revokes both tokens with the same client settings used at login. An exception from the first
     * revoke propagates and skips revoking the refresh token.
     */
    public final void revokeTokens(String accessToken, String refreshToken) throws TokenResponseException {
        prefs = new EncryptedPrefsProvider(AWApplication.appContext).getEncryptedPreferences();
        FullAuthOauthService fullAuthOauthService = FullAuthOauthService.builder(ApiEndpoints.environment == 1)
                .authDomain(prefs.getString("FULL_AUTH_DOMAIN", ""))
                .clientId(prefs.getString("FULL_AUTH_CLIENT_ID", ""))
                .clientSecret(prefs.getString("FULL_AUTH_CLIENT_SECRET", ""))
                .accessType(OauthAccessType.OFFLINE)
                .scopes(OAuthScopes.scopes)
                .build();

        fullAuthOauthService.revokeToken(accessToken, OauthTokenTypeHint.ACCESS_TOKEN);
        fullAuthOauthService.revokeToken(refreshToken, OauthTokenTypeHint.REFRESH_TOKEN);
    }
}
