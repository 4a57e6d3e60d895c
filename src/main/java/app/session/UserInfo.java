/*
 * Value holder for a signed-in user's profile, with nine public final fields set once by the
 * constructor.
 */
package app.session;

import account.AccountInfo;

public final class UserInfo {
    public final AccountInfo accountInfo;
    public final String accountId;
    public final int appVersion;
    public final String assetAccountId;
    public final String brandId;
    public final String firebaseToken;
    public final String id;
    public final String organizationName;
    public final String userLogin;

    /**
     * The parameter order differs from the field order: id, userLogin, organizationName, brandId,
     * accountInfo, accountId, firebaseToken, assetAccountId, appVersion, so callers must match
     * this order.
     */
    public UserInfo(String id, String userLogin, String organizationName, String brandId, AccountInfo accountInfo, String accountId, String firebaseToken, String assetAccountId, int appVersion) {
        super();
        this.id = id;
        this.userLogin = userLogin;
        this.organizationName = organizationName;
        this.brandId = brandId;
        this.accountInfo = accountInfo;
        this.accountId = accountId;
        this.firebaseToken = firebaseToken;
        this.assetAccountId = assetAccountId;
        this.appVersion = appVersion;
    }
}
