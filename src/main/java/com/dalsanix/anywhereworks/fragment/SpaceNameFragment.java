/*
 * Shows a team-name field with a hidden error line below it, and sends the trimmed name to the
 * onboarding activity on every edit. The activity can call showError to reveal a message under the
 * field, and the next edit hides it again. showError and hideKeyboard do nothing until
 * onCreateView has built the views.
 */
package com.dalsanix.anywhereworks.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.activity.OnBoardingActivity;

/** Older-version onboarding page 1: the team (space) name, reported to the activity as typed. */
public class SpaceNameFragment extends Fragment {
    /**
     * Null after the no-argument constructor; host() then falls back to the attached activity,
     * which must be an OnBoardingActivity.
     */
    private final OnBoardingActivity activity;
    private EditText nameField;
    private TextView errorText;

    public SpaceNameFragment() {
        this.activity = null;
    }

    public SpaceNameFragment(OnBoardingActivity activity) {
        this.activity = activity;
    }

    private OnBoardingActivity host() {
        return activity != null ? activity : (OnBoardingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        nameField = new EditText(context);
        nameField.setHint("Team name");
        errorText = new TextView(context);
        // GONE rather than INVISIBLE, so the error takes no space until it is shown.
        errorText.setVisibility(View.GONE);
        layout.addView(nameField);
        layout.addView(errorText);
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears a shown error before the new name is reported.
                errorText.setVisibility(View.GONE);
                host().setSpaceName(s.toString().trim());
            }
        });
        return layout;
    }

    public void showError(String message) {
        if (errorText == null) return;
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        if (nameField == null) return;
        // The host activity serves as the Context for looking up the input method service.
        InputMethodManager imm = (InputMethodManager) host().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token ties the request to this field's window; flag 0 passes no hide options.
        imm.hideSoftInputFromWindow(nameField.getWindowToken(), 0);
    }
}
