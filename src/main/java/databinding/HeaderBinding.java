/*
 * Wraps a header view that is already inflated, such as an include found by a parent binding, and
 * finds its back button, title and action button within it.
 */
package databinding;

import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout header: each view that the code uses is found
 * by id.
 */
public final class HeaderBinding {

    private final View rootView;

    public final View headerBackButton;
    public final TextView headerTitle;
    public final TextView headerActionButton;

    private HeaderBinding(View rootView) {
        this.rootView = rootView;
        this.headerBackButton = rootView.findViewById(R.id.header_back_button);
        this.headerTitle = rootView.findViewById(R.id.header_title);
        this.headerActionButton = rootView.findViewById(R.id.header_action_button);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * view must be non-null, because the constructor calls findViewById on it and a null view
     * throws NullPointerException there.
     */
    public static HeaderBinding bind(View view) {
        return new HeaderBinding(view);
    }
}
