/*
 * Sends a keyboard action from the search field to the inbound search screen, with only the action
 * id passed on.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dalsanix.anywhereworks.activity.InboundSearchActivity;

public final class InboundSearchEditorActionListener implements TextView.OnEditorActionListener {
    public final InboundSearchActivity activity;

    public InboundSearchEditorActionListener(InboundSearchActivity inboundSearchActivity) {
        this.activity = inboundSearchActivity;
    }

    @Override  // android.widget.TextView$OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // The screen's return value is passed back: true marks the action as consumed, and false
        // lets the field apply its default handling.
        return InboundSearchActivity.onSearchEditorAction(this.activity, actionId);
    }
}
