package app.util2;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A country as the pickers show it: its name, its dial code with "+" ("+44") and its flag
 * drawable (flag_<region in lower case>, 0 when there is none). Countries come from
 * libphonenumber's regions. Two instances are equal when their dial codes are, so a bare
 * new CountryGeoInfo("+44") finds the country in a list.
 */
public final class CountryGeoInfo {

    private final String regionCode;
    private final String name;
    private final String dialCode;
    private final int flagResource;

    public CountryGeoInfo(String dialCode) {
        this("", "", dialCode, 0);
    }

    private CountryGeoInfo(String regionCode, String name, String dialCode, int flagResource) {
        this.regionCode = regionCode;
        this.name = name;
        this.dialCode = dialCode;
        this.flagResource = flagResource;
    }

    /** Null for a region that libphonenumber does not know. The flag is left at 0. */
    public static CountryGeoInfo forRegion(String regionCode) {
        return build(null, regionCode);
    }

    private static CountryGeoInfo build(Context context, String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            return null;
        }
        String region = regionCode.toUpperCase(Locale.ROOT);
        int code = PhoneNumberUtil.getInstance().getCountryCodeForRegion(region);
        if (code == 0) {
            return null;
        }
        int flag = 0;
        if (context != null) {
            flag = context.getResources().getIdentifier("flag_" + region.toLowerCase(Locale.ROOT),
                    "drawable", context.getPackageName());
        }
        String name = new Locale("", region).getDisplayCountry();
        return new CountryGeoInfo(region, name, "+" + code, flag);
    }

    /** Every known country, sorted by name. */
    public static ArrayList<CountryGeoInfo> getAllCountries(Context context) {
        ArrayList<CountryGeoInfo> countries = new ArrayList<>();
        for (String region : PhoneNumberUtil.getInstance().getSupportedRegions()) {
            CountryGeoInfo country = build(context, region);
            if (country != null) {
                countries.add(country);
            }
        }
        Collections.sort(countries, (a, b) -> a.name.compareToIgnoreCase(b.name));
        return countries;
    }

    public static ArrayList<CountryGeoInfo> getCountries(Context context) {
        return getAllCountries(context);
    }

    /**
     * The SIM's country, else the network's, else the device locale's; the United States when
     * none of them is a known country.
     */
    public static CountryGeoInfo getCountryFromSIM(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] candidates = {
                telephony != null ? telephony.getSimCountryIso() : null,
                telephony != null ? telephony.getNetworkCountryIso() : null,
                Locale.getDefault().getCountry()
        };
        for (String region : candidates) {
            CountryGeoInfo country = build(context, region);
            if (country != null) {
                return country;
            }
        }
        return build(context, "US");
    }

    public static CountryGeoInfo fromContext(Context context) {
        return getCountryFromSIM(context);
    }

    public static CountryGeoInfo getInstance(Context context) {
        return getCountryFromSIM(context);
    }

    public String getName() {
        return name;
    }

    public String getDialCode() {
        return dialCode;
    }

    /** The dial code with "+", like getDialCode(). */
    public String getCountryCode() {
        return dialCode;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public int getFlagResource() {
        return flagResource;
    }

    public int getFlag() {
        return flagResource;
    }

    public int getIconResId() {
        return flagResource;
    }

    public String getTitle() {
        return name;
    }

    /** The dial code shown beside the name in the picker. */
    public String getDescription() {
        return dialCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CountryGeoInfo && dialCode.equals(((CountryGeoInfo) other).dialCode);
    }

    @Override
    public int hashCode() {
        return dialCode.hashCode();
    }
}
