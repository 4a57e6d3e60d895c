/*
 * Sends a tap to one of several targets, picked by an integer code given at construction. Each
 * code expects its own target type: a file-message holder, one of three share sheets, a search
 * fragment, an activity fragment, or a CheckBox for any other value.
 */
package app.adapter;

import android.view.View;
import android.widget.CheckBox;

import com.dalsanix.anywhereworks.fragment.UserActivityFragment;

import app.chat.share.ReminderBottomSheet;
import app.chat.share.ShareMessageSheet;
import app.chat.share.ShareOptionSheet;
import app.ui.SearchFragment;

// Routes a click to the target object according to switching_field.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Must match the runtime type of target, because each case casts without checking; a mismatch
     * throws ClassCastException on the first tap.
     */
    public final int switching_field;
    public final Object target;

    public ClickDispatcher(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.switching_field) {
            case 0:
                ChatMessageAdapter.FileMessageHolder fileMessageHolder = (ChatMessageAdapter.FileMessageHolder) this.target;
                // getAdapterPosition is -1 while the holder is unbound or being removed, so such
                // taps are dropped rather than passed to the action listener.
                if (fileMessageHolder.getAdapterPosition() >= 0) {
                    fileMessageHolder.getAdapter().actionListener.onItemAction(fileMessageHolder.getAdapterPosition());
                    return;
                }
                return;
            case 1:
                ((ShareMessageSheet) this.target).openContactPicker();
                return;
            case 2:
                ((ReminderBottomSheet) this.target).openEditReminder();
                return;
            case 3:
                ((ShareOptionSheet) this.target).onSearchContactClick();
                return;
            case 4:
                SearchFragment.dismissSearchScreen((SearchFragment) this.target);
                return;
            case 5:
                UserActivityFragment.showAllActivity((UserActivityFragment) this.target);
                return;
            // Every code outside 0 to 5 falls here and flips the CheckBox, so a tap on any view
            // toggles it.
            default:
                CheckBox checkBox = (CheckBox) this.target;
                checkBox.setChecked(!checkBox.isChecked());
                return;
        }
    }
}
