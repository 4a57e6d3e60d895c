package com.dalsanix.anywhereworks.object;


/** Result of a login with the auth server: access and refresh token, or the error, and whether MFA is needed. */
public class FullAuthToken {
    private String token = "";
    private String refreshToken;
    private String errorMessage;
    private boolean success;
    private boolean mfaEnabled;
    private boolean newPasswordFlow;

    public FullAuthToken() {
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    public void setMfaEnabled(boolean mfaEnabled) {
        this.mfaEnabled = mfaEnabled;
    }


    /** True when the user must set a password first (a pending invitation). */
    public boolean isNewPasswordFlow() {
        return newPasswordFlow;
    }

    public void setNewPasswordFlow(boolean newPasswordFlow) {
        this.newPasswordFlow = newPasswordFlow;
    }
}
