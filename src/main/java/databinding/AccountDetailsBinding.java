/*
 * Inflates account_details and looks up each view the code uses once, in the constructor, so
 * callers read fields instead of calling findViewById again. Fields declared as plain View give
 * callers no TextView methods.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout account_details: each view that the code uses is found
 * by id.
 */
public final class AccountDetailsBinding {

    private final View rootView;

    public final View progressBar;
    public final View contentLayout;
    public final TextView errorText;
    public final View emptyText;
    public final TextView addressText;
    public final TextView emailText;
    public final TextView phoneText;
    public final TextView companyNameText;
    public final TextView titleText;
    public final View backButton;

    private AccountDetailsBinding(View rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id absent from the layout, so a field would be null
        // rather than this constructor failing.
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.contentLayout = rootView.findViewById(R.id.content_layout);
        this.errorText = rootView.findViewById(R.id.error_text);
        this.emptyText = rootView.findViewById(R.id.empty_text);
        this.addressText = rootView.findViewById(R.id.address_text);
        this.emailText = rootView.findViewById(R.id.email_text);
        this.phoneText = rootView.findViewById(R.id.phone_text);
        this.companyNameText = rootView.findViewById(R.id.company_name_text);
        this.titleText = rootView.findViewById(R.id.title_text);
        this.backButton = rootView.findViewById(R.id.back_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static AccountDetailsBinding inflate(LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the root's layout_ attributes are not
        // applied. The caller attaches getRoot() itself.
        return new AccountDetailsBinding(inflater.inflate(R.layout.account_details, null, false));
    }
}
