/*
 * Lists asset accounts from AssetAccountViewModel in a vertical RecyclerView. It builds the
 * adapter on the first non-null emission and afterwards only refreshes it.
 */
package com.dalsanix.anywhereworks.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.AssetAccountListAdapter
import com.dalsanix.anywhereworks.R
import databinding.ActivityChooseAssetAccountBinding
import app.listeners.ActivityDispatchClickListener
import viewmodel.AssetAccountViewModel

class ChooseAssetAccountActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChooseAssetAccountBinding
    private var adapter: AssetAccountListAdapter? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_choose_asset_account)

        val accountViewModel = ViewModelProvider(this).get(AssetAccountViewModel::class.java)
        // The observer is tied to this activity's lifecycle, so emissions stop reaching it once
        // the activity is destroyed.
        accountViewModel.getAccounts().observe(this, Observer { accounts ->
            if (adapter == null) {
                // A null first emission leaves adapter null, so the next emission takes this
                // branch again and builds it then. The layout manager and adapter are assigned
                // anew each time this branch runs.
                adapter = if (accounts != null) AssetAccountListAdapter(this, accounts) else null

                val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                binding.accountList.layoutManager = layoutManager
                binding.accountList.adapter = adapter
            } else {
                // Later emissions only call notifyDataSetChanged; the newly emitted list is not
                // handed to the adapter.
                adapter!!.notifyDataSetChanged()
            }
        })

        binding.selectButton.setOnClickListener(ActivityDispatchClickListener(this, 4))
    }
    companion object {
        const val DEFAULT_POSITION = 0
    }
}
