/*
 * Builds a two-field name form in code and sends both trimmed values to the onboarding activity
 * after every edit to either field. One TextWatcher is shared by the two fields, so each change
 * resends the full first and last name pair, not just the field that changed. The activity comes
 * from the constructor when one was given, otherwise from getActivity(), and the cast there
 * succeeds only when the host is an OnBoardingActivity.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.activity.OnBoardingActivity;

/** Older-version onboarding page 2: first and last name, reported to the activity as typed. */
public class NameFragment extends Fragment {
    /**
     * Null when the fragment was made through the no-argument constructor, as Android does when it
     * recreates a fragment; the watcher then uses the attached activity instead.
     */
    private final OnBoardingActivity activity;
    private EditText firstNameField;
    private EditText lastNameField;

    public NameFragment() {
        this.activity = null;
    }

    public NameFragment(OnBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        firstNameField = new EditText(context);
        firstNameField.setHint("First name");
        lastNameField = new EditText(context);
        lastNameField.setHint("Last name");
        layout.addView(firstNameField);
        layout.addView(lastNameField);
        // Both fields share this watcher, and it reads both fields whichever one changed.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Example: typing "  Ann " in the first field while the last field is empty sends
            // ("Ann", "").
            @Override
            public void afterTextChanged(Editable s) {
                (activity != null ? activity : (OnBoardingActivity) getActivity()).setFullName(firstNameField.getText().toString().trim(), lastNameField.getText().toString().trim());
            }
        };
        firstNameField.addTextChangedListener(watcher);
        lastNameField.addTextChangedListener(watcher);
        return layout;
    }
}
