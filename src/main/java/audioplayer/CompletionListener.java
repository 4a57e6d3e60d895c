package audioplayer;

import android.media.MediaPlayer;

import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer;

/** The recording played to its end: the player goes back to the start and the notification goes. */
public final class CompletionListener implements MediaPlayer.OnCompletionListener {

    private final CustomAudioPlayer player;

    public CompletionListener(CustomAudioPlayer player) {
        this.player = player;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        CustomAudioPlayer.handleCompletion(player);
    }
}
