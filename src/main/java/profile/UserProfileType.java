package profile;

/**
 * Whose profile a screen or an upload is for. Sent as the profile_type extra and, by FileUploader,
 * as "profileType" in the upload request.
 */
public enum UserProfileType {
    CUSTOMER, STAFF, ACCOUNT, GUEST
}
