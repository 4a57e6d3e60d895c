/*
 * Shows a profile screen for either a peer entity (entity mode) or a customer contact: a header
 * with name, avatar, presence status, location and local time, above a tabbed pager of fragments.
 * onCreate reads the bundle_detail extra to pick the mode, builds the matching fragments and tab
 * data, draws the avatar, and registers local broadcast receivers that onDestroy unregisters.
 * AsyncTasks fetch a contact's location photo, verify a contact, read and toggle the follow state,
 * and activate or deactivate a user; their onPostExecute steps update shared fields and views on
 * the UI thread. Calls and SMS go through phoneNumbers and selectedPhoneIndex, which the phone
 * sheet, the permission callback and the call receiver all share.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.answerconnect.mobile.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.dalsanix.anywhereworks.AvatarView;
import app.adapter.FragmentTabPagerAdapter;
import com.dalsanix.anywhereworks.api.HttpRequestBuilder;
import app.api.constant.ApiEndpoints;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.ContactSyncDatabase;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.InteractionDao;
import com.dalsanix.anywhereworks.database.LocationCache;
import com.dalsanix.anywhereworks.database.RoleStore;
import com.dalsanix.anywhereworks.fragment.ActivityFragment;
import com.dalsanix.anywhereworks.fragment.ContactInfoFragment;
import com.dalsanix.anywhereworks.fragment.ContactListFragment;
import com.dalsanix.anywhereworks.fragment.CustomerCallLogFragment;
import com.dalsanix.anywhereworks.fragment.DetailsFragment;
import com.dalsanix.anywhereworks.fragment.FeedFragment;
import com.dalsanix.anywhereworks.fragment.ProfileFragment;
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment;
import com.dalsanix.anywhereworks.http.HttpSender;
import com.dalsanix.anywhereworks.http.HttpHelper;
import com.dalsanix.anywhereworks.http.HttpMethod;
import com.dalsanix.anywhereworks.object.Contact;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.Interaction;
import com.dalsanix.anywhereworks.object.LocationJDO;
import com.dalsanix.anywhereworks.object.PresenceJDO;
import com.dalsanix.anywhereworks.state.AppState;
import app.cache.EntityCache;
import app.util2.AnalyticsHelper;
import app.util2.AnalyticsTracker;
import com.dalsanix.anywhereworks.helper.AvatarSize;
import app.util2.CallerListDialog;
import app.util2.CallDialogs;
import app.util2.SentryReporting;
import app.util2.PermissionHelper;
import app.util2.PreferenceStore;
import app.util2.AdminChecker;
import app.util2.TimeUtils;
import app.util2.ChatUtils;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.dalsanix.voiceclientsdk.events.CallEvents;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays profile information for a given entity. Profile data will be fetched from the server
 * and also from the local database.
 * When the profile image is clicked, this class instantiates {@code ImageDetailActivity}
 * to display a full-screen zoomed image
 */
public class ContactProfileActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener {
   
    /**
     * Assigned from PreferenceStore in onCreate, before the launching intent is read. The tasks
     * and receivers read the access token, user id, account ids and flags from it, so none of them
     * may start before that assignment.
     */
    SharedPreferences preferences;
    private CallDialogs dialogHelper;
    private Context context;
    /**
     * Written from two places: the user_details_fetched broadcast recomputes it with RoleStore,
     * and the AdminChecker callback at the end of onCreate sets it. Whichever answers last wins.
     * The edit screens receive it as is_admin.
     */
    boolean isAdmin = false;
    private TextView nameView;
    private TextView userStatusView, carrierCallView;
    private ImageView callIcon, videoCallIcon;
    private ImageView sourceIcon, locationIcon;
    private AlertDialog deactivateDialog;
    private boolean userDetailsFetched;
    private TextView locationView, localTimeView;
    private RelativeLayout returnToCallContainer;
    private TextView returnToCallTimer;
    private ListView phoneNumberList;
    private ImageView messageIcon;
    private TextView followView;
    private AppCompatImageView availabilityIcon;
    private PermissionHelper permissionHelper;
    /**
     * Starts as "", but onCreate overwrites it with the bundle's source_activity, which can be
     * null. For that reason, readers either check for null or put the constant on the left of the
     * comparison.
     */
    private String sourceActivity = "", sourceEntityId;
    private BottomSheetDialog callOptionsSheet;
    private BottomSheetDialog phoneNumberSheet;
    /**
     * Index into phoneNumbers of the number last chosen, set by the phone sheet and by
     * dialOrSendSms. The permission callback and the phone_number_verification receiver read it to
     * redial the same number after the call was held up.
     */
    private int selectedPhoneIndex;
    /**
     * Not a copy: it is the list returned by the active profile fragment. The phone sheet's
     * adapter wraps the same list, so items appended to it in onProfileActionsClicked also appear
     * in the sheet.
     */
    private List<String> phoneNumbers;
    private AvatarView avatarView;
    LatoTextView editProfileView;

    /**
     * Local contact store: the activation task writes the new active status here, and a successful
     * contact edit deletes the matching row.
     */
    VoiceStorage contactDatabase;
    /**
     * Sync queue that receives the id of a contact deleted from contactDatabase after an edit.
     */
    ContactSyncDatabase interactionDatabase;
    /**
     * True only when the launching bundle came from a source other than the four contact sources
     * listed in onCreate. It picks the tab set, decides whether contactChangeReceiver is
     * registered and unregistered, and sets what the follow view does.
     */
    boolean isEntityMode = false;
    String displayName = "";
    /**
     * Taken from entity in onCreate and replaced by contactChangeReceiver. updateStatusViews reads
     * it without a null check whenever the shown entity is a CONTACT and the viewer is staff or
     * the same user.
     */
    private PresenceJDO presence;

    /**
     * Setting it true and false while fetching and after fetching completed of Following state
     */
    private boolean isFetchingFollowState = false;
    /**
     * Setting it true and false while fetching and after fetching completed of active state of user
     */
    private boolean isActive = false;
    /**
     * Makes an avatar click open a geo: URI at latitude and longitude instead of the image viewer.
     * Only onCreate sets it, when photoUrl is replaced by a static map.
     */
    boolean showingMap = false;
    /**
     * Chooses between placing a call and opening an SMS composer in dialOrSendSms. The call and
     * message actions set it before dialing directly or showing the phone sheet. The sheet's item
     * click then relies on the value left here.
     */
    private boolean dialCallNotSms;

    /**
     * The entity whose profile is shown.
     */
    EntityJDO entity;
    TabLayout tabLayout;
    /**
     * Created only in contact mode; notifyProfileUpdated and the contact-mode follow action read
     * its phone and email lists.
     */
    ContactInfoFragment contactInfoFragment;

    private FeedFragment feedFragment;
    ActivityFragment activityFragment;
    CustomerCallLogFragment callLogFragment;
    WorkingHoursFragment workingHoursFragment;

    /**
     * Created only in entity mode; the edit button, the edit menu item and phoneNumbers in that
     * mode read from it.
     */
    ProfileFragment profileFragment;
    DetailsFragment detailsFragment;
    /**
     * Avatar source. A null or empty value, blank text or the literal text "null" all mean no
     * photo, and the avatar then falls back to an initial.
     */
    String photoUrl;
    /** Analytics object initialized with Context and use to track various events */
    AnalyticsTracker analytics;
    private PopupMenu optionsMenu;

    Contact contact;
    FragmentTabPagerAdapter pagerAdapter;
    ViewPager viewPager;
    /**
     * Reset at the start of each updateStatusViews and set only when more than one caller is
     * known. The status view's click listener opens the caller list dialog only while it is true.
     */
    private boolean hasMultipleCallers = false;

    /** List of contacts for conference call */
    private List<EntityJDO> callers = new ArrayList<>();

    private TextView copyToClipboardView;

    /**
     * Contact-mode task that resolves the avatar. doInBackground first takes a cached location URI
     * for the contact id as photoUrl. Failing that, it looks up a location from the first stored
     * interaction's account and phone number, and caches a static map URL for it. onPostExecute
     * turns non-zero coordinates into that map URL, then loads the image or draws an initial.
     */
    class LoadProfileImageTask extends AsyncTask<Void, Void, Void> {

        LocationCache photoDatabase;

        @Override
        protected Void doInBackground(Void... voids) {

            try {
                photoDatabase = new LocationCache(ContactProfileActivity.this);
                // contact is the field set in onCreate's contact branch; this task is started only
                // in that branch, after the field is set.
                String id = contact.getId();
                String uri = photoDatabase.getLocationUri(id);

                // A non-empty cached URI becomes the photo and the network lookup is skipped.
                // latitude and longitude stay 0, so onPostExecute keeps this URI.
                if (!uri.equals("")) {

                    photoUrl = uri;
                    return null;

                }

                InteractionDao dao = new InteractionDao(ContactProfileActivity.this);
                List<Interaction> interactionList = dao.getInteractionsByCustomerId(id);

                // Only the first interaction returned is used, and only when it has a customer
                // phone number; otherwise photoUrl keeps the value set in onCreate.
                if (interactionList.size() > 0 && interactionList.get(0).getCustomerPhoneNumber() != null) {

                    String accountNumber = interactionList.get(0).getAccountNumber();
                    String phoneNumber = interactionList.get(0).getCustomerPhoneNumber();
                    // Strips plus and minus signs, whitespace and parentheses in four passes. For
                    // example, "+1 (555) 123-4567" becomes "1 (555) 1234567", then
                    // "1(555)1234567", then "15551234567".
                    phoneNumber = phoneNumber.replaceAll("[+-]", "");
                    phoneNumber = phoneNumber.replaceAll("\\s","");
                    phoneNumber = phoneNumber.replaceAll("\\(", "");
                    phoneNumber = phoneNumber.replaceAll("\\)","");
                    String accessToken = preferences.getString("fullAuth_accessToken", "");

                    HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                    HttpHelper httpHelper = requestBuilder.buildLookup(accountNumber, phoneNumber, accessToken);

                    // Any other status leaves latitude and longitude at 0 and caches nothing.
                    if (httpHelper.getResponseStatusCode() == 200) {

                        JSONObject jsonObject = new JSONObject(httpHelper.getResponseData());

                        // Both coordinates must be present; a reply carrying only one of them
                        // counts as no location.
                        if ((!jsonObject.has("longitude")) || (!jsonObject.has("latitude"))) {
                            return null;
                        }

                        // The map URI below is built from these fields.
                        longitude = jsonObject.getDouble("longitude");
                        latitude = jsonObject.getDouble("latitude");

                        // Jackson maps the whole reply onto LocationJDO. The contact id and the
                        // computed map URI are then set, so the cache lookup above finds this row
                        // on the next visit and skips the network. The "480x350" size matches the
                        // URL built in onPostExecute.
                        ObjectMapper objectMapper = new ObjectMapper();
                        LocationJDO locationJDO = objectMapper.readValue(jsonObject.toString(), new TypeReference<LocationJDO>() {});
                        locationJDO.setContactID(id);
                        locationJDO.setLocationUri(ChatUtils.getStaticMapUrl(latitude, longitude, "480x350", getString(R.string.google_maps_key)));
                        photoDatabase.save(locationJDO);
                    }
                }
            }  catch ( IOException | JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void hmmm){

            super.onPostExecute(hmmm);

            // Runs on the UI thread after doInBackground. Both coordinates must be non-zero; a
            // location where either one is exactly 0 counts as absent, and the earlier photoUrl
            // stays.
            if (latitude != 0 && longitude != 0) {
                String staticMap = ChatUtils.getStaticMapUrl(latitude, longitude, "480x350", getString(R.string.google_maps_key));
                photoUrl = staticMap;
            }

            RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder);

            // Same empty test as loadProfileImage: null or empty, whitespace only, or the literal
            // text "null".
            if (TextUtils.isEmpty(photoUrl) || photoUrl.trim().isEmpty() || photoUrl.trim().equalsIgnoreCase("null") ) {
                // A blank or "null" first name is replaced on entity itself with "No Name", so the
                // initial becomes 'N' unless isInvalidName rejects it.
                if (entity.getFirstName().trim().isEmpty() || entity.getFirstName().trim().equalsIgnoreCase("null")) {
                    entity.setFirstName("No Name");
                }

                ChatUtils loadProfileValidate = new ChatUtils();
                // Names rejected by isInvalidName show '#'; otherwise the first character of the
                // first name is shown. The color is picked by randomAvatarColor on each call, so
                // it can differ from the one drawn in onCreate.
                boolean isInvalidName = loadProfileValidate.isInvalidName(entity.getFirstName());
                if (isInvalidName) {
                    avatarView.setInitialAndColor('#', ChatUtils.randomAvatarColor(context));
                } else {
                    avatarView.setInitialAndColor(entity.getFirstName().charAt(0), ChatUtils.randomAvatarColor(context));
                }

            } else {
                // Replaces whatever onCreate drew into avatarView; the placeholder and the error
                // image are both ic_place_holder.
                Glide.with(getApplicationContext()).load(photoUrl).apply(options).into(avatarView);
            }
        }
    }

    /**
     * Coordinates of the contact's looked-up location, where 0 means none. They are written on the
     * task's background thread and read in onPostExecute, in onCreate's photo choice and in the
     * avatar click listener.
     */
    double latitude = 0;
    double longitude = 0;

    /**
     * {@link BroadcastReceiver} implementation that is registered to listen to session expiry and
     * details receipt from the server
     */
    BroadcastReceiver userDetailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // session_expired only clears the session through ChatUtils. user_details_fetched
            // marks the details as fetched and recomputes isAdmin from the stored id and
            // account_id.
            switch (intent.getAction()) {
                case "session_expired":
                    ChatUtils.clearSession(ContactProfileActivity.this);
                    break;
                case "user_details_fetched":
                    userDetailsFetched = true;
                    RoleStore roleChecker = new RoleStore(ContactProfileActivity.this);
                    isAdmin = roleChecker.isAdmin(preferences.getString("id", ""), preferences.getString("account_id", ""));
                    break;
            }
        }
    };

    /**
     * {@link BroadcastReceiver} implementation that is registered to listen to call state, call timer
     * and phone number verification events and update the UI accordingly
     */
    BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Acts only when the broadcast names this screen as source_activity. It places the
            // call again to the number at selectedPhoneIndex, normalized, using the business
            // number read in onCreate. Any failure, including an index no longer in the list, is
            // only logged.
            if("phone_number_verification".equals(intent.getAction())){
                if (intent.hasExtra("source_activity")) {
                    String source_activity = intent.getStringExtra("source_activity");
                    if ("ContactProfileActivity".equals(source_activity)) {
                        try {
                            dialogHelper.placeCall(ContactProfileActivity.this, userPhoneNumber, ChatUtils.normalizePhone(ContactProfileActivity.this, phoneNumbers.get(selectedPhoneIndex)), "ContactProfileActivity",MY_PERMISSIONS_REQUEST_CALL);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else if(intent.getAction().equals("ACTION_CALL_TIMER")){
                // A call_timer of -1, including a missing extra, hides the timer. Minutes and
                // seconds come from totals: for 3,725,000 ms, hr is 1, min 62 and sec 3725, so the
                // text is "01 : 02 : 05". For 125,000 ms, hr is 0 and the text is "02 : 05".
                long callTime = intent.getLongExtra("call_timer",-1);

                if(callTime!= -1){
                    returnToCallTimer.setVisibility(View.VISIBLE);
                    long hr = TimeUnit.MILLISECONDS.toHours(callTime);
                    long min = TimeUnit.MILLISECONDS.toMinutes(callTime);
                    long sec = TimeUnit.MILLISECONDS.toSeconds(callTime);

                    if(hr==0){
                        returnToCallTimer.setText(String.format("%02d : %02d" ,min,sec-min*60));
                    }else{
                        returnToCallTimer.setText(String.format("%02d : %02d : %02d" ,hr,min-hr*60,sec-min*60));
                    }
                } else{
                    returnToCallTimer.setVisibility(View.GONE);
                }
            }
            else if(intent.getAction().equals("ACTION_CALL_STATE_CHANGED")){
                // Only STARTED shows the return-to-call bar; every other state, or a missing
                // extra, hides it. The timer view is driven separately by ACTION_CALL_TIMER.
                CallEvents.CallStateType callState = (CallEvents.CallStateType) intent.getSerializableExtra("call_state");
                if(callState == CallEvents.CallStateType.STARTED){
                    returnToCallContainer.setVisibility(View.VISIBLE);
                } else{
                    returnToCallContainer.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * {@link AsyncTask} to verify the contact on the server and store its verification state in
     * the local database
     */
    private class ContactVerificationTask extends AsyncTask<Void, Void, String> {

        private Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog appears before the background work and is dismissed in
            // onPostExecute on both outcomes.
            progressDialog = dialogHelper.showMessageDialog(context, "Verifying Contact");
        }

        @Override
        protected String doInBackground(Void... voids) {

            // value starts as success. A 200 or 201 reply keeps it even when the body's success
            // flag is false or the body fails to parse. Only another status, or an exception while
            // building or sending, sets failure.
            String value = "success";

            try {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("verify",true);
                // The body sent is {"verify":true,"contactId":<contact id>}, posted through
                // HttpRequestBuilder.buildPost with the access token and asset_account_id.
                jsonObject.put("contactId",contact.getId());

                HttpRequestBuilder requestBuilder = new HttpRequestBuilder();
                String payload = jsonObject.toString();
                String accessToken = preferences.getString("fullAuth_accessToken", "");
                String accountId = preferences.getString("asset_account_id", "");
                HttpHelper httpHelper = requestBuilder.buildPost(payload, accessToken, accountId);

                if (httpHelper.getResponseStatusCode() == 200 || httpHelper.getResponseStatusCode() == 201) {
                    ObjectMapper objectMapper = new ObjectMapper();
                    final String responseText = httpHelper.getResponseData();
                    final String contactId = contact.getId();
                    try {
                        JSONObject responseJson = new JSONObject(responseText);
                        if (responseJson.getBoolean("success")) {
                            // Only the first element of the contact array is read. Its isVerified
                            // flag is stored locally for this contact id through a new
                            // VoiceStorage.
                            boolean isVerified = responseJson.getJSONArray("contact").getJSONObject(0).getBoolean("isVerified");
                            new VoiceStorage(ContactProfileActivity.this).setVerified(contactId, isVerified);
                        }
                    } catch (JSONException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }
                } else {
                    value = "failure";
                }
            } catch (JSONException | IOException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
                value = "failure";
            }
            return value;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            // Tracked as "Verified" on success and "UnVerified" otherwise, with the raw result as
            // the label.
            analytics.trackEvent("Contact Verification", result.equals("success") ? "Verified" : "UnVerified", result);

            if (result.equals("success")) {
                View view = findViewById(android.R.id.content);
                Snackbar.make(view, "Contact verified", Snackbar.LENGTH_SHORT).show();
            } else {
                dialogHelper.showToast(ContactProfileActivity.this, "Something went wrong");
            }
        }
    }

    /**
     * Business line number read once in onCreate; it stays null when the lookup throws.
     * showCallOptions hides the carrier option while it is null, and the permission and
     * verification redial paths pass it to placeCall.
     */
    private String userPhoneNumber;

    /**
     * Whether the current user follows entity. FetchFolloweesTask can only set it to true.
     * FollowToggleTask reads it to choose follow or unfollow and flips it after a successful
     * request. Both write it on background threads.
     */
    private boolean isFollowing = false;
    private ChatUtils phoneFormatter;
    /**
     * True when the name without its first character is all digits; for example, "+15551234" gives
     * "15551234". In contact mode the follow view then reads "Create Contact" instead of "Edit".
     */
    private boolean isNumericName;

    /**
     * Listens for "status_update", and only in entity mode. A "single" change carries the new
     * EntityJDO in bundle_detail. An "all" change looks up the shown id in the shared
     * EntityCache.entityMap.
     */
    BroadcastReceiver contactChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            EntityJDO changedEntity = null;
            String changeType = null;

            if (intent.hasExtra("change_type")) {
                changeType = intent.getExtras().getString("change_type", "");
                if ("single".equals(changeType)) {
                    Bundle bundle = intent.getBundleExtra("bundle_detail");
                    changedEntity = (EntityJDO) bundle.getParcelable("entity_jdo");
                } else if ("all".equalsIgnoreCase(changeType)) {
                    if ("all".equalsIgnoreCase(intent.getStringExtra("change_type"))) {
                        // The shared cache is keyed by entity id; an id missing from it gives
                        // null, and the broadcast is ignored.
                        changedEntity = EntityCache.entityMap.get(entity.getID());
                    }
                }
            }

            // The ids must match, ignoring case. Only name, geo data and presence are copied onto
            // the shown entity, and the presence field is refreshed before the status views are
            // redrawn.
            if(changedEntity != null && entity.getID().equalsIgnoreCase(changedEntity.getID())) {
                entity.setName(changedEntity.getName());
                entity.setGeoData(changedEntity.getGeoData());
                entity.setPresenceJDO(changedEntity.getPresenceJDO());
                presence = entity.getPresenceJDO();
                updateStatusViews();
            }
        }
    };

    /**
     * Header avatar loader used in entity mode and by notifyProfileUpdated. With a usable
     * photoUrl, it loads the URL from ScreenHelpers.avatarUrl for AvatarSize.AW and gives the
     * unchanged photoUrl to Glide as the error fallback. Without one, it draws an initial as
     * LoadProfileImageTask does, but leaves entity's first name unchanged. Any exception is only
     * logged, and the previous avatar stays.
     */
    private void loadProfileImage() {

        try {

            RequestOptions options = new RequestOptions().centerCrop()
                    .placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder);

            if (TextUtils.isEmpty(photoUrl) || photoUrl.trim().isEmpty() || photoUrl.trim().equalsIgnoreCase("null")) {

                ChatUtils loadProfileValidate = new ChatUtils();
                boolean isInvalidName = loadProfileValidate.isInvalidName(entity.getFirstName());
                if (isInvalidName) {
                    avatarView.setInitialAndColor('#', ChatUtils.randomAvatarColor(context));
                } else {
                    avatarView.setInitialAndColor(entity.getFirstName().charAt(0), ChatUtils.randomAvatarColor(context));
                }
            } else {
                String url = com.adobe.internal.xmp.ScreenHelpers.avatarUrl(this, photoUrl, AvatarSize.AW);
                Glide.with(getApplicationContext()).load(url).error(photoUrl).apply(options).into(avatarView);
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Redraws the header status, and does nothing unless the viewer is staff (AppState.isStaff) or
     * is viewing their own profile. Name, presence icon, status text and device icon are set only
     * for CONTACT entities. Local time, map and city are set for any entity type from its geo
     * data.
     */
    private void updateStatusViews() {
        hasMultipleCallers = false;

        if (AppState.isStaff || entity.getID().equalsIgnoreCase(preferences.getString("id", ""))) {
            userStatusView.setVisibility(View.VISIBLE);

            if (entity.getType() == EntityJDO.EntityType.CONTACT) {
                // The name is derived again here so that a new name from contactChangeReceiver
                // shows.
                displayName = ChatUtils.capitalizeWords(entity.getName());
                nameView.setText(displayName);

                String status;

                // For the user's own profile, the geo data is replaced with the "location"
                // preference before the location section below reads it. Both branches take the
                // status from presence.
                if (entity.getID().equalsIgnoreCase(preferences.getString("id", ""))) {
                    status = presence.getUserStatus();
                    entity.setGeoData(preferences.getString("location", ""));
                } else {
                    status = presence.getUserStatus();
                }

                availabilityIcon.setVisibility(View.VISIBLE);

                // Available, online and call all show as Available, and a presence message of
                // "call" turns that into call text. With callers holding Ann, Bob and Cy, the text
                // is "On call with @Ann and 2 others" and the caller list is enabled. One caller
                // gives "On call with @Ann"; none gives "On Call".
                if (status.equalsIgnoreCase("Available") || status.equalsIgnoreCase("online") || status.equalsIgnoreCase("call")) {
                    availabilityIcon.setImageResource(entity.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_circle_available_guest_4dp : R.drawable.status_circle_available_4dp);
                    status = "Available";
                    if (presence.getMessage().equalsIgnoreCase("call")) {
                        if (callers != null && !callers.isEmpty()) {
                            if (callers.size() > 1) {
                                status = "On call with @" + callers.get(0).getFirstName() +
                                        " and " + (callers.size() - 1) + " others";
                                hasMultipleCallers = true;
                            } else {
                                status = "On call with @" + callers.get(0).getFirstName();
                            }
                        } else {
                            status = "On Call";
                        }
                    }

                } else if (status.equalsIgnoreCase("Away")) {
                    // Away shows the away icon and uses the trimmed presence message as the status
                    // text.
                    availabilityIcon.setImageResource(entity.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_circle_away_guest_4dp : R.drawable.status_circle_away_4dp);
                    status = presence.getMessage().trim();
                } else if (status.equalsIgnoreCase("Meeting") || status.equalsIgnoreCase("In a Meeting")) {
                    availabilityIcon.setImageResource(entity.getUserType() == EntityJDO.ContactType.GUEST ? R.drawable.status_circle_meeting_guest_4dp : R.drawable.status_circle_meeting_4dp);
                    // "Meeting" and "In a Meeting" both map to Meeting; any other value hides the
                    // icon and reads Offline.
                    status = "Meeting";
                } else {
                    availabilityIcon.setVisibility(View.GONE);
                    status = "Offline";
                }

                // This branch covers every case except an away or offline message with a positive
                // start time; that case falls to the elapsed-time text below.
                if (!(presence.getMessage().equalsIgnoreCase("away") || presence.getMessage().equalsIgnoreCase("offline")) || presence.getStatusStartsAt() <= 0) {
                    // A scheduled range is shown only when both times are positive, the mapped
                    // status is not Available and the message is not call. Otherwise the mapped
                    // status text is shown.
                    if (presence.getStatusEndsAt() > 0 && presence.getStatusStartsAt() > 0 && !status.equalsIgnoreCase("Available") && !status.equalsIgnoreCase("online") && !presence.getMessage().equalsIgnoreCase("call")) {
                        // Equal start and end times show only the message.
                        if (presence.getStatusStartsAt() != presence.getStatusEndsAt()) {
                            // Times are compared with the clock from TimeUtils, not the
                            // device clock.
                            Calendar present = Calendar.getInstance();
                            present.setTime(new Date(new TimeUtils(this).getServerTime()));
                            Calendar starting = Calendar.getInstance();
                            starting.setTime(new Date(presence.getStatusStartsAt()));
                            Calendar ending = Calendar.getInstance();
                            ending.setTime(new Date(presence.getStatusEndsAt()));
                            // Only day-of-year numbers are compared, not years. The same day shows
                            // times only, e.g. "Lunch 1:00 PM - 2:00 PM". A start on today's
                            // server date shows the start time and the end date. Otherwise both
                            // are shown as "dd MMM yyyy" dates.
                            if (starting.get(Calendar.DAY_OF_YEAR) == ending.get(Calendar.DAY_OF_YEAR)) {
                                userStatusView.setText(presence.getMessage() + " " + new SimpleDateFormat("h:mm a").format(starting.getTime()) + " - " + new SimpleDateFormat("h:mm a").format(ending.getTime()));
                                userStatusView.setContentDescription(presence.getMessage() + " from " + new SimpleDateFormat("h:mm a").format(starting.getTime()) + " to " + new SimpleDateFormat("h:mm a").format(ending.getTime()));
                            } else {
                                if (present.get(Calendar.DAY_OF_YEAR) == starting.get(Calendar.DAY_OF_YEAR)) {
                                    userStatusView.setText(presence.getMessage() + " " + new SimpleDateFormat("h:mm a").format(starting.getTime()) + " - " + new SimpleDateFormat("dd MMM yyyy").format(ending.getTime()));
                                    userStatusView.setContentDescription(presence.getMessage() + " from " + new SimpleDateFormat("h:mm a").format(starting.getTime()) + " to " + new SimpleDateFormat("dd MMM yyyy").format(ending.getTime()));
                                } else {
                                    userStatusView.setText(presence.getMessage() + " " + new SimpleDateFormat("dd MMM yyyy").format(starting.getTime()) + " - " + new SimpleDateFormat("dd MMM yyyy").format(ending.getTime()));
                                    userStatusView.setContentDescription(presence.getMessage() + " from " + new SimpleDateFormat("dd MMM yyyy").format(starting.getTime()) + " to " + new SimpleDateFormat("dd MMM yyyy").format(ending.getTime()));
                                }
                            }
                        } else {
                            userStatusView.setText(presence.getMessage());
                            userStatusView.setContentDescription(presence.getMessage());
                        }
                    } else {
                        userStatusView.setText(status);
                        userStatusView.setContentDescription(status);
                    }
                } else {
                    // Elapsed time since the status started, by the server clock. Example:
                    // 9,000,000 ms gives minutes = 150 % 60 = 30, hours = 2 and days = 0, so the
                    // text is "<message> - 2 hours ago". minutes is only used when hours is 0.
                    Calendar present = Calendar.getInstance();
                    present.setTime(new Date(new TimeUtils(this).getServerTime()));
                    long time_diff = present.getTimeInMillis() - presence.getStatusStartsAt();
                    String name = entity.getFirstName();
                    long minutes = time_diff / (60 * 1000) % 60;
                    long hours = time_diff / (60 * 60 * 1000);
                    long days = time_diff / (24 * 60 * 60 * 1000);

                    // Only the hours case puts the message in the visible text. The day, minute
                    // and just-now cases carry it only in the content description.
                    if(days > 1) {
                        userStatusView.setText(days + " days ago");
                        userStatusView.setContentDescription(presence.getMessage() + " " + days + " days ago");
                    } else if(days == 1) {
                        userStatusView.setText("a day ago");
                        userStatusView.setContentDescription(presence.getMessage() + " a days ago");
                    } else {
                        if(hours > 1){
                            userStatusView.setText(presence.getMessage() + " - " + hours + " hours ago");
                            userStatusView.setContentDescription(presence.getMessage() + hours + " hours ago");
                        } else if(hours == 1){
                            userStatusView.setText("an hour ago");
                            userStatusView.setContentDescription(presence.getMessage() + " an hours ago");
                        }else{
                            if(minutes > 1){
                                userStatusView.setText(minutes + " mins ago");
                                userStatusView.setContentDescription(presence.getMessage() + minutes + " minutes ago");
                            }else{
                                if(minutes == 1){
                                    userStatusView.setText("a min ago");
                                    userStatusView.setContentDescription(presence.getMessage() + " a min ago");
                                } else{
                                    userStatusView.setText("just now");
                                    userStatusView.setContentDescription(presence.getMessage() + " just now");
                                }
                            }
                        }
                    }
                }

                // Android and ios count as mobile and browser as browser, ignoring case, and the
                // source is appended to the content description. Any other device hides the icon
                // but keeps its space (INVISIBLE).
                if ("Android".equalsIgnoreCase(presence.getDevice()) || "ios".equalsIgnoreCase(presence.getDevice())) {

                    sourceIcon.setImageResource(R.drawable.ic_source_mobile_white);
                    sourceIcon.setVisibility(View.VISIBLE);
                    userStatusView.setContentDescription(userStatusView.getContentDescription() + " in Mobile");

                } else if ("browser".equalsIgnoreCase(presence.getDevice())) {

                    sourceIcon.setImageResource(R.drawable.ic_source_browser_white);
                    sourceIcon.setVisibility(View.VISIBLE);
                    userStatusView.setContentDescription(userStatusView.getContentDescription() + " in Browser");
                } else {
                    sourceIcon.setVisibility(View.INVISIBLE);
                }

            }


            // Geo data is JSON text holding timeZone.timeZoneId and a location with city, country,
            // latitude and longitude. A missing key throws JSONException, which is logged after
            // the views already set, so the local time can update while the city does not.
            if (!TextUtils.isEmpty(entity.getGeoData())) {

                try {
                    JSONObject data = new JSONObject(entity.getGeoData());
                    JSONObject timeZone = data.getJSONObject("timeZone");
                    String timeZoneId = timeZone.getString("timeZoneId");
                    Calendar calendar = Calendar.getInstance();
                    TimeUtils serverTimeProvider = new TimeUtils(this);
                    long stamp = serverTimeProvider.getServerTime();
                    calendar.setTimeInMillis(stamp);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a");
                    // The server time is formatted as "h:mm a" in the given zone id, for example
                    // "America/Chicago", so it shows the entity's local clock rather than the
                    // device's.
                    dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                    String newTime = dateFormat.format(calendar.getTime());
                    localTimeView.setText(newTime);

                    JSONObject location = data.getJSONObject("location");

                    String city = location.getString("city");
                    String country = location.getString("country");

                    // These locals shadow the latitude and longitude fields, so this map leaves
                    // alone the coordinates used by the avatar click.
                    double latitude = location.getDouble("latitude");
                    double longitude = location.getDouble("longitude");

                    // Location banner at 720x244, loaded with map_placeholder for both the
                    // placeholder and the error image.
                    String staticMapUrl = ChatUtils.getStaticMapUrl(latitude, longitude, "720x244", getString(R.string.google_maps_key));

                    RequestOptions options = RequestOptions.placeholderOf(R.drawable.map_placeholder).error(R.drawable.map_placeholder);
                    Glide.with(getApplicationContext()).load(staticMapUrl).apply(options).into(locationIcon);

                    // The city is capitalized word by word with WordUtils; the country is shown as
                    // received.
                    locationView.setText(org.apache.commons.lang3.text.WordUtils.capitalize(city) + ", " + country);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // Hidden with INVISIBLE, so both views keep their layout space.
                locationView.setVisibility(View.INVISIBLE);
                localTimeView.setVisibility(View.INVISIBLE);
            }

        }
    }

    public void showCallOptions(final String phoneNumber) {

        // The sheet is created on the first call only. Its click handlers are set on each call, so
        // they use the phoneNumber of this call.
        if (callOptionsSheet == null) {
            callOptionsSheet = new BottomSheetDialog(context, R.style.BottomSheetRoundedCornerTheme);
            callOptionsSheet.setContentView(R.layout.call_options_sheet);
            carrierCallView = callOptionsSheet.findViewById(R.id.carrier_call);
            copyToClipboardView = callOptionsSheet.findViewById(R.id.copy_to_clipboard);
        }
        // Copy puts the raw phoneNumber argument on the clipboard under the label "Copied Text",
        // then closes the sheet and tracks the choice.
        copyToClipboardView.setOnClickListener(v -> {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Copied Text", phoneNumber);
            clipboard.setPrimaryClip(clip);
            callOptionsSheet.dismiss();
            CallDialogs.showToast(context, "Copied to Clipboard");
            AnalyticsTracker.getInstance(context).trackEvent("Call Via", "Copy", "");
        });
        // ACTION_DIAL opens the system dialer with the number filled in but does not place the
        // call, so CALL_PHONE is not needed here.
        carrierCallView.setOnClickListener(v -> {
            Intent dialer = new Intent(Intent.ACTION_DIAL);
            dialer.setData(Uri.parse("tel:"+ phoneNumber));
            startActivity(dialer);
            callOptionsSheet.dismiss();
            AnalyticsTracker.getInstance(context).trackEvent("Call Via", "Carrier", "");
        });
        // The carrier option is offered only when the business line number read in onCreate is
        // known.
        if (userPhoneNumber == null) {
            carrierCallView.setVisibility(View.GONE);
        } else {
            carrierCallView.setVisibility(View.VISIBLE);
        }

        callOptionsSheet.show();
    }

    /**
     * Takes the number at index, records the index for the deferred call paths, and normalizes the
     * number. If the business number lookup or the normalization throws, the call goes ahead with
     * a null business number or the raw number. This local userPhoneNumber is separate from the
     * field.
     */
    public void dialOrSendSms(int index) {
        String phoneNumber = phoneNumbers.get(index);
        String userPhoneNumber = null;
        selectedPhoneIndex = index;
        try {
            userPhoneNumber = BusinessLineManager.getInstance().getUserNumber(this);
            phoneNumber = ChatUtils.normalizePhone(ContactProfileActivity.this, phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (dialCallNotSms) {
            // When ensurePermission returns false, the call waits for onRequestPermissionsResult
            // with the same request code, which redials the number at selectedPhoneIndex.
            if (permissionHelper.ensurePermission(MY_PERMISSIONS_REQUEST_CALL, Manifest.permission.CALL_PHONE)) {
                dialogHelper.placeCall(this, userPhoneNumber, phoneNumber, "ContactProfileActivity", MY_PERMISSIONS_REQUEST_CALL);
            }
        } else {
            // SMS goes through the device's messaging app via an smsto: URI, not through the
            // business line.
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("smsto:" + phoneNumber));
            startActivity(smsIntent);
        }
    }

    /**
     * The broadcast action follows the flag: customer_profile_update or profile_updated_success.
     * The new entity comes from the "entity" bundle's entity_jdo when present, else from the
     * "entity" parcelable extra. The data must supply one of them, since photoUrl and the name are
     * read from entity right after. The header is then refreshed, and the contact id,
     * contact_collection and the bundle (possibly null) are broadcast.
     */
    public void notifyProfileUpdated(boolean isCustomerProjectUpdate, Intent data) {
        Intent intent;

        if (isCustomerProjectUpdate) {
            intent = new Intent("customer_profile_update");
        } else {
            intent = new Intent("profile_updated_success");
        }

        intent.putExtra("contactId", data.getStringExtra("contactId"));
        Bundle bundle = data.getBundleExtra("entity");
        if (bundle != null) {
            EntityJDO entityJDO = bundle.get("entity_jdo") != null ? (EntityJDO) bundle.get("entity_jdo") : null;
            entity = entityJDO;
        } else {
            entity = data.getParcelableExtra("entity");
            if (entity != null) {
                if (entity.getContactMethods() != null && entity.getContactMethods().size() > 0) {
                    Iterator iterator = entity.getContactMethods().iterator();
                    ArrayList<String> list = new ArrayList<>();
                    while (iterator.hasNext()) {
                        ContactMethod contactMethod = (ContactMethod) iterator.next();
                        // Only methods whose type is exactly "email" are collected. The fragment's
                        // list is replaced only when the entity has at least one contact method.
                        if (contactMethod.getType().equals("email")) {
                            list.add(contactMethod.getValue());
                        }
                    }
                    contactInfoFragment.setEmails(list);
                }
            }
        }
        photoUrl = entity.getPhotoID();
        displayName = ChatUtils.capitalizeWords(entity.getName());
        nameView.setText(displayName);
        // The incoming entity is given the presence last known on this screen before the status is
        // redrawn.
        if (presence != null) {
            entity.setPresenceJDO(presence);
            updateStatusViews();
        }
        loadProfileImage();
        intent.putExtra("contact_collection", data.getStringExtra("contact_collection"));
        intent.putExtra("entity", bundle);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * feedFragment is created only in entity mode; this delegating handler and the others like it
     * depend on that.
     */
    public void cheerFeedClickEvent(View view) {

        feedFragment.onCheerClicked(view);
    }

    public void commentClickEvent(View view) {

        feedFragment.onCommentClicked(view);
    }

    /**
     * Every result is forwarded to workingHoursFragment first, whatever its request code. After
     * that, only RESULT_OK results are handled, by the codes this screen uses: 1010 from the edit
     * menu item, 2222 from the own-profile edit button, and 2223 from the contact-mode follow
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (workingHoursFragment != null) {

            workingHoursFragment.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_OK) {
            if (requestCode == 1010) {

                // For 1010, the edited entity replaces the shown one, and the photo is reloaded
                // with the user placeholder rather than the initial fallback.
                entity = data.getParcelableExtra("entity_jdo");
                photoUrl = entity.getPhotoID();
                profileFragment.updateProfile(data.getParcelableArrayListExtra("email_list"), data.getStringExtra("user_designation"), entity);
                RequestOptions options = new RequestOptions().centerCrop().placeholder(R.drawable.ic_user_placeholder).error(R.drawable.ic_user_placeholder);
                Glide.with(getApplicationContext()).load(entity.getPhotoID()).apply(options).into(avatarView);
                displayName = ChatUtils.capitalizeWords(entity.getName());
                nameView.setText(displayName);
            } else if (requestCode == 2222) {
                // For 2222, nothing changes unless the edit screen reports success.
                boolean isProfileUpdate = data.getBooleanExtra("is_profile_updated_successfully", false);
                if (isProfileUpdate) {
                    dialogHelper.showToast(ContactProfileActivity.this, "Updated successfully");
                    notifyProfileUpdated(false, data);
                }
            } else if (requestCode == 2223) {

                boolean isProfileUpdate = data.getBooleanExtra("is_profile_updated_successfully", false);
                if (isProfileUpdate) {
                    // For 2223, a successful edit relabels the follow view "Edit". When the entity
                    // id appears among the contact info phone numbers, the local contact row for
                    // that id is deleted and the id is queued for sync. The result data is passed
                    // back to this screen's caller.
                    followView.setText("Edit");
                    CallDialogs.showToast(ContactProfileActivity.this, "Updated successfully");
                    if (contactInfoFragment.getPhoneNumbers().contains(entity.getID())) {
                        contactDatabase.deleteContact(entity.getID());
                        interactionDatabase.queueSync(new ArrayList<>(Collections.singleton(entity.getID())));
                    }
                    notifyProfileUpdated(true, data);

                    setResult(RESULT_OK,data);
                }

            }
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation is applied after super and finish.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.push_in_from_left_slowly, R.anim.push_out_right_copy);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_profile);
        context = this;
        // Lays the content out under the status bar and uses dark status bar icons.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        analytics = AnalyticsTracker.getInstance(context);

        avatarView = findViewById(R.id.contact_profile_image);

        tabLayout = findViewById(R.id.profile_tab_layout);
        viewPager = findViewById(R.id.profile_view_pager);
        userStatusView = findViewById(R.id.user_status_tv);
        locationView = findViewById(R.id.user_location_tv);
        localTimeView = findViewById(R.id.user_time_tv);
        followView = findViewById(R.id.follow_tv);
        LinearLayout actionLayout = findViewById(R.id.profile_actions_container);
        sourceIcon = findViewById(R.id.user_source_iv);
        locationIcon = findViewById(R.id.user_location_iv);
        nameView = findViewById(R.id.user_name_tv);
        messageIcon = findViewById(R.id.message_iv);

        availabilityIcon = findViewById(R.id.availability_iv);

        editProfileView = findViewById(R.id.edit_profile);
        callIcon = findViewById(R.id.call_iv);
        videoCallIcon = findViewById(R.id.video_call_iv);

        contactDatabase = new VoiceStorage(this);
        interactionDatabase = new ContactSyncDatabase(this);

        // The phone number sheet is built once here and reused. Its list gets its adapter and
        // click listener later in onCreate.
        phoneNumberSheet = new BottomSheetDialog(ContactProfileActivity.this, R.style.BottomSheetRoundedCornerTheme);
        phoneNumberSheet.setContentView(R.layout.activity_phonenumber_sheet);
        phoneNumberList = phoneNumberSheet.findViewById(R.id.phone_number_lv);
        phoneFormatter = new ChatUtils();
        dialogHelper = new CallDialogs();
        permissionHelper = new PermissionHelper(this);

        findViewById(R.id.back_iv).setOnClickListener(v -> onBackPressed());

        returnToCallContainer = findViewById(R.id.return_to_call_container);
        TextView returnToCallHeading = findViewById(R.id.return_to_call_heading);
        returnToCallTimer = findViewById(R.id.return_to_call_timer);

        // A failed lookup leaves userPhoneNumber null, which hides the carrier call option; the
        // null is passed unchanged to placeCall.
        try {
            userPhoneNumber = BusinessLineManager.getInstance().getUserNumber(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        videoCallIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Returns to an active call. If the call check throws, the bar and the timer are hidden
        // instead.
        returnToCallContainer.setOnClickListener(v -> {
            try {
                if (BusinessLineManager.getInstance().isCallActive(ContactProfileActivity.this)) {
                    BusinessLineManager.getInstance().returnToCall(ContactProfileActivity.this);
                }
            } catch (Exception e) {
                e.printStackTrace();
                returnToCallContainer.setVisibility(View.GONE);
                returnToCallTimer.setVisibility(View.GONE);
            }
        });
        // The edit button is made visible only for the user's own profile in entity mode, where
        // profileFragment exists. Its result arrives in onActivityResult under code 2222.
        editProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent projectDetail = new Intent(ContactProfileActivity.this, EditProfileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("entity_jdo", entity);
                projectDetail.putExtras(bundle);
                projectDetail.putExtra("profile_type", EditProfileActivity.ProfileType.STAFF);
                projectDetail.putExtra("current_user_designation", profileFragment.getDesignation());
                projectDetail.putStringArrayListExtra("current_user_email", profileFragment.getEmailAddresses());
                projectDetail.putStringArrayListExtra("current_user_phone_no", profileFragment.getPhoneNumbers());
                projectDetail.putParcelableArrayListExtra("email_list", profileFragment.getEmailMethods());
                projectDetail.putExtra("is_admin", preferences.getString("user_role", ""));
                projectDetail.putExtra("email", profileFragment.getPrimaryEmail());
                projectDetail.putExtra("is_customer", false);
                projectDetail.putExtra("contactId", entity.getID());
                startActivityForResult(projectDetail, 2222);
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
            }
        });
        preferences = new PreferenceStore(this).getPreferences();

        setSupportActionBar(null);

        // The launching intent must carry bundle_detail, since entity is read below without a null
        // check. The four source names choose contact mode; any other source is entity mode.
        if (getIntent().getExtras() != null && getIntent().getBundleExtra("bundle_detail") != null) {
            Bundle bundle = getIntent().getBundleExtra("bundle_detail");
            sourceActivity = bundle.getString("source_activity");
            sourceEntityId = bundle.getString("source_entity_id");
            String contactListSource = ContactListFragment.sourceName;
            if ("MessageDetailActivityNew".equalsIgnoreCase(sourceActivity)
                    || "CustomersContactsFragment".equalsIgnoreCase(sourceActivity)
                    || "DeepLinkingActivity".equalsIgnoreCase(sourceActivity)
                    || "RecentCallsFragment".equalsIgnoreCase(sourceActivity)) {

                // With is_entity_type, contact_id_intent holds an EntityJDO, and a Contact is
                // built from it using the scope as both scope and account id. Without that key,
                // the extra holds a Contact, which is converted into an entity.
                if (bundle.containsKey("is_entity_type")) {
                    entity = bundle.getParcelable("contact_id_intent");
                    new ChatUtils();
                    Contact contact = new Contact();
                    contact.setId(entity.getID());
                    contact.setFirstName(entity.getFirstName());
                    contact.setLastName(entity.getLastName());
                    contact.setTitle(entity.getCustomerTitle());
                    contact.setStatus(entity.getContactActiveStatus());
                    contact.setLogin(entity.getEmailID());
                    contact.setPhotoID(entity.getPhotoID());
                    contact.setScope(entity.getScope());
                    contact.setAccountId(entity.getScope());
                    contact.setContactIsVerifiedOrNot(entity.isCustomerVerified());
                    contact.setContactMethods(entity.getContactMethods());
                    this.contact = contact;
                } else {
                    contact = bundle.getParcelable("contact_id_intent");
                    if (contact != null) {
                        entity = ChatUtils.contactToEntity(contact);
                    }
                }
                if (entity != null && !contact.getUserType().equals(EntityJDO.ContactType.STAFF)) {
                    isEntityMode = false;
                }
                // A true contact_verification flag shows the confirmation at once; false runs
                // ContactVerificationTask on the thread pool.
                if (bundle.containsKey("contact_verification")) {
                    boolean verify = bundle.getBoolean("contact_verification");
                    if (verify) {
                        View view = findViewById(android.R.id.content);
                        Snackbar.make(view, "Contact verified", Snackbar.LENGTH_SHORT).show();
                    } else {
                        new ContactVerificationTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            } else {
                // Entity mode. callers comes from the serializable caller_list extra. isActive is
                // computed only for other users and stays false for one's own profile.
                entity = bundle.getParcelable("entity_jdo");
                if (getIntent().hasExtra("caller_list")) {
                    List<EntityJDO> list = (List<EntityJDO>) getIntent().getSerializableExtra("caller_list");
                    if (list != null) {
                        callers.addAll(list);
                    }
                }
                isEntityMode = true;
                if (!entity.getID().equalsIgnoreCase(preferences.getString("id", ""))) {
                    isActive = entity.getContactActiveStatus().equalsIgnoreCase("active");
                }
                presence = entity.getPresenceJDO();
            }
        }

        isNumericName = org.apache.commons.lang3.math.NumberUtils.isDigits(entity.getName().subSequence(1, entity.getName().length()).toString().trim());

        // The click opens the caller list only when updateStatusViews found more than one caller;
        // the dialog receives a copy of callers.
        userStatusView.setOnClickListener(view -> {
            if (hasMultipleCallers) {
                new CallerListDialog(ContactProfileActivity.this)
                        .show(new ArrayList<>(callers), false);
            }
        });

        callIcon.setVisibility(View.VISIBLE);

        ArrayList<HashMap<String, Object>> tabdata = new ArrayList<>();

        // When the is_well_received_enable preference is on, entity mode hides the message action.
        if (isEntityMode && preferences.getBoolean("is_well_received_enable", false)) {
            messageIcon.setVisibility(View.GONE);
        }

        if (isEntityMode) {

            displayName = entity.getName();
            displayName = ChatUtils.capitalizeWords(displayName);
            nameView.setText(displayName);

            photoUrl = entity.getPhotoID();
            profileFragment = new ProfileFragment();
            detailsFragment = new DetailsFragment();
            feedFragment = new FeedFragment();
            workingHoursFragment = new WorkingHoursFragment();

            // One bundle holding the entity is shared by the profile, details and feed fragments.
            // The working hours fragment gets only the user id, with business_hours false. The tab
            // order is Profile, Working Hours, Activity.
            Bundle tabBundle = new Bundle();
            tabBundle.putParcelable("entity_jdo", entity);

            profileFragment.setArguments(tabBundle);
            detailsFragment.setArguments(tabBundle);
            feedFragment.setArguments(tabBundle);

            Bundle bundle1 = new Bundle();
            bundle1.putString("user_id", entity.getID());
            bundle1.putBoolean("business_hours", false);

            workingHoursFragment.setArguments(bundle1);


            HashMap<String, Object> dataCases = new HashMap<>();
            dataCases.put("title", "Profile");
            dataCases.put("fragment", profileFragment);
            tabdata.add(dataCases);

            HashMap<String, Object> dataWorkingHours = new HashMap<>();
            dataWorkingHours.put("title", "Working Hours");
            dataWorkingHours.put("fragment", workingHoursFragment);
            tabdata.add(dataWorkingHours);

            HashMap<String, Object> dataFeed = new HashMap<>();
            dataFeed.put("title", "Activity");
            dataFeed.put("fragment", feedFragment);
            tabdata.add(dataFeed);

            loadProfileImage();

            // Registered only in entity mode. onDestroy unregisters it under the same isEntityMode
            // check, so the flag has to keep its value from here on.
            IntentFilter filter = new IntentFilter();
            filter.addAction("status_update");
            LocalBroadcastManager.getInstance(this).registerReceiver(contactChangeReceiver, filter);

            updateStatusViews();

            // On one's own profile, edit is shown and follow, message, call and video are hidden.
            if (entity.getID().equalsIgnoreCase(preferences.getString("id", ""))) {
                editProfileView.setVisibility(View.VISIBLE);
                followView.setVisibility(View.GONE);
                messageIcon.setVisibility(View.GONE);
                callIcon.setVisibility(View.GONE);
                videoCallIcon.setVisibility(View.GONE);

            } else {
                // Other users who are not active lose the follow action; ActivationToggleTask
                // shows or hides it again after a status change.
                if (!"active".equalsIgnoreCase(entity.getContactActiveStatus())) {
                    followView.setVisibility(View.GONE);
                }

            }

            // The follow state is fetched only when a network is connected. Otherwise the follow
            // label keeps its layout text, and isFetchingFollowState never blocks follow clicks.
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            boolean isConnected = networkInfo != null && networkInfo.isConnected();

            if (isConnected) {
                new ContactProfileActivity.FetchFolloweesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            // The list reference is taken from the fragment right after it is created; the adapter
            // below shows whatever that list holds as it changes.
            phoneNumbers = profileFragment.getPhoneNumbers();

        } else {
            if (isNumericName) {
                followView.setText("Create Contact");
            } else {
                followView.setText("Edit");
            }

            videoCallIcon.setVisibility(View.GONE);
            // Null name parts become the text "null" when joined. An empty or "null" joined name
            // shows "No name", and a numeric first name is shown as a normalized phone number.
            // Otherwise the words are capitalized.
            String name = contact.getFirstName() + " " + contact.getLastName();

            if(name.trim().equalsIgnoreCase("null") || name.trim().isEmpty()) {
                nameView.setText("No name");
            } else if (phoneFormatter.isNumeric(contact.getFirstName())) {
                try {
                    nameView.setText(ChatUtils.normalizePhone(ContactProfileActivity.this, contact.getFirstName()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                name = ChatUtils.capitalizeWords(name);
                nameView.setText(name);
            }

            // At this point the task that writes latitude and longitude has not started, so both
            // are 0 and photoUrl takes the contact's photo id. The map case is applied later, by
            // that task's onPostExecute.
            if ((contact.getPhotoID() != null && !contact.getPhotoID().equalsIgnoreCase("null") && !contact.getPhotoID().equalsIgnoreCase("")) || (latitude == 0 && longitude == 0)) {
                photoUrl = contact.getPhotoID();
            } else {
                String staticMap = ChatUtils.getStaticMapUrl(latitude, longitude, "480x350", getString(R.string.google_maps_key));
                photoUrl = staticMap;
                showingMap = true;
            }
            contactInfoFragment = new ContactInfoFragment();
            activityFragment = new ActivityFragment();
            callLogFragment = new CustomerCallLogFragment();

            // In the contact-mode tab bundle, user_name holds the contact id when it equals the
            // account id, otherwise entity's name. The tabs are Profile, Activity and Call Log.
            Bundle tabBundle = new Bundle();
            tabBundle.putString("contact_id_intent", contact.getId());
            if(contact.getId().equalsIgnoreCase(contact.getAccountId())){
                tabBundle.putString("user_name", contact.getId());
            } else {
                tabBundle.putString("user_name", entity.getName());
            }

            activityFragment.setArguments(tabBundle);
            contactInfoFragment.setArguments(tabBundle);
            callLogFragment.setArguments(tabBundle);

            HashMap<String, Object> dataProject = new HashMap<>();
            dataProject.put("title", "Profile");
            dataProject.put("fragment", contactInfoFragment);
            tabdata.add(dataProject);

            HashMap<String, Object> activity = new HashMap<>();
            activity.put("title", "Activity");
            activity.put("fragment", activityFragment);
            tabdata.add(activity);

            HashMap<String, Object> callLog = new HashMap<>();
            callLog.put("title", "Call Log");
            callLog.put("fragment", callLogFragment);
            tabdata.add(callLog);

            // The avatar is drawn now, from the contact's photo or an initial.
            // LoadProfileImageTask may replace it once its lookup ends.
            try {
                RequestOptions options = RequestOptions.placeholderOf(R.drawable.ic_place_holder).error(R.drawable.ic_place_holder);
                if (TextUtils.isEmpty(photoUrl) || photoUrl.trim().isEmpty() || photoUrl.trim().equalsIgnoreCase("null")) {
                    ChatUtils loadProfileValidate = new ChatUtils();
                    boolean isInvalidName = loadProfileValidate.isInvalidName(entity.getFirstName());
                    if (isInvalidName) {
                        avatarView.setInitialAndColor('#', ChatUtils.randomAvatarColor(context));
                    } else {
                        avatarView.setInitialAndColor(entity.getFirstName().charAt(0), ChatUtils.randomAvatarColor(context));
                    }
                } else {
                    Glide.with(getApplicationContext()).load(photoUrl).apply(options).into(avatarView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LoadProfileImageTask photoTask = new LoadProfileImageTask();
            photoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            phoneNumbers = contactInfoFragment.getPhoneNumbers();

        }

        // A raw ArrayAdapter over the shared phoneNumbers list. Choosing an item closes the sheet
        // and calls dialOrSendSms, which calls or texts depending on the dialCallNotSms value set
        // by the action that opened the sheet.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1, phoneNumbers);
        phoneNumberList.setAdapter(adapter);
        phoneNumberList.setOnItemClickListener((adapterView, view, i, l) -> {
            phoneNumberSheet.dismiss();
            selectedPhoneIndex = i;
            dialOrSendSms(i);
        });

        pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), tabdata);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // With three tabs, a limit of 3 keeps every tab's fragment alive while swiping between
        // them.
        viewPager.setOffscreenPageLimit(3);

        // When opened from recent calls, the pager jumps to index 3. ViewPager clamps an index
        // past the end to the last page, which in contact mode is Call Log.
        if (sourceActivity != null && sourceActivity.equalsIgnoreCase("RecentCallsFragment")) {
            viewPager.setCurrentItem(3, false);
        }
        avatarView.setOnClickListener(view -> {
            String photoId = entity.getPhotoID();

            if (showingMap) {
                // Locale.ENGLISH keeps a dot as the decimal separator. For example, 12.5 and 77.25
                // give "geo:12.500000,77.250000?z=13", at zoom 13.
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=13", latitude, longitude);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
            } else if (photoId != null && !photoId.isEmpty() && !photoId.equalsIgnoreCase("null")) {
                // The same photo id fills every image extra. The file name is the lowercased
                // entity name plus ".jpeg", e.g. "ann lee.jpeg".
                startActivity(new Intent(this, ImageDetailActivity.class)
                        .putExtra("user_id", photoId)
                        .putExtra("file_url", photoId)
                        .putExtra("thumbnail_url", photoId)
                        .putExtra("file_download_link", photoId)
                        .putExtra("file_type", "file-transfer")
                        .putExtra("source_activity", "ContactProfileActivity")
                        .putExtra("file_name", entity.getName().toLowerCase() + ".jpeg"));
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
            } else {
                dialogHelper.showToast(this, "User Don't have profile Image ");
            }
        });

        // Both receivers are registered in either mode and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("session_expired");
        filter.addAction("user_details_fetched");
        LocalBroadcastManager.getInstance(this).registerReceiver(userDetailsReceiver, filter);

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("ACTION_CALL_STATE_CHANGED");
        callFilter.addAction("ACTION_CALL_TIMER");
        callFilter.addAction("phone_number_verification");
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, callFilter);

        // Answers asynchronously; the callback overwrites isAdmin whenever it arrives, possibly
        // after user_details_fetched.
        AdminChecker.checkIsAdmin(this, preferences.getString("id", ""), preferences.getString("account_id", ""), isAdmin -> this.isAdmin = isAdmin);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userDetailsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);

        // This check mirrors the registration in onCreate, which happens only in entity mode.
        if (isEntityMode) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(contactChangeReceiver);
        }
    }

    /**
     * {@link AsyncTask} to either activate or de-activate the specified account user. Whether the
     * account should be activated or de-activated depends on the {@link #activate} param specified to
     * the constructor. The accountId is derived from the {@link EntityJDO} object {@link #entity}
     */
    private class ActivationToggleTask extends AsyncTask<Void, Void, Boolean> {

        boolean activate;
        private final Dialog progressDialog;

        /**
         * The progress dialog is shown in the constructor, so it appears as soon as the task is
         * created, reading "Activating User..." or "De-Activating User...". onPostExecute
         * dismisses it.
         */
        public ActivationToggleTask(boolean activate) {
            this.activate = activate;
            progressDialog = dialogHelper.showMessageDialog(ContactProfileActivity.this, (this.activate ? "" : "De-") + "Activating User...");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            String accessToken = preferences.getString("fullAuth_accessToken", "");
            // The entity's account id and user id form the path built below.
            String accountUrl = entity.getAccountID();
            String userId = entity.getID();
            boolean toActivate = activate;

            HttpHelper httpHelper = new HttpHelper();
            StringBuilder builder = new StringBuilder();
            // PUT to accountUrl/<account id>/user/<user id> with the body {"status":"ACTIVE"} or
            // {"status":"INACTIVE"}.
            builder.append(ApiEndpoints.accountUrl);
            builder.append("/")
                    .append(accountUrl)
                    .append("/")
                    .append("user")
                    .append("/")
                    .append(userId);

            String url = builder.toString();
            httpHelper.setURL(url);
            httpHelper.setRequestMethod(HttpMethod.PUT);

            // Headers are a JSON content type and a Bearer authorization from the stored access
            // token, as in the follow tasks.
            HashMap<String, String> headerParams = new HashMap<>();

            headerParams.put("Content-Type", "application/json");

            StringBuilder authHeader = new StringBuilder();
            authHeader.append("Bearer ").append(accessToken);
            headerParams.put("Authorization", authHeader.toString());
            httpHelper.setHeaders(headerParams);
            boolean status = false;
            try {

                String payload;
                JSONObject json = new JSONObject();
                if (toActivate) {
                    json.put("status", "ACTIVE");
                } else {
                    json.put("status", "INACTIVE");
                }

                payload = json.toString();
                httpHelper.setPayload(payload);
                httpHelper = HttpSender.execute(httpHelper);

            } catch (IOException | JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }
            // Only status 200 counts as success; other replies and caught exceptions return false.
            if (httpHelper.getResponseStatusCode() == 200) {
                status = true;
            }
            return status;
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            progressDialog.dismiss();
            if (status) {
                Toast.makeText(ContactProfileActivity.this,
                        "Profile " + (activate ? "Activated" : "De-Activated") + " Successfully",
                        Toast.LENGTH_SHORT).show();
                // On success, the entity's status text is updated, the follow action is shown or
                // hidden, and the new status is stored locally for the entity id.
                if (activate) {
                    entity.setContactActiveStatus("ACTIVE");
                    followView.setVisibility(View.VISIBLE);
                } else {
                    entity.setContactActiveStatus("INACTIVE");
                    followView.setVisibility(View.GONE);
                }
                optionsMenu = null;
                contactDatabase.updateActiveStatus(entity.getID(), entity.getContactActiveStatus());
            } else {
                Toast.makeText(ContactProfileActivity.this,
                        "Profile Activation/Deactivation failed",
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.activate_user:
                // isActive is recomputed from entity on each menu click. The YES handler reads the
                // field when it is pressed, so the dialog, built only once, still toggles the
                // current state. The message reads "Are you sure you want to DE-ACTIVATE" or "Are
                // you sure you want to ACTIVATE this user?".
                isActive = entity.getContactActiveStatus().equalsIgnoreCase("active");
                if (deactivateDialog == null) {
                    deactivateDialog = new AlertDialog.Builder(this).setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                            boolean isConnected = networkInfo != null && networkInfo.isConnected();
                            if (isConnected) {
                                // The task is given the opposite of isActive, which decides
                                // between activating and deactivating.
                                new ActivationToggleTask(!isActive).execute();
                            } else {
                                Toast.makeText(ContactProfileActivity.this, "There is no internet connection", Toast.LENGTH_SHORT).show();
                            }
                            deactivateDialog.dismiss();
                        }
                    }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deactivateDialog.dismiss();
                        }
                    }).create();
                }
                deactivateDialog.setMessage("Are you sure you want to " + (isActive ? "DE-ACTIVATE" : "ACTIVATE this user?"));
                deactivateDialog.show();
                return true;
            case R.id.edit:
                // The result arrives under 1010. This reads profileFragment, which exists only in
                // entity mode.
                Intent projectDetail = new Intent(this, EditProfileActivity.class);
                projectDetail.putExtra("profile_type", EditProfileActivity.ProfileType.STAFF);
                projectDetail.putParcelableArrayListExtra("email_list", profileFragment.getEmailMethods());
                projectDetail.putExtra("user_designation", profileFragment.getDesignation());
                projectDetail.putExtra("entity_jdo", entity);
                projectDetail.putExtra("is_admin", isAdmin);
                startActivityForResult(projectDetail, 1010);
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                return true;

            case R.id.change_password:
                Intent changePasswordIntent = new Intent(this, ChangePasswordActivity.class);
                startActivity(changePasswordIntent);
                overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                return true;
            default:
                break;
        }
        return false;
    }

    public void onProfileActionsClicked(View v) {

        switch (v.getId()) {

            case R.id.follow_tv:
                // Entity mode toggles follow, but not while FetchFolloweesTask is running, so the
                // toggle always starts from a settled isFollowing.
                if(isEntityMode) {

                    if (!isFetchingFollowState) {
                        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        boolean isConnected = networkInfo != null && networkInfo.isConnected();

                        if (isConnected) {

                            new ContactProfileActivity.FollowToggleTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        } else {

                            dialogHelper.showToast(this, "There is no internet connection");
                        }
                    } else {
                        dialogHelper.showToast(this, "Please wait for complete detail fetch");
                    }
                }
                else {
                    // In contact mode, the entity id is checked against the contact info phone
                    // numbers. A match opens AddNewContactActivity; otherwise EditProfileActivity
                    // opens as a CUSTOMER profile. Both report back under 2223.
                    boolean exists = contactInfoFragment.getPhoneNumbers().contains(entity.getID());
                    if (exists) {
                        Intent intent = new Intent(context, AddNewContactActivity.class);
                        intent.putExtra("current_user_phone_no", entity.getID());
                        startActivityForResult(intent, 2223);
                        ((Activity) context).overridePendingTransition(R.anim.push_in_right_copy,
                                R.anim.push_out_to_left_slowly);
                    } else {

                        Intent intent = new Intent(this, EditProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("entity_jdo",entity);
                        intent.putExtras(bundle);
                        intent.putExtra("profile_type", EditProfileActivity.ProfileType.CUSTOMER);
                        intent.putStringArrayListExtra("current_user_email", contactInfoFragment.getEmails());
                        if (!contactInfoFragment.getPhoneNumbers().isEmpty()) {
                            intent.putStringArrayListExtra("current_user_phone_no", contactInfoFragment.getPhoneNumbers());
                        } else {
                            // When the fragment has no phone numbers, the value of every contact
                            // method, of any type, is appended to phoneNumbers, the same list the
                            // phone sheet shows. The cast requires that list to be an ArrayList.
                            for (ContactMethod contactMethod : entity.getContactMethods()) {
                                phoneNumbers.add(contactMethod.getValue());
                            }
                            intent.putStringArrayListExtra("current_user_phone_no", (ArrayList<String>) phoneNumbers);
                        }
                        if (!contactInfoFragment.getEmailMethods().isEmpty()) {
                            intent.putParcelableArrayListExtra("email_list", contactInfoFragment.getEmailMethods());
                        } else {
                            // Without fragment email methods, all of the entity's contact methods
                            // are sent as the email list.
                            intent.putParcelableArrayListExtra("email_list", new ArrayList<ContactMethod>(entity.getContactMethods()));
                        }
                        intent.putExtra("is_admin", isAdmin);
                        intent.putExtra("contactId", contact.getId());
                        intent.putExtra("is_customer", true);
                        startActivityForResult(intent, 2223);
                        overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                    }
                }
                break;

            case R.id.message_iv:
                if (entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                    analytics.trackEvent("SMS Chat", "From Profile", "");
                } else {
                    analytics.trackEvent("Direct Chat", "From Profile", "");
                }
                // When the screen was opened from a chat with this same entity, finishing is
                // enough; the same holds when the source was ChatActivity.
                if (sourceEntityId != null && sourceEntityId.equals(entity.getID())) {
                    finish();
                    overridePendingTransition(R.anim.push_in_from_left_slowly, R.anim.push_out_right_copy);
                } else if (sourceActivity == null || !sourceActivity.equals("ChatActivity")) {
                    // Customers without a business number are texted through the device: one
                    // number goes straight to the composer, and several open the phone sheet in
                    // SMS mode. With a business number, and for every other user type, the chat
                    // screen opens with this entity.
                    if (entity.getUserType() != null && entity.getUserType() == EntityJDO.ContactType.CUSTOMER) {

                        String userPhoneNumber = null;
                        try {
                            userPhoneNumber = BusinessLineManager.getInstance().getUserNumber(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (userPhoneNumber == null) {
                            if (phoneNumbers != null && phoneNumbers.size() > 0) {
                                if (phoneNumbers.size() == 1) {
                                    dialCallNotSms = false;
                                    dialOrSendSms(0);
                                } else {
                                    dialCallNotSms = false;
                                    phoneNumberSheet.show();
                                }
                            } else {
                                dialogHelper.showToast(ContactProfileActivity.this, "Contact does not have any number");
                            }
                            return;
                        } else {
                            AnalyticsTracker.getInstance(context).trackEvent("SMS", "From Contact", "");
                            Intent intent = new Intent(this, ChatActivity.class);
                            intent.putExtra("entity", entity);
                            intent.putExtra("source_activity", "ContactProfileActivity");
                            startActivity(intent);
                        }
                    } else {

                        Intent chatIntent = new Intent(this, ChatActivity.class);
                        chatIntent.putExtra("entity", entity);
                        chatIntent.putExtra("source_activity", "ContactProfileActivity");
                        startActivityForResult(chatIntent, 0);
                    }
                    overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
                } else {
                    finish();
                    overridePendingTransition(R.anim.push_in_from_left_slowly, R.anim.push_out_right_copy);
                }
                break;

            case R.id.call_iv:
                // One number is dialed directly, and several open the sheet in call mode. The
                // outbound call event is tracked only in the sheet case.
                if (phoneNumbers != null && phoneNumbers.size() > 0) {
                    if (phoneNumbers.size() == 1) {
                        dialCallNotSms = true;
                        dialOrSendSms(0);
                    } else {
                        dialCallNotSms = true;
                        phoneNumberSheet.show();
                        analytics.trackEvent("Outbound Call", "Profile", "");
                    }
                } else {
                    dialogHelper.showToast(ContactProfileActivity.this, "Contact does not have any number");
                }
                break;
        }
    }

    /**
     * {@link AsyncTask} that checks whether the current user follows the shown entity.
     */
    private class FetchFolloweesTask extends AsyncTask<Void, Void, Void> {

        /**
         * GETs userUrl/followee/list and sets isFollowing when the shown id appears in the
         * returned data.followee array, compared ignoring case. It only ever sets the flag to
         * true. Every array entry must be a string, since each is cast.
         */
        HttpHelper httpHelper = new HttpHelper();

        @Override
        protected Void doInBackground(Void... voids) {

            httpHelper.getURL();
            String accessToken = preferences.getString("fullAuth_accessToken", "");
            StringBuilder builder = new StringBuilder();
            String url = builder.append(ApiEndpoints.userUrl)
                    .append("/followee/list").toString();

            HttpHelper httpHelper = new HttpHelper();
            httpHelper.setURL(url);
            httpHelper.setPayload("");
            httpHelper.setRequestMethod(HttpMethod.GET);

            HashMap<String, String> headerParams = new HashMap<>();

            headerParams.put("Content-Type", "application/json");

            StringBuilder authHeader = new StringBuilder();
            authHeader.append("Bearer ").append(accessToken);
            headerParams.put("Authorization", authHeader.toString());
            httpHelper.setHeaders(headerParams);

            try {
                httpHelper = HttpSender.execute(httpHelper);
            } catch (IOException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }

            // The sent helper replaces the field. When HttpSender throws, the field holds the
            // local helper built above instead.
            this.httpHelper = httpHelper;

            if (this.httpHelper.getResponseStatusCode() == 200) {
                try {

                    JSONObject response = new JSONObject(this.httpHelper.getResponseData());
                    // "ok" is compared as text, ignoring case, so both a JSON true and the string
                    // "true" pass.
                    if (response.getString("ok").equalsIgnoreCase("true")) {

                        JSONArray array = response.getJSONObject("data").getJSONArray("followee");

                        for (int i = 0; i < array.length(); i++) {
                            if (entity.getID().equalsIgnoreCase((String) array.get(i))) {
                                isFollowing = true;
                                entity.setSelected(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The label follows isFollowing. Clearing the busy flag set in onPreExecute lets
            // follow clicks through again.
            if (isFollowing) {
                followView.setText("Following");
                followView.setContentDescription("Following");
            } else {
                followView.setText("Follow");
                followView.setContentDescription("Follow");
            }
            isFetchingFollowState = false;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the background work starts, so follow clicks are refused until
            // onPostExecute.
            isFetchingFollowState = true;
        }
    }

    /**
     * {@link AsyncTask} that follows or unfollows the shown entity depending on the current state.
     */
    private class FollowToggleTask extends AsyncTask<Void, Void, Boolean> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Dismissed in onPostExecute, and only if it is still showing.
            progressDialog = dialogHelper.showMessageDialog(ContactProfileActivity.this, "Updating");
        }

        @Override
        protected Boolean doInBackground(Void... voids) {

            boolean response = false;
            HttpHelper httpHelper;
            String url;
            JSONObject jsonObject = new JSONObject();
            String accessToken = preferences.getString("fullAuth_accessToken", "");
            httpHelper = new HttpHelper();

            try {
                jsonObject.put("userKey", preferences.getString("user_login", ""));
                jsonObject.put("target", entity.getEmailID());
                jsonObject.put("type", "follow");

            } catch (JSONException e) {
                SentryReporting.reportException(e);
                e.printStackTrace();
            }

            // The direction is read from isFollowing when the background work runs, not when the
            // click happened.
            if (isFollowing) {//UNFOLLOW
                String contactid = entity.getID();
                StringBuilder builder = new StringBuilder();
                // PUT to userUrl/<id>/unfollow with an empty body.
                builder.append(ApiEndpoints.userUrl).append("/").append(contactid).append("/");
                builder.append("unfollow");

                url = builder.toString();

                httpHelper = new HttpHelper();
                httpHelper.setPayload("");
                httpHelper.setRequestMethod(HttpMethod.PUT);
                httpHelper.setURL(url);
                HashMap<String, String> headerParams = new HashMap<>();

                headerParams.put("Content-Type", "application/json");
                StringBuilder authHeader = new StringBuilder();
                authHeader.append("Bearer ").append(accessToken);
                headerParams.put("Authorization", authHeader.toString());
                httpHelper.setHeaders(headerParams);

                try {
                    httpHelper = HttpSender.execute(httpHelper);
                } catch (IOException e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
                int responseCode = httpHelper.getResponseStatusCode();

                // State changes only on a 200 reply whose "ok" is "true"; isFollowing and the
                // entity's selected flag then flip to false.
                if (httpHelper.getResponseStatusCode() == 200) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(httpHelper.getResponseData());

                        if ("true".equalsIgnoreCase(jsonObject1.getString("ok"))) {
                            response = true;
                            isFollowing = false;
                            entity.setSelected(false);
                        }

                    } catch (JSONException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }
                }
            } else {//FOLLOW


                String contactId = entity.getID();
                StringBuilder builder = new StringBuilder();
                // POST to userUrl/<id>/follow with an empty body.
                builder.append(ApiEndpoints.userUrl).append("/").append(contactId).append("/");
                builder.append("follow");

                url = builder.toString();

                httpHelper = new HttpHelper();
                httpHelper.setPayload("");
                httpHelper.setRequestMethod(HttpMethod.POST);
                httpHelper.setURL(url);
                HashMap<String, String> headerParams = new HashMap<>();

                headerParams.put("Content-Type", "application/json");
                StringBuilder authHeader = new StringBuilder();
                authHeader.append("Bearer ").append(accessToken);
                headerParams.put("Authorization", authHeader.toString());
                httpHelper.setHeaders(headerParams);

                try {
                    httpHelper = HttpSender.execute(httpHelper);
                } catch (IOException e) {
                    SentryReporting.reportException(e);
                    e.printStackTrace();
                }
                int responseCode = httpHelper.getResponseStatusCode();

                // As with unfollow, only a 200 reply with "ok" equal to "true" sets isFollowing
                // and the selected flag to true.
                if (httpHelper.getResponseStatusCode() == 200) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(httpHelper.getResponseData());

                        if ("true".equalsIgnoreCase(jsonObject1.getString("ok"))) {
                            response = true;
                            isFollowing = true;
                            entity.setSelected(true);
                        }

                    } catch (JSONException e) {
                        SentryReporting.reportException(e);
                        e.printStackTrace();
                    }
                }
            }

            return response;
        }

        @Override
        protected void onPostExecute(Boolean response) {
            super.onPostExecute(response);
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // On failure only the dialog closes; the label stays unchanged and no message is
            // shown.
            if (response) {
                if(isFollowing) {
                    followView.setText("Following");
                    followView.setContentDescription("Following");
                    analytics.trackEvent("Follow Peers","Follow Peers","");
                } else {
                    followView.setText("Follow");
                    followView.setContentDescription("Follow");
                    analytics.trackEvent("UnFollow Peers","UnFollow Peers","");
                }

                if (isFollowing) {
                    dialogHelper.showToast(ContactProfileActivity.this, "You are now Following " + entity.getFirstName());
                } else {
                    dialogHelper.showToast(ContactProfileActivity.this, "You are no longer Following " + entity.getFirstName());
                }

            }
        }
    }

    public void onProfileClick(View view) {

        // Preview works only in entity mode with a usable photoUrl; contact mode relies on the
        // avatar click listener instead.
        if (!isEntityMode || entity == null || photoUrl == null || photoUrl.equalsIgnoreCase("null") || photoUrl.equalsIgnoreCase("")) {
            dialogHelper.showToast(this, "Image not available for preview");
            return;
        }

        // The event carries the base analytics attributes plus the contact name and the viewed
        // image URL.
        Map<String, String> properties = new AnalyticsHelper(this).getBaseAttributes();

        String contactName = entity.getName();
        properties.put("Contact Name", contactName);
        properties.put("Viewed Image", photoUrl);

        new AnalyticsHelper(this).trackEvent("Profile Pic Viewed", properties);

        // The file name is the lowercased entity name plus ".jpeg", as in the avatar click
        // listener.
        startActivity(new Intent(this, ImageDetailActivity.class)
                .putExtra("file_url", photoUrl)
                .putExtra("file_download_link", photoUrl)
                .putExtra("file_name", entity.getName().toLowerCase() + ".jpeg"));
        overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly);
    }

    public void onProfileClicked(View v) {

        feedFragment.onProfileClicked(v);
    }

    /**
     * Request code shared by ensurePermission, placeCall, the verification receiver and the
     * permission result switch below.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL = 1001;

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {

            case MY_PERMISSIONS_REQUEST_CALL: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, place the call
                    try {
                        // Uses the userPhoneNumber field read in onCreate and the number at
                        // selectedPhoneIndex, which was chosen before the prompt.
                        dialogHelper.placeCall(this, userPhoneNumber, ChatUtils.normalizePhone(this, phoneNumbers.get(selectedPhoneIndex)), "ContactProfileActivity", MY_PERMISSIONS_REQUEST_CALL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    String phoneNumber = phoneNumbers.get(selectedPhoneIndex);

                } else {
                    // Permission denied
                    permissionHelper.showSettingsDialog(permissions[0]);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // The bar shows while a call is active, but the timer stays hidden until the next
        // ACTION_CALL_TIMER broadcast. Any error from the call check hides both.
        try {
            if (BusinessLineManager.getInstance().isCallActive(ContactProfileActivity.this)) {
                returnToCallContainer.setVisibility(View.VISIBLE);
                returnToCallTimer.setVisibility(View.GONE);
            } else {
                returnToCallContainer.setVisibility(View.GONE);
                returnToCallTimer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnToCallContainer.setVisibility(View.GONE);
            returnToCallTimer.setVisibility(View.GONE);
        }
        super.onResume();
    }

    public void showImageClickEvent(View view) {
        // Delegates to feedFragment, which exists only in entity mode.
        feedFragment.onShowImageClicked(view);
    }
}
