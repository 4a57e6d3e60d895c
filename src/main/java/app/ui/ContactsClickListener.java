package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.dalsanix.anywhereworks.fragment.AllContactFragment;

public final class ContactsClickListener implements View.OnClickListener {
    public final Fragment fragment;
    public final int action; // 0 = refresh contacts, default = asset account click

    public ContactsClickListener(Fragment f, int a){
        action = a;
        fragment = f;
    }

    @Override
    public final void onClick(View v) {
        // Action 0 needs an AllContactFragment, and any other action an AssetAccountClickAction. A
        // mismatched fragment throws ClassCastException.
        switch (action)
        {
            case 0:
                AllContactFragment.refreshContactsFromServer((AllContactFragment) fragment);
                return;
            default:
                // AssetAccountClickAction (a click handler, no such class) -> the fragment's own click handler.
                ((View.OnClickListener) fragment).onClick(v);
                return;
        }
    }
}
