/*
 * Inflates the invite-by-email screen and wraps its included header in a HeaderBinding. It finds
 * the add-email button, footer, checkbox and switch once; inflate is the only entry point.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout activity_invite_by_email: each view that the code uses is found
 * by id.
 */
public final class ActivityInviteByEmailBinding {

    private final View rootView;

    /**
     * Built from the include's view. HeaderBinding's constructor calls findViewById on that view,
     * so a missing header_btn_include id throws NullPointerException.
     */
    public final HeaderBinding headerBtnInclude;
    public final View addEmailButton;
    public final View footerLayout;
    /**
     * Held as CompoundButton, so callers read or set the checked state of the checkbox and the
     * switch through one type.
     */
    public final CompoundButton inviteCheckBox;
    public final CompoundButton roleSwitch;

    private ActivityInviteByEmailBinding(View rootView) {
        this.rootView = rootView;
        this.headerBtnInclude = HeaderBinding.bind(rootView.findViewById(R.id.header_btn_include));
        this.addEmailButton = rootView.findViewById(R.id.add_email_button);
        this.footerLayout = rootView.findViewById(R.id.footer_layout);
        this.inviteCheckBox = rootView.findViewById(R.id.invite_check_box);
        this.roleSwitch = rootView.findViewById(R.id.role_switch);
    }

    public View getRoot() {
        return rootView;
    }

    public static ActivityInviteByEmailBinding inflate(LayoutInflater inflater) {
        return new ActivityInviteByEmailBinding(inflater.inflate(R.layout.activity_invite_by_email, null, false));
    }
}
