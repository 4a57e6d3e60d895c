package phone;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;

/**
 * Parses, checks and formats phone numbers with libphonenumber.
 */
public final class PhoneNumberHelper {

    private static PhoneNumberHelper instance;
    private final PhoneNumberUtil util = PhoneNumberUtil.getInstance();

    private PhoneNumberHelper() {
    }

    public static synchronized PhoneNumberHelper getInstance() {
        if (instance == null) {
            instance = new PhoneNumberHelper();
        }
        return instance;
    }

    /**
     * Reads a number written with "+" and its country code, or a national number of the given
     * region ("US", "GB"). Throws when the text is not a number of that region.
     */
    public PhoneNumber parse(String number, String region) throws NumberParseException {
        return util.parse(number, region);
    }

    /** International form for display, e.g. "+1 201-555-0123". */
    public String format(PhoneNumber number) {
        return util.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
    }

    public boolean isValidNumber(PhoneNumber number) {
        return util.isValidNumber(number);
    }

    /** The main region of a dial code: 1 gives "US", 44 gives "GB", an unknown code "ZZ". */
    public String getRegionForCountryCode(int countryCode) {
        return util.getRegionCodeForCountryCode(countryCode);
    }
}
