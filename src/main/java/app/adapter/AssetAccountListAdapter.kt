/*
 * Shows a fixed list of asset accounts, each row with a title, an account number and a type-based
 * icon. bind fills a row from one AssetAccount. It gives the row a ContactActionClickListener
 * built with the code 2, this adapter and that account, so a click carries the account itself
 * rather than a position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.AssetAccountItemBinding
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.AssetAccount

class AssetAccountListAdapter(mContext: Context, mAssetAccountList: List<AssetAccount>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context
    /**
     * Held as given; the adapter has no method to replace it, so a different list needs a new
     * adapter.
     */
    private val assetAccounts: List<AssetAccount>

    init {
        assetAccounts = mAssetAccountList
        context = mContext
    }

    override fun getItemCount(): Int {
        return assetAccounts.size
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is AssetAccountListViewHolder -> {
                holder.bind(assetAccounts[position])
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = AssetAccountItemBinding.inflate(LayoutInflater.from(parent.context), parent)
        return AssetAccountListViewHolder(binding)

    }

    inner class AssetAccountListViewHolder(private val binding: AssetAccountItemBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(pAssetAccount: AssetAccount) {
            // Without a non-null, non-empty title the row shows the fixed label instead.
            if (pAssetAccount.title != null && !pAssetAccount.title.equals("", ignoreCase = true))
                binding.titleText.text = pAssetAccount.title
            else binding.titleText.text = "No Account name"

            var accountNo: String = pAssetAccount.accountNo
            if (!(accountNo.trim().equals("All Accounts", ignoreCase = true))) {
                // Same shortening as the tick-list adapter: the first (length modulo 10)
                // characters are dropped, so 14 characters lose 4 and leave the last 10.
                if (accountNo.length > 10 && (pAssetAccount.type.equals("ivr", ignoreCase = true))) accountNo = accountNo.substring(accountNo.length % 10)
            }
            binding.accountNoText.text = accountNo

            binding.root.setOnClickListener(ContactActionClickListener(2, this@AssetAccountListAdapter, pAssetAccount))
            // Matching is case-insensitive; every type other than eightX gets the invite_user
            // icon.
            if (pAssetAccount.type.equals("eightX", ignoreCase = true)) {
                binding.iconView.setImageResource(R.drawable.pbx64)
            } else {
                binding.iconView.setImageResource(R.drawable.invite_user)
            }
        }
    }

}
