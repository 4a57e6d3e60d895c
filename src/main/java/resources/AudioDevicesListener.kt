package resources

import com.dalsanix.voiceclientsdk.CallActivity
import com.twilio.audioswitch.AudioDevice

/**
 * The AudioSwitch listener of the call screen: each new list of audio devices goes to
 * CallActivity.updateAudioSources (Bluetooth icon and the kept speaker/earpiece/headset devices).
 */
class AudioDevicesListener(private val activity: CallActivity) : (List<AudioDevice>, AudioDevice?) -> Unit {

    override fun invoke(audioDevices: List<AudioDevice>, selectedAudioDevice: AudioDevice?) {
        CallActivity.updateAudioSources(activity, audioDevices)
    }
}
