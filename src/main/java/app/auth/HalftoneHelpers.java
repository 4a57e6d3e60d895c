/*
 * Maps 1-based halftoning codes to display names and symbolic names, and finds a code by ordinal.
 * Unknown codes mostly throw a NullPointerException via `throw null`. The file also holds
 * arithmetic, preference, StringBuilder and HTTP-setup helpers that each chain one to four calls.
 */
package app.auth;

import android.content.Context;
import android.content.SharedPreferences;

import app.feedtype.FeedTypeChecker;

import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;

import components.InstanceFactory;
import components.InstanceContainer;

import java.util.HashMap;

import versioninfo.VoiceStorage;

public final class HalftoneHelpers {
    public static final String halftoneName(int halftone) {
        if (halftone == 0) throw null;

        // After subtracting 1, code 1 lands in case 0 and maps to "No Halftoning Algorithm", code
        // 2 to error diffusion, and so on.
        switch (halftone - 1) {
            case 1:
                return "Error Diffusion Halftoning";
            case 2:
                return "Processing Algorithm for Noncoded Document Acquisition";
            case 3:
                return "Super-circle Halftoning";
            case 0:
                return "No Halftoning Algorithm";
            default:
                throw new IllegalStateException(
                    "Unimplemented rendering halftoning algorithm type ".concat(
                        halftoneAlgorithmName(halftone)
                    )
                );
        }
    }

    /**
     * Returns the first code whose FeedTypeChecker.ordinal equals type, or 0 if none does.
     */
    public static int findHalftoneType(int type) {
        int[] halftoneTypes = FeedTypeChecker.values(4);

        for (int halftoneType : halftoneTypes) {
            int value = FeedTypeChecker.ordinal(halftoneType);
            if (value == type) {
                return halftoneType;
            }
        }

        return 0;
    }

    public static String personNameSource(int source) {
        if (source == 1) {
            return "person-name";
        }

        if (source == 2) {
            return "contactmethods";
        }

        throw null;
    }

    public static String visibilityName(int visibility) {
        if (visibility == 1) {
            return "public";
        }

        if (visibility == 2) {
            return "private";
        }

        if (visibility == 3) {
            return "auth_user";
        }

        throw null;
    }

    /**
     * Offsets duration by sumDuration, scales it, then shifts it: (5 − 2) × 0.5 + 1 = 2.5.
     */
    public static float scaleValue(float duration, float sumDuration, float factor, float startTime) {
        return (duration - sumDuration) * factor + startTime;
    }

    /**
     * defaultValue is used when the key is absent, and the return is the builder's full content,
     * not just the fetched value.
     */
    public static String appendPreference(SharedPreferences preferences, String key, String defaultValue, StringBuilder builder) {
        String value = preferences.getString(key, defaultValue);
        builder.append(value);
        return builder.toString();
    }

    public static String concat3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c).toString();
    }

    /**
     * Unlike newBuilderOf3, a null first argument is appended as "null" here instead of throwing
     * from the StringBuilder(String) constructor.
     */
    public static StringBuilder newBuilderOf(String a, String b) {
        return new StringBuilder().append(a).append(b);
    }

    public static StringBuilder newBuilderOf3(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /**
     * The returned map is new, empty and not linked to httpHelper.
     */
    public static HashMap setRequestMethodAndCreateMap(HttpHelper httpHelper, HttpMethod method) {
        httpHelper.setRequestMethod(method);
        return new HashMap();
    }

    public static void appendFour(StringBuilder builder, String a, String b, String c, String d) {
        builder.append(a);
        builder.append(b);
        builder.append(c);
        builder.append(d);
    }

    public static String halftoneAlgorithmName(int algorithm) {
        if (algorithm == 1) {
            return "NONE";
        }

        if (algorithm == 2) {
            return "ERROR_DIFFUSION";
        }

        if (algorithm == 3) {
            return "PANDA";
        }

        if (algorithm == 4) {
            return "SUPER_CIRCLE";
        }

        throw null;
    }
}
