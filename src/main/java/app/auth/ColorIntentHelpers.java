/*
 * Static lookups that turn small 1-based integer codes into display names or bit flags, and turn
 * flags or ordinals back into codes. Most mappers throw a NullPointerException through `throw
 * null` for an unknown code. statusName and phoneNumberSourceName instead return the string
 * "null". Beside them sit small string and collection helpers and an iteration callback.
 */
package app.auth;

import com.dalsanix.anywhereworks.http.HttpHelper;

import permissions.PermissionHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import app.feedtype.FeedTypeChecker;

public final class ColorIntentHelpers implements events.ListenerGroup.IterationCallback {
    // The argument is not used.
    public ColorIntentHelpers(int variant) {}

    /**
     * Code 0 raises a NullPointerException; any other code is shifted down by one, so 1 becomes 0.
     */
    public static final int toZeroBased(int intent) {
        if (intent == 0) throw null;

        return intent - 1;
    }

    public static final String renderingIntentName(int intent) {
        if (intent == 0) throw null;

        // Codes are 1-based, so subtracting 1 maps code 1 to case 0 ("Graphic, Saturation").
        switch (intent - 1) {
            case 0:
                return "Graphic, Saturation";
            case 1:
                return "Proof, Relative Colorimetric";
            case 2:
                return "Picture, Perceptual";
            case 3:
                return "Match, Absolute Colorimetric";
            default:
                throw new IllegalStateException(
                    "Unimplemented rendering intent ".concat(colorManagementName(intent))
                );
        }
    }

    /**
     * Scans each code from FeedTypeChecker.values(4) for one whose flag equals the argument: flag
     * 4 yields code 3. Returns 0 when nothing matches.
     */
    public static int renderingIntentFromFlag(long flag) {
        final int[] intents = FeedTypeChecker.values(4);

        for (int intent: intents) {
            if (intentToFlag(intent) == flag) {
                return intent;
            }
        }

        return 0;
    }

    /**
     * Each code maps to a single bit, 1 << (code - 1): 1→1, 2→2, 3→4, 4→8, so flags can be
     * OR-combined without overlap.
     */
    public static int intentToFlag(int intent) {
        if (intent == 1) {
            return 1;
        }

        if (intent == 2) {
            return 2;
        }

        if (intent == 3) {
            return 4;
        }

        if (intent == 4) {
            return 8;
        }

        throw null;
    }

    public static String concat2(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }

    /**
     * Stores the given list under the boxed key, then returns a separate new list holding only
     * item; the new list is not put in the map.
     */
    public static ArrayList putAndCreateList(int key, HashMap map, ArrayList list, int capacity, String item) {
        map.put(key, list);
        ArrayList newlist = new ArrayList(capacity);
        newlist.add(item);
        return newlist;
    }

    /**
     * The URL is the builder's whole content after the appends, including anything it already
     * held.
     */
    public static void setUrlFromParts(StringBuilder builder, String a, String b, HttpHelper helper) {
        builder.append(a);
        builder.append(b);
        helper.setURL(builder.toString());
    }

    /**
     * Set semantics collapse equal strings, so the set may grow by fewer than four.
     */
    public static void addAllToSet(HashSet set, String a, String b, String c, String d) {
        set.add(a);
        set.add(b);
        set.add(c);
        set.add(d);
    }

    public static String customerTypeName(int type) {
        if (type == 1) {
            return "DIRECT";
        }

        if (type == 2) {
            return "CUSTOMER";
        }

        if (type == 3) {
            return "STREAM";
        }

        if (type == 4) {
            return "ACCOUNT";
        }

        throw null;
    }

    public static String colorManagementName(int colorManagement) {
        if (colorManagement == 1) {
            return "LCS_GM_BUSINESS";
        }

        if (colorManagement == 2) {
            return "LCS_GM_GRAPHICS";
        }

        if (colorManagement == 3) {
            return "LCS_GM_IMAGES";
        }

        if (colorManagement == 4) {
            return "LCS_GM_ABS_COLORIMETRIC";
        }

        throw null;
    }

    public static String statusName(int status) {
        if (status == 1) {
            return "OK";
        }

        if (status == 2) {
            return "BAD_CONFIG";
        }

        // Returns the four-character string "null", not a null reference, for any code other than
        // 1 or 2.
        return "null";
    }

    public static String phoneNumberSourceName(int phoneNumberSource) {
        if (phoneNumberSource == 1) {
            return "FROM_NUMBER_WITH_PLUS_SIGN";
        }

        if (phoneNumberSource == 2) {
            return "FROM_NUMBER_WITH_IDD";
        }

        if (phoneNumberSource == 3) {
            return "FROM_NUMBER_WITHOUT_PLUS_SIGN";
        }

        if (phoneNumberSource == 4) {
            return "FROM_DEFAULT_COUNTRY";
        }

        if (phoneNumberSource == 5) {
            return "UNSPECIFIED";
        }

        // Unknown sources also yield the literal string "null".
        return "null";
    }

    /**
     * Only casts both arguments; a mismatched type makes the cast throw ClassCastException, and
     * nothing else happens.
     */
    @Override
    public void onIteration(Object obj, events.EventFlags reason) {
        PermissionHost request = (PermissionHost) obj;
        PermissionHost.Flags activity = (PermissionHost.Flags) reason;
    }
}
