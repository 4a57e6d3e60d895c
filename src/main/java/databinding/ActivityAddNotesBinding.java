package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_add_notes: each view that the code uses is found
 * by id.
 */
public final class ActivityAddNotesBinding {

    private final View rootView;

    public final View backButton;
    public final View attachmentView;

    private ActivityAddNotesBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.attachmentView = rootView.findViewById(R.id.attachment_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityAddNotesBinding inflate(LayoutInflater inflater) {
        return new ActivityAddNotesBinding(inflater.inflate(R.layout.activity_add_notes, null, false));
    }
}
