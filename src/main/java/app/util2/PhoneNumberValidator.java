package app.util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.i18n.phonenumbers.NumberParseException;

import j5.b_2;
import j5.g_2;
import app.text.EditTextUtils;

/**
 * Singleton whose static checkValidNumber reads the context stored by the latest getInstance call.
 */
public final class PhoneNumberValidator {

    private static Context appContext;
    private static PhoneNumberValidator instance;

    private PhoneNumberValidator(Context context) {
        appContext = context;
        appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Every call replaces the stored context, even when the instance already exists. getInstance
     * must therefore run before checkValidNumber.
     */
    public static PhoneNumberValidator getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            instance = new PhoneNumberValidator(context);
        }

        return instance;
    }

    /**
     * Returns a pair of (isValid, checked number). Null or empty input gives false with the input
     * unchanged. A number without '+' gets a prefix built from the SIM country, or the network
     * country when the SIM country is null.
     */
    public static Pair checkValidNumber(String to_number) {
        if (to_number == null || to_number.isEmpty()) {
            return new Pair<>(false, to_number);
        }
        b_2 phoneUtil = b_2.f();
        int countryCode = 0;
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();
        if (countryCodeValue == null)
            countryCodeValue = tm.getNetworkCountryIso();

        countryCode = phoneUtil.d(countryCodeValue.toUpperCase());
        if (!to_number.contains("+")) {
            to_number = EditTextUtils.concat("+", countryCode, to_number);
        }

        g_2 phoneNumber;
        try {
            phoneNumber = phoneUtil.u(to_number, "+" + countryCode);
            boolean isValid = phoneUtil.p(phoneNumber, phoneUtil.m(phoneNumber));
            return new Pair<>(isValid, to_number);
        } catch (NumberParseException npe) {
            com.google.firebase.a_2.a(appContext, npe);
            return new Pair<>(false, to_number);
        }
    }
}
