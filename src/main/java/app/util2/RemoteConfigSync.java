/*
 * Copies Firebase Remote Config values into local preferences. Credential strings and a server
 * client id go to the store from EncryptedPrefsProvider; feature flags, referral, SMS and
 * force-update settings go to the package-named SharedPreferences. fetchConfig starts
 * fetchAndActivate, and when that task completes DelegatingCallback calls fetchAndApply, which
 * reads all active values once and runs five apply steps on that map in a fixed order. Each step
 * writes only when its key is present, so missing keys leave previously stored values in place.
 * Both editors are created once in the constructor and shared by the steps.
 */
package app.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.dalsanix.anywhereworks.object.AndroidCredentialsConfigJDO;
import com.dalsanix.anywhereworks.object.AppConfigJDO;
import com.dalsanix.anywhereworks.object.SmsBlockJDO;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.io.IOException;
import java.util.HashMap;

import app.api.constant.ApiEndpoints;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfigSync {
    /**
     * Package-named preferences for flags and plain settings; the referral and SMS steps also read
     * brand_id from here.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    FirebaseRemoteConfig remoteConfig;
    /**
     * Store returned by EncryptedPrefsProvider, used for credentials and the server client id.
     */
    SharedPreferences securePrefs;
    SharedPreferences.Editor securePrefsEditor;

    /**
     * Only configures the client; nothing is fetched until fetchConfig is called, and the settings
     * call is asynchronous and not awaited.
     */
    public RemoteConfigSync(Context context) {
        this.prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        this.prefsEditor = this.prefs.edit();
        this.securePrefs = new EncryptedPrefsProvider(context).getEncryptedPreferences();
        this.securePrefsEditor = this.securePrefs.edit();
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder settingsBuilder = new FirebaseRemoteConfigSettings.Builder();
        // A 5-second minimum interval lets fetchAndActivate reach the server again almost every
        // time rather than reuse a cached fetch.
        settingsBuilder.setMinimumFetchIntervalInSeconds(5L);
        FirebaseRemoteConfigSettings fetchConfig = settingsBuilder.build();
        this.remoteConfig.setConfigSettingsAsync(fetchConfig);
        // Activates values from an earlier fetch so getAll can return them before a new fetch
        // completes.
        this.remoteConfig.activate();
        this.remoteConfig.setConfigSettingsAsync(fetchConfig);
    }

    /**
     * On completion, DelegatingCallback calls fetchAndApply with this instance, whether or not the
     * fetch succeeded. Listeners added to the returned task run after it.
     */
    public Task<Boolean> fetchConfig() {
        return this.remoteConfig.fetchAndActivate().addOnCompleteListener(new DelegatingCallback(this));
    }

    /**
     * Static so DelegatingCallback can pass the instance in. An unchecked exception from any step,
     * such as the RuntimeException that wraps bad referral or SMS JSON, is reported here, and the
     * steps after it are skipped.
     */
    public static void fetchAndApply(RemoteConfigSync remoteConfigSync) {
        try {
            HashMap<String, FirebaseRemoteConfigValue> all = remoteConfigSync.remoteConfig.getAll();
            remoteConfigSync.applyCredentials(all);
            remoteConfigSync.applyAppConfig(all);
            remoteConfigSync.applyReferralBrands(all);
            remoteConfigSync.applyForceUpdate(all);
            remoteConfigSync.applySmsOutbound(all);
        } catch (Exception e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Runs only when AndroidCredentials exists; malformed JSON makes readValue throw an
     * IOException before any put, so it is reported and every credential key stays unchanged.
     */
    private void applyCredentials(HashMap<String, FirebaseRemoteConfigValue> all) {
        try {
            int environment = ApiEndpoints.environment;
            FirebaseRemoteConfigValue value = all.get("AndroidCredentials");
            if (value != null) {
                ObjectMapper objectMapper = new ObjectMapper();
                AndroidCredentialsConfigJDO credentialsConfig = objectMapper.readValue(value.asString(), AndroidCredentialsConfigJDO.class);


                // Each put is applied on its own; per SharedPreferences.Editor, a null field value
                // removes that key rather than storing null.
                this.securePrefsEditor.putString("GOOGLE_MAP_API_KEY", credentialsConfig.getGOOGLE_MAP_API_KEY()).apply();
                this.securePrefsEditor.putString("SENTRY_DNS", credentialsConfig.getSENTRY_DNS()).apply();
                this.securePrefsEditor.putString("UXCAM_KEY", credentialsConfig.getUXCAM_KEY()).apply();
                this.securePrefsEditor.putString("WEBSOCKET_API_KEY", credentialsConfig.getWEBSOCKET_API_KEY()).apply();
                this.securePrefsEditor.putString("ANYWHERE_WORKS_API_KEY", credentialsConfig.getANYWHERE_WORKS_API_KEY()).apply();
                this.securePrefsEditor.putString("ADAPTIVEYOU_API_KEY", credentialsConfig.getADAPTIVEYOU_API_KEY()).apply();
                this.securePrefsEditor.putString("FULL_HISTORY_API_KEY", credentialsConfig.getFULL_HISTORY_API_KEY()).apply();
                this.securePrefsEditor.putString("FULL_AUTH_DOMAIN", credentialsConfig.getFULL_AUTH_DOMAIN()).apply();
                this.securePrefsEditor.putString("FULL_AUTH_CLIENT_ID", credentialsConfig.getFULL_AUTH_CLIENT_ID()).apply();
                this.securePrefsEditor.putString("FULL_AUTH_CLIENT_SECRET", credentialsConfig.getFULL_AUTH_CLIENT_SECRET()).apply();
                // Stored as JSON text by re-serializing the nested object with the same mapper.
                this.securePrefsEditor.putString("SERVICE_ACCOUNT", objectMapper.writeValueAsString(credentialsConfig.getSERVICE_ACCOUNT())).apply();
                this.securePrefs.getString("SERVICE_ACCOUNT", "null");
            }
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * A parse failure is reported and writes nothing, because readValue runs before any put.
     */
    private void applyAppConfig(HashMap<String, FirebaseRemoteConfigValue> all) {
        try {
            if (all.get("answerconnect") != null) {
                AppConfigJDO appConfig = new ObjectMapper().readValue(all.get("answerconnect").asString(), AppConfigJDO.class);
                this.prefsEditor.putBoolean("is_inbox_enabled", appConfig.getInboxEnabled()).apply();
                this.prefsEditor.putBoolean("is_chat_enabled", appConfig.getChatEnabled()).apply();
                this.prefsEditor.putBoolean("is_phone_enabled", appConfig.getPhoneEnabled()).apply();
                this.prefsEditor.putBoolean("is_more_enabled", appConfig.getMoreEnabled()).apply();
                this.prefsEditor.putBoolean("is_update_enabled", appConfig.getUpdateEnabled()).apply();
                this.prefsEditor.putBoolean("is_customer_enabled", appConfig.getCustomerEnabled()).apply();
                this.prefsEditor.putBoolean("is_reminder_enabled", appConfig.getReminderEnabled()).apply();
                this.prefsEditor.putBoolean("is_sentry_enabled", appConfig.getSentryEnabled()).apply();
                this.prefsEditor.putBoolean("is_forward_sms_enabled", appConfig.getForwardSmsEnabled()).apply();
                this.prefsEditor.putBoolean("is_invite_people_enabled", appConfig.getInvitePeopleEnabled()).apply();
                this.prefsEditor.putBoolean("is_smart_look_enabled", appConfig.getSmartLookEnabled()).apply();
                this.prefsEditor.putInt("call_recorder_expiry_days", appConfig.getCall_recording_duration()).apply();
                this.prefsEditor.putBoolean("is_publish_status_event_enabled", appConfig.getPublishStatusEventEnabled()).apply();
                this.prefsEditor.putBoolean("credential_manager_fallback_enabled", appConfig.getCredentialManagerFallBackFlowEnabled()).apply();
                // The key is written as sever_client_id, so readers must use that exact spelling.
                this.securePrefsEditor.putString("sever_client_id", appConfig.getServerClientID()).apply();
                all.get("answerconnect").asString();
            }
        } catch (IOException e) {
            int errorCode = SentryReporting.NO_ERROR_CODE;
            SentryReporting.reportException(e);
            e.printStackTrace();
        }
    }

    /**
     * Looks for the stored brand_id (empty string if unset) in the RAF_Brands array; because &&
     * short-circuits, RAF_enabled is read only for the matching entry. Bad JSON or a missing
     * brandId is rethrown unchecked.
     */
    private void applyReferralBrands(HashMap<String, FirebaseRemoteConfigValue> all) {
        try {
            if (all.get("RAF_Brands") != null) {
                String json = all.get("RAF_Brands").asString();
                JSONArray arr = new JSONArray(json);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject o = arr.getJSONObject(i);
                    // Writes false for each entry it passes, then writes true and stops at the
                    // first matching brand whose RAF_enabled is true. With brand_id b2 and
                    // [{b1,true},{b2,true}] it writes false, then true; an empty array writes
                    // nothing and keeps the old value.
                    if (o.getString("brandId").equals(this.prefs.getString("brand_id", ""))
                            && o.getBoolean("RAF_enabled")) {
                        this.prefsEditor.putBoolean("is_refer_a_friend_enabled", true).apply();
                        return;
                    }
                    this.prefsEditor.putBoolean("is_refer_a_friend_enabled", false).apply();
                }
            }
        } catch (JSONException e2) {
            throw new RuntimeException(e2);
        }
    }

    /**
     * SMS_Outbound_Option is an object keyed by brand id; if the stored brand_id is not a key,
     * nothing is written and earlier values stay.
     */
    private void applySmsOutbound(HashMap<String, FirebaseRemoteConfigValue> all) {
        try {
            if (all.get("SMS_Outbound_Option") != null) {
                String smsJson = all.get("SMS_Outbound_Option").asString();
                JSONObject smsOutboundObj = new JSONObject(smsJson);
                if (smsOutboundObj.has(this.prefs.getString("brand_id", ""))) {
                    JSONObject brand = smsOutboundObj.getJSONObject(this.prefs.getString("brand_id", ""));
                    try {
                        SmsBlockJDO objectModel = new ObjectMapper().readValue(brand.toString(), SmsBlockJDO.class);
                        // The three settings are committed together in one apply.
                        this.prefsEditor.putBoolean("is_sms_blocked_for_this_brand", objectModel.getSmsBlocked()).putString("register_link", objectModel.getRegisterLink()).putString("register_phone_description", objectModel.getDescription()).apply();
                        objectModel.getDescription();
                    } catch (JsonProcessingException e3) {
                        throw new RuntimeException(e3);
                    }
                }
            }
        } catch (JSONException e4) {
            throw new RuntimeException(e4);
        }
    }

    /**
     * Stores the integer found under Version; org.json's getInt also accepts a numeric string. Bad
     * JSON is only printed here, not reported or rethrown, so applySmsOutbound still runs
     * afterwards.
     */
    private void applyForceUpdate(HashMap<String, FirebaseRemoteConfigValue> all) {
        try {
            if (all.get("AnswerConnect_IAU") != null) {
                String resJson = all.get("AnswerConnect_IAU").asString();
                JSONObject jsonObject = new JSONObject(resJson);
                Integer version = jsonObject.getInt("Version");
                this.prefsEditor.putInt("force_update_version", version.intValue()).apply();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
