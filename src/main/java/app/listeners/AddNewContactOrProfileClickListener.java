/*
 * Sends a click on a phone country picker to one of two screens. The action code given at
 * construction picks the screen. The stored activity and view go to that screen's handler
 * unchanged, so the caller must pair each code with the matching activity type.
 */
package app.listeners;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dalsanix.anywhereworks.activity.AddNewContactActivity;
import com.dalsanix.anywhereworks.activity.EditProfileActivity;

public final class AddNewContactOrProfileClickListener implements View.OnClickListener {
    /**
     * Action 0 selects the add-contact handler; every other value selects the profile handler.
     */
    public final int action;

    public final AppCompatActivity activity;

    public final View targetView;

    public AddNewContactOrProfileClickListener(AppCompatActivity appCompatActivity, View view, int action) {
        this.action = action;
        this.activity = appCompatActivity;
        this.targetView = view;
    }

    @Override  // android.view.View$OnClickListener
    public final void onClick(View view) {
        switch(this.action) {
            case 0: {
                ((AddNewContactActivity)this.activity).onPhoneCountryClick(this.targetView);
                return;
            }
            default: {
                // This branch casts the activity to EditProfileActivity and the view to
                // RelativeLayout, so a different activity or view type throws ClassCastException
                // at click time.
                EditProfileActivity.openCountryCodePicker(((EditProfileActivity)this.activity), ((RelativeLayout)this.targetView));
            }
        }
    }
}
