/*
 * Turns MediaPlayer's buffering start and end notices into showing or hiding CustomAudioPlayer's
 * loading spinner.
 */
package audioplayer;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/** Shows the loading spinner while the stream buffers, and the play button again afterwards. */
public final class InfoListener implements MediaPlayer.OnInfoListener {

    private final CustomAudioPlayer player;

    public InfoListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            player.showLoading(true);
            return true;
        }
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            player.showLoading(false);
            return true;
        }
        // Any other info code returns false, reporting it as not handled here.
        return false;
    }
}
