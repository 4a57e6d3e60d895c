package config;

import app.api.constant.ApiEndpoints;
import app.util.MiscUtils;

/**
 * The voice service's endpoints (Twilio access token, dial, hang-up, recent-call sync), on the
 * voice API host of the environment chosen by ApiEndpoints.environment, and the app's name.
 */
public final class AppInfo {

    /** The app as the backend knows it: its application id. A constant, so reading it loads nothing. */
    public static final String name = "com.dalsanix.anywhereworks";

    private static final String VOICE_URL = MiscUtils.getApiUrl(ApiEndpoints.environment == 1) + "services/voice/";

    /**
     * POST {device, brand_id} with the bearer token; answers {success, access_token}. This and the
     * URLs below are not final, like ApiEndpoints' fields, so that a run can point them at another
     * server.
     */
    public static String ACCESS_TOKEN_URL = VOICE_URL + "accessToken";

    /** POST the outgoing call (to_number, fcm_token, interactionId). */
    public static String DIAL_URL = VOICE_URL + "dial";

    /** POST {call_sid} to end a call. */
    public static String HANGUP_URL = VOICE_URL + "hangup";

    /** POST a finished call (CallJDO) to the recent-calls list. */
    public static String CALL_URL = VOICE_URL + "call";

    private AppInfo() {
    }
}
