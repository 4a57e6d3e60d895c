/*
 * Inflates the help-and-support screen and finds its container, avatar, title and three buttons
 * once, in the private constructor that inflate calls. Callers attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_help_support: each view that the code uses is found
 * by id.
 */
public final class ActivityHelpSupportBinding {

    private final View rootView;

    public final View container;
    /**
     * Typed ImageView and TextView so callers can set the picture and title text without casting.
     * A view of another class under these ids throws ClassCastException during construction.
     */
    public final ImageView avatar;
    public final TextView title;
    public final View callButton;
    public final View reportButton;
    public final View teamPhotoButton;

    private ActivityHelpSupportBinding(View rootView) {
        this.rootView = rootView;
        this.container = rootView.findViewById(R.id.container);
        this.avatar = rootView.findViewById(R.id.avatar);
        this.title = rootView.findViewById(R.id.title);
        this.callButton = rootView.findViewById(R.id.call_button);
        this.reportButton = rootView.findViewById(R.id.report_button);
        this.teamPhotoButton = rootView.findViewById(R.id.team_photo_button);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * Builds a detached tree: no parent is given and nothing is attached.
     */
    public static ActivityHelpSupportBinding inflate(LayoutInflater inflater) {
        return new ActivityHelpSupportBinding(inflater.inflate(R.layout.activity_help_support, null, false));
    }
}
