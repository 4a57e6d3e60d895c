/*
 * Routes clicks to one of five static handlers on MessagesFragmentView, chosen by the action code
 * fixed at construction. The owning view is passed to each handler, and the clicked View is not
 * used.
 */
package app.ui;

import android.view.View;

import com.dalsanix.anywhereworks.fragment.MessagesFragmentView;

public final class MessagesClickListener implements View.OnClickListener {
    public final int action;
    public final MessagesFragmentView view;

    public MessagesClickListener(MessagesFragmentView owner, int action) {
        this.action = action;
        this.view = owner;
    }


    @Override
    public final void onClick(View view) {
        MessagesFragmentView fragView;
        // Code 0 goes to the first handler, 1 to the second, 2 to the third and 3 to the fourth.
        // Any other code, such as 4 or -1, goes to the default handler.
        switch (this.action) {
            case 0:
                fragView = this.view;
                MessagesFragmentView.onFirstActionClick(fragView);
                return;
            case 1:
                fragView = this.view;
                MessagesFragmentView.onSecondActionClick(fragView);
                return;
            case 2:
                fragView = this.view;
                MessagesFragmentView.onThirdActionClick(fragView);
                return;
            case 3:
                fragView = this.view;
                MessagesFragmentView.onFourthActionClick(fragView);
                return;
            default:
                fragView = this.view;
                MessagesFragmentView.onDefaultActionClick(fragView);
        }
    }
}
