/*
 * Shows a team member's title, email addresses and phone numbers as one padded text block, and
 * keeps them in lists that the hosting screen reads and replaces. onCreate loads the entity from
 * the arguments and sorts its contact methods by type. onCreateView builds the TextView and
 * renders it, and updateProfile swaps in new values and renders again. The getters return the live
 * lists, not copies, so changes a caller makes to them show up here.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

import java.util.ArrayList;
import java.util.List;

import app.util2.PreferenceStore;

/**
 * Older-version "Profile" tab of a team member (argument entity_jdo): title, emails and phone
 * numbers. ContactProfileActivity reads them to open the edit screen and hands the edited values
 * back through updateProfile.
 */
public class ProfileFragment extends Fragment {
    private EntityJDO entity;
    private String designation = "";
    private final ArrayList<ContactMethod> emailMethods = new ArrayList<>();
    private final ArrayList<String> emailAddresses = new ArrayList<>();
    private final ArrayList<String> phoneNumbers = new ArrayList<>();
    private TextView profileView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing argument bundle or key leaves entity null, and the fragment then shows an
        // empty profile.
        entity = getArguments() != null ? getArguments().getParcelable("entity_jdo") : null;
        SharedPreferences prefs = new PreferenceStore(requireContext()).getPreferences();
        // The title is stored for the signed-in user only.
        if (entity != null && entity.getID() != null && entity.getID().equals(prefs.getString("id", ""))) {
            designation = prefs.getString("user_title", "");
        }
        if (entity != null) readMethods(entity.getContactMethods());
    }

    /**
     * Clears all three lists before refilling them, so repeated calls never pile up duplicates.
     * Type matching ignores case, methods of any other type are dropped, and emailMethods and
     * emailAddresses stay index-aligned.
     */
    private void readMethods(List<ContactMethod> methods) {
        emailMethods.clear();
        emailAddresses.clear();
        phoneNumbers.clear();
        // A null list leaves all three lists empty.
        if (methods == null) return;
        for (ContactMethod method : methods) {
            if ("email".equalsIgnoreCase(method.getType())) {
                emailMethods.add(method);
                emailAddresses.add(method.getValue());
            } else if ("phone".equalsIgnoreCase(method.getType())) {
                phoneNumbers.add(method.getValue());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileView = new TextView(inflater.getContext());
        // 16 dp converted to pixels; at density 2.0 this is 32 px.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        profileView.setPadding(padding, padding, padding, padding);
        showProfile();
        return profileView;
    }

    private void showProfile() {
        // updateProfile can run before the view exists; the values are kept and drawn when
        // onCreateView calls this.
        if (profileView == null) return;
        // The title comes first, then each email, then each phone, one per line. The final trim
        // drops the leading newline when there is no title: no title and one email "a@b" gives
        // just "a@b".
        StringBuilder text = new StringBuilder(designation == null ? "" : designation);
        for (String email : emailAddresses) text.append('\n').append(email);
        for (String phone : phoneNumbers) text.append('\n').append(phone);
        profileView.setText(text.toString().trim());
    }

    /** The edit screen's result: the contact methods, the title and the updated entity. */
    public void updateProfile(ArrayList<ContactMethod> methods, String userDesignation, EntityJDO updated) {
        // Null arguments keep the current values. With no methods passed, the lists are rebuilt
        // from the entity, which may be the updated one.
        if (updated != null) entity = updated;
        if (userDesignation != null) designation = userDesignation;
        readMethods(methods != null ? methods : (entity != null ? entity.getContactMethods() : null));
        showProfile();
    }

    public String getDesignation() {
        return designation;
    }

    public ArrayList<String> getEmailAddresses() {
        return emailAddresses;
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<ContactMethod> getEmailMethods() {
        return emailMethods;
    }

    /** The primary email, else the first one, else "". */
    public String getPrimaryEmail() {
        // The first primary email in list order wins.
        for (ContactMethod method : emailMethods) {
            if (method.isPrimary()) return method.getValue();
        }
        return emailAddresses.isEmpty() ? "" : emailAddresses.get(0);
    }
}
