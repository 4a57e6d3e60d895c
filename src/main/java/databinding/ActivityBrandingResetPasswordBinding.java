/*
 * Inflates the reset-password screen and finds its back button, email field and submit button
 * once, in the constructor. Callers use the final fields and attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_branding_reset_password: each view that the code uses is found
 * by id.
 */
public final class ActivityBrandingResetPasswordBinding {

    private final View rootView;

    public final View backButton;
    public final EditText emailInput;
    public final View submitButton;

    /**
     * An id not present in the layout gives a null field. A view of the wrong class throws
     * ClassCastException at the EditText assignment.
     */
    private ActivityBrandingResetPasswordBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.emailInput = rootView.findViewById(R.id.email_input);
        this.submitButton = rootView.findViewById(R.id.submit_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityBrandingResetPasswordBinding inflate(LayoutInflater inflater) {
        return new ActivityBrandingResetPasswordBinding(inflater.inflate(R.layout.activity_branding_reset_password, null, false));
    }
}
