/*
 * Inflates the branding login screen and looks up its inputs, buttons and text views once. Callers
 * reach them through the final fields and attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_branding_login: each view that the code uses is found
 * by id.
 */
public final class ActivityBrandingLoginBinding {

    private final View rootView;

    /**
     * Typed EditText, so callers can read the entered email and password through getText() without
     * casting.
     */
    public final EditText emailInput;
    public final EditText passwordInput;
    public final View forgotPasswordText;
    public final View loginButton;
    public final View googleButton;
    public final TextView helpText;
    public final TextView termsText;

    /**
     * Lookups run only here, once; a missing id leaves that field null.
     */
    private ActivityBrandingLoginBinding(View rootView) {
        this.rootView = rootView;
        this.emailInput = rootView.findViewById(R.id.email_input);
        this.passwordInput = rootView.findViewById(R.id.password_input);
        this.forgotPasswordText = rootView.findViewById(R.id.forgot_password_text);
        this.loginButton = rootView.findViewById(R.id.login_button);
        this.googleButton = rootView.findViewById(R.id.google_button);
        this.helpText = rootView.findViewById(R.id.help_text);
        this.termsText = rootView.findViewById(R.id.terms_text);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * The only factory: it builds a detached tree (null parent, not attached) and hands it to the
     * private constructor.
     */
    public static ActivityBrandingLoginBinding inflate(LayoutInflater inflater) {
        return new ActivityBrandingLoginBinding(inflater.inflate(R.layout.activity_branding_login, null, false));
    }
}
