/*
 * Builds the tab in code as a single padded TextView instead of inflating a layout. The name of
 * the entity_jdo Parcelable from the arguments goes on the first line, and each contact method
 * adds a "type: value" line below it.
 */
package com.dalsanix.anywhereworks.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.object.ContactMethod;
import com.dalsanix.anywhereworks.object.EntityJDO;

/**
 * Older-version "Details" tab of a team member's profile (argument entity_jdo): the name and
 * every contact method, one a line.
 */
public class DetailsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        // 16 dp are converted to pixels, and the cast truncates; at density 2.0 that gives 32 px
        // on every side.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        // With no arguments or no entity, the text stays empty.
        EntityJDO entity = getArguments() != null ? getArguments().getParcelable("entity_jdo") : null;
        StringBuilder text = new StringBuilder();
        if (entity != null) {
            text.append(entity.getName());
            // A null contact method list leaves the name on its own.
            if (entity.getContactMethods() != null) {
                for (ContactMethod method : entity.getContactMethods()) {
                    text.append('\n').append(method.getType()).append(": ").append(method.getValue());
                }
            }
        }
        view.setText(text.toString());
        return view;
    }
}
