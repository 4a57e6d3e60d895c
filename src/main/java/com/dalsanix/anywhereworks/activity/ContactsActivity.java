/*
 * Hosts a tabbed people screen with Recents, My Team and, when customer contacts are enabled, a
 * Contacts tab, all driven by one shared search field. onCreate builds the page list, attaches it
 * to the ViewPager and TabLayout, and shows the new-SMS button based on a stored preference and
 * the business line id. The page listener records currentPage and resets every fragment's filter
 * on each tab switch. The text watcher sends the trimmed, lowercased query only to the fragment
 * for currentPage.
 */
package com.dalsanix.anywhereworks.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoEditText;
import com.dalsanix.anywhereworks.customviews.LatoTextView;
import com.dalsanix.voiceclientsdk.BusinessLineManager;
import com.google.android.material.tabs.TabLayout;

import app.adapter.FragmentTabPagerAdapter;
import app.listeners.ActivityClickListener2;
import app.listeners.NavigationClickListener;
import app.ui.CustomerContactsFragment;
import app.ui.RecentCallsFragment;
import app.ui.ContactsFragment;
import app.util2.ChatUtils;
import app.util2.PreferenceStore;
import app.util2.SentryReporting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsActivity extends FragmentActivity {

    /**
     * Index of the selected tab, in the order built in onCreate: 0 is Recents, 1 is My Team, 2 is
     * Contacts. It starts at 0 to match the initial page.
     */
    private int currentPage = 0;

    private LatoTextView newSmsButton , newContactButton;
    private ContactsFragment teamFragment;
    private CustomerContactsFragment contactsFragment;
    private RecentCallsFragment recentsFragment;
    private TabLayout tabLayout;
    private FragmentTabPagerAdapter pagerAdapter;
    private ArrayList<HashMap<String, Object>> pageList = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Stays false unless the business line id is non-empty, including when the lookup throws.
     */
    private boolean hasVoiceAccount;
    private AppCompatImageView backButton, clearButton;
    private LatoEditText searchField;
    private ContactsActivity self;
    private SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.animation_leave_close, R.anim.animation_slide_out_down);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_activity);
        self = this;
        viewPager = findViewById(R.id.pager);
        tabLayout = findViewById(R.id.tabs);
        newSmsButton = findViewById(R.id.newButton);
        newContactButton = findViewById(R.id.newContactButton);
        backButton = findViewById(R.id.backButton);
        clearButton = findViewById(R.id.clearButton);
        searchField = findViewById(R.id.searchField);
        searchField.setHint("Search People");
        prefs = new PreferenceStore(self).getPreferences();
        clearButton.setVisibility(View.VISIBLE);

        // The keyboard is forced open only when the search field actually took focus.
        if (searchField.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

        /*
        Tab layouts
         */

        pageList.clear();

        recentsFragment = new RecentCallsFragment();
        HashMap<String, Object> firstPage = new HashMap<>();
        firstPage.put("fragment", recentsFragment);
        firstPage.put("title", "Recents");

        pageList.add(firstPage);

        teamFragment = new ContactsFragment();
        HashMap<String, Object> secondPage = new HashMap<>();
        secondPage.put("fragment", teamFragment);
        secondPage.put("title", "My Team");

        pageList.add(secondPage);
        // is_customer_enabled defaults to true, so the Contacts tab appears unless the preference
        // is stored as false. Without that tab, contactsFragment stays null.
        if (prefs.getBoolean("is_customer_enabled", true)) {
            List<String> titles = new ArrayList<>();
            titles.add("Contacts");
            contactsFragment = new CustomerContactsFragment();
            HashMap<String, Object> thirdPage = new HashMap<>();
            thirdPage.put("fragment", contactsFragment);
            thirdPage.put("title", "Contacts");

            pageList.add(thirdPage);
        }

        // The adapter is created only once. An offscreen limit of 3 keeps up to three pages alive
        // on each side, so with at most three tabs no fragment is destroyed while switching.
        if (pagerAdapter == null) {
            pagerAdapter = new FragmentTabPagerAdapter(getSupportFragmentManager(), pageList);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(3);
        }
        pagerAdapter.notifyDataSetChanged();

        tabLayout.setupWithViewPager(viewPager);
        // When the "contact" extra equals "contact", the first tab, Recents, is selected.
        if (getIntent() != null && "contact".equals(getIntent().getStringExtra("contact"))) {
            tabLayout.selectTab(tabLayout.getTabAt(0), true);
        }
        try {
            String blid = BusinessLineManager.getInstance().getBusinessLineId(self);
            hasVoiceAccount = blid != null && !blid.isEmpty();
        } catch (Exception ex) {
            SentryReporting.Companion.csBreadcrumbExceptionWithStacktrace(ex);
            ex.printStackTrace();
        }

        // The new-SMS button needs both the customer setting enabled and a voice account.
        if (prefs.getBoolean("is_customer_enabled", true)
                && hasVoiceAccount) {
            newSmsButton.setVisibility(View.VISIBLE);
        }else{
            newSmsButton.setVisibility(View.GONE);
        }

        /*
         * This will listen to click event on new text button
         */
        newSmsButton.setOnClickListener(view -> {
            startActivity(new Intent(self, ChatActivity.class).putExtra("new_sms",true));
            overridePendingTransition(R.anim.animation_enter_right, R.anim.animation_leave_left);
        });
        newContactButton.setOnClickListener(view -> {
            startActivity(new Intent(self, AddNewContactActivity.class));
            overridePendingTransition(R.anim.animation_enter_right, R.anim.animation_leave_left);
        });
        /*
        Listeners
         */

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // currentPage is updated before the field is cleared, so the resulting text change
            // filters the new tab with an empty query. All fragments are then reset explicitly, so
            // a query typed on one tab never stays applied on another.
            public void onPageSelected(int position) {
                currentPage = position;
                searchField.getText().clear();
                if (contactsFragment != null) {
                    contactsFragment.filterContacts("");
                }
                teamFragment.filter("");
                recentsFragment.filterCalls("");
            }
        });
        backButton.setOnClickListener(new ActivityClickListener2(self, 2));
        searchField.addTextChangedListener(new TextWatcher() {
            //This method is used to notify you that, within s, the count characters beginning at start are about to be replaced by new text with length after.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            //This method is used to notify you that, within s, the count characters beginning at start have just replaced old textthat had length before.
            //It is an error to attempt to make changes to s from this callback.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // clearButton is visible only while the field has text.
                if (searchField.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
                // Tabs map by index: 1 is My Team and 2 is Contacts, and anything else, including
                // 0, goes to Recents. Page 2 exists only when contactsFragment was created, so
                // that branch never sees it null.
                if (currentPage == 1) {
                    teamFragment.filter(searchField.getText().toString().trim().toLowerCase());
                } else if (currentPage == 2) {
                    contactsFragment.filterContacts(searchField.getText().toString().trim().toLowerCase());
                } else {
                    recentsFragment.filterCalls(searchField.getText().toString().trim().toLowerCase());

                }

            }

            //This method is used to notify you that somewhere within s, the text has been changed.
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        clearButton.setOnClickListener(new NavigationClickListener(self, 2));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2002 is handled, and it is passed on only to the Recents fragment.
        switch (requestCode) {
            case 2002: {
                recentsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    /**
     * Hides the keyboard first, then finishes with the same slide-down animation that
     * onBackPressed uses.
     */
    public static void finishWithTransition(ContactsActivity activity){
        ChatUtils.hideKeyboard(activity);
        activity.finish();
        activity.overridePendingTransition(R.anim.animation_leave_close,R.anim.animation_slide_out_down);
    }

    /**
     * Clearing the text fires onTextChanged, which hides clearButton and re-filters the current
     * tab with an empty query.
     */
    public static void clearSearch(ContactsActivity activity){
        activity.searchField.getText().clear();
    }
}
