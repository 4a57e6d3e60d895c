/*
 * Shared helpers for a chat and calling client, split between static utilities and instance
 * methods that need app state. The static side formats sizes, durations, clock times and UTC
 * offsets, classifies MIME strings by substring, derives region labels from the SIM or network
 * country, and picks phone numbers and emails from contact methods. The instance side reads and
 * writes the app's private SharedPreferences file, named after the package, which also holds the
 * session, a "time_diff" clock correction and JSON maps of recent chats. Outgoing messages are
 * built as ChatMessageJDO records, saved as pending, stored through ChatMessageDao and pushed over
 * WebSocketManager only when a network is connected. Instance methods that touch prefs, context,
 * serverClock or storage need the Context constructor, because the no-arg one sets only mapper.
 */
package app.util2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.ShapeDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.ChatActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.database.ChatMessageDao;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.object.ChatMessageJDO;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.FileTransferMessageJDO;
import com.dalsanix.anywhereworks.object.ModuleJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.object.StreamJDO;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException;
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException;

import app.api.ApiRequests;
import app.api.ApiRequests2;
import chat.websocket.ChatSocketClient;
import app.listeners.EditProfileOrLoginClickListener;
import app.chat.MessageBuilder;
import app.chat.MessageSender;
import phone.PhoneNumberHelper;
import chat.support.prefs.ChatPreferences;
import app.feedtype.ChatSession;
import app.cache.WebSocketManager;
import app.text.StringChecks;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatUtils {

    /**
     * Built with the activity passed to showErrorDialog, and rebuilt on a later call once it is
     * no longer showing.
     */
    public static AlertDialog dialog;
    /**
     * Set only by the Context constructor, so it is null on no-arg instances. checkInAppReview,
     * refreshUserTitle and the business-line lookups in the message builders read it.
     */
    Context context;
    /**
     * The package-named private preferences file, the same one every static helper here opens with
     * getSharedPreferences. Values written through this field are therefore seen through a
     * helper's own handle, and the reverse.
     */
    SharedPreferences prefs;
    ObjectMapper mapper;
    /**
     * Supplies the time that saveRecentEntity stamps on each recent chat.
     */
    TimeUtils serverClock;
    /**
     * Writes the recent-chat maps. saveRecentEntity and updateRecentEntity read those keys from
     * prefs and write them back through this store.
     */
    PreferenceStore storage;

    /**
     * Leaves context, prefs, serverClock and storage null. openMention uses this form only to call
     * loadCurrentUser, which takes its preferences as an argument.
     */
    public ChatUtils() {
        mapper = new ObjectMapper();
    }

    /**
     * Opens the package-named private preferences file and builds the clock and store from the
     * same context. Every instance method that uses prefs needs this form.
     */
    public ChatUtils(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        serverClock = new TimeUtils(this.context);
        storage = new PreferenceStore(this.context);
        mapper = new ObjectMapper();
    }

    /**
     * Eight colour resources. randomAvatarColor draws a number in 1..8 and subtracts one, so the
     * array length must stay eight.
     */
    static int[] avatarColors = {R.color.avatar_color_1, R.color.avatar_color_2, R.color.avatar_color_3, R.color.avatar_color_4,
            R.color.avatar_color_5, R.color.avatar_color_6, R.color.avatar_color_7, R.color.avatar_color_8};

    /**
     * Uses decimal steps of 1000, not 1024, dividing once per unit. Example: 2,345,678 bytes
     * becomes 2345.678 KB, then 2.345678 MB, printed as "2.35 MB". 1,500 bytes gives 1.5 KB, which
     * is cut to "1 KB" because KB and B values are cast to int. Anything under 1000 prints as
     * bytes, e.g. "999 B", and a negative size also falls into the bytes branch.
     */
    public static String formatFileSize(long size) {
        double value = size;
        // only MB and GB values keep decimals
        boolean showDecimals = false;
        String unit;
        if (size >= 1000L) {
            value /= 1000.0;
            if (value >= 1000.0) {
                value /= 1000.0;
                showDecimals = true;
                if (value >= 1000.0) {
                    value /= 1000.0;
                    unit = " GB";
                } else {
                    unit = " MB";
                }
            } else {
                unit = " KB";
            }
        } else {
            unit = " B";
        }
        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so 3.0 prints as
        // "3" and 2.50 as "2.5".
        NumberFormat dec = new DecimalFormat("#.##");
        return (showDecimals ? dec.format(value) : String.valueOf((int) value)) + unit;
    }

    /**
     * Reads OpenableColumns.SIZE from the first row the content resolver returns and formats it
     * with formatFileSize, giving strings such as "1.5 MB" that isWithinSizeLimit expects. The
     * result is "" when the query yields no row, the size is null, or any exception is thrown. A
     * null context or uri throws NullPointerException before any query is made.
     */
    public static String getFileSize(Context context, Uri uri) {
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        if (uri == null) {
            throw new NullPointerException("Uri should not be null");
        }
        String fileSize = "";
        Cursor cursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(uri, null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (!cursor.isNull(sizeIndex)) {
                    fileSize = cursor.getString(sizeIndex);
                    fileSize = formatFileSize(Long.parseLong(fileSize));
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fileSize;
    }

    /**
     * Maps a region code from getSimCountry or getCountryCodeFromName to a label string, with "us"
     * and any other value sharing the US label. Both of those helpers return a non-null code,
     * which the switch requires.
     */
    private static String regionLabel(Context ctx, String countryCode) {
        switch (countryCode) {
            case "ca":
                return ctx.getString(R.string.phone_label_ca);
            case "uk":
                return ctx.getString(R.string.phone_label_uk);
            case "us":
            default:
                return ctx.getString(R.string.phone_label_us);
        }
    }

    public static String deviceRegionLabel(Activity activity) {
        return regionLabel(activity, getSimCountry(activity));
    }

    /**
     * phoneWithCountry is compared against the brand id strings in getCountryCodeFromName, not
     * parsed as a number.
     */
    public static String regionLabelFromName(Context ctx, String phoneWithCountry) {
        return regionLabel(ctx, getCountryCodeFromName(ctx, phoneWithCountry));
    }

    /**
     * Returns the resolver's type for the URI, which may be null when the provider reports none.
     * The null checks throw before the resolver is touched.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        if (uri == null) {
            throw new NullPointerException("Uri should not be null");
        }
        String mimeType = null;
        ContentResolver contentResolver = context.getContentResolver();
        mimeType = contentResolver.getType(uri);
        return mimeType;
    }

    /**
     * Walks the contact methods once, looking only at active phone entries whose value differs,
     * ignoring case, from the business line number. The first such value is kept as a fallback,
     * and the first one marked primary replaces it and ends the loop. If nothing qualifies, the
     * business line number itself is used. Example: A active and B active primary, with business
     * line B: B is skipped, so A is returned. Each phone entry needs a non-null status and value,
     * and the result goes through normalizePhone.
     */
    public static String getPrimaryPhoneNumber(Context context, List<ContactMethod> contactMethods) throws Exception {
        String primaryPhone = "";
        String forwardingPhone = "";

        try {
            // A failing lookup leaves forwardingPhone as "", so the checks below then exclude only
            // empty values.
            forwardingPhone = BusinessLineManager.getInstance().getPhoneNumber(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        for (ContactMethod contactMethod : contactMethods) {
            if (contactMethod.getType() != null && contactMethod.getType().equalsIgnoreCase("phone")) {
                if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE")) {
                    if (primaryPhone.isEmpty() &&
                            !contactMethod.getValue().equalsIgnoreCase(forwardingPhone)) {
                        primaryPhone = contactMethod.getValue();
                    }
                    if (contactMethod.isPrimary() && !contactMethod.getValue().equalsIgnoreCase(forwardingPhone)) {
                        primaryPhone = contactMethod.getValue();
                        break;
                    }
                }
            }
        }

        // Falls back to the business line only when no other active phone was found and the line
        // number is non-empty.
        if (primaryPhone.isEmpty() && forwardingPhone != null && !forwardingPhone.isEmpty()) {
            primaryPhone = forwardingPhone;
        }
        return normalizePhone(context, primaryPhone);
    }

    /**
     * Math.random() is in [0, 1), so the scaled value lies in [1, 9) and truncates to 1..8.
     * Subtracting one gives a valid index 0..7. Example: 0.99 gives 8.92, cast to 8, index 7.
     */
    public static int randomAvatarColor(Context context) {
        int color;
        int randomVal = (int) (Math.random() * 8.0 + 1.0);
        color = randomVal;
        ShapeDrawable drawable = new ShapeDrawable();
        return ContextCompat.getColor(context, avatarColors[color - 1]);
    }

    /**
     * Splits a comma-joined participant id, as conversationIdFor builds it, and returns the last
     * part that differs from the logged-in user. Example: "a,b" with user "b" gives "a", and a
     * self-chat "b,b" gives "". A null conversation throws from trim and a blank one throws
     * RuntimeException. A null or blank user id also throws.
     */
    public static String getOtherParticipantId(String conversation, String loggedInUserId) {
        String otherParticipantId = "";
        if (conversation.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("conversation id should not be empty");
        }
        if (loggedInUserId == null) {
            throw new NullPointerException("Loggedin user id should not be null");
        }
        if (loggedInUserId.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Loggedin user id should not be empty");
        }
        String participantIds[] = conversation.split(",");
        for (int i = 0; i < participantIds.length; i++) {
            if (!loggedInUserId.equals(participantIds[i])) {
                otherParticipantId = participantIds[i];
            }
        }
        return otherParticipantId;
    }

    /**
     * Only the UK region gets its own hint; Canada and every other region use the US hint.
     */
    public static String getPhoneHint(Context context) {
        return phoneHintForRegion(context, getSimCountry(context));
    }

    /**
     * The support line the login screens offer (call-us link): the UK line on a UK SIM or network,
     * the default line anywhere else.
     */
    public String getHelpLineNumber(Context context) {
        return "uk".equals(getSimCountry(context))
                ? context.getString(R.string.help_line_uk)
                : context.getString(R.string.default_help_line_number);
    }

    /**
     * The region comes from matching phoneWithCountry against the brand id strings, so a null
     * argument throws.
     */
    public static String getPhoneHintFor(Context context, String phoneWithCountry) {
        return phoneHintForRegion(context, getCountryCodeFromName(context, phoneWithCountry));
    }

    private static String phoneHintForRegion(Context context, String region) {
        switch (region) {
            case "uk":
                return context.getString(R.string.phone_hint_uk);
            default:
                return context.getString(R.string.phone_hint_us);
        }
    }

    public static String resolveFilePath(Context context, String uriStr) {
        if (uriStr == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (uriStr.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        if (context == null) {
            throw new NullPointerException("Context should not be null");
        }
        String resolvedFilePath = "";
        Uri uri = null;
        try {
            uri = Uri.parse(uriStr);
            File file = new File(uri.toString());
            String path = file.getAbsolutePath().toLowerCase();
            if (path.contains("/content:/com.android.providers")
                    || path.contains("/content:/com.google.android.apps.docs.storage")) {
                resolvedFilePath = getMimeType(context, uri);
            } else {
                resolvedFilePath = path;
            }

        } catch (RuntimeException exception) {
            exception.printStackTrace();
        }
        return resolvedFilePath;
    }

    /**
     * Builds an agent string of the form "Android <SDK level>; <app name> <build>; <device>
     * <model>" from Build constants and the formatted app name.
     */
    public static String getUserAgent() {
        return "Android " + Build.VERSION.SDK_INT + "; "
                + StringChecks.formatAppName("sampleapp") + " 7.2.2.20250506; " + Build.DEVICE + " "
                + Build.MODEL;
    }

    /**
     * Returns the first phone contact method with a non-empty value, and null when none qualifies.
     * Entries whose type is null, empty or not "phone" (case-insensitive) are skipped. Unlike
     * getPhoneNumbers, it ignores status. It throws for a null entity, null methods or an empty
     * list. createFileTransferMessages catches that RuntimeException and sends with no recipient
     * number.
     */
    public static String getPhoneNumber(EntityJDO entityJdo) {
        if (entityJdo == null) {
            throw new NullPointerException("EntityJdo should not null");
        }
        if (entityJdo.getContactMethods() == null) {
            throw new NullPointerException("EntityJdo contact methods should not be null");
        }
        if (entityJdo.getContactMethods().size() <= 0) {
            throw new RuntimeException("EntityJdo contact methods size should not be less than or equal to zero");
        }
        String phoneNumber = null;
        for (ContactMethod contactMethod : entityJdo.getContactMethods()) {
            if ((contactMethod.getType() == null || contactMethod.getType().isEmpty()) ||
                    !contactMethod.getType().equalsIgnoreCase("phone")) {
                continue;
            }
            if (contactMethod.getValue() != null && !contactMethod.getValue().isEmpty()) {
                phoneNumber = contactMethod.getValue();
                break;
            }
        }
        return phoneNumber;
    }

    /**
     * Resolves entityId from the WebSocketManager.userEntities cache. When the id is the logged-in
     * user's own and is not cached, it falls back to an entity built from stored preferences. A
     * "mention" opens the profile screen with the entity and source details in a bundle under
     * "bundle_detail". A "stream_mention" opens the chat unless the mentioned entity is the source
     * entity. Any other fromType, or an id found nowhere, does nothing; a null fromType throws.
     */
    public static void openMention(Activity activity, String fromType, String entityId, String sourceActivity, @Nullable String sourceEntityId) {
        SharedPreferences prefs = activity.getSharedPreferences(activity.getPackageName(), activity.MODE_PRIVATE);
        EntityJDO mentionEntity = WebSocketManager.userEntities.get(entityId);
        String loggedIdUserId = prefs.getString("id", "");
        // Only the logged-in user's own id gets this fallback. A no-arg ChatUtils is enough here
        // because loadCurrentUser reads the prefs passed in.
        if (mentionEntity == null && loggedIdUserId.equalsIgnoreCase(entityId)) {
            mentionEntity = new ChatUtils().loadCurrentUser(prefs);
        }
        if (mentionEntity != null) {
            if (fromType.equalsIgnoreCase("mention")) {
                Intent intent = new Intent(activity, ViewProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", mentionEntity);
                bundle.putString("source_activity", sourceActivity);
                if (sourceEntityId != null) {
                    bundle.putString("source_entity_id", sourceEntityId);
                }
                intent.putExtra("bundle_detail", bundle);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            } else if (fromType.equalsIgnoreCase("stream_mention")) {
                // A null sourceEntityId never equals the id, so the chat opens.
                if (!(mentionEntity.getID().equals(sourceEntityId))) {
                    Intent intent = new Intent(activity, ChatActivity.class);
                    intent.putExtra("entity", mentionEntity);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean containsAllMention(@NonNull String text) {
        return text.toLowerCase().startsWith("@all")
                || text.toLowerCase().endsWith("@all")
                || text.toLowerCase().contains(" @all ");
    }

    public static boolean containsMention(@NonNull String message, String mentionKey) {
        return message.toLowerCase().contains("<@" + mentionKey + "|");
    }

    /**
     * The pattern allows one optional leading '+' followed by digits. find() returns the first
     * match, and comparing it with the whole string makes this a full match. Example: "+4412" is
     * true, while "12a" finds "12" but fails the comparison. Null or "" returns false at once.
     */
    public static boolean isNumeric(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        Pattern pattern = Pattern.compile("[+]?[0-9][0-9]*");
        Matcher matcher = pattern.matcher(str);
        return matcher.find() && matcher.group().equals(str);
    }

    /**
     * A name that cannot give a lettered avatar: null, blank, or not starting with a letter (a phone
     * number such as "+15550102030", or "#"). The avatar then shows "#".
     */
    public static boolean isInvalidName(String name) {
        return name == null || name.trim().isEmpty() || !Character.isLetter(name.trim().charAt(0));
    }

    /**
     * Google Static Maps image of the point, with a marker on it. size is "<width>x<height>" in
     * pixels, e.g. "480x350"; apiKey is the app's maps key.
     */
    public static String getStaticMapUrl(double latitude, double longitude, String size, String apiKey) {
        String point = latitude + "," + longitude;
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + point
                + "&zoom=15&size=" + size + "&markers=" + point + "&key=" + apiKey;
    }

    /**
     * Case-sensitive substring test: "application/pdf" is true and "APPLICATION/PDF" is false.
     * Null throws NullPointerException and a blank string throws RuntimeException.
     */
    public static boolean isPdfMime(String mimeType) {
        if (mimeType == null) {
            throw new NullPointerException("Url should not null");
        }
        if (mimeType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        return mimeType.contains("application") && (mimeType.contains("pdf"));
    }

    /**
     * Requires "audio" in the type (case-sensitive) before the subtype tests. So "audio/mpeg" and
     * "audio/amr" are true, while "application/ogg" is false for lacking "audio". Null and blank
     * input throw as in isPdfMime.
     */
    public static boolean isAudioMime(String mimeType) {
        if (mimeType == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (mimeType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        return mimeType.contains("audio") && (mimeType.contains("basic") || mimeType.contains("L24")
                || mimeType.contains("mp4") || mimeType.contains("amr-nb") || mimeType.contains("amr")
                || mimeType.contains("mpeg") || mimeType.contains("ogg") || mimeType.contains("vorbis")
                || mimeType.contains("vnd.rn-realaudio") || mimeType.contains("vnd.wave")
                || mimeType.contains("3gpp") || mimeType.contains("3gpp2")|| mimeType.contains("ac3")
                || mimeType.contains("webm") || mimeType.contains(""));
    }

    /**
     * Two gates. The type must first contain a family word (image, picture, screenshots, camera or
     * photo), then one of jpeg, jpg, png, gif or bmp. Example: "image/png" is true, while
     * "image/webp" passes the first gate but fails the second. Matching is case-sensitive.
     */
    public static boolean isImageMime(String mimeType) {
        if (mimeType == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (mimeType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        if (!(mimeType.contains("image") || mimeType.contains("images") || mimeType.contains("pictures")
                || mimeType.contains("picture") || mimeType.contains("screenshots")
                || mimeType.contains("screenshots") || mimeType.contains("camera") || mimeType.contains("photo"))) {
            return false;
        }
        return (mimeType.contains("jpeg") || mimeType.contains("gif") || mimeType.contains("png")
                || mimeType.contains("bmp") || mimeType.contains("jpg"));
    }

    /**
     * No null check, so null throws NullPointerException from trim. Needs "text" plus one of
     * vcard, csv, rtf, richtext, calendar or directory: "text/csv" is true and "text/plain" is
     * false.
     */
    public static boolean isTextMime(String mimeTypeInput) {
        if (mimeTypeInput.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        return mimeTypeInput.contains("text") && (mimeTypeInput.contains("vcard")
                || mimeTypeInput.contains("csv") || mimeTypeInput.contains("rtf")
                || mimeTypeInput.contains("richtext") || mimeTypeInput.contains("calendar")
                || mimeTypeInput.contains("directory"));
    }

    /**
     * The event is sent only while accessibility is enabled, since sendAccessibilityEvent throws
     * IllegalStateException otherwise. With accessibility off, the call does nothing.
     */
    public static void announceForAccessibility(Context context, String text) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.getText().add(text);
            accessibilityManager.sendAccessibilityEvent(event);
        }
    }

    /**
     * Needs "video" plus a listed subtype, case-sensitive: "video/mp4" and "video/quicktime" are
     * true, "video/x-matroska" is false. Null and blank input throw as in the other MIME checks.
     */
    public static boolean isVideoMime(String mimeType) {
        if (mimeType == null) {
            throw new NullPointerException("Url should not be null");
        }
        if (mimeType.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Url should not be empty");
        }
        return mimeType.contains("video") && (mimeType.contains("mpeg")
                || mimeType.contains("mp4")
                || mimeType.contains("quicktime")
                || mimeType.contains("webm")
                || mimeType.contains("3gpp")
                || mimeType.contains("3gpp2")
                || mimeType.contains("3gpp-tt")
                || mimeType.contains("H261")
                || mimeType.contains("H263")
                || mimeType.contains("H263-1998")
                || mimeType.contains("H263-2000")
                || mimeType.contains("H264"));
    }

    /**
     * Collapses runs of spaces, trims, and upper-cases only the first character of each word,
     * leaving the rest untouched. Example: "  ana   mcDONALD " becomes "Ana McDONALD". Null or
     * blank input is returned as given.
     */
    public static String capitalizeWords(String str) {
        if (str != null && !str.trim().equals("")) {
            StringBuilder capStr = new StringBuilder();
            String contactName[] = str.replaceAll(" +", " ").trim().split(" ");
            capStr.append(contactName[0].substring(0, 1).toUpperCase()
                    + contactName[0].substring(1, contactName[0].length()));
            for (int i = 1; i < contactName.length; i++) {
                capStr.append(" ");
                capStr.append(contactName[i].substring(0, 1).toUpperCase()
                        + contactName[i].substring(1, contactName[i].length()));
            }
            str = capStr.toString().trim();
        }
        return str;
    }

    /**
     * Matches North American style numbers: an optional "+" with one or two digits, an optional
     * leading 1, then 3-3-4 digits with optional brackets and space, dot or dash separators.
     * Example: "+1 (555) 010-2030" and "5550102030" are true, "+44 20 7946 0958" is false. Input
     * is trimmed first; null gives false.
     */
    public static Boolean isPhoneNumber(String number) {
        Boolean isPhone = false;
        String regex = "^(\\+\\d{1,2}\\s?)?1?-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$";
        if (number != null) {
            number = number.trim();
            if (number.matches(regex)) {
                isPhone = true;
            }
        }
        return isPhone;
    }


    /**
     * "muted_streams" holds a JSON array of ids, and each element is compared with equals. Ids
     * stored as JSON strings therefore match, while numeric elements never equal the String
     * argument. Missing or malformed data gives false.
     */
    public static Boolean isStreamMuted(SharedPreferences prefs, String streamId) {
        Boolean isStreamMuted = false;
        try {
            JSONArray mutedStreams = null;
            String mutedStreamsStr = prefs.getString("muted_streams", "");
            if (mutedStreamsStr != null && !mutedStreamsStr.isEmpty()) {
                mutedStreams = new JSONArray(mutedStreamsStr);
                for (int i = 0; i < mutedStreams.length(); i++) {
                    Object tempStreamId = mutedStreams.get(i);
                    if (tempStreamId.equals(streamId)) {
                        isStreamMuted = true;
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isStreamMuted;
    }


    /**
     * Left-pads 0..9 with a zero. formatUtcOffset passes only non-negative values.
     */
    private static String twoDigits(long n) {
        if (n >= 10) {
            return String.valueOf(n);
        } else {
            return "0" + String.valueOf(n);
        }
    }


    /**
     * serviceName must be the fully qualified class name, since it is compared with each running
     * component's class name.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceName.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Expects the output of sortWorkingHours. Only when there are exactly five entries, Monday to
     * Friday, and each has the same start and end times, the list collapses to one entry labelled
     * "Weekdays". Otherwise the input is copied unchanged.
     */
    public static ArrayList<WorkingHourJDO> collapseWorkingHours(ArrayList<WorkingHourJDO> sortedHours) {
        ArrayList<WorkingHourJDO> hours = new ArrayList<WorkingHourJDO>();
        boolean isWeekday = false;
        if (sortedHours.size() == 5) {
            WorkingHourJDO tempHour = new WorkingHourJDO("MO");
            // Each weekday is checked with contains on a probe built from its code, so matching
            // depends on WorkingHourJDO's equals.
            if (sortedHours.contains(tempHour) && sortedHours.contains(new WorkingHourJDO("TU"))
                    && sortedHours.contains(new WorkingHourJDO("WE")) && sortedHours.contains(new WorkingHourJDO("TH"))
                    && sortedHours.contains(new WorkingHourJDO("FR"))) {
                // Modifies the caller's first element in place: its day becomes "Weekdays" and its
                // days the five codes, so the input list changes too. Example: five days all
                // running 540 to 1020 collapse to one entry, 540 to 1020, labelled "Weekdays".
                WorkingHourJDO firstDay = sortedHours.get(0);
                isWeekday = true;
                int firstStart = firstDay.getStartTime();
                int firstEnd = firstDay.getEndTime();

                for (WorkingHourJDO hour : sortedHours) {
                    // Any day whose start or end differs from the first day's keeps the list as it
                    // is.
                    if (firstStart != hour.getStartTime() || firstEnd != hour.getEndTime()) {
                        isWeekday = false;
                        break;
                    }
                }
                if (isWeekday) {
                    firstDay.setDay("Weekdays");
                    HashSet<String> days = new HashSet<>();
                    days.add("MO");
                    days.add("TU");
                    days.add("WE");
                    days.add("TH");
                    days.add("FR");
                    firstDay.setDays(days);
                    hours.add(firstDay);
                } else {
                    hours.addAll(sortedHours);
                }
            } else {
                hours.addAll(sortedHours);
            }
        } else {
            hours.addAll(sortedHours);
        }
        return hours;
    }

    public static boolean isValidEmail(String email) {
        if ((email == null)) {
            return false;
        } else {
            email = email.trim();
            Pattern pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,64}$",
                    Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(email);
            return matcher.find();
        }
    }

    /***
     * provides facility to validate is the review time is due or not
     * @param AppReviewTimeStamp : AppReview time in Long format
     * @param todayTimeStamp: CurrentDate in Long format
     * @return : returns boolean value true if due,false if not due
     */
    public static boolean isReviewDue(Long AppReviewTimeStamp, Long todayTimeStamp) throws RuntimeException {
        if (todayTimeStamp == null) {
            throw new NullPointerException("Current date timestamp cannot be null");
        }
        // A null AppReviewTimeStamp throws NullPointerException when it is unboxed here.
        if (AppReviewTimeStamp <= 0) {
            throw new RuntimeException("Invalid AppReview TimeStamp, AppReview time cannot be 0 or negative values");
        }
        if (todayTimeStamp <= 0) {
            throw new RuntimeException("Invalid current date timeStamp, Today time cannot be 0 or negative values");
        }
        // 122 * 24 is the int 2928, and multiplying by the long literal gives 10,540,800,000 ms
        // with no overflow. Example: a stamp exactly 122 days before today gives a difference
        // equal to this, which counts as due.
        Long a = 122 * 24 * 3600000L;// 122 days in milliseconds
        Long timeDiff = todayTimeStamp - AppReviewTimeStamp;
        if (timeDiff >= a) {
            return true;
        }
        return false;
    }

    /**
     * Numeric input (digits with an optional '+') needs at least four characters; anything else
     * needs at least three. Example: "123" is false, "1234" is true, "abc" is true. Null throws
     * from length, since isNumeric returns false for it.
     */
    public static boolean isLengthAcceptable(String str) {
        boolean key = isNumeric(str);
        if (key) {
            return str.length() > 3 ? true : false;
        } else {
            return str.length() > 2 ? true : false;
        }
    }


    /**
     * Copies contact fields and builds the display name without trimming. "Ana" and "Diaz" give
     * "Ana Diaz", a null last name gives "Ana ", and a null first name gives " Diaz". The type is
     * always CONTACT.
     */
    public static EntityJDO contactToEntity(Contact contact) {
        EntityJDO entityJDO = new EntityJDO();
        entityJDO.setID(contact.getId());
        entityJDO.setFirstName(contact.getFirstName());
        entityJDO.setLastName(contact.getLastName());
        entityJDO.setCustomerTitle(contact.getTitle());
        entityJDO.setContactActiveStatus(contact.getStatus());
        entityJDO.setEmailID(contact.getLogin());
        entityJDO.setPhotoID(contact.getPhotoID());
        entityJDO.setScope(contact.getScope());

        String customerName = "";
        if (entityJDO.getFirstName() != null) {
            customerName = entityJDO.getFirstName();
        }

        if (entityJDO.getLastName() != null) {
            customerName = customerName + " " + entityJDO.getLastName();
        } else {
            customerName = customerName + " ";
        }

        entityJDO.setName(customerName);
        entityJDO.setAccountID(contact.getAccountId());
        entityJDO.setCustomerVerified(contact.getContactIsVerifiedOrNot());
        entityJDO.setType(EntityJDO.EntityType.CONTACT);
        entityJDO.setUserType(contact.getUserType());
        entityJDO.setContactMethods(contact.getContactMethods());
        return entityJDO;
    }

    /***
     * @param sizeStr is the String param size we get in B or KB or MB, this method validate max size of file that is entered.
     * @param maxSizeLimit:is the double limit to which we have to check
     * @return : returns true if the size within limit,false if greater than max limit value
     */
    public static boolean isWithinSizeLimit(String sizeStr, double maxSizeLimit) throws RuntimeException {
        if (sizeStr == null) {
            throw new NullPointerException("Size should not be null");
        }
        if (sizeStr.isEmpty()) {
            throw new RuntimeException("Size should not be empty");
        }
        if (maxSizeLimit <= 0) {
            throw new RuntimeException("Max size should not be less than or equal to 0");
        }
        boolean isForValidation = false;
        // Works on formatFileSize output. Any "GB" value is over the limit and any "KB" or " B"
        // value is within it, whatever maxSizeLimit is. Example: "3.5 MB" with limit 5.0 parses
        // 3.5 and returns true, while "12 MB" returns false. A string with none of these units
        // returns false.
        if (sizeStr.contains("GB")) {
            return isForValidation;
        }
        if (sizeStr.contains("KB") || sizeStr.endsWith(" B")) {
            return !isForValidation;
        }
        if (sizeStr.contains("MB")) {
            // The number is the text before the first space, so the value and unit must be
            // separated by a single space, as formatFileSize writes them.
            Double size = Double.parseDouble(sizeStr.trim().substring(0, sizeStr.indexOf(" ")));
            if (size <= maxSizeLimit) {
                return !isForValidation;
            }
        }
        return isForValidation;
    }

    /**
     * Reads a file message body. fileLink, fileName and contentType are required, and a missing
     * one throws JSONException. fileId falls back to the argument when absent or empty;
     * downloadLink and thumbnail fall back to fileLink, and fileType to contentType. size and
     * imageInfo are set only when present. Null JSON returns null.
     */
    public static FileTransferMessageJDO parseFileTransfer(String fileId, JSONObject contentJson) throws JSONException {
        if (contentJson == null) {
            return null;
        }
        FileTransferMessageJDO fileTransferMessageJDO = new FileTransferMessageJDO();

        if (contentJson.has("fileId") && !TextUtils.isEmpty(contentJson.getString("fileId"))) {
            fileTransferMessageJDO.setFileId(contentJson.getString("fileId"));
        } else {
            fileTransferMessageJDO.setFileId(fileId);
        }
        fileTransferMessageJDO.setFileLink(contentJson.getString("fileLink"));
        fileTransferMessageJDO.setFileName(contentJson.getString("fileName"));
        fileTransferMessageJDO.setFileContentType(contentJson.getString("contentType"));
        if (contentJson.has("size")) {
            fileTransferMessageJDO.setFileSize(contentJson.getLong("size"));
        }
        fileTransferMessageJDO.setChatMessageObj(contentJson.has("chatMessageObjStr") ? contentJson.getString("chatMessageObjStr") : "");
        if (contentJson.has("downloadLink")) {
            fileTransferMessageJDO.setDownloadLink(contentJson.getString("downloadLink"));
        } else {
            fileTransferMessageJDO.setDownloadLink(fileTransferMessageJDO.getFileLink());
        }
        if (contentJson.has("thumbnail")) {
            fileTransferMessageJDO.setThumbnail(contentJson.getString("thumbnail"));
        } else {
            fileTransferMessageJDO.setThumbnail(fileTransferMessageJDO.getFileLink());
        }
        if (contentJson.has("fileType")) {
            fileTransferMessageJDO.setFileType(contentJson.getString("fileType"));
        } else {
            fileTransferMessageJDO.setFileType(contentJson.getString("contentType"));
        }
        if (contentJson.has("imageInfo")) {
            fileTransferMessageJDO.setFileInfo(contentJson.getString("imageInfo"));
        }
        return fileTransferMessageJDO;
    }

    /**
     * Returns the entries in MO..SU order; only entries found for the seven codes are copied. A
     * single probe, re-keyed for each day, is used with contains and indexOf, so a day is found
     * through WorkingHourJDO's equals and only its first occurrence is kept. Each found entry's
     * day is reset to its code, which overwrites a "Weekdays" label from collapseWorkingHours on
     * the caller's object.
     */
    public static ArrayList<WorkingHourJDO> sortWorkingHours(ArrayList<WorkingHourJDO> hours) {
        ArrayList<WorkingHourJDO> sortHours = new ArrayList<WorkingHourJDO>();
        WorkingHourJDO tempHour = new WorkingHourJDO();
        tempHour.setKey("MO");
        tempHour.setDay("MO");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("MO");
            sortHours.add(workingHour);
        }
        tempHour.setKey("TU");
        tempHour.setDay("TU");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("TU");
            sortHours.add(workingHour);
        }
        tempHour.setKey("WE");
        tempHour.setDay("WE");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("WE");
            sortHours.add(workingHour);
        }
        tempHour.setKey("TH");
        tempHour.setDay("TH");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("TH");
            sortHours.add(workingHour);
        }

        tempHour.setKey("FR");
        tempHour.setDay("FR");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("FR");
            sortHours.add(workingHour);
        }

        tempHour.setKey("SA");
        tempHour.setDay("SA");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("SA");
            sortHours.add(workingHour);
        }
        tempHour.setKey("SU");
        tempHour.setDay("SU");
        if (hours.contains(tempHour)) {
            WorkingHourJDO workingHour = hours.get(hours.indexOf(tempHour));
            workingHour.setDay("SU");
            sortHours.add(workingHour);
        }

        return sortHours;
    }


    /**
     * Turns minutes since midnight into 12-hour text. Examples: 540 gives "09:00 AM", 720 gives
     * "12:00 PM", 780 (hour 13) gives "01:00 PM", and 1440 (hour 24) gives "12:00 AM". Zero or a
     * negative value returns "12:00 AM" directly.
     */
    public static String formatTime(int value) {
        if (value <= 0) {
            return "12:00 AM";
        }
        int hours = value / 60;
        int minutes = value % 60;
        String format;
        String timeString = "";
        // Hour 24 is treated as midnight. Hour 12 stays 12 in the PM branch because only hours
        // above 12 are reduced.
        if (hours < 12 || hours == 24) {
            format = "AM";
            timeString = format;
            if (hours % 12 == 0) {
                hours = 12;
            }
        } else {
            if (hours > 12) {
                hours = hours % 12;
            }
            format = "PM";
            timeString = format;
        }
        return String.format("%02d", hours) + ":" + String.format("%02d", minutes) + " " + timeString;
    }

    /**
     * Takes an offset in milliseconds and drops the seconds. Example: -18,000,000 is 5 h 0 min,
     * giving "(UTC -05:00)"; 19,800,000 gives "(UTC +05:30)"; zero gives "(UTC +00:00)". A null
     * value throws when unboxed.
     */
    public static String formatUtcOffset(Integer value) {
        long mSec = Math.abs(value);
        long mSecInSec = mSec / 1000;
        long mInSec = mSecInSec / 60;
        long hours = mInSec / 60;
        long minutes = mInSec % 60;

        String strHour = twoDigits(hours);
        String strMin = twoDigits(minutes);

        if (Integer.signum(value) == -1) {
            return "(UTC -" + strHour + ":" + strMin + ")";
        } else {
            return "(UTC +" + strHour + ":" + strMin + ")";
        }
    }

    /**
     * Decodes repeatedly to unwrap text that was escaped more than once, e.g. "&amp;lt;b&amp;gt;"
     * becomes "&lt;b&gt;" and then "<b>".
     */
    public static String stripHtml(String html) {
        String plainText = Html.fromHtml(html).toString();
        // Each pass decodes one more level, and the loop ends as soon as none of the listed entity
        // texts remain in the result.
        while (plainText.contains("&amp") || plainText.contains("&lt;") || plainText.contains("&gt;")
                || plainText.contains("&qout;") || plainText.contains("&apos;") || plainText.contains("&nbsp;")
                || plainText.contains("&copy;") || plainText.contains("&reg;") || plainText.contains("&trade;")
        ) {
            plainText = Html.fromHtml(plainText).toString();
        }
        return plainText.toString();
    }

    /**
     * Uses the system display density, and the cast truncates: 3 dp at density 2.625 is 7.875,
     * giving 7.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Tears down a session in a fixed order. The local database is deleted, a ClearDatabaseTask
     * runs, the values needed later are read, and SyncTask is built. Only then is the preferences
     * file cleared and re-seeded. Sockets are closed, chat preferences cleared and the session's
     * local data dropped last. Any exception stops the remaining steps and is only printed.
     */
    public static void clearSession(Context context) {
        try {

            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // The app's database is DatabaseHelper's "com.answerconnect.mobile.db" (this named
            // "com.sampleapp.mobile.db", a file nothing creates, so logout kept the user's data).
            File database = context.getApplicationContext().getDatabasePath("com.answerconnect.mobile.db");
            if (database.exists()) {
                context.deleteDatabase("com.answerconnect.mobile.db");
            }
            new ClearDatabaseTask(context).execute();
            // Read before the clear below, which empties this same file.
            String syncKey = prefs.getString("sync_key", "");

            Boolean is_smart_look_enabled = prefs.getBoolean("is_smart_look_enabled", false);

            // The same package-named file as prefs, so the module settings must also be read
            // before the clear.
            SharedPreferences module_prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            ObjectMapper mapper = new ObjectMapper();
            ModuleJDO moduleJDO = null;

            try {
                // A missing key parses as "{}". If parsing fails, moduleJDO stays null and
                // SyncTask's background work throws on its first check. That exception is caught
                // and reported, so neither the unregister calls nor the token revoke run.
                moduleJDO = mapper.readValue(module_prefs.getString("modules_json", "{}"), ModuleJDO.class);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // SyncTask reads both tokens in its constructor, so it must be created before
            // editor.clear(). Its network calls then run on the thread pool.
            new SyncTask(context, moduleJDO, syncKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            SharedPreferences.Editor editor = prefs.edit();
            // The first commit empties the file. The puts after it re-seed the logged-out state
            // and carry over the saved "is_smart_look_enabled" value, and the second commit writes
            // them.
            editor.clear().commit();
            editor.putBoolean("user_logged_in", false);
            editor.putBoolean("user_logged_out", true);
            editor.putInt("logged_in_verison", 3659);
            editor.putBoolean("business_line_added", false);
            editor.putBoolean("permission_shown", false);
            editor.putBoolean("is_smart_look_enabled", is_smart_look_enabled);
            editor.commit();

            WebSocketManager.getInstance(context).sendHeartbeat();
            ChatSocketClient.Companion.getInstance(context).disconnect();
            new ChatPreferences(context).loadPreferences().edit().clear().commit();
            ChatSession.SessionHolder.get(context).clearLocalDatabase(true);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns a space-padded label for each two-letter day code and for "weekdays" and "alldays",
     * matched case-insensitively. An unknown code returns "".
     */
    public static String getDayLabel(String day) throws RuntimeException {
        if (day == null) {
            throw new NullPointerException("Day string should not be null");
        }
        if (day.trim().equalsIgnoreCase("")) {
            throw new RuntimeException("Day string should not be empty");
        }
        switch (day.toLowerCase()) {
            case "mo":
                return "Monday      -  ";
            case "tu":
                return "Tuesday      -  ";
            case "we":
                return "Wednesday -  ";
            case "th":
                return "Thursday     -  ";
            case "fr":
                return "Friday          -  ";
            case "sa":
                return "Saturday     -  ";
            case "su":
                return "Sunday       -  ";
            case "weekdays":
                return "Weekdays  -  ";
            case "alldays":
                return "AllDays  -  ";
        }
        return "";
    }

    /**
     * Keeps one static dialog, so repeat calls made while it is showing neither rebuild it nor
     * stack a second one. The dialog cannot be cancelled, so it closes through its button, which
     * is handled by EditProfileOrLoginClickListener with the argument 1.
     */
    public static void showErrorDialog(Activity activity) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.no_internet_title)
                    .setMessage(R.string.network_error)
                    .setCancelable(false)
                    .setPositiveButton("Ok", new EditProfileOrLoginClickListener(activity, 1))
                    .create();
        }

        try {
            // Showing can throw when the activity's window is no longer valid. The exception is
            // printed and reported instead of reaching the caller.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            SentryReporting.SentryEventBuilder.reportException(e);
        }

    }

    /**
     * Parses the number for a region and formats it with PhoneNumberHelper. The country comes from
     * the stored "country_code" with '+' removed, or else from the device's geo dial code.
     * Example: "+44" becomes 44, which is mapped to its region before parsing. A non-numeric code
     * throws NumberFormatException to the caller. Null or empty input is returned unchanged.
     */
    public static String normalizePhone(Context context, String phonenumber) throws Exception {
        if (TextUtils.isEmpty(phonenumber)) {
            return phonenumber;
        }

        PhoneNumberHelper phoneNumberHelper = PhoneNumberHelper.getInstance();

        String countryCode = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("country_code", "").replace("+", "");

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryGeoInfo.getInstance(context).getDialCode().replace("+", "");
        }

        return phoneNumberHelper.format(phoneNumberHelper.parse(phonenumber,
                phoneNumberHelper.getRegionForCountryCode(Integer.parseInt(countryCode))));
    }

    /**
     * Collects active email and authentication values in list order, skipping exact duplicates and
     * null entries. A null or empty list gives an empty result. An entry with a null type or
     * status throws.
     */
    public static ArrayList<String> getEmailAddresses(List<ContactMethod> contactMethods) {
        ArrayList<String> emails = new ArrayList<>();
        if (contactMethods != null && contactMethods.size() > 0) {
            for (ContactMethod contactMethod : contactMethods) {
                if (contactMethod != null
                        && (contactMethod.getType().equalsIgnoreCase("email") || contactMethod.getType().equalsIgnoreCase("authentication"))) {
                    if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && !emails.contains(contactMethod.getValue())) {
                        emails.add(contactMethod.getValue());
                    }
                }
            }
        }
        return emails;
    }

    /**
     * Works like getEmailAddresses for "phone" entries, but contactMethods must not be null, since
     * its size is read without a check.
     */
    public static ArrayList<String> getPhoneNumbers(List<ContactMethod> contactMethods) {
        ArrayList<String> phones = new ArrayList<>();
        if (contactMethods.size() > 0) {
            for (ContactMethod contactMethod : contactMethods) {
                if (contactMethod != null && contactMethod.getType().equalsIgnoreCase("phone")) {
                    if (contactMethod.getStatus().equalsIgnoreCase("ACTIVE") && !phones.contains(contactMethod.getValue())) {
                        phones.add(contactMethod.getValue());
                    }
                }
            }
        }
        return phones;
    }

    /**
     * Under a minute it shows seconds, under an hour minutes plus any leftover seconds, and
     * otherwise hours plus any leftover minutes, with seconds dropped. Examples: 1 gives "1 sec",
     * 0 gives "0 sec", 125 gives "2 mins 5 secs", and 3725 gives "1 hr 2 mins".
     */
    public static String formatDuration(long seconds) {
        if (seconds < 60L) {
            return seconds + (seconds > 1L ? " secs" : " sec");
        }
        if (seconds < 3600L) {
            long minutes = seconds / 60L;
            long remainingSeconds = seconds - 60L * minutes;
            return minutes + (minutes != 1L ? " mins" : " min")
                    + (remainingSeconds > 0L
                    ? " " + remainingSeconds + (remainingSeconds > 1L ? " secs" : " sec")
                    : "");
        }
        long hours = seconds / 3600L;
        long minutes = (seconds - 3600L * hours) / 60L;
        return hours + (hours == 1L ? " hr" : " hrs")
                + (minutes > 0L ? " " + minutes + (minutes > 1L ? " mins" : " min") : "");
    }


    /**
     * Orders the two ids by String.compareTo so both sides get the same id: ("b", "a") and ("a",
     * "b") both give "a,b". Ids must not contain commas, since getOtherParticipantId splits on
     * them.
     */
    public static String conversationIdFor(String senderId, String receiverId) {
        return senderId.compareTo(receiverId) > 0 ? (receiverId + "," + senderId) : (senderId + "," + receiverId);
    }

    /**
     * The ISO code comes from the SIM, or from the network when the SIM gives none. "gb" maps to
     * "uk" and "ca" stays "ca". Every other code, including empty or null, becomes "us", so the
     * result is never null.
     */
    private static String getSimCountry(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        //Fetching the country code from the SIM
        String isoCode = telephonyManager.getSimCountryIso();
        //Fall back to the network country when the SIM gives none
        if (TextUtils.isEmpty(isoCode)) {
            isoCode = telephonyManager.getNetworkCountryIso();
        }

        if (isoCode != null) {
            switch (isoCode) {
                case "ca":
                    return "ca";
                case "gb":
                    return "uk";
                default:
                    return "us";
            }
        } else {
            return "us";
        }
    }

    /**
     * Returns "uk" for the default_brand_id string, "ca" for the default_brand_id_ca string and
     * "us" otherwise. A null name throws.
     */
    private static String getCountryCodeFromName(Context context, String countryName) {
        if (countryName.equals(context.getString(R.string.default_brand_id))) {
            return "uk";
        } else if (countryName.equals(context.getString(R.string.default_brand_id_ca))) {
            return "ca";
        }
        return "us";
    }

    /**
     * The result is ANDROID_ID followed by a fixed suffix. If ANDROID_ID is null, the string
     * starts with "null".
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return androidId + "com.sampleapp.mobile";
    }

    /**
     * Returns the first entity whose id equals either entityId or entityReference. It returns null
     * when none matches or the list is null. An entity with a null id throws.
     */
    public static EntityJDO findEntityById(String entityId, String entityReference, List<EntityJDO> entities) {
        EntityJDO entityJDO = null;
        if (entities != null) {
            for (EntityJDO entity : entities) {
                if (entity.getID().equals(entityId) || entity.getID().equals(entityReference)) {
                    entityJDO = entity;
                    break;
                }
            }
        }
        return entityJDO;
    }

    /**
     * Runs logout cleanup off the main thread. It unregisters with ChatRegistrar when the inbox
     * module is on and unregisters the device for chat when the chat module is on, then revokes
     * both tokens. Any exception skips the remaining steps and is reported.
     */
    public static final class SyncTask extends AsyncTask<Void, Void, Void> {

        Context context;
        ModuleJDO moduleJDO;
        String syncKey;
        String accessToken, refreshToken;

        public SyncTask(Context context, ModuleJDO moduleJDO, String syncKey) {
            this.context = context;
            this.moduleJDO = moduleJDO;
            this.syncKey = syncKey;
            // The tokens are captured here, synchronously, because clearSession clears the
            // preferences right after constructing the task.
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            accessToken = sharedPreferences.getString("fullAuth_accessToken", "");
            refreshToken = sharedPreferences.getString("fullAuth_refreshToken", "");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                if (moduleJDO.isInboxModuleEnabled()) {
                    ChatRegistrar.unregister(syncKey, accessToken);
                }
                if (moduleJDO.isChatModuleEnabled()) {
                    ApiRequests.unregisterDevice(context, accessToken);
                }
                new AuthManager().revokeTokens(accessToken, refreshToken);
            } catch (Exception e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Maps a stream to a COLLAB entity whose count is the member list size, so getMembers must not
     * return null.
     */
    public static EntityJDO streamToEntity(@NonNull StreamJDO stream) {

        EntityJDO entity = new EntityJDO();
        entity.setID(stream.getId());
        entity.setAccountID(stream.getAcctId());
        entity.setName(stream.getName());
        entity.setPhotoID(stream.getImageUrl());
        entity.setLinkedContacts(stream.getMembers());
        entity.setGuestStream(stream.isGuestStream());
        entity.setCount(stream.getMembers().size());
        entity.setType(EntityJDO.EntityType.COLLAB);
        entity.setPresenceJDO(null);
        return entity;
    }

    /**
     * Builds the logged-in user from stored preferences alone, so it works on a no-arg instance.
     * Presence is set only when "presence_jdo" is non-empty and parses; otherwise it stays at
     * EntityJDO's default. The name is the first and last names joined by a space, e.g. "Ana "
     * when no last name is stored.
     */
    public final EntityJDO loadCurrentUser(SharedPreferences prefs) {
        EntityJDO entityJDO = new EntityJDO();
        try {
            if (!prefs.getString("presence_jdo", "").equals("")) {
                PresenceJDO presenceJDO = mapper.readValue(prefs.getString("presence_jdo", ""), PresenceJDO.class);
                entityJDO.setPresenceJDO(presenceJDO);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        entityJDO.setID(prefs.getString("id", ""));
        entityJDO.setFirstName(prefs.getString("first_name", ""));
        entityJDO.setLastName(prefs.getString("last_name", ""));
        entityJDO.setName(entityJDO.getFirstName() + " " + entityJDO.getLastName());
        entityJDO.setEmailID(prefs.getString("user_login", ""));
        entityJDO.setPhotoID(prefs.getString("photo_id", ""));
        entityJDO.setAccountID(prefs.getString("account_id", ""));
        entityJDO.setGeoData(prefs.getString("location", ""));
        entityJDO.setCustomerTitle(prefs.getString("user_title", ""));
        entityJDO.setType(EntityJDO.EntityType.CONTACT);
        return entityJDO;
    }

    /**
     * Asks the server for the account owner's email. Returns null when the status is not 200 or
     * 201, or on an IO or JSON error. Otherwise it returns {"status": b}, where b is true only
     * when the response says status true and carries "email"; that email is then saved as
     * "owner_email".
     */
    public final JSONObject verifyOwnerEmail() {
        String asset_account_id = prefs.getString("asset_account_id", "");
        String brand_id = prefs.getString("brand_id", "");
        String accessToken = prefs.getString("fullAuth_accessToken", "");
        boolean status = false;
        JSONObject result = null;
        try {
            ApiRequests2 apiRequests2 = new ApiRequests2();
            HttpHelper httpHelper = apiRequests2.fetchVerificationEmail(asset_account_id, brand_id, accessToken);
            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                JSONObject response = new JSONObject(httpHelper.getResponseData());
                if (response.has("status")) {
                    if (response.getBoolean("status")) {
                        if (response.has("email")) {
                            status = true;
                            prefs.edit().putString("owner_email", response.getString("email")).commit();
                        }
                    }
                }
                result = new JSONObject();
                result.put("status", status);
                response.toString();
            }
        } catch (IOException | JSONException exception) {
            SentryReporting.SentryEventBuilder.reportException(exception);
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * weekDayConfig is itself a JSON string holding an object keyed by day code. For each
     * non-empty day, the first entry in "hours" gives the start and end, and any further ranges
     * are ignored. Example: {"MO":{"hours":[{"start":540,"end":1020}]}} yields one MO entry from
     * 540 to 1020. The map is a HashMap, so the list is unordered and sortWorkingHours restores
     * day order. Errors are printed and the entries gathered so far are returned.
     */
    public final ArrayList parseWorkingHours(String entityId, JSONObject response) {
        ArrayList<WorkingHourJDO> hours = new ArrayList<>();
        try {
            HashMap<String, HashMap> awHours = mapper.readValue(response.getJSONObject("data")
                    .getJSONObject("awhours").getString("weekDayConfig"), HashMap.class);
            for (Map.Entry<String, HashMap> entry : awHours.entrySet()) {
                if (entry.getValue().size() > 0) {
                    WorkingHourJDO workingHourJDO = new WorkingHourJDO();
                    workingHourJDO.setDay(entry.getKey());
                    workingHourJDO.setKey(entry.getKey());
                    HashMap<String, Integer> hourTime = ((List<HashMap<String, Integer>>) entry.getValue().get("hours")).get(0);
                    workingHourJDO.setStartTime(hourTime.get("start"));
                    workingHourJDO.setEndTime(hourTime.get("end"));
                    hours.add(workingHourJDO);
                }

            }
            String timezone = response.getJSONObject("data").getJSONObject("awhours").getString("timezone");
            boolean roundTheClock = response.getJSONObject("data").getJSONObject("awhours").getBoolean("roundTheClock");
            // Only the logged-in user's hours, time zone and round-the-clock flag are cached in
            // preferences.
            if (entityId.equals(prefs.getString("id", ""))) {
                prefs.edit().putString("working_hours", mapper.writeValueAsString(hours)).putString("time_zone", timezone).putBoolean("working_24_7", roundTheClock).apply();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hours;
    }


    /**
     * Stamps the entity's recent-chat time from serverClock and upserts it into a JSON map keyed
     * by entity id: "recent_users" for contacts, "recent_streams" for everything else. Needs the
     * Context constructor, and getRtmRecentJDO must be non-null. Any failure is printed and
     * nothing is saved.
     */
    public final void saveRecentEntity(EntityJDO entityJDO) {
        ObjectMapper mapper = this.mapper;
        if (entityJDO.getType() == EntityJDO.EntityType.CONTACT) {
            try {
                String recentChatJSON = prefs.getString("recent_users", null);
                HashMap<String, EntityJDO> recentUsers;

                if (recentChatJSON == null) {
                    recentUsers = new HashMap<>();
                } else {
                    recentUsers = mapper.readValue(recentChatJSON,
                            new EntityMapType2());
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(serverClock.getServerTime()));
                entityJDO.getRtmRecentJDO().setRecentChattedTime(cal.getTimeInMillis());
                recentUsers.put(entityJDO.getID(), entityJDO);
                storage.saveValue(mapper
                        .writeValueAsString(recentUsers), "recent_users");
                recentUsers.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A missing key yields an empty JSON map, so the stream map is always parsed from
                // JSON.
                String recentChatJSON = prefs.getString("recent_streams",
                        mapper.writeValueAsString(new HashMap<String, EntityJDO>()));
                Map<String, EntityJDO> recentUsers;
                if (recentChatJSON == null) {
                    recentUsers = new HashMap<>();
                } else {
                    recentUsers = mapper.readValue(recentChatJSON,
                            new EntityMapType());
                }
                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date(serverClock.getServerTime()));
                entityJDO.getRtmRecentJDO().setRecentChattedTime(cal.getTimeInMillis());
                recentUsers.put(entityJDO.getID(), entityJDO);
                storage.saveValue(mapper
                        .writeValueAsString(recentUsers), "recent_streams");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * A stored stamp of 0 means no review is scheduled, so the prompt is enabled at once.
     * Otherwise, once 122 days have passed since the stamp, measured with the "time_diff"
     * correction, the prompt is enabled and the stamp reset to 0. Errors from isReviewDue, such as
     * a negative stamp, are printed.
     */
    public final void checkInAppReview() {
        Long appReviewTimeStamp = prefs.getLong(
                "in_app_review_time_stamp", 0);
        boolean isReviewEnabled = prefs.getBoolean(
                "is_in_app_review_enabled", false);
        if (appReviewTimeStamp == 0) {
            if (!isReviewEnabled) {
                prefs.edit()
                        .putBoolean("is_in_app_review_enabled",
                                true).apply();
            }
        } else {
            try {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                // Subtracts the stored "time_diff" from the device clock, the same adjustment
                // createChatMessage applies to dateAdded.
                Long todayTimeStamp = System.currentTimeMillis() - prefs.getLong("time_diff", 0);

                if (isReviewDue(appReviewTimeStamp, todayTimeStamp)) {
                    this.prefs.edit().putBoolean(
                            "is_in_app_review_enabled",
                            true).putLong(
                            "in_app_review_time_stamp", 0).apply();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when any one counter reaches its threshold: 3 inbox messages viewed, 5 notes added or 3
     * calls made. Example: counts of 2, 4 and 3 pass on calls alone.
     */
    public final boolean hasEngagedEnough() {
        int messagesReadCount = prefs.getInt(
                "inbox_message_viewed_count", 0);
        int notesCount = prefs.getInt(
                "notes_added_count", 0);
        int callsCount = prefs.getInt(
                "call_made_count", 0);
        return messagesReadCount >= 3 ||
                notesCount >= 5 ||
                callsCount >= 3;
    }

    /**
     * The logged-in user must be present in VoiceStorage, since a null entity throws before the
     * title is written.
     */
    public final void refreshUserTitle() {
        String loggedInUserId = prefs.getString("id", "");
        VoiceStorage contactDao= new VoiceStorage(context);
        EntityJDO entity = contactDao.getContactEntity(loggedInUserId);
        prefs.edit().putString("user_title", entity.getCustomerTitle()).commit();
    }

    /**
     * Builds an outgoing message with a fresh UUID, the logged-in user as sender, a time corrected
     * by "time_diff" and status "pending", then stores and sends it. Direct chats with
     * non-customer users get the sorted pair id from conversationIdFor; streams and customers use
     * the receiver's id. messageType must not be null, because getType() is compared with "sms".
     * The returned object still says "pending" even when it was sent.
     */
    public final ChatMessageJDO createChatMessage(@NonNull Context context, @NonNull String messageStr,
                                             @NonNull EntityJDO receiverJdo, String messageType,
                                             JSONObject meta, String toContactMethod,
                                             String inboundMessageId
    ) {
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        String messageID = UUID.randomUUID().toString();
        ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
        chatMessageJDO.setMessageID(messageID);
        chatMessageJDO.setSenderId(prefs.getString("id", ""));
        chatMessageJDO.setReceiverID(receiverJdo.getID());
        chatMessageJDO.setUserOrStream(receiverJdo.getType());
        chatMessageJDO.setMessage(messageStr);
        SharedPreferences prefs2 = context.getSharedPreferences(context.getPackageName(),
                Context.MODE_PRIVATE);
        chatMessageJDO.setDateAdded(System.currentTimeMillis() - prefs2.getLong("time_diff", 0));
        chatMessageJDO.setType(messageType);
        chatMessageJDO.setDeliveryStatus("pending");

        if (meta != null) {
            chatMessageJDO.setMessageMeta(meta.toString());
            chatMessageJDO.setMessageMetaType(messageType);
        }
        if (receiverJdo.getType() != EntityJDO.EntityType.COLLAB
                && receiverJdo.getUserType() != EntityJDO.ContactType.CUSTOMER) {
            chatMessageJDO.setConversationId(conversationIdFor(chatMessageJDO.getSenderId(),
                    chatMessageJDO.getReceiverID()));
        } else {
            chatMessageJDO.setConversationId(receiverJdo.getID());
        }

        // SMS messages also carry the business line as the sender number, taken from preferences
        // or the business-line manager, plus the recipient number and inbound id. A lookup failure
        // is reported and leaves the sender number unset. This branch reads this.prefs and
        // this.context, so it needs the Context constructor.
        if (chatMessageJDO.getType().equals("sms")) {
            try {
                if (!this.prefs.getString("businessLine_number", "").equals("")) {
                    chatMessageJDO.setFromContactMethod(this.prefs.getString("businessLine_number", ""));
                } else {
                    chatMessageJDO.setFromContactMethod(BusinessLineManager.getInstance().getPhoneNumber(this.context));
                }

            } catch (SetupNotDoneException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            } catch (NotAValidUserException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            } catch (JSONException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }

            chatMessageJDO.setToContactMethod(toContactMethod);
            chatMessageJDO.setInboundMessageID(inboundMessageId);
        }

        MessageBuilder messageBuilder = new MessageBuilder(context);
        // This wire form is what is saved as pending below and sent over the socket. The JDO goes
        // to the local store.
        String message = messageBuilder.build(chatMessageJDO, false, "chat",
                receiverJdo, meta, null);
        MessageSender messageSender = new MessageSender();
        messageSender.savePendingMessage(message);
        // Stored before it is sent, so the server's ack (which marks it sent) finds it.
        List<ChatMessageJDO> chatMessageJDOList = new ArrayList<>();
        chatMessageJDOList.add(chatMessageJDO);


        ChatMessageDao chatMessageDao = new ChatMessageDao(context);

        chatMessageDao.saveMessages(chatMessageJDOList);
        ConnectivityManager conMn = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMn.getActiveNetworkInfo();
        boolean isConnected = true;
        // With no active network, the message stays only in the pending store and the local
        // database.
        isConnected = activeNetwork != null
                && activeNetwork.isConnected() ? true : false;
        if (isConnected) {
            WebSocketManager.getInstance(context).send(message, true);
        }
        return chatMessageJDO;
    }

    /**
     * One ChatMessageJDO is reused for every receiver. Each pass overwrites its id, receiver, type
     * and status before building and sending that receiver's wire message, and only the state left
     * by the last receiver is saved to ChatMessageDao and returned. Customers get
     * "multi-file-transfer" with sender and recipient numbers, and a non-blank messageType
     * replaces the text; others get "file-transfer". A positive dateAdded is kept, otherwise the
     * corrected clock is used.
     */
    public final ChatMessageJDO createFileTransferMessages(@NonNull Context context, @NonNull List<EntityJDO> receiverjDos,
                                                      @NonNull String messageStr, @Nullable Long dateAdded, String toContactMethod, String messageType, boolean sendUnreadSignal) {
        ChatMessageJDO chatMessageJDO = new ChatMessageJDO();
        for (EntityJDO receiver : receiverjDos) {
            UUID uuid = UUID.randomUUID();
            String messageID = uuid.toString();
            chatMessageJDO.setMessageID(messageID);
            chatMessageJDO.setSenderId(context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE).getString("id", ""));
            chatMessageJDO.setReceiverID(receiver.getID());
            chatMessageJDO.setUserOrStream(receiver.getType());
            chatMessageJDO.setMessage(messageStr);
            if (dateAdded != null && dateAdded > 0) {
                chatMessageJDO.setDateAdded(dateAdded);
            } else {
                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                        Context.MODE_PRIVATE);
                chatMessageJDO.setDateAdded(
                        System.currentTimeMillis() - prefs.getLong("time_diff", 0));
            }
            if (receiver.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                chatMessageJDO.setType("multi-file-transfer");

                if (messageType != null && !messageType.trim().equalsIgnoreCase("")) {
                    chatMessageJDO.setMessage(messageType);
                }


                // An explicit toContactMethod wins. Otherwise the receiver's first phone is used,
                // and a lookup failure is reported and leaves the number null.
                String receiverContactMethod = toContactMethod;
                if (receiverContactMethod == null || receiverContactMethod.trim().isEmpty()) {
                    try {
                        receiverContactMethod = getPhoneNumber(receiver);
                    } catch (RuntimeException e) {
                        SentryReporting.SentryEventBuilder.reportException(e);
                        e.printStackTrace();
                        receiverContactMethod = null;
                    }
                }
                chatMessageJDO.setToContactMethod(receiverContactMethod);
                // prefs here is the instance field, not the local opened in the dateAdded branch,
                // so this step needs the Context constructor.
                if (!prefs.getString("businessLine_number", "").equals("")) {
                    chatMessageJDO.setFromContactMethod(prefs.getString("businessLine_number", ""));
                } else {
                    try {
                        chatMessageJDO.setFromContactMethod(BusinessLineManager.getInstance().getPhoneNumber(this.context));
                    } catch (SetupNotDoneException e) {
                        e.printStackTrace();
                    } catch (NotAValidUserException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                chatMessageJDO.setType("file-transfer");
            }
            chatMessageJDO.setDeliveryStatus("pending");
            if (receiver.getType() != EntityJDO.EntityType.COLLAB &&
                    receiver.getUserType() != EntityJDO.ContactType.CUSTOMER) {
                chatMessageJDO.setConversationId(conversationIdFor(chatMessageJDO.getSenderId(),
                        chatMessageJDO.getReceiverID()));
            } else {
                chatMessageJDO.setConversationId(receiver.getID());
            }
            try {
                // messageStr is expected to be a FileTransferMessageJDO in JSON. When it parses
                // with a file id, the id and the object are attached to the message; on parse
                // errors they are printed and the message goes without them.
                FileTransferMessageJDO fileTmp = mapper.readValue(messageStr, FileTransferMessageJDO.class);
                if (fileTmp != null && !TextUtils.isEmpty(fileTmp.getFileId())) {
                    chatMessageJDO.setFileId(fileTmp.getFileId());
                    chatMessageJDO.setFileJDO(fileTmp);
                }
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                SentryReporting.SentryEventBuilder.reportException(e);
                e.printStackTrace();
            }
            MessageBuilder messageBuilder = new MessageBuilder(context);
            String messageStr2 = messageBuilder.build(chatMessageJDO,
                    false, "chat", receiver, null, messageType);
            MessageSender messageSender = new MessageSender();
            messageSender.savePendingMessage(messageStr2);
            receiver.setSelected(false);
            // A fresh Context-based ChatUtils records the receiver as recent, so this step does
            // not depend on how this instance was built.
            new ChatUtils(context).saveRecentEntity(receiver);
            ConnectivityManager conMn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMn.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
            if (isConnected) {
                try {
                    WebSocketManager.getInstance(context).send(messageStr2, false);
                    // After the send, the stored message with the msgId from the wire JSON's
                    // data.data is marked "sent", and so is the JDO. Any failure is caught, and a
                    // failure before the last step leaves the JDO "pending".
                    new ChatMessageDao(context).updateDeliveryStatus(new JSONObject(messageStr2).getJSONObject("data").getJSONObject("data").getString("msgId"), "sent");
                    chatMessageJDO.setDeliveryStatus("sent");
                    // When sendUnreadSignal is set, a local broadcast "chat_message_local" carries
                    // the message under "unread_chat_count". It is sent through WebSocketManager's
                    // static context.
                    if (sendUnreadSignal) {
                        Intent sendBroadcastIntent = new Intent();
                        sendBroadcastIntent.putExtra("unread_chat_count", chatMessageJDO);
                        sendBroadcastIntent.setAction("chat_message_local");
                        LocalBroadcastManager.getInstance(WebSocketManager.context)
                                .sendBroadcast(sendBroadcastIntent);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                } catch (Exception exception) {
                    SentryReporting.SentryEventBuilder.reportException(exception);
                    exception.printStackTrace();
                }
            }
        }
        ChatMessageDao chatMessageDao = new ChatMessageDao(context);
        chatMessageDao.saveMessages(Collections.singletonList(chatMessageJDO));
        return chatMessageJDO;
    }

    /**
     * Fetches account info and caches "is_account_verified" and "is_fhir" when the response
     * reports success. The result is {"accountVerified": b} even for a non-2xx status, where b
     * stays false; it is null only after an IO or JSON error. A verified account without a "FHIR"
     * field throws JSONException, so nothing is cached and null is returned.
     */
    public final JSONObject checkAccountVerified() {
        String asset_account_id = prefs.getString("asset_account_id", "");
        String accessToken = prefs.getString("fullAuth_accessToken", "");
        boolean accountVerified = false;
        boolean isFhir = false;
        JSONObject result = null;

        try {
            ApiRequests2 apiRequests2 = new ApiRequests2();
            HttpHelper httpHelper = apiRequests2.getAccountInfo(asset_account_id, accessToken);

            if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());
                if (jsonObject.has("success")) {
                    if (jsonObject.getBoolean("success")) {
                        jsonObject = jsonObject.getJSONObject("account");
                        if (jsonObject.has("accountVerified")) {
                            accountVerified = jsonObject.getBoolean("accountVerified");
                            if (accountVerified) {
                                isFhir = jsonObject.getBoolean("FHIR");
                            }
                        }
                        prefs.edit().putBoolean("is_account_verified", accountVerified).
                                putBoolean("is_fhir", isFhir).commit();
                    }
                }
            }

            result = new JSONObject();
            result.put("accountVerified", accountVerified);
        } catch (IOException | JSONException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * Replaces an entity already present in the recent map ("recent_users" for contacts,
     * "recent_streams" otherwise); it never adds one or changes its recent time. Null input or a
     * missing key does nothing, and errors are printed.
     */
    public final void updateRecentEntity(EntityJDO fetchedEntity) {
        if (fetchedEntity == null) {
            return;
        }
        ObjectMapper mapper = this.mapper;
        if (fetchedEntity.getType() == EntityJDO.EntityType.CONTACT) {
            try {
                String recentChatJSON = prefs.getString("recent_users", null);
                HashMap<String, EntityJDO> recentUsers;

                if (recentChatJSON == null) {
                    recentUsers = new HashMap<>();
                } else {
                    recentUsers = mapper.readValue(recentChatJSON,
                            new EntityMapType());
                }
                if (recentUsers.containsKey(fetchedEntity.getID())) {
                    recentUsers.put(fetchedEntity.getID(), fetchedEntity);
                    storage.saveValue(mapper
                            .writeValueAsString(recentUsers), "recent_users");
                }

                recentUsers.size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                String recentChatJSON = prefs.getString("recent_streams", null);
                HashMap<String, EntityJDO> recenStreams;

                if (recentChatJSON == null) {
                    recenStreams = new HashMap<>();
                } else {
                    recenStreams = mapper.readValue(recentChatJSON, new EntityMapType());
                }
                if (recenStreams.containsKey(fetchedEntity.getID())) {
                    recenStreams.put(fetchedEntity.getID(), fetchedEntity);
                    storage.saveValue(mapper.writeValueAsString(recenStreams), "recent_streams");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a contact entity with presence. A last name that is null or the text "null" is
     * dropped, leaving a trailing space, so "Ana" alone gives "Ana ". Bots always show "Available"
     * and "online", and the logged-in user takes the stored presence, which may be null. A cached
     * user shares the cached entity's presence object; anyone else is "offline".
     */
    public final EntityJDO contactToPresenceEntity(@NonNull Contact contact) {
        EntityJDO entityJDO = new EntityJDO();
        PresenceJDO presenceJDO = new PresenceJDO();
        entityJDO.setID(contact.getId());
        entityJDO.setFirstName(contact.getFirstName());
        entityJDO.setLastName(contact.getLastName());
        String name = "";

        if (contact.getLastName() != null
                && !"null".equals(contact.getLastName())) {
            name = contact.getLastName();
        }
        entityJDO.setName(contact.getFirstName() + " " + name.trim());
        entityJDO.setContactActiveStatus(contact.getStatus());
        entityJDO.setEmailID(contact.getLogin());
        entityJDO.setPhotoID(contact.getPhotoID());
        entityJDO.setAccountID(contact.getAccountId());
        entityJDO.setUserType(contact.getUserType());
        entityJDO.setPresencePriority(4);
        entityJDO.setType(EntityJDO.EntityType.CONTACT);

        if (entityJDO.getUserType() == EntityJDO.ContactType.BOT) {
            presenceJDO.setMessage("Available");
            presenceJDO.setUserStatus("online");
        } else {
            EntityJDO userEntity = WebSocketManager.userEntities.get(contact.getId());
            // loadCurrentUser re-reads and re-parses the preferences on each call, here up to
            // twice.
            if (contact.getId().equals(loadCurrentUser(prefs).getID())) {
                PresenceJDO presence = loadCurrentUser(prefs).getPresenceJDO();
                presenceJDO = presence;
            } else if (userEntity != null) {
                presenceJDO = userEntity.getPresenceJDO();
            } else {
                presenceJDO.setUserStatus("offline");
                presenceJDO.setMessage("Offline");
            }
        }
        entityJDO.setPresenceJDO(presenceJDO);
        return entityJDO;
    }
}
