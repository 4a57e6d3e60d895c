/*
 * Inflates the manage-business screen and finds its back button, title and three section views
 * once, in the private constructor that inflate calls. Callers attach getRoot() themselves.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout manage_business: each view that the code uses is found
 * by id.
 */
public final class ManageBusinessBinding {

    private final View rootView;

    public final View backButton;
    public final TextView titleText;
    public final View billingView;
    public final View businessHoursView;
    public final View accountDetailsView;

    /**
     * Every field is final and set here, once. An id missing from the layout leaves that field
     * null, and a non-TextView under title_text throws ClassCastException.
     */
    private ManageBusinessBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.billingView = rootView.findViewById(R.id.billing_view);
        this.businessHoursView = rootView.findViewById(R.id.business_hours_view);
        this.accountDetailsView = rootView.findViewById(R.id.account_details_view);
    }

    public View getRoot() {
        return rootView;
    }

    public static ManageBusinessBinding inflate(LayoutInflater inflater) {
        return new ManageBusinessBinding(inflater.inflate(R.layout.manage_business, null, false));
    }
}
