/*
 * Carries the seven login values as read-only data. They are set only by the seven-argument
 * constructor, since the class has getters but no setters, and an instance from the empty
 * constructor returns null from every getter.
 */
package com.dalsanix.voiceclientsdk.jdos;


/** What the voice SDK needs to log a user in: user, app, brand, account, push token and business line. */
public class LoginSessionParams {
    private String userId;
    private String userEmail;
    private String appName;
    private String brandId;
    private String accountId;
    private String firebaseToken;
    private String assetAccountId;

    public LoginSessionParams() {
    }

    /**
     * The arguments follow the field order and are all strings, so two swapped arguments, such as
     * brandId and accountId, still compile and store the wrong values.
     */
    public LoginSessionParams(String userId, String userEmail, String appName, String brandId, String accountId, String firebaseToken, String assetAccountId) {
        this.userId = userId;
        this.userEmail = userEmail;
        this.appName = appName;
        this.brandId = brandId;
        this.accountId = accountId;
        this.firebaseToken = firebaseToken;
        this.assetAccountId = assetAccountId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getAppName() {
        return appName;
    }

    public String getBrandId() {
        return brandId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getFirebaseToken() {
        return firebaseToken;
    }

    public String getAssetAccountId() {
        return assetAccountId;
    }

}
