/*
 * Loads a contact's phone and email methods once in onCreate, sorts them by type into separate
 * lists, and shows them as one padded text block with phones first and one value per line. Types
 * are matched ignoring case, and any other type is dropped. The lists belong to the fragment and
 * are handed out by reference, so callers see the same instances. setEmails replaces only the
 * display strings and redraws, leaving emailMethods as loaded.
 */
package com.dalsanix.anywhereworks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.database.ContactMethodDao;
import com.dalsanix.anywhereworks.object.ContactMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Older-version "Info" tab of a customer contact (argument contact_id_intent): its phone numbers
 * and emails from the contact-method table. ContactProfileActivity reads the lists back to fill
 * the edit screen, and hands new emails in after an edit.
 */
public class ContactInfoFragment extends Fragment {
    private final ArrayList<String> phoneNumbers = new ArrayList<>();
    private final ArrayList<String> emails = new ArrayList<>();
    /**
     * Filled in the same order as emails, so index i of one matches index i of the other until
     * setEmails replaces the strings.
     */
    private final ArrayList<ContactMethod> emailMethods = new ArrayList<>();
    private TextView infoView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no contact id, or when the lookup returns null, all three lists stay empty and the
        // view shows empty text.
        String contactId = getArguments() != null ? getArguments().getString("contact_id_intent") : null;
        if (contactId != null) {
            List<ContactMethod> methods = new ContactMethodDao(requireContext()).getContactMethods(contactId);
            if (methods != null) {
                for (ContactMethod method : methods) {
                    if ("phone".equalsIgnoreCase(method.getType())) {
                        phoneNumbers.add(method.getValue());
                    } else if ("email".equalsIgnoreCase(method.getType())) {
                        emails.add(method.getValue());
                        emailMethods.add(method);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        infoView = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        infoView.setPadding(padding, padding, padding, padding);
        showInfo();
        return infoView;
    }

    private void showInfo() {
        // setEmails can run before onCreateView; the null check skips drawing then, and
        // onCreateView draws the current lists later.
        if (infoView == null) return;
        StringBuilder text = new StringBuilder();
        for (String phone : phoneNumbers) text.append(phone).append('\n');
        for (String email : emails) text.append(email).append('\n');
        // trim removes the trailing newline; for example, phones [a] and emails [b] give a, a
        // newline, then b.
        infoView.setText(text.toString().trim());
    }

    public ArrayList<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public ArrayList<String> getEmails() {
        return emails;
    }

    public ArrayList<ContactMethod> getEmailMethods() {
        return emailMethods;
    }

    /**
     * Copies into the existing list, so a reference returned earlier by getEmails sees the new
     * values.
     */
    public void setEmails(List<String> list) {
        emails.clear();
        emails.addAll(list);
        showInfo();
    }
}
