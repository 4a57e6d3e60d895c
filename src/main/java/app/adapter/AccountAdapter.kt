/*
 * Shows a list of AssetAccount rows in a RecyclerView, each with an account number, an optional
 * title and a radio-style icon that follows the account's isSelected flag. onCreateViewHolder
 * inflates account_item rows, and onBindViewHolder fills them from the accounts list by position.
 * Each row's root layout gets an AccountItemClickListener built with that row's index and this
 * adapter. dispatchItemClick passes an index on to the AccountFilterListener only when the index
 * lies inside the list.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import app.listener.AccountFilterListener
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.InboundSearchActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.AssetAccount

class AccountAdapter (
    context: InboundSearchActivity,
    accounts: ArrayList<AssetAccount>,
    onItemClickListener: AccountFilterListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val context: Context
        private val accounts: List<AssetAccount>
        private val itemClickListener: AccountFilterListener

        init {
            this.context = context
            // The constructor's list is stored as the same object, so rows show whatever that list
            // holds at bind time.
            this.accounts = accounts
            this.itemClickListener = onItemClickListener
        }

        class AccountViewHolder (itemView: View) :
            RecyclerView.ViewHolder(itemView) {
            /**
             * Row views are looked up once per holder; selectionIcon is found as a plain View and
             * cast, so the layout's view with that id must be an AppCompatImageView.
             */
            val rootLayout = itemView.findViewById<LinearLayout>(R.id.acct_item)
            val accountNoView = itemView.findViewById<LatoTextView>(R.id.account_number)
            val titleView = itemView.findViewById<LatoTextView>(R.id.account_title)
            val selectionIcon: AppCompatImageView =
                itemView.findViewById<View>(R.id.account_selection_icon) as AppCompatImageView
        }

        override fun getItemCount(): Int {
            return accounts.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            val holder = holder as AccountViewHolder
            val account: AssetAccount = accounts[i]
            var accountNo: String = account.accountNo
            // The full number is shown for the "All Accounts" row, for numbers of ten characters
            // or fewer, and for any type other than ivr (case-insensitive). Otherwise display
            // starts at index length % 10, so a 12-character ivr number starts at index 2 and
            // shows its last 10 characters.
            holder.accountNoView.text =
                if ((accountNo.trim().equals(
                        "All Accounts",
                        true
                    ) || accountNo.length <= 10) || !account.type.equals("ivr", true)
                ) accountNo else accountNo.substring(accountNo.length % 10)
            // The title is reset to GONE first because holders are reused. Row 0 never shows a
            // title, and later rows show it only when it is non-null, not blank and not N/A,
            // ignoring case.
            holder.titleView.visibility = View.GONE
            if (i > 0) {
                holder.titleView.visibility =
                    if (account.title != null && !account.title!!.trim().equals(
                            "", true
                        ) && !account.title!!.trim().equals(
                            "N/A",
                            true
                        )
                    ) {
                        holder.titleView.text = account.title
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
            }
            if (account.isSelected) {
                holder.selectionIcon.setImageResource(R.drawable.selected_radio_icon)
            } else {
                holder.selectionIcon.setImageResource(R.drawable.radio_button_icon)
            }
            // The listener captures the bind-time position i, so the row has to be rebound if
            // items move.
            holder.rootLayout.setOnClickListener(AccountItemClickListener(i, this))
        }

        override fun onCreateViewHolder (
            parent: ViewGroup,
            i: Int
        ): RecyclerView.ViewHolder {
            // Inflation uses the stored context, and the view type is ignored because every row
            // uses one layout.
            val view =
                LayoutInflater.from(context).inflate(R.layout.account_item, parent, false)
            return AccountViewHolder(view)
        }

        companion object {
            @JvmStatic
            fun dispatchItemClick(index: Int, target: AccountAdapter ) {
                // An index outside the list, for example after the list has shrunk, is dropped
                // without calling the listener.
                if (index in 0 until target.accounts.size) {
                    target.itemClickListener.onItemClick(index)
                }
            }
        }
    }
