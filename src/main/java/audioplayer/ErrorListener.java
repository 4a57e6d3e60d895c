package audioplayer;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/**
 * A playback error resets the player (keeping the seek position for the next prepare). The error
 * counts as handled, so MediaPlayer does not also call the completion listener.
 */
public final class ErrorListener implements MediaPlayer.OnErrorListener {

    private final CustomAudioPlayer player;

    public ErrorListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        CustomAudioPlayer.resetPlayerOnError(player, mediaPlayer);
        return true;
    }
}
