package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout contact_item: each view that the code uses is found
 * by id.
 */
public final class ContactItemBinding {

    private final LinearLayout rootView;

    public final View container;

    private ContactItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /** Inflates with the parent's layout params, without attaching to it. */
    public static ContactItemBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ContactItemBinding((LinearLayout) inflater.inflate(R.layout.contact_item, parent, false));
    }
}
