package com.dalsanix.anywhereworks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Older-version "Activity" tab of a contact profile: arguments contact_id_intent and user_name;
 * it names whose activity the tab is.
 */
public class ActivityFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        Bundle args = getArguments();
        String userName = args != null ? args.getString("user_name", "") : "";
        view.setText("Activity of " + userName);
        return view;
    }
}
