package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;
import com.dalsanix.anywhereworks.customviews.LatoTextView;

/**
 * Hand-written view binding of layout add_new_phone_number: each view that the code uses is found
 * by id.
 *
 * The ids are those of the rows that AddNewContactActivity adds (layout phone_contact_item),
 * which it also looks up in this first row.
 */
public final class AddNewPhoneNumberBinding {

    private final View rootView;

    public final View addPhoneImageView;
    public final ImageView countryFlagImageView;
    public final TextView countryCodeTextView;
    public final EditText phoneNoEditText;
    public final View phoneETView;
    public final LatoTextView phoneNoErrorTV;

    private AddNewPhoneNumberBinding(View rootView) {
        this.rootView = rootView;
        this.addPhoneImageView = rootView.findViewById(R.id.add_image_view);
        this.countryFlagImageView = rootView.findViewById(R.id.country_logo);
        this.countryCodeTextView = rootView.findViewById(R.id.country_code_edit_text);
        this.phoneNoEditText = rootView.findViewById(R.id.edit_phone_number);
        this.phoneETView = rootView.findViewById(R.id.divider_view);
        this.phoneNoErrorTV = rootView.findViewById(R.id.phone_error);
    }

    public View getRoot() {
        return rootView;
    }

    public static AddNewPhoneNumberBinding bind(View view) {
        return new AddNewPhoneNumberBinding(view);
    }
}
