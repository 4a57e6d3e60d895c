package listeners;

/**
 * Told by the phone's call state: mute the call's audio while another call rings, unmute it when
 * that one ends, or restore audio and stop when the other call is taken.
 */
public interface CallStateListener {
    void muteAudio();

    void restoreAudioAndStop();

    void unmuteAudio();
}
