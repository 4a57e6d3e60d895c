package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout company_details: each view that the code uses is found
 * by id.
 */
public final class CompanyDetailsBinding {

    private final View rootView;

    public final View section;
    public final ViewGroup hoursContainer;

    private CompanyDetailsBinding(View rootView) {
        this.rootView = rootView;
        this.section = rootView.findViewById(R.id.section);
        this.hoursContainer = rootView.findViewById(R.id.hours_container);
    }

    public View getRoot() {
        return rootView;
    }

    public static CompanyDetailsBinding inflate(LayoutInflater inflater) {
        return new CompanyDetailsBinding(inflater.inflate(R.layout.company_details, null, false));
    }
}
