/*
 * Inflates the notification_preference layout detached from any parent and looks up its back
 * button, three option rows and save button once, keeping them in final fields. The caller
 * attaches the root from getRoot and wires the fields itself.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout notification_preference: each view that the code uses is found
 * by id.
 */
public final class NotificationPreferenceBinding {

    private final View rootView;

    public final View backButton;
    public final View allOption;
    public final View focusOption;
    public final View noneOption;
    public final View saveButton;

    /**
     * Lookups run only here, so an id missing from the layout leaves its field null for the life
     * of the binding.
     */
    private NotificationPreferenceBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.allOption = rootView.findViewById(R.id.all_option);
        this.focusOption = rootView.findViewById(R.id.focus_option);
        this.noneOption = rootView.findViewById(R.id.none_option);
        this.saveButton = rootView.findViewById(R.id.save_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static NotificationPreferenceBinding inflate(LayoutInflater inflater) {
        return new NotificationPreferenceBinding(inflater.inflate(R.layout.notification_preference, null, false));
    }
}
