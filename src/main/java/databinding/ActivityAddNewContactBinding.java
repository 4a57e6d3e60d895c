package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_add_new_contact: each view that the code uses is found
 * by id.
 *
 * The first phone row is the included add_new_phone_number layout, whose include id
 * phone_country_layout makes it findable among the rows: phoneCountryLayout and
 * addNewPhoneNumberLayout are that same row.
 */
public final class ActivityAddNewContactBinding {

    private final View rootView;

    public final ViewGroup contactDetailsLayout;
    public final LinearLayout emailParentLayout;
    public final AddNewEmailBinding addNewEmailLayout;
    public final LinearLayout phoneNoParentLayout;
    public final View phoneCountryLayout;
    public final AddNewPhoneNumberBinding addNewPhoneNumberLayout;
    public final View addContactButton;

    private ActivityAddNewContactBinding(View rootView) {
        this.rootView = rootView;
        this.contactDetailsLayout = rootView.findViewById(R.id.contact_details_layout);
        this.emailParentLayout = rootView.findViewById(R.id.email_parent_layout);
        this.addNewEmailLayout = AddNewEmailBinding.bind(rootView.findViewById(R.id.add_new_email_layout));
        this.phoneNoParentLayout = rootView.findViewById(R.id.phone_no_parent_layout);
        this.phoneCountryLayout = rootView.findViewById(R.id.phone_country_layout);
        this.addNewPhoneNumberLayout = AddNewPhoneNumberBinding.bind(rootView.findViewById(R.id.phone_country_layout));
        this.addContactButton = rootView.findViewById(R.id.add_contact_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityAddNewContactBinding inflate(LayoutInflater inflater) {
        return new ActivityAddNewContactBinding(inflater.inflate(R.layout.activity_add_new_contact, null, false));
    }
}
