package app.ui;

import android.view.MotionEvent;
import android.view.View;

// Touch listener that never consumes the event
public final class MessagesTouchListener implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false;
    }
}
