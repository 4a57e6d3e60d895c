/*
 * Validates phone numbers with libphonenumber, using the device's SIM or network country to supply
 * a calling code when a number has no '+'. getInstance keeps one instance but overwrites the
 * static context on every call. The static checkValidNumber reads that context, so getInstance
 * must be called before checking.
 */
package app.util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Pair;

import com.google.i18n.phonenumbers.NumberParseException;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import app.text.EditTextUtils;

public final class PhoneNumberValidator {

    private static Context appContext;
    private static PhoneNumberValidator instance;

    private PhoneNumberValidator(Context context) {
        appContext = context;
        appContext.getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
    }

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
     * country when the SIM country is null or empty.
     */
    public static Pair checkValidNumber(String to_number) {
        if (to_number == null || to_number.isEmpty()) {
            return new Pair<>(false, to_number);
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        int countryCode = 0;
        TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getSimCountryIso();
        if (countryCodeValue == null || countryCodeValue.isEmpty())
            countryCodeValue = tm.getNetworkCountryIso();

        // An unknown or empty region gives calling code 0. For a SIM country of "us" the code is
        // 1, so "5551234567" gets '+' and 1 in front before parsing.
        countryCode = phoneUtil.getCountryCodeForRegion(countryCodeValue.toUpperCase());
        if (!to_number.contains("+")) {
            to_number = EditTextUtils.concat("+", countryCode, to_number);
        }

        Phonenumber.PhoneNumber phoneNumber;
        try {
            // For a number that starts with '+', the library reads the calling code from the
            // number itself rather than from the second argument.
            phoneNumber = phoneUtil.parse(to_number, "+" + countryCode);
            // Validity is checked against the region the number itself resolves to, not the
            // device's region, so a valid foreign number passes. Parse failures are reported and
            // return false with the prefixed number.
            boolean isValid = phoneUtil.isValidNumberForRegion(phoneNumber, phoneUtil.getRegionCodeForNumber(phoneNumber));
            return new Pair<>(isValid, to_number);
        } catch (NumberParseException npe) {
            com.google.firebase.AppHelpers.reportError(appContext, npe);
            return new Pair<>(false, to_number);
        }
    }
}
