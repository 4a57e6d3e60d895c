package databinding;

import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout contact_search: each view that the code uses is found
 * by id.
 */
public final class ContactSearchBinding {

    private final View rootView;

    public final View backButton;
    public final TextView titleText;
    public final View addButton;

    private ContactSearchBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.addButton = rootView.findViewById(R.id.add_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ContactSearchBinding bind(View view) {
        return new ContactSearchBinding(view);
    }
}
