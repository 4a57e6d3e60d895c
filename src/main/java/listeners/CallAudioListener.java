package listeners;

/**
 * Told when a Bluetooth audio device connects to or disconnects from the call.
 */
public interface CallAudioListener {
    void setAudioConnectedState();

    void setAudioDisconnectedState();
}
