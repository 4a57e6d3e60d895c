/*
 * Invite screen contract: display an invite code, report it sent, and return the current code.
 */
package app.ui.contract

interface InviteView : DialogView {
    fun showInviteCode(inviteCode: String)
    fun onInviteSent()
    fun getInviteCode(): String
}
