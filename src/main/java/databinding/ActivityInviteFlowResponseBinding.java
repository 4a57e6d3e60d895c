/*
 * Inflates the invite-flow response screen and finds its title and two buttons once. Callers get
 * it only through inflate and attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_invite_flow_response: each view that the code uses is found
 * by id.
 */
public final class ActivityInviteFlowResponseBinding {

    private final View rootView;

    public final TextView title;
    public final View navigationButton;
    public final View dispatchButton;

    /**
     * Lookups search the whole tree under rootView; an id not in this layout leaves its field
     * null.
     */
    private ActivityInviteFlowResponseBinding(View rootView) {
        this.rootView = rootView;
        this.title = rootView.findViewById(R.id.title);
        this.navigationButton = rootView.findViewById(R.id.navigation_button);
        this.dispatchButton = rootView.findViewById(R.id.dispatch_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityInviteFlowResponseBinding inflate(LayoutInflater inflater) {
        // Detached inflation: null parent, not attached.
        return new ActivityInviteFlowResponseBinding(inflater.inflate(R.layout.activity_invite_flow_response, null, false));
    }
}
