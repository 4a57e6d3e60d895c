/*
 * Inflates the view_profile layout without a parent and looks up, once, the header buttons, avatar
 * with presence indicator, name with verification and block marks, contact texts, call, SMS and
 * chat actions, and the working-hours and activity containers. The profile screen attaches the
 * detached root from getRoot and fills these fields; none is looked up again after construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsanix.anywhereworks.AvatarView;
import com.dalsanix.anywhereworks.R;

/**
 * Hand-written view binding of layout view_profile: each view that the code uses is found
 * by id.
 */
public final class ViewProfileBinding {

    private final View rootView;

    public final View backButton;
    public final View moreButton;
    public final View animatedView;
    public final AvatarView avatarView;
    public final View presenceContainer;
    public final ImageView presenceIcon;
    public final TextView nameText;
    public final View verifiedBadge;
    public final ImageView verifyButton;
    public final ImageView blockIcon;
    public final TextView locationText;
    public final TextView phonesText;
    public final TextView emailsText;
    public final View callButton;
    public final View smsButton;
    public final View chatButton;
    public final View workingHoursContainer;
    public final View activityContainer;

    /**
     * Fields typed AvatarView, ImageView or TextView are cast by findViewById at assignment, so a
     * layout view of a different class under one of these ids throws here, while a missing id
     * leaves the field null.
     */
    private ViewProfileBinding(View rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.moreButton = rootView.findViewById(R.id.more_button);
        this.animatedView = rootView.findViewById(R.id.animated_view);
        this.avatarView = rootView.findViewById(R.id.avatar_view);
        this.presenceContainer = rootView.findViewById(R.id.presence_container);
        this.presenceIcon = rootView.findViewById(R.id.presence_icon);
        this.nameText = rootView.findViewById(R.id.name_text);
        this.verifiedBadge = rootView.findViewById(R.id.verified_badge);
        this.verifyButton = rootView.findViewById(R.id.verify_button);
        this.blockIcon = rootView.findViewById(R.id.block_icon);
        this.locationText = rootView.findViewById(R.id.location_text);
        this.phonesText = rootView.findViewById(R.id.phones_text);
        this.emailsText = rootView.findViewById(R.id.emails_text);
        this.callButton = rootView.findViewById(R.id.call_button);
        this.smsButton = rootView.findViewById(R.id.sms_button);
        this.chatButton = rootView.findViewById(R.id.chat_button);
        // This container is kept as a plain View; WorkingHoursContainerBinding.bind can wrap it to
        // reach its add-working-hour item.
        this.workingHoursContainer = rootView.findViewById(R.id.working_hours_container);
        this.activityContainer = rootView.findViewById(R.id.activity_container);
    }

    public View getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root's own layout attributes take effect only once the caller attaches
     * it.
     */
    public static ViewProfileBinding inflate(LayoutInflater inflater) {
        return new ViewProfileBinding(inflater.inflate(R.layout.view_profile, null, false));
    }
}
