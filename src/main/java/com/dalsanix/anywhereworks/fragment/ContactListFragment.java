package com.dalsanix.anywhereworks.fragment;

import androidx.fragment.app.Fragment;

/**
 * Older-version contact list. ContactProfileActivity reads only the name under which this list
 * opens a profile ("source_activity").
 */
public class ContactListFragment extends Fragment {
    public static final String sourceName = "ContactListFragment";
}
