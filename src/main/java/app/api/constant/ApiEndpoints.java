/*
 * Builds, once at class initialisation, the URLs the client uses to reach its backend services.
 * The static block picks one of two host sets by environment and fills the base fields declared
 * above it. The field initialisers below the block then run in textual order and append fixed
 * paths to those bases, so every derived URL carries the chosen environment. Nothing is recomputed
 * afterwards: assigning a base field later leaves the URLs already derived from it unchanged.
 * Fields ending in "/", "?" or "=" are left open for the caller to append an id, a query or a
 * value.
 */
package app.api.constant;

import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.VoiceClientImpl;
import config.AppInfo;
import app.util.MiscUtils;

/**
 * Endpoint URLs of the backend services, chosen for production or staging
 * by {@link #environment} when the class is initialised.
 */
public final class ApiEndpoints
{
    public static String accountApiUrl;

    public static String apiUrl;

    public static String blockContactUrl;

    public static String contactsComponentUrl;

    /**
     * Private base read only by the initialisers of meUrl and contactObjectUrl, which run after
     * the static block has assigned it.
     */
    private static String contactsUrl;

    public static String chatSupportUrl;

    public static String rtmUrl;

    public static String newRtmUrl;

    public static String rtmSocketUrl;

    public static String liveUrl;

    public static String phoneApiUrl;

    public static String phoneComponentUrl;

    public static String schedulingEngineUrl;

    public static String servicesUrl;

    public static String setmoreUrl;

    public static String spacesUrl;

    public static String smsEnabledUrl;

    public static String salesforceContactUrl;

    public static String teleportUrl;

    public static String urlMetaUrl;

    public static String verificationSendUrl;

    public static String verificationValidateUrl;

    public static String webUrl;

    public static String bcMobileApiUrl;

    public static String reminderListenerUrl;

    public static String mobileBillingUrl;

    public static String visitorMeUrl;

    public static String noteForReceptionistUrl;

    public static String recentConvsBeginUrl;

    public static String gatewayUrl;

    // Analytics tracking ids
    public static String analyticsPrimaryId;
    public static String analyticsSecondaryId;

    // 1 selects the production endpoints, any other value the staging ones
    public static int environment = 1;


    static {
        VoiceClientImpl voiceClient = (VoiceClientImpl) BusinessLineManager.getInstance();
        String appInfo = AppInfo.name;
        // The initialiser of environment precedes this block in the text, so it has already run
        // when this check reads it. Changing environment after class initialisation therefore
        // changes no URL.
        if (environment == 1) {
            // contactsComponentUrl is assigned only in this branch, so with any other environment
            // value it stays null.
            contactsComponentUrl = "https://contacts-component.example";
            contactsUrl = "https://contacts.example/";

            liveUrl = "https://live.example/";
            teleportUrl = "https://video.example/";
            // MiscUtils.getApiUrl receives true here and false in the staging branch. servicesUrl
            // must be set before noteForReceptionistUrl and before the service-path fields below,
            // which all append to it.
            servicesUrl = MiscUtils.getApiUrl(true);
            bcMobileApiUrl = "https://mobile-api.example/";
            chatSupportUrl = "https://chat-api.example/api/";
            blockContactUrl = "https://block-contact.example/";
            rtmSocketUrl = "wss://rtm-socket.example/";
            rtmUrl = "https://rtm.example/";
            newRtmUrl = "https://new-rtm.example/";
            // apiUrl is assigned before reminderListenerUrl and accountApiUrl, which concatenate
            // it. Concatenating a still-null String does not fail; it yields text starting with
            // "null".
            apiUrl = "https://api.example/";
            setmoreUrl = "https://schedule.example";
            webUrl = "https://web.example/";
            String meUserUrl = MiscUtils.getMainApiUrl(true);
            String endPoint = "work/process/dcm/getUserDetail?apiKey=YOUR_API_KEY";
            meUserUrl = meUserUrl.concat(endPoint);
            salesforceContactUrl = "https://contacts.example/services/data/v2.0/objects/Contact/";
            urlMetaUrl = "https://api.example/api/v1/util/url/meta";
            reminderListenerUrl = apiUrl + "api/fullreminder/v2/listener";
            phoneApiUrl = "https://phone-api.example/";
            verificationSendUrl = phoneApiUrl + "v1/mobile-verification/send";
            verificationValidateUrl = phoneApiUrl + "v1/mobile-verification/validate";
            // Ends with "?" so the caller appends its query parameters directly.
            smsEnabledUrl = "https://sms.example/api/sms/isEnabled?";
            analyticsPrimaryId = "UA-XXXXXXXXX-1";
            analyticsSecondaryId = "UA-XXXXXXXXX-2";
            phoneComponentUrl = "https://phone-api.example/";
            mobileBillingUrl = "https://settings.live.example/mobilebilling";
            visitorMeUrl = "https://api.example/api/v1/user/visitor/me?brandId=";
            noteForReceptionistUrl = servicesUrl + "services/noteForReceptionist/";
            recentConvsBeginUrl = "https://new-rtm.example/api/v1/recent/convs/begin/own";
            schedulingEngineUrl = "https://scheduling.example";
            gatewayUrl = MiscUtils.getOnboardUrl(true);
            accountApiUrl = apiUrl + "api/v2/account/";
            spacesUrl = teleportUrl + "api/client/v1/spaces";
        } else {
            // Assigns the same bases in a different order. Each derived value still comes after
            // its base: reminderListenerUrl after apiUrl, the verification URLs after phoneApiUrl,
            // spacesUrl after teleportUrl.
            contactsUrl = "https://staging-contacts.example/";

            liveUrl = "https://staging-live.example/";
            servicesUrl = MiscUtils.getApiUrl(false);
            teleportUrl = "https://staging-video.example/";
            bcMobileApiUrl = "https://staging-mobile-api.example/";
            apiUrl = "https://staging-api.example/";
            setmoreUrl = "https://dev-schedule.example";
            chatSupportUrl = "https://staging-chat-api.example/api/";
            blockContactUrl = "https://staging-contacts-component.example/";
            rtmSocketUrl = "wss://staging-rtm-socket.example/";
            phoneComponentUrl = "https://staging-phone-component.example/";
            reminderListenerUrl = apiUrl + "api/fullreminder/v2/listener";
            phoneApiUrl = "https://staging-phone-api.example/";
            verificationSendUrl = phoneApiUrl + "v1/mobile-verification/send";
            verificationValidateUrl = phoneApiUrl + "v1/mobile-verification/validate";
            smsEnabledUrl = "https://staging-sms.example/api/sms/isEnabled?";
            rtmUrl = "https://staging-rtm.example/";
            webUrl = "https://staging-web.example/";
            newRtmUrl = "https://staging-new-rtm.example/";
            String meStagingUserUrl = MiscUtils.getMainApiUrl(false);
            String endPoint = "work/process/dcm/getUserDetail?apiKey=YOUR_API_KEY";
            meStagingUserUrl = meStagingUserUrl.concat(endPoint);
            salesforceContactUrl = "https://staging-contacts.example/services/data/v2.0/objects/Contact/";
            urlMetaUrl = "https://api.staging.example/api/v1/util/url/meta";
            visitorMeUrl = "https://staging-api.example/api/v1/user/visitor/me?brandId=";
            analyticsPrimaryId = "UA-YYYYYYYYY-1";
            analyticsSecondaryId = "UA-YYYYYYYYY-2";
            noteForReceptionistUrl = servicesUrl + "/services/noteForReceptionist/";
            mobileBillingUrl = "https://staging-settings.example/mobilebilling";
            recentConvsBeginUrl = "https://new-rtm.staging.example/api/v1/recent/convs/begin/own";
            schedulingEngineUrl = "https://staging-scheduling.example";
            gatewayUrl = MiscUtils.getOnboardUrl(false);
            spacesUrl = teleportUrl + "api/client/v1/spaces";
            accountApiUrl = apiUrl + "api/v2/account/";

        }
    }

    public static String meUrl = contactsUrl + "api/v1.0/me";

    public static String contactObjectUrl = contactsUrl + "services/data/v2.0/objects/Contact";

    public static String requestContactsUrl = contactObjectUrl + "/getReqContacts";

    /**
     * A relative path with no host, to be joined to a base by the caller, as are memberInvitePath,
     * the cheer, comment and stream paths, and conversationBatchPath.
     */
    public static String customerSearchPath = "/customer/search?";
    public static String createFeedbackTaskUrl = liveUrl + "CreateFeedbackLoopAndTask";

    //Service path
    public static String fetchMessagesUrl = servicesUrl + "services/fullhistory/v2/doFetchMessages";
    public static String fetchMessageByIdUrl = servicesUrl + "services/inbound/fetch-msg-by-id";
    public static String searchMessagesUrl = servicesUrl + "services/fullhistory/v2/doSearchMessages";
    public static String markReadUrl = servicesUrl + "services/fullhistory/v2/doMarkMessagesAsRead";
    public static String markUnreadUrl = servicesUrl + "services/fullhistory/v2/doMarkMessagesAsUnRead";
    public static String unarchiveMessagesUrl = servicesUrl + "services/fullhistory/v2/doUnArchiveMessages";
    public static String undeleteMessagesUrl = servicesUrl + "services/fullhistory/v2/doUnDeleteMessages";
    public static String archiveMessagesUrl = servicesUrl + "services/fullhistory/v2/doArchiveMessages";
    public static String deleteMessagesUrl = servicesUrl + "services/fullhistory/v2/doDeleteMessages";
    public static String forwardMessagesUrl = servicesUrl + "services/fullhistory/v2/doForwardMultipleMessages";
    public static String assetsUrl = servicesUrl + "services/getAssets";

    /**
     * The device and sync calls all hang off bcMobileApiUrl, so they switch hosts together with
     * the environment.
     */
    public static String addDeviceUrl = bcMobileApiUrl + "addDevice";
    public static String updateDeviceUrl = bcMobileApiUrl + "updateDevice";
    public static String removeDeviceAndSyncUrl = bcMobileApiUrl + "removeDeviceAndSyn";
    public static String removeDeviceSyncUrl = bcMobileApiUrl + "removeDeviceSync";
    public static String getSyncUrl = bcMobileApiUrl + "getSync";
    public static String clearSyncUpdateUrl = bcMobileApiUrl + "clearSyncUpdate";
    public static String claimRoomUrl = teleportUrl + "api/v3/claim/room";

    public static String internalMappingPath = servicesUrl + "/getInternalMapping/";

    public static String notificationPrefUrl = apiUrl + "api/v2/user/pref/notification";

    public static String accountUrl = apiUrl + "api/v1/account";
    public static String guestUserUrl = apiUrl + "api/v1/guest/user";
    public static String userUrl = apiUrl + "api/v1/user";
    public static String awHoursUrl = apiUrl + "api/v1/awhours";
    public static String recentConvUrl = newRtmUrl + "api/v1/recent/conv";
    public static String rtmInitUrl = newRtmUrl + "api/v1/rtm/init";
    public static String syncDeviceUrl = apiUrl + "api/v1/sync/device";
    /**
     * The page size of 20 is fixed in the query string, so any further parameter a caller adds
     * must start with "&".
     */
    public static String offlineMessageUrl = newRtmUrl + "api/v1/offline/message?limit=20";
    public static String unreadUrl = newRtmUrl + "api/v1/unread";
    public static String inviteGuestTypeUrl = apiUrl + "api/v1/invite/type/guest";
    public static String inviterUrl = apiUrl + "api/v1/invite/inviter";
    public static String acceptInviteUrl = apiUrl + "api/v1/guest/accept/invite";
    public static String declineInviteUrl = apiUrl + "api/v1/guest/decline/invite";
    public static String vendorInviteUrl = apiUrl + "api/v1/guest/invite/VENDOR";
    public static String memberInvitePath = "/user/invite/member";
    public static String serverTimeUrl = apiUrl + "api/v1/util/time";
    public static String prefUrl = apiUrl + "api/v2/user/pref/";
    public static String feedUrl = apiUrl + "api/v1/feed";
    public static String notificationUrl = apiUrl + "api/v1/notification";
    public static String markAllNotificationsReadUrl = apiUrl + "api/v1/notification/all/read";
    /**
     * Same text as notificationUrl, but a separate field, so reassigning one leaves the other
     * unchanged.
     */
    public static String notificationListUrl = apiUrl + "api/v1/notification";
    public static String unreadNotificationCountUrl = apiUrl + "api/v1/notification/unread/count";
    public static String cheerPath = "/cheer";
    public static String unCheerPath = "/unCheer";
    public static String commentPath = "/comment";
    public static String streamPath = "/stream";
    public static String accountFeedUrl = apiUrl + "api/v1/feed/account";
    public static String userFeedUrl = apiUrl + "api/v1/feed/user";
    public static String personalFeedUrl = apiUrl + "api/v1/feed/personal";
    public static String fileAuthTokenUrl = apiUrl + "api/v1/file/auth/token";
    /**
     * Ends in "uniquePin=" so the pin is appended directly, as with storageUploadUrl and
     * persistAgentFeedbackUrl.
     */
    public static String tokenUrl = servicesUrl + "services/token?uniquePin=";
    public static String fileUploadUrl = apiUrl + "api/v1/file/upload/url";
    public static String storageUploadUrl = servicesUrl + "services/fullstorage-upload-url?uniquePin=";
    public static String fileAccessUrl = apiUrl + "api/v1/file/access";
    public static String accountDetailsUrl = apiUrl + "api/v1/account";
    public static String accountV2Url = apiUrl + "api/v2/account";
    public static String recentFilesUrl = apiUrl + "api/v1/file/recents/me";
    /**
     * The only final field of the class, and its value is a relative path.
     */
    public static final String conversationBatchPath = "/conversation/id/batch";
    public static String setReminderUrl = apiUrl + "api/v2/reminder/set";
    public static String reminderUrl = apiUrl + "api/v1/reminder/";
    public static String reminderV2Url = apiUrl + "api/v2/reminder/";
    public static String rtmSubscribeUrl = rtmUrl + "api/rtm/v1/subscribe/";
    /**
     * A fixed host not chosen by environment, like passwordResetUrl and clientNoteUrl below, so it
     * is the same in both environments.
     */
    public static String createTaskUrl = "https://tasks.example/createTask?apikey=YOUR_API_KEY";
    /** The password reset request of the login screen, on its own service host. */
    public static String passwordResetUrl = "https://api.service.example/sendResetPasswordReqToAW";
    /** A client note on an interaction; the asset account's pin and the note key follow directly. */
    public static String clientNoteUrl = "https://api.notes.example/services/fullhistory/v3/doPersistClientNote?uniquePin=";
    public static String businessInfoByBrandUrl = liveUrl + "services/getBusinessInfo?brandId=";

    /**
     * Ends in "/" so an account id can follow. userUrl and currentUserUrl share the same text.
     */
    public static String accountByIdUrl = apiUrl + "api/v1/account/";
    public static String currentUserUrl = apiUrl + "api/v1/user";
    public static String contactPeopleUrl = chatSupportUrl + "contact/people";
    public static String contactPeopleEventUrl = chatSupportUrl + "contact/people/event";
    /** The support chat's socket: the chat API host over ws(s), path "socket". */
    public static String chatSupportSocketUrl = chatSupportUrl.replaceFirst("http", "ws") + "socket";
    public static String persistAgentFeedbackUrl = servicesUrl + "services/fullhistory/v2/doPersistAgentFeedback?uniquePin=";
    public static String getBusinessInfoUrl = servicesUrl + "services/getBusinessInfo";
    public static String videoCallRoomUrl = teleportUrl + "api/client/v1/videocall/room/";
    /**
     * Sign-up service of the older on-boarding screen, beside the member invite that
     * ApiRequests.signUpAccount posts to (signupUrl + "/" + accountId + memberInvitePath). The
     * domain check takes the lower-cased team address appended directly.
     */
    public static String signupUrl = webUrl + "signup/account";
    public static String checkSubdomainUrl = webUrl + "signup/domain/";

}
