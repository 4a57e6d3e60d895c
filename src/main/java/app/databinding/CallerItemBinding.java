package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout caller_item: each view that the code uses is found
 * by id.
 */
public final class CallerItemBinding {

    private final LinearLayout rootView;

    private CallerItemBinding(LinearLayout rootView) {
        this.rootView = rootView;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    public static CallerItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.caller_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CallerItemBinding((LinearLayout) root);
    }
}
