/*
 * Inflates the manage-contact screen, wraps its two includes in ContactSearchBinding and
 * ContactHeaderBinding, and finds the fragment container once. inflate is the only entry point.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout manage_contact: each view that the code uses is found
 * by id.
 */
public final class ManageContactBinding {

    private final View rootView;

    public final ContactSearchBinding searchInclude;
    public final ContactHeaderBinding headerInclude;
    public final View fragmentContainer;

    private ManageContactBinding(View rootView) {
        this.rootView = rootView;
        // Both bind calls run findViewById on the view found here, so a missing include id throws
        // NullPointerException during construction.
        this.searchInclude = ContactSearchBinding.bind(rootView.findViewById(R.id.search_include));
        this.headerInclude = ContactHeaderBinding.bind(rootView.findViewById(R.id.header_include));
        this.fragmentContainer = rootView.findViewById(R.id.fragment_container);
    }

    public View getRoot() {
        return rootView;
    }

    public static ManageContactBinding inflate(LayoutInflater inflater) {
        return new ManageContactBinding(inflater.inflate(R.layout.manage_contact, null, false));
    }
}
