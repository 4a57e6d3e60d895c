package audioplayer;

import android.view.MotionEvent;
import android.view.View;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * The seek bar cannot be dragged while nothing is loaded (no prepared recording and no seek
 * waiting for one): the touch is consumed there.
 */
public final class SeekBarTouchListener implements View.OnTouchListener {

    private final CustomAudioPlayer player;

    public SeekBarTouchListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return CustomAudioPlayer.isIdle(player);
    }
}
