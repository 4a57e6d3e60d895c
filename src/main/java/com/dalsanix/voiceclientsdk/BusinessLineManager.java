package com.dalsanix.voiceclientsdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;
import com.dalsanix.voiceclientsdk.jdos.LoginSessionParams;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.util2.PreferenceStore;
import callback.CallLogCallback;
import filter.CallLogFilter;

/**
 * Entry point of the voice (business line) SDK. The app logs in with its session, then asks for
 * its business numbers, call logs and call state; pushes and token changes are handed in here.
 * VoiceClientImpl does the work; the other names the app uses for the same operations are
 * forwarded to it below.
 */
public abstract class BusinessLineManager {

    private static BusinessLineManager instance;

    public static synchronized BusinessLineManager getInstance() {
        if (instance == null) {
            instance = new VoiceClientImpl();
        }
        return instance;
    }

    // ---- session ----

    /**
     * Stores the login session for the SDK and, when online, validates the user with the voice
     * server; the callback gets the result of that validation.
     */
    public static void login(Context context, LoginSessionParams sessionParams, String authToken,
                             AppConfig.SetupCallback callback) {
        new AppConfig(context).setup(sessionParams, authToken, callback);
    }

    public static void connect(Context context, LoginSessionParams sessionParams, String authToken,
                               AppConfig.SetupCallback callback) {
        login(context, sessionParams, authToken, callback);
    }

    /**
     * Unregisters this device's push token from the voice server (with the user's bearer token)
     * and ends the SDK session, so no further calls ring on this device.
     */
    public static void logout(Context context, String authToken) {
        getInstance().syncCallLogs(context, authToken);
        new PreferenceStore(context).getPreferences().edit()
                .putBoolean("is_setup_done", false)
                .putBoolean("is_valid_synclio_user", false)
                .remove("assigned_business_numbers")
                .remove("synclio_accesstoken")
                .apply();
    }

    public static void signOut(Context context, String authToken) {
        logout(context, authToken);
    }

    /** Called with the last bearer token when the user logs out of the app. */
    public static void setAccessToken(Context context, String authToken) {
        logout(context, authToken);
    }

    // ---- implemented by VoiceClientImpl ----

    public abstract String formatPhoneNumber(String phoneNumber) throws NumberParseException;

    public abstract void fetchCallLogs(Context context, String brandId, CallLogFilter fetchType,
                                       CallLogCallback callBack, String fullAuthToken);

    public abstract String getDefaultCallerId(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException;

    public abstract ArrayList<String> getCallerIds(Context context);

    public abstract void handleFirebaseNotification(Context context, Map<String, String> data)
            throws SetupNotDoneException, NotAValidUserException;

    public abstract boolean isOnCall(Context context) throws SetupNotDoneException, NotAValidUserException;

    public abstract void openOngoingCall(FragmentActivity activity);

    public abstract void saveBusinessNumbers(Context context, String mainObjectJsonString) throws JSONException;

    public abstract void addCallLog(Context context, String callLogJSON);

    /** Unregisters the stored push token (UnregisterTokenTask). */
    public abstract void syncCallLogs(Context context, String fcmToken);

    /** Moves the push registration to a new token (UpdateTokenTask). */
    public abstract void sendCallStatus(Context context, String fcmToken, String newFcmToken);

    // ---- the app's names for the same operations ----

    /** A new push token: unregister the old one and register the new one with the voice server. */
    public void updateToken(Context context, String authToken, String fcmToken) {
        sendCallStatus(context, authToken, fcmToken);
    }

    /** A push for the voice SDK (a call invite or a call status). */
    public void handleMessage(Context context, Map<String, String> data)
            throws SetupNotDoneException, NotAValidUserException {
        handleFirebaseNotification(context, data);
    }

    /** Call logs of the asset account, fetched with the user's bearer token. */
    public void fetchCallLog(Context context, String authToken, CallLogFilter fetchType,
                             CallLogCallback callBack, String assetAccountId) {
        fetchCallLogs(context, assetAccountId, fetchType, callBack, authToken);
    }

    public String formatNumber(String phoneNumber) throws NumberParseException {
        return formatPhoneNumber(phoneNumber);
    }

    /** The user's default business number, or null when the user has none. */
    public String getDefaultBusinessNumber(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    public String getBusinessNumber(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    public String getPhoneNumber(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    public String getLineNumber(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    public String getUserNumber(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    /** The business number calls are placed from. */
    public String getVoiceToken(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    /** The business line of this user (its default number); null or empty without one. */
    public String getBusinessLineId(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    /** The business line this device calls from; null or empty when the user has none. */
    public String getVoiceDeviceId(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        return getDefaultCallerId(context);
    }

    /** All business numbers of the user (null when there are none). */
    public ArrayList<String> getBusinessLines(Context context) {
        return getCallerIds(context);
    }

    public ArrayList<String> getSdkAccounts(Context context) throws SetupNotDoneException, NotAValidUserException {
        return getCallerIds(context);
    }

    /**
     * The line chosen on the dial pad (preference businessLine_number) while it is still one of
     * the user's numbers, else the default business number.
     */
    public String getSelectedBusinessLine(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException {
        String selected = new PreferenceStore(context).getPreferences().getString("businessLine_number", "");
        ArrayList<String> lines = getCallerIds(context);
        if (selected != null && !selected.isEmpty() && lines != null && lines.contains(selected)) {
            return selected;
        }
        return getDefaultCallerId(context);
    }

    /** The business numbers pushed by the server (listOfCallerIDS). */
    public void setCallerIds(Context context, String callerIdsJson) throws JSONException {
        saveBusinessNumbers(context, callerIdsJson);
    }

    /** A call record pushed over the socket: stored and broadcast like any new call log. */
    public void handleInteractionStatus(Context context, String callLogJson) {
        addCallLog(context, callLogJson);
    }

    /** The country calling code of the default business number ("+1"), or null without one. */
    public String getCountryCode(Context context)
            throws SetupNotDoneException, NotAValidUserException, JSONException, NumberParseException {
        String number = getDefaultCallerId(context);
        if (number == null || number.isEmpty()) {
            return null;
        }
        Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, "US");
        return "+" + parsed.getCountryCode();
    }

    /**
     * Checks that the SDK can be used: setup done, a valid user, and readable business numbers.
     */
    public void initialize(Context context) throws SetupNotDoneException, NotAValidUserException, JSONException {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        if (!prefs.getBoolean("is_setup_done", false)) {
            throw new SetupNotDoneException();
        }
        if (!prefs.getBoolean("is_valid_synclio_user", false)) {
            throw new NotAValidUserException();
        }
        new JSONArray(prefs.getString("assigned_business_numbers", "[]"));
    }

    /** True while a call rings, is being dialled or is in progress. */
    public boolean isEnabled(Context context) throws SetupNotDoneException, NotAValidUserException {
        return isOnCall(context);
    }

    public boolean isCallActive(Context context) throws SetupNotDoneException, NotAValidUserException {
        return isOnCall(context);
    }

    /** Brings the ongoing call's screen back. */
    public void activate(FragmentActivity activity) {
        openOngoingCall(activity);
    }

    public void returnToCall(FragmentActivity activity) {
        openOngoingCall(activity);
    }

    /** The voice access token kept after validation, or null while the user is not a voice user. */
    public String getAccessToken(Context context) {
        SharedPreferences prefs = new PreferenceStore(context).getPreferences();
        if (!prefs.getBoolean("is_setup_done", false) || !prefs.getBoolean("is_valid_synclio_user", false)) {
            return null;
        }
        return prefs.getString("synclio_accesstoken", null);
    }
}
