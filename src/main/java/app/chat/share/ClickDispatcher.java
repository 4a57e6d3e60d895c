/*
 * Routes a view click to one of seven handlers, chosen by the kind code fixed at construction. The
 * stored target is cast to the type that code expects. Kinds 0 through 5 each have their own
 * handler, and any other value falls to the default branch. A target whose type does not match its
 * kind therefore fails with ClassCastException on click, not when the listener is built.
 */
package app.chat.share;

import android.view.View;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;
import com.dalsanix.anywhereworks.fragment.MoreFragment;
import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

import app.ui.DialPadFragment;
import app.ui.SearchFragment;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object obj = this.target;
        switch (kind) {
            case 0:
                ((ReminderBottomSheet) obj).onAllClick();
                return;
            case 1:
                ((ShareOptionSheet) obj).onUserTwoClick();
                return;
            case 2:
                CustomAudioPlayer.togglePlayback((CustomAudioPlayer) obj);
                return;
            case 3:
                DialPadFragment.deleteLastDigit((DialPadFragment) obj);
                return;
            case 4:
                ((MoreFragment) obj).openCompanyDetails();
                return;
            case 5:
                SearchFragment.hideKeyboardAndGoBack((SearchFragment) obj);
                return;
            default:
                ((UserActivityFragment) obj).toggleOptionsDialog();
                return;
        }
    }
}
