/*
 * Builds three blank email fields in code and keeps references to them in emailFields.
 * validateEmails later reads them back, trims each one, skips the blank ones and checks the rest
 * with ChatUtils.isValidEmail. Only when no filled field fails does it pass the collected list to
 * OnBoardingActivity.setEmails; the boolean result tells the caller whether the page may be left.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.activity.OnBoardingActivity;

import java.util.ArrayList;

import app.util2.ChatUtils;

/** Older-version onboarding page 3: up to three teammates' emails to invite. */
public class InviteFragment extends Fragment {
    /**
     * May be null when the no-argument constructor is used, which Android requires for re-creating
     * fragments; validateEmails then falls back to getActivity().
     */
    private final OnBoardingActivity activity;
    private final ArrayList<EditText> emailFields = new ArrayList<>();

    public InviteFragment() {
        this(null);
    }

    public InviteFragment(OnBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // onCreateView can run again when the view is re-created. Without this clear the list
        // would keep the old view's fields and grow to six, and validation would read widgets that
        // are no longer shown.
        emailFields.clear();
        for (int i = 0; i < 3; i++) {
            EditText field = new EditText(context);
            field.setHint("Email address");
            emailFields.add(field);
            layout.addView(field);
        }
        return layout;
    }

    /**
     * Hands the filled-in addresses to the activity when every one is valid; with showErrors an
     * invalid field is marked. Empty fields are skipped.
     */
    public boolean validateEmails(boolean showErrors) {
        ArrayList<String> emails = new ArrayList<>();
        boolean valid = true;
        for (EditText field : emailFields) {
            String email = field.getText().toString().trim();
            if (email.isEmpty()) continue;
            if (ChatUtils.isValidEmail(email)) {
                emails.add(email);
            } else {
                valid = false;
                if (showErrors) field.setError("Invalid email address");
            }
        }
        // setEmails is reached only when valid is true; the list holds the trimmed addresses in
        // field order.
        if (valid) (activity != null ? activity : (OnBoardingActivity) getActivity()).setEmails(emails);
        return valid;
    }
}
