/*
 * Loads a profile into an edit form, records which parts the user changes in five change flags,
 * and on save turns the form into JSON update payloads for a presenter. onCreate reads the extras,
 * fills the name fields and one row per stored email or phone, and picks the presenter; the
 * listener classes call back into the static helpers here, which change the activity's fields. The
 * starting email and phone values are kept as baselines: change checks compare the live rows
 * against them, and they also decide which stored method ids are reported as removed. The
 * working-hour rows are one list shared with the adapter, so it is changed in place and never
 * replaced. Fields are filled before their listeners are attached, so loading alone never marks an
 * edit.
 */
package com.dalsanix.anywhereworks.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.anywhereworks.object.TImeZoneJDOItem;
import com.dalsanix.anywhereworks.object.WorkingHourJDO;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.TimeZone;

import app.adapter.MediaGalleryAdapter;
import app.adapter.TimeZoneAdapter;
import app.adapter.WorkingHoursAdapter;
import app.listener.ItemClickListener2;
import app.listeners.ActivityClickListener2;
import app.listeners.ActivityFinishClickListener;
import app.listeners.AddNewContactOrProfileClickListener;
import app.listeners.ContextMenuClickListener;
import app.listeners.EditProfileCheckedListener;
import app.listeners.EditProfileClickListener;
import app.listeners.EditProfileFirstClickListener;
import app.listeners.EditProfileOrLoginClickListener;
import app.listeners.EditProfileOrWorkingTimeListener;
import app.listeners.EditProfileSecondClickListener;
import app.listeners.FragmentActivityClickListener;
import app.model.ListType;
import app.ui.contract.DialogView;
import app.ui.contract.EditProfileView;
import app.ui.contract.ProfileUploader;
import app.util2.CallDialogs;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import kotlin.jvm.internal.Ref;
import presenters.CustomerProfilePresenter;
import presenters.EditProfileWorkingHoursPresenter;

/**
 * Edits a profile: name, title, email and phone rows and the photo; for team members also the
 * working hours (24/7 switch, rows, time zone). Customers are saved through
 * CustomerProfilePresenter, everyone else through EditProfileWorkingHoursPresenter.
 *
 * Extras: bundle entity_jdo, profile_type (STAFF/CUSTOMER), email_list (contact methods), is_admin,
 * contactId, is_customer, current_user_designation, current_user_phone_no. Result (RESULT_OK):
 * bundle entity{entity_jdo}, contact_collection, is_profile_updated_successfully, email_list,
 * user_designation.
 */
public class EditProfileActivity extends AppCompatActivity implements EditProfileView {

    /** Which kind of profile is edited; sent as the profile_type extra. */
    public enum ProfileType {
        /**
         * onCreate compares String.valueOf of the profile_type extra with "CUSTOMER", ignoring
         * case, so the enum constant and the plain string both work.
         */
        STAFF, CUSTOMER
    }

    /**
     * Matched in onRequestPermissionsResult; the recent images load only when this request is
     * granted.
     */
    private static final int REQUEST_GALLERY_PERMISSION = 7101;
    /**
     * Matched in onActivityResult; the country screen must return selected_position so the right
     * phone row is updated.
     */
    private static final int REQUEST_COUNTRY_CODE = 7102;

    /**
     * For customers a CustomerProfilePresenter; otherwise the same object as hoursPresenter. Used
     * for recent images, photo upload and saving.
     */
    private ProfileUploader presenter;
    /**
     * Stays null for customers, so working-hour code must only run when isCustomer is false.
     */
    private EditProfileWorkingHoursPresenter hoursPresenter;
    private Dialog progressDialog;
    private SharedPreferences prefs;

    private EntityJDO entity;
    private String contactId;
    private boolean isCustomer;
    /**
     * Filled once in onCreate, from the email_list extra if present, else from the entity.
     */
    private final ArrayList<ContactMethod> contactMethods = new ArrayList<>();

    private TextView saveButton;
    private AppCompatImageView profileImage;
    private EditText firstNameText;
    private EditText lastNameText;
    private EditText designationText;
    private LinearLayout emailContainer;
    private LinearLayout phoneContainer;
    private View workingHoursSection;
    private SwitchCompat work24x7Switch;
    private ListView hoursListView;
    private TextView timeZoneText;

    private BottomSheetDialog photoSheet;
    private RecyclerView recentImagesView;
    private BottomSheetDialog timeSheet;
    private BottomSheetDialog timeZoneSheet;

    /**
     * emailList and phoneList hold the values the rows started with; they are the baseline for
     * hasContactChanges and collectRemoved and are not updated after a save.
     */
    private final ArrayList<String> emailList = new ArrayList<>();
    private final ArrayList<String> phoneList = new ArrayList<>();
    /**
     * Rebuilt by buildUserInfo on each save and handed to the presenter through getImageList.
     */
    private final ArrayList<String> removedMethodIds = new ArrayList<>();
    /**
     * Replaced by a copy of the list on each showRecentImages call.
     */
    private ArrayList<Object> recentFiles = new ArrayList<>();

    private final ArrayList<WorkingHourJDO> workingHours = new ArrayList<>();
    private WorkingHoursAdapter hoursAdapter;
    /**
     * Set when the adapter asks for a time; onTimeSetDone passes the picked time to it.
     */
    private WorkingHoursAdapter.TimeCallback pendingTimeCallback;
    /**
     * Hold the picker's current time between its change events and the done button.
     */
    private int selectedHour;
    private int selectedMinute;
    private boolean work24x7;
    /**
     * The time zone ID sent as "timezone"; it comes from prefs, the presenter or the time zone
     * sheet.
     */
    private String timeZone;

    /**
     * Remote URL or chosen image path; it is loaded into the image view and passed to
     * uploadProfileImage.
     */
    private String photoUrl;
    private String localPhoto;
    /**
     * photoChanged only affects the save button and the leave dialog; photoUpdated is what makes
     * save start an upload.
     */
    private boolean photoChanged;
    private boolean photoUpdated;
    /**
     * The change flags; refreshSaveButton and onBackPressed OR all five together, and only
     * resetChangeFlagsAndExit clears them.
     */
    private boolean emailChanged;
    private boolean phoneChanged;
    private boolean detailsChanged;
    private boolean hoursChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        // These preferences supply time_zone, working_24_7 and country_code.
        prefs = new PreferenceStore(this).getPreferences();

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Without extras the entity stays null; the name fields and photo then stay empty, and
            // save creates a bare entity.
            entity = extras.getParcelable("entity_jdo");
        }
        // An explicit contactId extra wins over the entity's ID; with neither, no hours are
        // fetched and no photo is uploaded.
        contactId = intent.getStringExtra("contactId");
        if (contactId == null && entity != null) {
            contactId = entity.getID();
        }
        Object profileType = intent.getSerializableExtra("profile_type");
        // The is_customer extra takes priority; only when it is missing does profile_type decide,
        // e.g. CUSTOMER gives true and STAFF or no extra gives false.
        isCustomer = intent.getBooleanExtra("is_customer",
                profileType != null && "CUSTOMER".equalsIgnoreCase(String.valueOf(profileType)));
        // A passed list is used as is, even if empty; the entity's methods are used only when the
        // extra is absent.
        ArrayList<ContactMethod> methods = intent.getParcelableArrayListExtra("email_list");
        if (methods != null) {
            contactMethods.addAll(methods);
        } else if (entity != null && entity.getContactMethods() != null) {
            contactMethods.addAll(entity.getContactMethods());
        }

        saveButton = findViewById(R.id.save_button);
        profileImage = findViewById(R.id.profile_image);
        firstNameText = findViewById(R.id.first_name);
        lastNameText = findViewById(R.id.last_name);
        designationText = findViewById(R.id.designation);
        emailContainer = findViewById(R.id.email_container);
        phoneContainer = findViewById(R.id.phone_container);
        workingHoursSection = findViewById(R.id.working_hours_section);
        work24x7Switch = findViewById(R.id.work_24bar7_toggle);
        hoursListView = findViewById(R.id.hours_list_view);
        timeZoneText = findViewById(R.id.time_zone);

        if (entity != null) {
            firstNameText.setText(entity.getFirstName());
            lastNameText.setText(entity.getLastName());
            photoUrl = entity.getPhotoID();
        }
        designationText.setText(intent.getStringExtra("current_user_designation"));
        // A null photoUrl shows the default user image.
        loadProfileImageFromUrl(this, photoUrl);

        for (ContactMethod method : contactMethods) {
            // Null entries and values are skipped, and types other than email and phone get no
            // row; the row's field keeps the method id as its tag.
            if (method == null || method.getValue() == null) continue;
            if ("email".equalsIgnoreCase(method.getType())) {
                addEmailRow(method.getValue(), method.getId());
                emailList.add(method.getValue());
            } else if ("phone".equalsIgnoreCase(method.getType())) {
                addPhoneRow(method.getValue(), method.getId());
                phoneList.add(method.getValue());
            }
        }
        // Each container always has at least one row to type into; these blank rows have no tag,
        // so they are treated as new methods.
        if (emailContainer.getChildCount() == 0) addEmailRow("", null);
        if (phoneContainer.getChildCount() == 0) addPhoneRow("", null);

        // Customers get no working-hours section, and hoursPresenter stays null.
        if (isCustomer) {
            presenter = new CustomerProfilePresenter(this, this);
            workingHoursSection.setVisibility(View.GONE);
        } else {
            hoursPresenter = new EditProfileWorkingHoursPresenter(this, this);
            presenter = hoursPresenter;
            setupWorkingHours();
        }

        // One watcher serves all three fields. It is attached after their setText calls, so the
        // loaded values do not set detailsChanged.
        TextWatcherAdapter detailsWatcher = new TextWatcherAdapter(this);
        firstNameText.addTextChangedListener(detailsWatcher);
        lastNameText.addTextChangedListener(detailsWatcher);
        designationText.addTextChangedListener(detailsWatcher);

        saveButton.setOnClickListener(v -> onDoneClicked(this));
        profileImage.setOnClickListener(new ActivityFinishClickListener(this, 3));
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        // Every flag is still false here, so the button starts disabled at half opacity.
        refreshSaveButton(this);
    }

    private void setupWorkingHours() {
        // The time sheet is built once and reused for every row's time request.
        timeSheet = new BottomSheetDialog(this);
        timeSheet.setContentView(R.layout.bottomsheet_time_picker_layout);
        TimePicker timePicker = timeSheet.findViewById(R.id.time_picker);
        View timeDone = timeSheet.findViewById(R.id.button_save);
        if (timePicker != null) {
            timePicker.setOnTimeChangedListener(new EditProfileOrWorkingTimeListener(this, 0));
        }
        if (timeDone != null) {
            timeDone.setOnClickListener(new FragmentActivityClickListener(this, 8));
        }

        // Falls back to the device's zone ID when nothing is stored.
        timeZone = prefs.getString("time_zone", TimeZone.getDefault().getID());
        timeZoneText.setText(timeZone);
        work24x7 = prefs.getBoolean("working_24_7", false);
        work24x7Switch.setChecked(work24x7);
        // With 24/7 on, the rows are hidden but kept.
        hoursListView.setVisibility(work24x7 ? View.GONE : View.VISIBLE);

        // The adapter reads workingHours directly, so showHours and the add and toggle helpers
        // mutate this list and then notify the adapter.
        hoursAdapter = new WorkingHoursAdapter(this, R.layout.item_working_hour, workingHours, true);
        hoursListView.setAdapter(hoursAdapter);
        hoursAdapter.setListener(new WorkingHoursAdapter.TimePickerListener() {
            @Override
            public void onChanged() {
                hoursChanged = true;
                refreshSaveButton(EditProfileActivity.this);
            }

            @Override
            public void onTimePicked(WorkingHoursAdapter.TimeCallback timeCallback, int hour, int minute) {
                pendingTimeCallback = timeCallback;
                selectedHour = hour;
                selectedMinute = minute;
                // The picker is preset to the row's current time before the sheet opens.
                TimePicker picker = timeSheet.findViewById(R.id.time_picker);
                if (picker != null) {
                    picker.setHour(hour);
                    picker.setMinute(minute);
                }
                timeSheet.show();
            }
        });

        // Attached after setChecked above, so the stored value does not mark hoursChanged.
        work24x7Switch.setOnCheckedChangeListener(new EditProfileCheckedListener(this));
        timeZoneText.setOnClickListener(new ActivityClickListener2(this, 4));
        findViewById(R.id.add_working_hour_tv).setOnClickListener(new ContextMenuClickListener(this, 6));

        // The fetched hours come back through the view callbacks and replace the list's contents.
        if (contactId != null) {
            hoursPresenter.fetchWorkingHours(contactId, false);
        }
    }

    // ---- rows ----

    private void addEmailRow(String value, String methodId) {
        // Inflated without attaching so the row can be wired before addView puts it last in the
        // container.
        RelativeLayout row = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.edit_profile_email_row, emailContainer, false);
        EditText emailText = row.findViewById(R.id.email_type_et);
        emailText.setText(value);
        emailText.setTag(methodId);
        // Ref.ObjectRef boxes let the watcher and click listener share the row's views by
        // reference.
        Ref.ObjectRef<AppCompatImageView> addIcon = new Ref.ObjectRef<>();
        addIcon.element = row.findViewById(R.id.imageViewAdd);
        // The add icon starts hidden for every row, stored or blank.
        addIcon.element.setVisibility(View.INVISIBLE);
        emailText.addTextChangedListener(new EmailTextWatcher(addIcon, row, this));
        Ref.ObjectRef<Object> textRef = new Ref.ObjectRef<>();
        textRef.element = emailText;
        Ref.ObjectRef<Object> iconRef = new Ref.ObjectRef<>();
        iconRef.element = addIcon.element;
        Ref.ObjectRef<Object> errorRef = new Ref.ObjectRef<>();
        errorRef.element = row.findViewById(R.id.email_error);
        Ref.ObjectRef<Object> containerRef = new Ref.ObjectRef<>();
        containerRef.element = emailContainer;
        addIcon.element.setOnClickListener(new EditProfileFirstClickListener(row, textRef, iconRef, errorRef, containerRef, this));
        emailContainer.addView(row);
    }

    private void addPhoneRow(String value, String methodId) {
        RelativeLayout row = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.edit_profile_phone_row, phoneContainer, false);
        EditText phoneText = row.findViewById(R.id.edit_phone_number);
        phoneText.setText(value);
        phoneText.setTag(methodId);
        TextView countryCode = row.findViewById(R.id.country_code_edit_text);
        // Only an empty row gets the stored country code; stored numbers show with an empty
        // prefix.
        countryCode.setText(value == null || value.isEmpty() ? prefs.getString("country_code", "") : "");
        Ref.ObjectRef<AppCompatImageView> addIcon = new Ref.ObjectRef<>();
        addIcon.element = row.findViewById(R.id.delete_phone);
        addIcon.element.setVisibility(View.INVISIBLE);
        phoneText.addTextChangedListener(new PhoneNumberWatcher(addIcon, row, this));
        Ref.ObjectRef<Object> textRef = new Ref.ObjectRef<>();
        textRef.element = phoneText;
        Ref.ObjectRef<Object> iconRef = new Ref.ObjectRef<>();
        iconRef.element = addIcon.element;
        Ref.ObjectRef<Object> errorRef = new Ref.ObjectRef<>();
        errorRef.element = row.findViewById(R.id.phone_error);
        Ref.ObjectRef<Object> containerRef = new Ref.ObjectRef<>();
        containerRef.element = phoneContainer;
        addIcon.element.setOnClickListener(new EditProfileSecondClickListener(row, textRef, iconRef, errorRef, containerRef, this));
        // A tap on the row's country area opens the picker for that row.
        row.findViewById(R.id.country_code_layout).setOnClickListener(new AddNewContactOrProfileClickListener(this, row, 1));
        phoneContainer.addView(row);
    }

    /**
     * The add icon of an email row: the row's address must be valid before another row opens.
     * The holders carry the row's field, its add icon, its error label and the row container.
     */
    public static void onAddEmailClick(RelativeLayout layout, Ref.ObjectRef<Object> field, Ref.ObjectRef<Object> addIcon,
                                       Ref.ObjectRef<Object> error, Ref.ObjectRef<Object> container, EditProfileActivity activity) {
        // The address is trimmed before checking. On failure the error shows and no row is added;
        // on success the error is cleared and the icon hidden before a blank row is appended.
        String value = ((EditText) field.element).getText().toString().trim();
        TextView errorText = (TextView) error.element;
        if (!ChatUtils.isValidEmail(value)) {
            errorText.setText(R.string.edit_profile_invalid_email);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
        ((View) addIcon.element).setVisibility(View.INVISIBLE);
        activity.addEmailRow("", null);
    }

    /** The add icon of a phone row, as onAddEmailClick for phone numbers. */
    public static void onAddPhoneClick(RelativeLayout layout, Ref.ObjectRef<Object> field, Ref.ObjectRef<Object> addIcon,
                                       Ref.ObjectRef<Object> error, Ref.ObjectRef<Object> container, EditProfileActivity activity) {
        // Everything but digits and plus signs is dropped before counting, e.g. "(555) 123"
        // becomes "555123", six characters, which passes.
        String value = ((EditText) field.element).getText().toString().replaceAll("[^0-9+]", "");
        TextView errorText = (TextView) error.element;
        if (value.length() < 6) {
            errorText.setText(R.string.edit_profile_invalid_phone);
            errorText.setVisibility(View.VISIBLE);
            return;
        }
        errorText.setVisibility(View.GONE);
        ((View) addIcon.element).setVisibility(View.INVISIBLE);
        activity.addPhoneRow("", null);
    }

    /** Opens the country list for one phone row; the result sets that row's code and flag. */
    public static void openCountryCodePicker(EditProfileActivity activity, RelativeLayout row) {
        // The row's index in the container goes out as selected_position and must come back
        // unchanged for onActivityResult to find the row.
        int position = activity.phoneContainer.indexOfChild(row);
        Intent intent = new Intent(activity, ShowCountryCodeActivity.class).putExtra("selected_position", position);
        activity.startActivityForResult(intent, REQUEST_COUNTRY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUNTRY_CODE && resultCode == RESULT_OK && data != null) {
            // A missing index defaults to 0, the first row; an index with no row is ignored.
            View row = phoneContainer.getChildAt(data.getIntExtra("selected_position", 0));
            if (row != null) {
                ((TextView) row.findViewById(R.id.country_code_edit_text)).setText(data.getStringExtra("country_code"));
                ((AppCompatImageView) row.findViewById(R.id.country_logo)).setImageResource(data.getIntExtra("country_flag", 0));
                // The phone flag is recomputed from the rows, so a code change that restores the
                // original numbers clears it again.
                phoneChanged = hasContactChanges(this, false);
                refreshSaveButton(this);
            }
        }
    }

    // ---- members used by EmailTextWatcher (instance form) ----

    public ViewGroup getEmailContainer() {
        return emailContainer;
    }

    public int indexOfChildView(View child, ViewGroup parent) {
        return parent.indexOfChild(child);
    }

    public void setEmailChanged(boolean changed) {
        emailChanged = changed;
    }

    /** True when the rows of the given kind (email, or phone when false) differ from the start. */
    public boolean hasContactChanges(boolean email) {
        // Phones are compared with their country code prefixed and spaces removed, as
        // collectValues builds them.
        ArrayList<String> current = email ? collectValues(emailContainer, R.id.email_type_et, null)
                : collectValues(phoneContainer, R.id.edit_phone_number, R.id.country_code_edit_text);
        List<String> original = email ? emailList : phoneList;
        // Order does not matter: starting [a, b] and now [b, a] counts as unchanged, while [a]
        // counts as changed because the sizes differ.
        return !(current.size() == original.size() && current.containsAll(original));
    }

    public void refreshSaveButton() {
        // Any one of the five flags enables the button; the alpha gives the disabled state its
        // look.
        boolean changed = detailsChanged || emailChanged || phoneChanged || photoChanged || hoursChanged;
        saveButton.setEnabled(changed);
        saveButton.setAlpha(changed ? 1f : 0.5f);
    }

    public List<String> getEmailList() {
        return emailList;
    }

    // ---- members used by PhoneNumberWatcher and PhoneNumberClickListener (static form) ----

    public static LinearLayout getPhoneContainer(EditProfileActivity activity) {
        return activity.phoneContainer;
    }

    public static int indexOfChildView(EditProfileActivity activity, View child, ViewGroup parent) {
        return activity.indexOfChildView(child, parent);
    }

    public static void setPhoneChanged(EditProfileActivity activity, boolean changed) {
        activity.phoneChanged = changed;
    }

    public static boolean hasContactChanges(EditProfileActivity activity, boolean email) {
        return activity.hasContactChanges(email);
    }

    public static void refreshSaveButton(EditProfileActivity activity) {
        activity.refreshSaveButton();
    }

    public static List<String> getPhoneList(EditProfileActivity activity) {
        return activity.phoneList;
    }

    /** Opens or closes the sheet of recent gallery images. */
    public static void showFileUploadDialog(EditProfileActivity activity) {
        // Does nothing until showRecentImages has built the sheet; otherwise it toggles, so a
        // second call while open closes the sheet.
        if (activity.photoSheet == null) return;
        if (activity.photoSheet.isShowing()) {
            activity.photoSheet.dismiss();
        } else {
            activity.photoSheet.show();
        }
    }

    public static List<Object> getRecentFileList(EditProfileActivity activity) {
        return activity.recentFiles;
    }

    public static void setPhotoUrl(EditProfileActivity activity, String url) {
        activity.photoUrl = url;
    }

    public static String getPhotoUrl(EditProfileActivity activity) {
        return activity.photoUrl;
    }

    public static void markPhotoChanged(EditProfileActivity activity) {
        activity.photoChanged = true;
    }

    /** The chosen image is to be uploaded on save. */
    public static void markPhotoUpdated(EditProfileActivity activity) {
        activity.photoUpdated = true;
    }

    /** A gallery pick replaces any earlier local pick. */
    public static void clearLocalPhoto(EditProfileActivity activity) {
        activity.localPhoto = null;
    }

    public static void loadProfileImageFromUrl(EditProfileActivity activity, String url) {
        // Null or empty URLs show the default drawable directly; otherwise Glide loads the URL
        // with the same drawable as placeholder.
        if (TextUtils.isEmpty(url)) {
            activity.profileImage.setImageResource(R.drawable.ic_default_user_profile_image);
            return;
        }
        Glide.with(activity).load(url).placeholder(R.drawable.ic_default_user_profile_image).into(activity.profileImage);
    }

    // ---- photo ----

    /** The photo tap: with gallery access the recent images are loaded, else access is asked. */
    public static void onGalleryPermissionAllowed(EditProfileActivity activity) {
        // API 33 and up ask for READ_MEDIA_IMAGES, older versions for WRITE_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            activity.presenter.fetchRecentImages(activity, activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, REQUEST_GALLERY_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; a denial or an empty result does nothing.
        if (requestCode == REQUEST_GALLERY_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            presenter.fetchRecentImages(this, this);
        }
    }

    @Override
    public void showRecentImages(@NonNull ArrayList<String> images) {
        recentFiles = new ArrayList<>(images);
        // The sheet and recycler are built on the first call only; each later call just sets a new
        // MediaGalleryAdapter with the new list.
        if (photoSheet == null) {
            photoSheet = new BottomSheetDialog(this);
            recentImagesView = new RecyclerView(this);
            recentImagesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
            photoSheet.setContentView(recentImagesView);
            new PhoneNumberAdapter(this, recentImagesView, new PhoneNumberClickListener(this));
        }
        recentImagesView.setAdapter(new MediaGalleryAdapter(this, images));
        // If the sheet is already open, this toggle closes it.
        showFileUploadDialog(this);
    }

    // ---- working hours ----

    public static void onWork24x7Toggled(EditProfileActivity activity, boolean checked) {
        // Any toggle marks the hours changed, even one that ends at the starting state.
        activity.work24x7 = checked;
        activity.hoursChanged = true;
        // Turning 24/7 off with no rows seeds one row for MO to FR with start 480 and end 1020,
        // key "480:1020", so the list is never shown empty.
        if (!checked && activity.workingHours.isEmpty()) {
            HashSet<String> days = new HashSet<>();
            days.add("MO");
            days.add("TU");
            days.add("WE");
            days.add("TH");
            days.add("FR");
            WorkingHourJDO row = new WorkingHourJDO(480, 1020, days);
            row.setKey(row.getStartTime() + ":" + row.getEndTime());
            activity.workingHours.add(row);
            activity.hoursAdapter.notifyDataSetChanged();
        }
        activity.hoursListView.setVisibility(checked ? View.GONE : View.VISIBLE);
        activity.refreshSaveButton();
    }

    /** Adds a 480-1020 row with no days, up to 7 rows; with 24/7 on, turns 24/7 off instead. */
    public static void onAddWorkingHourClick(EditProfileActivity activity) {
        // With 24/7 on, the tap only turns the switch off and adds no row.
        if (activity.work24x7) {
            activity.work24x7Switch.setChecked(false);
            return;
        }
        // While any row has an empty day set, no further row is added, so a fresh row must get a
        // day first.
        for (WorkingHourJDO row : activity.workingHours) {
            if (row.getDays().isEmpty()) return;
        }
        // At seven rows a toast is shown and nothing is added.
        if (activity.workingHours.size() >= 7) {
            CallDialogs.showToast(activity, "Can't customize more than 7 working hours");
            return;
        }
        WorkingHourJDO row = new WorkingHourJDO();
        row.setStartTime(480);
        row.setEndTime(1020);
        row.setKey(row.getStartTime() + ":" + row.getEndTime());
        activity.workingHours.add(row);
        activity.hoursAdapter.notifyDataSetChanged();
        activity.hoursChanged = true;
        activity.refreshSaveButton();
    }

    /** Keeps the picker's time until the sheet's done button. */
    public static void setSelectedTime(EditProfileActivity activity, int hour, int minute) {
        activity.selectedHour = hour;
        activity.selectedMinute = minute;
    }

    public static void onTimeSetDone(EditProfileActivity activity) {
        // Without a pending callback the sheet just closes and no flag changes.
        if (activity.pendingTimeCallback != null) {
            activity.pendingTimeCallback.onTimeSet(activity.selectedHour, activity.selectedMinute);
            activity.hoursChanged = true;
            activity.refreshSaveButton();
        }
        activity.timeSheet.dismiss();
    }

    /** A sheet listing every time zone with its UTC offset; a tap picks it. */
    public static void showTimeZonePicker(EditProfileActivity activity) {
        // The list is rebuilt from every available ID on each call.
        final ArrayList<TImeZoneJDOItem> zones = new ArrayList<>();
        for (String id : TimeZone.getAvailableIDs()) {
            TImeZoneJDOItem item = new TImeZoneJDOItem();
            item.setTimezone(id);
            // getRawOffset is the standard offset in milliseconds, without daylight saving time.
            item.setOffset(TimeZone.getTimeZone(id).getRawOffset());
            zones.add(item);
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new TimeZoneAdapter(activity, zones, new ItemClickListener2() {
            @Override
            public void onItemClick(View view, int position, ListType type) {
                activity.timeZone = zones.get(position).getTimezone();
                activity.timeZoneText.setText(activity.timeZone);
                activity.hoursChanged = true;
                activity.refreshSaveButton();
                activity.timeZoneSheet.dismiss();
            }

            @Override
            public void onItemLongClick(View view, int position, ListType type) {
                // A long press picks the zone just as a tap does.
                onItemClick(view, position, type);
            }
        }));
        // A new sheet is made on each call and kept so the click handler can dismiss it.
        activity.timeZoneSheet = new BottomSheetDialog(activity);
        activity.timeZoneSheet.setContentView(list);
        activity.timeZoneSheet.show();
    }

    // ---- save / exit ----

    public static void onDoneClicked(EditProfileActivity activity) {
        activity.save();
    }

    private void save() {
        // Only the first name is required; the last name may be empty.
        String firstName = firstNameText.getText().toString().trim();
        if (firstName.isEmpty()) {
            CallDialogs.showToast(this, "Please enter the first name");
            return;
        }
        // Blank rows are skipped by collectValues, so only filled-in addresses must be valid;
        // phone numbers are not checked here.
        for (String email : collectValues(emailContainer, R.id.email_type_et, null)) {
            if (!ChatUtils.isValidEmail(email)) {
                CallDialogs.showToast(this, "Please enter a valid email address");
                return;
            }
        }
        String lastName = lastNameText.getText().toString().trim();
        // The upload starts before the other payloads are built and is independent of them;
        // localPhoto being set is passed as the first argument.
        if (photoUpdated && photoUrl != null && contactId != null) {
            EntityJDO.ContactType type = isCustomer ? EntityJDO.ContactType.CUSTOMER : EntityJDO.ContactType.STAFF;
            presenter.uploadProfileImage(localPhoto != null, photoUrl, isCustomer, contactId, firstName, lastName, type, this);
        }
        HashMap<String, JSONObject> params = new HashMap<>();
        try {
            // A photo change alone adds no user info; the email and phone lists go only with this
            // payload.
            if (detailsChanged || emailChanged || phoneChanged) {
                params.put("update_user_info", buildUserInfo(firstName, lastName));
            }
            // Working hours are sent only for staff.
            if (!isCustomer && hoursChanged) {
                params.put("update_working_hours", buildWorkingHours());
            }
        } catch (Exception e) {
            // A JSON failure shows a toast and stops the save; any photo upload already started is
            // not undone.
            e.printStackTrace();
            CallDialogs.showToast(this, "Something went wrong");
            return;
        }
        // Nothing to send: with a pending photo upload a result is still returned, with no contact
        // collection; otherwise finish leaves the default RESULT_CANCELED.
        if (params.isEmpty()) {
            if (photoUpdated) finishWithResult(null);
            else finish();
            return;
        }
        // A bare entity carrying only contactId lets the presenter address the contact.
        if (entity == null) {
            entity = new EntityJDO();
            entity.setID(contactId);
        }
        presenter.saveProfile(params, entity);
    }

    private JSONObject buildUserInfo(String firstName, String lastName) throws Exception {
        JSONObject info = new JSONObject();
        info.put("firstName", firstName);
        info.put("lastName", lastName);
        // The title field is sent for staff only.
        if (!isCustomer) {
            info.put("title", designationText.getText().toString().trim());
        }
        JSONArray methods = new JSONArray();
        // Every filled-in row is sent, changed or not, each with an empty title; the list replaces
        // the stored methods as a whole.
        for (String email : collectValues(emailContainer, R.id.email_type_et, null)) {
            methods.put(new JSONObject().put("type", "email").put("title", "").put("value", email));
        }
        // Phones get the row's code unless they already start with "+": code "+44" and field "20
        // 7946" give "+44207946".
        for (String phone : collectValues(phoneContainer, R.id.edit_phone_number, R.id.country_code_edit_text)) {
            methods.put(new JSONObject().put("type", "phone").put("title", "").put("value", phone));
        }
        info.put("contactMethods", methods);
        // Rows whose stored method was edited or emptied: the presenter deletes those methods.
        removedMethodIds.clear();
        // Runs after the methods array is built and fills removedMethodIds for getImageList.
        collectRemoved(emailContainer, R.id.email_type_et, emailList);
        collectRemoved(phoneContainer, R.id.edit_phone_number, phoneList);
        return info;
    }

    private JSONObject buildWorkingHours() throws Exception {
        JSONObject json = new JSONObject();
        // weekDayConfig is left out when 24/7 is on or there are no rows; each day key of a row
        // maps to that row's start and end.
        if (!work24x7 && !workingHours.isEmpty()) {
            JSONObject weekDays = new JSONObject();
            for (WorkingHourJDO row : workingHours) {
                JSONObject day = new JSONObject().put("hours",
                        new JSONArray().put(new JSONObject().put("start", row.getStartTime()).put("end", row.getEndTime())));
                for (String key : row.getDays()) {
                    weekDays.put(key, day);
                }
            }
            json.put("weekDayConfig", weekDays);
        }
        // timezone, type and roundTheClock are always present, even when 24/7 is on.
        json.put("timezone", timeZone);
        json.put("type", "user");
        json.put("roundTheClock", work24x7);
        return json;
    }

    private ArrayList<String> collectValues(LinearLayout container, int fieldId, Integer prefixId) {
        ArrayList<String> values = new ArrayList<>();
        // Containers are read in view order, so the result follows the rows on screen.
        for (int i = 0; i < container.getChildCount(); i++) {
            View row = container.getChildAt(i);
            String value = ((TextView) row.findViewById(fieldId)).getText().toString().trim();
            // Empty rows are skipped before any prefix is added, so a blank phone row with a
            // stored country code yields nothing.
            if (value.isEmpty()) continue;
            // With no prefixId (emails) the value is taken as typed apart from trimming and the
            // space removal below.
            if (prefixId != null && !value.startsWith("+")) {
                value = ((TextView) row.findViewById(prefixId)).getText().toString().trim() + value;
            }
            // Spaces are removed after the prefix is joined.
            values.add(value.replace(" ", ""));
        }
        return values;
    }

    private void collectRemoved(LinearLayout container, int fieldId, List<String> original) {
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView field = container.getChildAt(i).findViewById(fieldId);
            Object methodId = field.getTag();
            // Only rows loaded from a stored method have a tag; such a row counts as removed when
            // its trimmed text is no longer among the starting values, whether edited or emptied.
            if (methodId != null && !original.contains(field.getText().toString().trim())) {
                removedMethodIds.add(methodId.toString());
            }
        }
    }

    private void finishWithResult(String contactCollection) {
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("entity_jdo", entity);
        result.putExtra("entity", bundle);
        result.putExtra("contact_collection", contactCollection);
        result.putExtra("is_profile_updated_successfully", true);
        result.putExtra("user_designation", designationText.getText().toString().trim());
        // email_list is put only when the entity has contact methods; otherwise the caller gets no
        // list.
        if (entity != null && entity.getContactMethods() != null) {
            result.putParcelableArrayListExtra("email_list", entity.getContactMethods());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /** The discard answer of the leave dialog: forget the edits and close. */
    public static void resetChangeFlagsAndExit(EditProfileActivity activity) {
        // The flags are cleared before finish so nothing still reports pending edits.
        activity.detailsChanged = false;
        activity.emailChanged = false;
        activity.phoneChanged = false;
        activity.photoChanged = false;
        activity.hoursChanged = false;
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        // Any pending edit asks first; the negative button has no listener, so it only closes the
        // dialog and the user stays.
        if (detailsChanged || emailChanged || phoneChanged || photoChanged || hoursChanged) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.edit_profile_discard)
                    .setPositiveButton(R.string.edit_profile_discard_yes, new EditProfileOrLoginClickListener(this, 0))
                    .setNegativeButton(R.string.edit_profile_discard_no, null)
                    .show();
            return;
        }
        super.onBackPressed();
    }

    // ---- EditProfileView ----

    @Override
    public void showProfile(@NonNull EntityJDO contact, String currentUrl) {
        // The presenter's contact replaces the local entity, and currentUrl goes back as
        // contact_collection.
        entity = contact;
        finishWithResult(currentUrl);
    }

    @Override
    public void showImage(String localUri) {
        // The presenter passes the stored time zone of the working hours.
        if (localUri != null && timeZoneText != null) {
            // A null value or a customer profile, where timeZoneText is still bound but hours are
            // hidden, is handled by the null checks only.
            timeZone = localUri;
            timeZoneText.setText(localUri);
        }
    }

    @NonNull
    @Override
    public ArrayList<String> getImageList() {
        return removedMethodIds;
    }

    @Override
    public void setUploading(boolean uploading) {
        // The presenter passes the stored 24/7 flag of the working hours.
        work24x7 = uploading;
        if (work24x7Switch != null) {
            // The listener is detached while the stored flag is applied so that loading does not
            // set hoursChanged, then a fresh one is attached.
            work24x7Switch.setOnCheckedChangeListener(null);
            work24x7Switch.setChecked(uploading);
            work24x7Switch.setOnCheckedChangeListener(new EditProfileCheckedListener(this));
            hoursListView.setVisibility(uploading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void showWorkingHours(boolean is24x7, @NonNull ArrayList<WorkingHourJDO> hours, boolean editable) {
        showHours(hours, editable);
    }

    @Override
    public void showHours(@NonNull ArrayList<WorkingHourJDO> hours, boolean isTemp) {
        // If the adapter's own list were passed, clear would empty it before addAll copies from
        // it, so it is left as is.
        if (hours == workingHours) return;
        workingHours.clear();
        workingHours.addAll(hours);
        if (hoursAdapter != null) hoursAdapter.notifyDataSetChanged();
    }

    @Override
    public void setDialog(@NonNull Dialog dialog) {
        progressDialog = dialog;
    }

    @NonNull
    @Override
    public Dialog createDialog(@NonNull Context context, @NonNull String progressString) {
        // Kept in progressDialog so dismissDialog and getDialog2 see the same dialog.
        progressDialog = DialogView.DialogViewHelper.showProgressDialog(this, progressString, context);
        return progressDialog;
    }

    @Override
    public Dialog getDialog2() {
        return progressDialog;
    }

    @Override
    public void dismissDialog(@NonNull Context context, boolean goBack) {
        // Dismisses only a showing dialog, so repeated calls are harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // After a save of working hours alone there is no profile to hand back: close here.
        if (goBack) {
            // Returns RESULT_OK with a null contact collection and the current entity.
            finishWithResult(null);
        }
    }

    @Override
    public void showToast(@NonNull Context activity, @NonNull String message) {
        DialogView.DialogViewHelper.showToast(message, activity);
    }

    /** Marks the name and title as edited. */
    private static final class TextWatcherAdapter implements android.text.TextWatcher {
        final EditProfileActivity activity;

        TextWatcherAdapter(EditProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // Any edit sets the flag, even one that restores the first text, and nothing clears it
            // except resetChangeFlagsAndExit.
            activity.detailsChanged = true;
            activity.refreshSaveButton();
        }
    }
}
