/*
 * Inflates the common-collab layout and finds its two buttons once; the private constructor is
 * reached only through inflate.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout common_collab: each view that the code uses is found
 * by id.
 */
public final class CommonCollabBinding {

    private final View rootView;

    /**
     * Only the create button is typed TextView, so its label can be set without casting; the other
     * is a plain View.
     */
    public final TextView createCollabButton;
    public final View commonCollabButton;

    private CommonCollabBinding(View rootView) {
        this.rootView = rootView;
        this.createCollabButton = rootView.findViewById(R.id.create_collab_button);
        this.commonCollabButton = rootView.findViewById(R.id.common_collab_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static CommonCollabBinding inflate(LayoutInflater inflater) {
        return new CommonCollabBinding(inflater.inflate(R.layout.common_collab, null, false));
    }
}
