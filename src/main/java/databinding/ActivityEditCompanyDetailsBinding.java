/*
 * Inflates the company-details editing screen and finds its views once. It wraps the included
 * working-hours section in its own binding, so those views are reached through
 * workingHoursContainer. The constructor runs only from inflate, and callers then attach
 * getRoot().
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_edit_company_details: each view that the code uses is found
 * by id.
 */
public final class ActivityEditCompanyDetailsBinding {

    private final View rootView;

    public final View saveAccountTv;
    public final View companyDetailsContainer;
    public final TextView companyNameTv;
    /**
     * Name, address and profile URL each get two fields, a container view and an EditText, and
     * each is found by its own id.
     */
    public final View companyNameLayout;
    public final EditText companyNameEt;
    public final View companyAddressLayout;
    public final EditText companyAddressEt;
    public final View companyProfileUrlLayout;
    public final EditText companyProfileUrlEt;
    public final View emailLayout;
    public final View numberLayout;
    public final View addAdditionalFieldTv;
    /**
     * Binding of the included working-hours layout, built from the view with id
     * working_hours_container.
     */
    public final WorkingHoursContainerBinding workingHoursContainer;

    private ActivityEditCompanyDetailsBinding(View rootView) {
        this.rootView = rootView;
        this.saveAccountTv = rootView.findViewById(R.id.save_account_tv);
        this.companyDetailsContainer = rootView.findViewById(R.id.company_details_container);
        this.companyNameTv = rootView.findViewById(R.id.company_name_tv);
        this.companyNameLayout = rootView.findViewById(R.id.company_name_layout);
        this.companyNameEt = rootView.findViewById(R.id.company_name_et);
        this.companyAddressLayout = rootView.findViewById(R.id.company_address_layout);
        this.companyAddressEt = rootView.findViewById(R.id.company_address_et);
        this.companyProfileUrlLayout = rootView.findViewById(R.id.company_profile_url_layout);
        this.companyProfileUrlEt = rootView.findViewById(R.id.company_profile_url_et);
        this.emailLayout = rootView.findViewById(R.id.email_layout);
        this.numberLayout = rootView.findViewById(R.id.number_layout);
        this.addAdditionalFieldTv = rootView.findViewById(R.id.add_additional_field_tv);
        // This lookup runs after inflation is complete, so the include's view is already in the
        // tree. The found view is passed to WorkingHoursContainerBinding.bind as its root.
        this.workingHoursContainer = WorkingHoursContainerBinding.bind(rootView.findViewById(R.id.working_hours_container));
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityEditCompanyDetailsBinding inflate(LayoutInflater inflater) {
        // Null parent and attachToRoot false: the tree is returned detached for the caller to
        // place.
        return new ActivityEditCompanyDetailsBinding(inflater.inflate(R.layout.activity_edit_company_details, null, false));
    }
}
