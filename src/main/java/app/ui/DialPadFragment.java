/*
 * A dial pad screen: a twelve-key grid writes into a number field whose soft keyboard is
 * suppressed. Each edit reformats the text for the device's country and searches it among contacts
 * loaded from local storage. A match shows the contact's name, which opens their profile;
 * otherwise an add-contact link appears, and a successful add reloads contacts. A business line
 * selector shows the chosen line and, when several exist, offers a bottom sheet whose pick is
 * saved to preferences. Contacts are appended to one shared list by a background task at view
 * creation, after an add, and on a "CONTACTS" local broadcast received while resumed.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.ViewProfileActivity;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.anywhereworks.database.VoiceStorage;
import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.DialPadNumberJDO;
import com.dalsanix.anywhereworks.object.EntityJDO;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.i18n.phonenumbers.NumberParseException;

import app.adapter.DialPadAdapter;
import app.adapter.PhoneNumberAdapter2;
import app.util2.ChatUtils;
import app.util2.CountryGeoInfo;
import app.util2.PreferenceStore;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import phone.PhoneNumberHelper;

import java.util.ArrayList;
import java.util.List;

public class DialPadFragment extends Fragment {

    // Views
    private GridView dialPadGrid;
    /**
     * Holds the number being dialled; key taps, the static helpers and the text watcher all edit
     * it at its cursor.
     */
    private LatoEditText numberInput;
    private DialPadAdapter adapter;
    private AppCompatImageView clearIcon, dropdownArrow;
    private LatoTextView businessLineTitle, addContactText, matchedContactName;
    public LinearLayout businessLineLayout;
    private RecyclerView businessLineRecyclerView;

    // Business Line Data
    private List<String> businessLineList;
    /**
     * Built only when there is more than one business line, otherwise null; the catch below uses
     * that null to decide whether to disable the selector.
     */
    private BottomSheetDialog businessLineSheet;
    private PhoneNumberAdapter2 businessLineAdapter;

    /**
     * Twelve keys in grid order, so a grid position is also an index into this list.
     */
    private ArrayList<DialPadNumberJDO> dialPadNumberList;
    /**
     * Set in onCreateView, so the static helpers and the lifecycle methods that use it depend on
     * the view having been created first.
     */
    private Context context;
    private VoiceStorage contactDao;
    /**
     * Last successful parse of the input, or null after a failed parse.
     */
    private PhoneNumber parsedNumber;
    /**
     * Searched by the text watcher; entries are only ever appended, never removed.
     */
    private ArrayList<EntityJDO> contactList = new ArrayList<>();
    /**
     * The contact last matched by the text watcher; it is passed to the profile screen.
     */
    private EntityJDO selectedEntity;
    /**
     * Obtained in onAttach, before the business line picker can write to it.
     */
    private SharedPreferences preferences;
    /**
     * Compared in onActivityResult to recognise the add-contact result.
     */
    private int REQUEST_CODE = 1001;

    /**
     * Reads into its own list off the main thread and appends to contactList only in
     * onPostExecute, which runs on the main thread where the text watcher reads contactList.
     */
    final class ContactLoadTask extends  AsyncTask<Void, Void, Void>{
        private final ArrayList<EntityJDO> loaded = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            loaded.addAll(contactDao.getAllContacts());
            ContactMethodDao database1 = new ContactMethodDao(context);
            for (EntityJDO entityJDO : loaded) {
                // One contact-method query per contact, keyed by the contact's ID.
                entityJDO.setContactMethods(database1.getContactMethods(entityJDO.getID()));
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            // Appends rather than replaces, so each run adds all stored contacts to whatever is
            // already there.
            contactList.addAll(loaded);
        }
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        PreferenceStore preferenceStore = new PreferenceStore(context);
        this.preferences = preferenceStore.getPreferences();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dial_pad2, container, false);

        // Find views
        dialPadGrid = view.findViewById(R.id.dial_pad_grid);
        numberInput = view.findViewById(R.id.number_input);
        clearIcon = view.findViewById(R.id.clear_icon);
        dropdownArrow = view.findViewById(R.id.dropdown_arrow);
        businessLineLayout = view.findViewById(R.id.business_line_layout);
        businessLineTitle = view.findViewById(R.id.business_line_title);
        addContactText = view.findViewById(R.id.add_contact_text);
        matchedContactName = view.findViewById(R.id.matched_contact_name);
        // Used from here on by the dial helpers, the click handlers and the broadcast
        // registration.
        context = getContext();

        // Focus and cursor still work, so digits arrive only through the grid and the helpers.
        numberInput.setShowSoftInputOnFocus(false); // Disable the soft keyboard

        contactDao = new VoiceStorage(context);
        // Initialize the dialpad numbers with letters for specific entries

        dialPadNumberList = new ArrayList<>();
        String[] numbers = {"1","2","3","4","5","6","7","8","9","*","0","#"};
        // Paired with numbers by index. Position 10 pairs "0" with "+", which is what the long
        // press inserts; "1", "*" and "#" have no letters.
        String[] alphabets = {"","ABC","DEF","GHI","JKL","MNO","PQRS","TUV","WXYZ","","+",""};
        for(int i = 0; i < 12; i++){
            DialPadNumberJDO dialPadNumberJDO = new DialPadNumberJDO(numbers[i],alphabets[i]);
            dialPadNumberList.add(dialPadNumberJDO);
        }


        // Initialize the adapter with dialPadNumbers
        if(adapter == null) {
            adapter = new DialPadAdapter(getContext(), dialPadNumberList);
            dialPadGrid.setAdapter(adapter);
        }else {
            adapter.notifyDataSetChanged();
        }
        // Runs on the thread pool, so lookups made before it finishes search an empty or partial
        // list.
        new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Fetch available business lines
        try {
            businessLineList = BusinessLineManager.getInstance().getBusinessLines(context);
            // Throws when the list is null; the catch below handles it
            businessLineList.toString();

            if (businessLineList != null && businessLineList.size() >= 1) {
                String selectedLine = BusinessLineManager.getInstance().getSelectedBusinessLine(context);
                try {
                    businessLineTitle.setText(BusinessLineManager.getInstance().formatNumber(selectedLine));
                } catch (Exception formatError) {
                    // A selected line that can't be formatted is shown as stored; the chooser is
                    // still built.
                    businessLineTitle.setText(selectedLine);
                }
                // With one line there is nothing to choose. Disabling the layout and hiding the
                // arrow also keeps the click handler below from reaching the null sheet.
                if(businessLineList.size() == 1){
                    businessLineLayout.setEnabled(false);
                    dropdownArrow.setVisibility(View.GONE);
                }else{
                    // Show business lines in a bottom sheet
                    // Inflate the bottom sheet layout
                    businessLineSheet = new BottomSheetDialog(context, R.style.contest_Bottomsheet_Dialog);
                    businessLineSheet.setContentView(R.layout.sheet_business_chooser);

                    // Set up RecyclerView
                    businessLineRecyclerView = businessLineSheet.findViewById(R.id.chooser_recycler);
                    businessLineAdapter = new PhoneNumberAdapter2(context, businessLineList, new PhoneNumberAdapter2.PhoneNumberListener() {
                        @Override
                        public void onNumberClick(int position) {

                            // The title shows the formatted number, or the raw entry when it
                            // cannot be parsed.
                            try{
                                businessLineTitle.setText(BusinessLineManager.getInstance().formatNumber(businessLineList.get(position)));
                            } catch (NumberParseException e) {
                                e.printStackTrace();
                                businessLineTitle.setText(businessLineList.get(position));
                                }
                                businessLineSheet.dismiss();
                                // commit writes synchronously. The unformatted entry is stored,
                                // not the title text.
                                preferences.edit().putString("businessLine_number",businessLineList.get(position)).commit();
                        }
                    });
                    businessLineRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    businessLineRecyclerView.setAdapter(businessLineAdapter);
                    businessLineRecyclerView.addOnItemTouchListener(new NoOpItemTouchListener());
                }
            }else {
                businessLineLayout.setEnabled(false);
                dropdownArrow.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Disables the selector only if the sheet was never built. A null list throws before
            // the sheet exists; a failure after building it leaves the selector usable.
            if (businessLineSheet == null) {
                businessLineLayout.setEnabled(false);
                dropdownArrow.setVisibility(View.GONE);
            }
        }

        addContactText.setOnClickListener(v -> {
                    Intent intent = new Intent(context, AddNewContactActivity.class);
                    // Passes the field text as displayed, including any formatting applied by
                    // formatInputNumber.
                    intent.putExtra("current_user_phone_no", numberInput.getText().toString());
                    // The result comes back to onActivityResult under REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE);
                    ((Activity)context).overridePendingTransition(R.anim.slide_up,R.anim.slide_down);
                }
        );

        matchedContactName.setOnClickListener(v -> {
            Intent intent = new Intent(context, ViewProfileActivity.class);
            Bundle bundle = new Bundle();
            // Sends the contact most recently matched by the text watcher.
            bundle.putParcelable("entity_jdo",selectedEntity);
            bundle.putString("source_activity","DialPadFragment");
            intent.putExtra("bundle_detail", bundle);
            startActivity(intent);
            ((Activity)context).overridePendingTransition(R.anim.slide_up,R.anim.slide_down);

        });

        // Handle dialpad button clicks
        dialPadGrid.setOnItemClickListener((parent, view1, position, id) -> {
            // Get the current selection start
            int start = numberInput.getSelectionStart();
            // Inserting at the cursor lets the user edit inside the number. The insert fires the
            // text watcher, so formatting and the contact lookup follow every key.
            numberInput.getText().insert(start, dialPadNumberList.get(position).getNumber()); // Use getNumber() to get the number
        });

        // Handle long click on the dialpad buttons
        dialPadGrid.setOnItemLongClickListener(new ContactLongClickListener(this));


        // Delete the character before the cursor
        clearIcon.setOnClickListener(new app.chat.share.ClickDispatcher(this, 3));
        // The arrow is visible only when more than one line exists, the only case in which
        // businessLineSheet was built.
        businessLineLayout.setOnClickListener(v -> {
            // Show the BottomSheetDialog if the dropdown arrow is visible
            if (dropdownArrow.getVisibility() == View.VISIBLE) {
                businessLineSheet.show();
            }
        });

        // Clear all text on long click
        clearIcon.setOnLongClickListener(new ContactViewLongClickListener(this));

        // Toggle the clear icon and look up a matching contact as the number changes
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // INVISIBLE keeps the clear icon's space in the layout, so the row does not shift
                // as text appears or disappears.
                if(numberInput.getText().toString().trim().length() > 0){
                    clearIcon.setVisibility(View.VISIBLE);
                }else{
                    clearIcon.setVisibility(View.INVISIBLE);
                    addContactText.setVisibility(View.GONE);
                }
                ChatUtils chatUtils = new ChatUtils();
                // Check if the contact number is present in the loaded contacts
                String contactNumber = numberInput.getText().toString().trim();
                if (!TextUtils.isEmpty(contactNumber)) {
                    // Remove any characters other than digits and "+" for better matching
                    contactNumber = contactNumber.replaceAll("[^0-9+]"	+ "+", "");
                }
                // Lookup starts at seven characters. For example, "555123" hides both views, while
                // "5551234" is searched.
                if (!contactNumber.isEmpty() && contactNumber.length() > 6) {
                    // Check against the contact list
                    boolean isContactPresent = false;
                    // Matching is by substring: a stored "+15551234567" contains "5551234", so it
                    // matches. The first matching contact in list order wins.
                    for (EntityJDO entityJDO : contactList) {
                                    // Check for phone numbers
                        for (ContactMethod method : entityJDO.getContactMethods()) {
                            // Only methods whose type is exactly "phone" are compared.
                            if (method.getType() != null && !method.getType().isEmpty() && method.getType().equals("phone")) {
                                if(method.getValue() != null && !method.getValue().isEmpty()  && method.getValue().contains(contactNumber)) {
                                    // Contact is present, show the contact name view
                                    isContactPresent = true;
                                    addContactText.setVisibility(View.GONE);
                                    matchedContactName.setVisibility(View.VISIBLE);
                                    matchedContactName.setText(String.format("%s %s", entityJDO.getFirstName(), entityJDO.getLastName()));
                                    selectedEntity = entityJDO;
                                    break;
                                }else{
                                    // Each non-matching phone method resets the views. Without a
                                    // match, the outcome is set by the last phone method checked;
                                    // if no contact has a phone method, the views keep their
                                    // previous state.
                                    addContactText.setVisibility(View.VISIBLE);
                                    matchedContactName.setVisibility(View.GONE);
                                }
                            }
                        }
                        if (isContactPresent) {
                            break; // Exit the contact loop if we found a match
                        }
                    }
                }else {
                    // Both views stay hidden for empty or short input (six characters or fewer
                    // after stripping).
                    addContactText.setVisibility(View.GONE);
                    matchedContactName.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // When formatInputNumber changes the text, its setText fires this watcher again.
                // The equality check there ends the cycle once the formatted text matches the
                // field.
                formatInputNumber(DialPadFragment.this, s.toString());
            }
        });

        return view;
    }
    /**
     * Returns the field text as displayed, which may include formatting characters.
     */
    public String getEnteredNumber() {
        return numberInput.getText().toString().trim();
    }

    public String getBusinessLineNumber(){
        // Reads the title, which holds the formatted form of the line when formatting succeeded,
        // not the raw value saved in preferences.
        return businessLineTitle.getText().toString().trim();
    }

    public void setEnteredNumber(String number) {
        // setText fires the text watcher, so the new number is formatted and searched like typed
        // input.
        numberInput.setText(number);
    }

    /** What a tap on dial pad key `position` does: its digit goes in at the cursor. */
    // Long press on a dial pad key (ContactLongClickListener).
    static boolean insertPlusOnLongPress(DialPadFragment fragment, int position) {
        // Only the key whose letter entry is "+" (position 10, the "0" key) inserts it at the
        // cursor. Every other key returns false, leaving the long press unhandled.
        if (fragment.dialPadNumberList.get(position).getAlphabet().equals("+")) {
            int start = fragment.numberInput.getSelectionStart();
            fragment.numberInput.getText().insert(start, fragment.dialPadNumberList.get(position).getAlphabet()); // Insert the "+" sign
            return true;
        }
        return false;
    }

    // Tap on the clear icon (app.chat.share.ClickDispatcher kind 3): deletes the character before the cursor.
    public static void deleteLastDigit(DialPadFragment fragment) {
        int start = fragment.numberInput.getSelectionStart();
        // Nothing happens at cursor 0. For example, with "123" and the cursor at 3, the range 2–3
        // is deleted, leaving "12".
        if (start > 0) {
            fragment.numberInput.getText().delete(start - 1, start);
        }
    }

    // Long press on the clear icon (ContactViewLongClickListener).
    static void clearInput(DialPadFragment fragment) {
        // Clearing fires the text watcher, which hides the clear icon and both contact views.
        fragment.numberInput.getText().clear();
        Log.d("DialPadFragment", "onLongClick: ");
    }

    /**
     * Same insertion as a direct grid tap: the key's digit goes in at the cursor.
     */
    public static void insertDialPadNumber(DialPadFragment dialPadFragment, int position) {
        int start = dialPadFragment.numberInput.getSelectionStart();
        dialPadFragment.numberInput.getText().insert(start, dialPadFragment.dialPadNumberList.get(position).getNumber());
    }

    static void formatInputNumber(DialPadFragment dialPadFragment, String s) {

        String countryCode = "";
        // countryCode starts empty, so the check always holds and the code always comes from
        // CountryGeoInfo, with "+" removed. For example, "+44" becomes "44" for Integer.parseInt.
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryGeoInfo.getInstance(dialPadFragment.context)
                    .getCountryCode().replace("+", "");
        }

        if (!TextUtils.isEmpty(countryCode)) {
            try {
                dialPadFragment.parsedNumber = PhoneNumberHelper
                        // parse takes a region ("US"), not a dial code ("1"), or it never parses
                        .getInstance().parse(s.trim(), PhoneNumberHelper.getInstance().getRegionForCountryCode(Integer.parseInt(countryCode)));
                String formattedNumber = PhoneNumberHelper
                        .getInstance().format(dialPadFragment.parsedNumber);
                // Without this equality check, the setText inside would re-trigger
                // afterTextChanged with no way to stop.
                if (!TextUtils.equals(formattedNumber
                        , dialPadFragment.numberInput.getText())) {
                    dialPadFragment.numberInput.setText(formattedNumber);
                    // Moves the cursor to the end, since replacing the text would otherwise leave
                    // it at an arbitrary position.
                    dialPadFragment.numberInput.setSelection(dialPadFragment.numberInput.getText().length());
                }
            } catch (NumberParseException e) {
                // Text that does not parse, such as a partial number, is left in the field as
                // typed.
                dialPadFragment.parsedNumber = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == REQUEST_CODE && data != null){
                // Reloads contacts so the newly added one can match, and hides the add-contact
                // link meanwhile.
                new ContactLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                addContactText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also unregistered in onPause; LocalBroadcastManager ignores a receiver that is not
        // currently registered.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(contactsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CONTACTS");

        // Registered only while resumed, so "CONTACTS" broadcasts sent while paused are not
        // received.
        LocalBroadcastManager.getInstance(context).registerReceiver(contactsReceiver,intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(contactsReceiver);
    }

    BroadcastReceiver contactsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread. It appends every stored contact again, then reloads methods
            // for every entry in contactList, including ones added earlier.
            contactList.addAll(contactDao.getAllContacts());
            ContactMethodDao database1 = new ContactMethodDao(DialPadFragment.this.context);
            for(EntityJDO entityJDO : contactList){
                entityJDO.setContactMethods(database1.getContactMethods(entityJDO.getID()));
            }
        }
    };
}
