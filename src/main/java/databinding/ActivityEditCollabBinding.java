/*
 * Inflates the edit-collab screen and finds its close button, save button and name field once; the
 * private constructor is reached only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_edit_collab: each view that the code uses is found
 * by id.
 */
public final class ActivityEditCollabBinding {

    private final View rootView;

    public final View closeButton;
    public final View saveButton;
    public final EditText nameEdit;

    private ActivityEditCollabBinding(View rootView) {
        this.rootView = rootView;
        this.closeButton = rootView.findViewById(R.id.close_button);
        this.saveButton = rootView.findViewById(R.id.save_button);
        this.nameEdit = rootView.findViewById(R.id.name_edit);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The tree is inflated with no parent and is not attached, so the caller must add getRoot() to
     * a window or container.
     */
    public static ActivityEditCollabBinding inflate(LayoutInflater inflater) {
        return new ActivityEditCollabBinding(inflater.inflate(R.layout.activity_edit_collab, null, false));
    }
}
