package audioplayer;

import android.view.View;

/**
 * Set on the loading spinner that covers the play button while a recording loads. Being
 * clickable, the spinner takes the taps, so none reach the play button underneath.
 */
public final class LoadingClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        view.setPressed(false);
    }
}
