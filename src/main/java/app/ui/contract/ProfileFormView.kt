/*
 * Single call that submits a profile form with a name, channel id, session token and channel.
 */
package app.ui.contract

interface ProfileFormView : DialogView {
    fun submitForm(name: String, channelId: String, sessionToken: String, channel: String)
}
