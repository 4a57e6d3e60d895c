package runnables;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Deferred start-up step of a screen, posted once its views are laid out; kind selects the step.
 * Kind 1 (PostFeedActivity, its start intent): unless the screen was opened to pick attachments
 * ("show_attachments"), the keyboard is shown for the field that holds focus, so the user can type
 * the post at once.
 */
public final class DelayedStarter implements Runnable {

    public final int kind;
    public final Object first;
    public final Object second;

    public DelayedStarter(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        if (kind == 1) {
            Activity activity = (Activity) first;
            Intent intent = (Intent) second;
            if (activity.isFinishing() || intent.getBooleanExtra("show_attachments", false)) {
                return;
            }
            View focused = activity.getCurrentFocus();
            if (focused != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(focused, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
