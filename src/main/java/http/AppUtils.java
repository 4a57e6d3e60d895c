/*
 * Provides small static helpers and implements several callback interfaces for error reporting,
 * device classification, URI interception and task continuation. Its integer-to-name mappers turn
 * numeric codes into strings, and HttpRequest.setMethod relies on httpMethodName to turn verb
 * codes into request methods. The Sentry before-send callback adds the current user to each
 * outgoing event. deviceType sorts a device into a category by its system features. The
 * interceptor and continuation callbacks return fixed values whatever input they get.
 */
package http;

import versioninfo.VoiceStorage;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.dalsanix.anywhereworks.global.AWApplication;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import handler.BuildConstants;
import handler.UriHandler;

import io.sentry.Hint;
import io.sentry.SentryEvent;
import io.sentry.SentryOptions;
import io.sentry.protocol.SentryThread;
import io.sentry.protocol.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util2.SentryReporting;

import logout.LogoutHandler;

public final class AppUtils implements SentryOptions.BeforeSendCallback, BuildConstants, VoiceStorage.Extractor, Continuation, callback.Callback {
    /**
     * The int argument is ignored, and instances keep no state.
     */
    public AppUtils(int value) {

    }

    public static boolean isCurrentThread(io.sentry.android.core.internal.util.AndroidThreadChecker checker) {
        return checker.isMainThread(Thread.currentThread());
    }

    /**
     * A thread record with no id yields false, so a null id never reaches the checker.
     */
    public static boolean isTimestampValid(io.sentry.android.core.internal.util.AndroidThreadChecker checker, SentryThread target) {
        Long l = target.getId();
        return l != null && checker.isMainThread(l);
    }

    /**
     * Multiplies before dividing so the division truncates only once: value 7, scale 3,
     * denominator 2, offset 1 gives 21 / 2 = 10, plus 1 = 11. A zero denominator throws
     * ArithmeticException, and a product beyond int range wraps.
     */
    public static int scaleAndOffset(int value, int scale, int denominator, int offset) {
        return (value * scale) / denominator + offset;
    }

    /**
     * Mutates the caller's builder, so the result keeps whatever it already held: a builder
     * holding "x" with String.class and "#" returns "xjava.lang.String#".
     */
    public static String appendClassName(Class cls, StringBuilder sb, String str) {
        sb.append(cls.getName());
        sb.append(str);
        return sb.toString();
    }

    public static StringBuilder newStringBuilder(String str) {
        return new StringBuilder().append(str);
    }

    /**
     * Side effects land in the caller's list and map, with items stored under the boxed key. The
     * returned list is new and empty, and a negative capacity throws IllegalArgumentException.
     */
    public static ArrayList addAndCreateList(ArrayList list, String value, int key, HashMap map, ArrayList items, int capacity) {
        list.add(value);
        map.put(Integer.valueOf(key), items);
        return new ArrayList(capacity);
    }

    /**
     * The message is str followed by i, logged under tag str2. For example, "code=" and 5 log
     * "code=5".
     */
    public static void logWarning(String str, int i, String str2) {
        Log.w(str2, new StringBuilder(str).append(i).toString());
    }

    /**
     * Codes 1 to 4 map to verbs, so 2 gives "POST". Any other code reaches throw null, which
     * raises NullPointerException.
     */
    public static String httpMethodName(int i) {
        switch (i) {
            case 1:
                return "GET";

            case 2:
                return "POST";

            case 3:
                return "PUT";

            case 4:
                return "DELETE";

            default:
                throw null;
        }
    }

    /**
     * Codes 1 to 5 are mapped. Other codes throw NullPointerException through throw null.
     */
    public static String uploadStatusName(int i) {

        switch (i) {
            case 1:
                return "PENDING";

            case 2:
                return "PROCESSING";

            case 3:
                return "SENT";

            case 4:
                return "COMPLETED";

            case 5:
                return "CANCELLED";

            default:
                throw null;
        }
    }

    /**
     * Unlike the switch-based mappers, an unknown code returns the literal text "null" instead of
     * throwing. For example, 0 gives "null" and 4 gives "REGISTERED".
     */
    public static String migrationStatusName(int status) {
        return status == 1 ? "ATTEMPT_MIGRATION" : status == 2 ? "NOT_GENERATED"
                : status == 3 ? "UNREGISTERED" : status == 4 ? "REGISTERED"
                : status == 5 ? "REGISTER_ERROR" : "null";
    }

    /**
     * Unknown codes fall through to the text "null". For example, 3 gives "AUTH_ERROR".
     */
    public static String authStatusName(int status) {
        return status == 1 ? "OK" : status == 2 ? "BAD_CONFIG"
                : status == 3 ? "AUTH_ERROR" : "null";
    }

    /**
     * Features are tested in a fixed order and the first match wins, so a device reporting both
     * television and watch is "tv". Automotive is checked only from API 23 and embedded only from
     * API 26. Devices matching none get the empty string.
     */
    @Override
    public final String deviceType(Context context) {

        final int SDK_INT = Build.VERSION.SDK_INT;
        String device = "";
        final PackageManager packageManager = context.getPackageManager();
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEVISION)) {
            device = "tv";
        } else if (packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)) {
            device = "watch";
        } else if (SDK_INT >= Build.VERSION_CODES.M && packageManager.hasSystemFeature(PackageManager.FEATURE_AUTOMOTIVE)) {
            device = "auto";
        } else if (SDK_INT >= Build.VERSION_CODES.O && packageManager.hasSystemFeature(PackageManager.FEATURE_EMBEDDED)) {
            device = "embedded";
        }

        return device;
    }

    /**
     * Reads the context from the application's static field. The event is always returned, never
     * null, so Sentry never drops it here. The user is attached only when the builder produces
     * one.
     */
    @Override
    public final SentryEvent execute(SentryEvent event, Hint hint) {
        Context context = AWApplication.appContext;
        int state = SentryReporting.NO_ERROR_CODE;
        User user = SentryReporting.SentryEventBuilder.buildSentryUser(context);
        if (user != null) {
            event.setUser(user);
        }
        return event;
    }

    @Override
    public UriHandler[] getInterceptors(Uri item, Map networkingHeaders) {
        return boosterInterceptors();
    }

    /**
     * Each call builds a new one-element array holding a fresh LogoutHandler.
     */
    public UriHandler[] boosterInterceptors() {
        return new UriHandler[]{new LogoutHandler()};
    }

    @Override
    public final Object then(Task task) {
        return 403;
    }
}
