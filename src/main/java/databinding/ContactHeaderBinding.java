package databinding;

import android.view.View;
import android.widget.EditText;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout contact_header: each view that the code uses is found
 * by id.
 */
public final class ContactHeaderBinding {

    private final View rootView;

    public final EditText searchInput;
    public final View clearButton;

    private ContactHeaderBinding(View rootView) {
        this.rootView = rootView;
        this.searchInput = rootView.findViewById(R.id.search_input);
        this.clearButton = rootView.findViewById(R.id.clear_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ContactHeaderBinding bind(View view) {
        return new ContactHeaderBinding(view);
    }
}
