/*
 * Voice call screen callbacks: mute and connection state, the participant list, and call end.
 */
package app.ui.contract

import com.dalsanix.voiceclientsdk.jdos.ContactInfo

interface VoiceView {
    fun setMuted(muted: Boolean)
    fun setConnected(connected: Boolean)
    fun showParticipants(contacts: List<ContactInfo>)
    fun onCallEnded()

}
