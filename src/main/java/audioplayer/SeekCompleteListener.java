package audioplayer;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/** A finished seek on a prepared recording ends any buffering display. */
public final class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    private final CustomAudioPlayer player;

    public SeekCompleteListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (!CustomAudioPlayer.isIdle(player)) {
            player.showLoading(false);
        }
    }
}
