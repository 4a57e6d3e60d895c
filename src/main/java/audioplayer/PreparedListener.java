package audioplayer;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/** The recording is ready: CustomAudioPlayer shows its length and starts playing. */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {

    private final CustomAudioPlayer player;

    public PreparedListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.handlePrepared(player);
    }
}
