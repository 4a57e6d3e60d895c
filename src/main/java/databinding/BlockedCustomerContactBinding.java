package databinding;

import android.view.View;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout blocked_customer_contact: each view that the code uses is found
 * by id.
 */
public final class BlockedCustomerContactBinding {

    private final View rootView;

    public final View unblockButton;

    private BlockedCustomerContactBinding(View rootView) {
        this.rootView = rootView;
        this.unblockButton = rootView.findViewById(R.id.unblock_button);
    }

    public View getRoot() {
        return rootView;
    }

    public static BlockedCustomerContactBinding bind(View view) {
        return new BlockedCustomerContactBinding(view);
    }
}
