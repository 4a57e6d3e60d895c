/*
 * Routes a click to one of three behaviours picked by the action code given at construction,
 * casting target and dataHolder to the types that branch expects. Action 0 opens a chat sender's
 * profile or finishes the chat, action 1 hands off to WorkingHoursAdapter's Wednesday toggle, and
 * any other code runs multi-select logic over an AssetAccountAdapter2 list. Because target and
 * dataHolder are typed Any, whoever builds the listener must pair each action code with the
 * matching objects, or the casts throw ClassCastException at click time.
 */
package app.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import app.listeners.MultiCallbackListener
import app.util2.AnalyticsTracker
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.EntityJDO

class AssetAccountClickListener(private val action: Int, private val target: Any, private val dataHolder: Any) :
    OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                val contact = dataHolder as EntityJDO
                val adapter = (target as ChatMessageAdapter.TextMessageHolder).getAdapter()
                // The profile opens when the tapped sender is the current user, or when the chat
                // was not opened from ViewProfileActivity; tapping another person while inside
                // ViewProfileActivity finishes the chat through the adapter's listener instead.
                if (adapter.currentUserId == contact.getID() || adapter.currentScreen !=
                    "ViewProfileActivity"
                ) {
                    // Senders whose first name is Anonymous, in any letter case, get no profile
                    // screen and the tap does nothing.
                    if (!contact.getFirstName().equals("Anonymous", ignoreCase = true)) {
                        val intent = Intent(adapter.activity, ViewProfileActivity::class.java)
                        val bundle = Bundle()
                        // source_activity is ChatActivity only for a two-entity chat; the customer
                        // branch below overwrites it with CustomersContactsFragment.
                        if (adapter.entityMap.size == 2) bundle.putString(
                            "source_activity", "ChatActivity")
                        // Customer contacts log an analytics event and carry extra keys marking
                        // them as an entity; every other contact only gets entity_jdo.
                        if (contact.getUserType() != null && contact.getUserType() == EntityJDO.ContactType.CUSTOMER) {
                            AnalyticsTracker.getInstance(adapter.activity)
                                .trackEvent("SMS", "From Connect", "")
                            bundle.putParcelable("contact_id_intent", contact)
                            bundle.putBoolean("is_entity_type", true)
                            bundle.putString("source_activity", "CustomersContactsFragment")
                            bundle.putParcelable("entity_jdo", contact)
                        } else {
                            bundle.putParcelable("entity_jdo", contact)
                        }
                        // ViewProfileActivity receives the whole bundle nested under the single
                        // bundle_detail extra, not as top-level extras.
                        intent.putExtra("bundle_detail", bundle)
                        adapter.activity.startActivity(intent)
                        adapter.activity.overridePendingTransition(
                            R.anim.slide_from_bottom,
                            R.anim.no_change_animation
                        )
                    }
                } else {
                    (adapter.listener as MultiCallbackListener).finishChat()
                }
            }

            // WorkingHoursAdapter gives this listener to the Wednesday box.
            1 -> WorkingHoursAdapter.toggleWednesday(
                target as WorkingHoursAdapter,
                dataHolder as WorkingHoursAdapter.HourRowHolder
            )

            else -> {
                val adapter = target as AssetAccountAdapter2
                val holder = dataHolder as AssetAccountAdapter2.AssetAccountViewHolder
                val position = holder.adapterPosition
                // adapterPosition is negative when the holder is no longer bound to a row, so a
                // late tap is ignored.
                if (position < 0) return
                // filteredAccounts (the selected ones) is rebuilt from scratch on every tap.
                adapter.filteredAccounts.clear()
                // Index 0 of getAccounts() is the All Accounts row; real accounts start at index
                // 1.
                val account = adapter.getAccounts()[position] as AssetAccount
                // The first entry is the "All Accounts" row, which selects or clears every account
                if (account.accountNo == "All Accounts") {
                    if (!account.isSelected) {
                        for (item in adapter.getAccounts()) {
                            item.isSelected = true
                        }
                    } else if (account.isSelected) {
                        for (item in adapter.getAccounts()) {
                            item.isSelected = false
                        }
                    }
                } else if (!account.isSelected) {
                    account.isSelected = true
                    // Ticking a single account records it as the selected account and always
                    // unticks the All row; the check after the loop may tick it again.
                    adapter.setSelectedAccount(account)
                    adapter.getAccounts()[0].isSelected = false
                } else if (account.isSelected) {
                    account.isSelected = false
                    adapter.getAccounts()[0].isSelected = false
                }
                // Starts at 1 so the All row never enters filteredAccounts.
                for (index in 1..adapter.getAccounts().size - 1) {
                    if (adapter.getAccounts()[index].isSelected) {
                        adapter.filteredAccounts.add(adapter.getAccounts()[index])
                    }
                }
                // With All plus three accounts, ticking the last unticked one makes
                // filteredAccounts size 3, equal to 4 minus 1, so the All row is ticked again.
                if (adapter.filteredAccounts.size == adapter.getAccounts().size - 1) {
                    adapter.getAccounts()[0].isSelected = true
                }
                // Hands the changed list back to the adapter so the rows redraw with the new
                // ticks.
                adapter.updateAccounts(adapter.getAccounts())
            }
        }
    }
}
