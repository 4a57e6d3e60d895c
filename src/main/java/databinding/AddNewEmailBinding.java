package databinding;

import android.view.View;
import android.widget.EditText;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Hand-written view binding of layout add_new_email: each view that the code uses is found
 * by id.
 *
 * The ids are those of the rows that AddNewContactActivity adds (layout email_contact_item).
 */
public final class AddNewEmailBinding {

    private final View rootView;

    public final View addEmailImageView;
    public final EditText emailEditText;
    public final View emailETView;
    public final LatoTextView emailErrorTextView;

    private AddNewEmailBinding(View rootView) {
        this.rootView = rootView;
        this.addEmailImageView = rootView.findViewById(R.id.add_mail_image);
        this.emailEditText = rootView.findViewById(R.id.email_type_et);
        this.emailETView = rootView.findViewById(R.id.divider_email);
        this.emailErrorTextView = rootView.findViewById(R.id.email_error);
    }

    public View getRoot() {
        return rootView;
    }

    public static AddNewEmailBinding bind(View view) {
        return new AddNewEmailBinding(view);
    }
}
