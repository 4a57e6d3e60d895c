/*
 * Lists asset accounts in a RecyclerView, each row showing a possibly shortened account number, an
 * optional title and a tick icon. The tick follows each AssetAccount's own isSelected flag. The
 * constructor marks the first account selected, while selectedAccount only records a choice and is
 * not read when binding. updateAccounts swaps in a new list and redraws every row. Each row's
 * click goes to AssetAccountClickListener with the code 2, this adapter and the row's holder.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount

class AssetAccountAdapter2(mContext: Context, accounts: ArrayList<AssetAccount>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val context: Context
    private var accounts: ArrayList<AssetAccount>
    /**
     * Starts empty; none of the adapter's own methods add to it or read it.
     */
    val filteredAccounts: ArrayList<AssetAccount> = ArrayList()
    private var selectedAccount: AssetAccount? = null

    init {
        this.accounts = accounts
        this.context = mContext
        // An empty list leaves nothing selected and selectedAccount null.
        if (accounts.size > 0) {
            selectedAccount = accounts[0]
            selectedAccount?.isSelected = true
        }
    }

    fun setSelectedAccount(account: AssetAccount?) {
        selectedAccount = account
    }

    fun updateAccounts(pAccountList: ArrayList<AssetAccount>) {
        accounts = pAccountList
        // An existing selection is kept even if it is not in the new list; only a null selection
        // falls back to the first entry, and that entry's isSelected flag is left as it is.
        if (selectedAccount == null && accounts.isNotEmpty()) selectedAccount = accounts[0]
        notifyDataSetChanged()
    }

    fun getAccounts(): ArrayList<AssetAccount> {
        return accounts
    }

    override fun getItemCount(): Int {
        return accounts.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AssetAccountViewHolder -> {
                val assetacc: AssetAccount = accounts[position]
                var accountNo: String = assetacc.accountNo
                // IVR account numbers longer than 10 characters are shortened
                if (!(accountNo.trim().equals("All Accounts", ignoreCase = true))) {
                    // The cut is the length modulo 10: 13 characters lose the first 3 and leave
                    // 10, while 20 characters give substring(0) and stay whole.
                    if (accountNo.length > 10 && (assetacc.type.equals("ivr", ignoreCase = true))) accountNo = accountNo.substring(accountNo.length % 10)
                }
                if (assetacc.title != null && assetacc.title.length > 0 && !(assetacc.title.equals("All Accounts", ignoreCase = true))) holder.titleView.text = "$accountNo - ${assetacc.title}" else holder.titleView.text = accountNo
                if (assetacc.isSelected) {
                    holder.checkIcon.setImageResource(R.drawable.auth_tick_circle)
                } else {
                    holder.checkIcon.setImageResource(R.drawable.auth_tick)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = R.layout.asset_account_item_details
        val view: View = LayoutInflater.from(context).inflate(layout, parent, false)
        return AssetAccountViewHolder(view)
    }

    inner class AssetAccountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView
        private val rowLayout: LinearLayout
        val checkIcon: AppCompatImageView

        init {
            titleView = view.findViewById(R.id.title)
            rowLayout = view.findViewById(R.id.user_select_row)
            checkIcon = view.findViewById(R.id.check_icon)
            rowLayout.setOnClickListener(AssetAccountClickListener(2, this@AssetAccountAdapter2, this))
        }
    }

}
