/*
 * Dispatches a click by action code to one of four behaviours, with target and dataHolder cast to
 * the types each branch needs. Action 0 opens a chat sender's profile, action 1 toggles Thursday
 * in WorkingHoursAdapter, action 2 opens NoteToReceptionistActivity for an asset account only
 * while the device has a connection, and any other code forwards to CallHistoryAdapter's
 * long-click handler. A wrong pairing of code and objects throws ClassCastException at click time.
 */
package app.adapter

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import app.listeners.MultiCallbackListener
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.NoteToReceptionistActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.EntityJDO

class ContactActionClickListener(private val action: Int, private val target: Any, private val dataHolder: Any) :
    OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val contact = dataHolder as EntityJDO
                val adapter = (target as ChatMessageAdapter.TextMessageHolder).getAdapter()
                // Tapping someone other than the current user while the chat sits on
                // ViewProfileActivity finishes the chat and skips the profile launch.
                if (contact.getID() != adapter.currentUserId && adapter.currentScreen ==
                    "ViewProfileActivity"
                ) {
                    (adapter.listener as MultiCallbackListener).finishChat()
                    return
                }
                // Anonymous senders, matched without regard to case, open nothing.
                if (!contact.getFirstName().equals("Anonymous", ignoreCase = true)) {
                    val intent = Intent(adapter.activity, ViewProfileActivity::class.java)
                    val bundle = Bundle()
                    // Always ChatActivity here, unlike the two-entity check in
                    // AssetAccountClickListener; customers overwrite it below.
                    bundle.putString("source_activity", "ChatActivity")
                    if (contact.getUserType() != null && contact.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                        bundle.putParcelable("contact_id_intent", contact)
                        bundle.putBoolean("is_entity_type", true)
                        bundle.putString("source_activity", "CustomersContactsFragment")
                        bundle.putParcelable("entity_jdo", contact)
                    } else {
                        bundle.putParcelable("entity_jdo", contact)
                    }
                    // The profile screen reads its data from the bundle stored under
                    // bundle_detail.
                    intent.putExtra("bundle_detail", bundle)
                    adapter.activity.startActivity(intent)
                    adapter.activity.overridePendingTransition(
                        R.anim.slide_from_bottom,
                        R.anim.no_change_animation
                    )
                }
            }

            // Flips the Thursday state of the row held by the given HourRowHolder.
            1 -> WorkingHoursAdapter.toggleThursday(
                target as WorkingHoursAdapter,
                dataHolder as WorkingHoursAdapter.HourRowHolder
            )

            2 -> {
                val adapter = target as AssetAccountListAdapter
                val account = dataHolder as AssetAccount
                val activeNetworkInfo: NetworkInfo? =
                    (adapter.context.getSystemService("connectivity") as ConnectivityManager).activeNetworkInfo
                if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
                    adapter.context.startActivity(
                        Intent(adapter.context, NoteToReceptionistActivity::class.java)
                            .putExtra("asset_account", account)
                    )
                } else {
                    // Without a connected network the note screen is not opened and only a toast
                    // appears.
                    CallDialogs.showToast(adapter.context, "There is no internet connection")
                }
            }

            else -> (target as CallHistoryAdapter).onItemLongClick(
                target as CallHistoryAdapter,
                dataHolder as CallHistoryAdapter.CallHistoryViewHolder
            )
        }
    }
}
