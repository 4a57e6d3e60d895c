/*
 * Shows the entities shared between the signed-in user and one entity passed in the intent,
 * loading them through CollabViewModel and opening a chat when a row is tapped. onCreate reads the
 * entity from the "bundle_detail" bundle, asks the view model to load it with the stored user id,
 * and observes the resulting list. Each emission refills entities in place and calls updateList,
 * which builds EntityAdapter2 once and then toggles the list, header and empty view. onItemClick
 * indexes the same entities list.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.EntityAdapter2
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import databinding.ActivityCommonCollabBinding
import app.listeners.ActivityNavigationClickListener
import app.listeners.CommonCollabItemClickListener
import app.listeners.ForwardingObserver
import app.util2.PreferenceStore
import viewmodel.CollabViewModel

class CommonCollabActivity : AppCompatActivity() {

    lateinit var viewModel: CollabViewModel
    lateinit var binding: ActivityCommonCollabBinding
    var entities = ArrayList<EntityJDO>()
    private var listAdapter: EntityAdapter2? = null
    lateinit var preferences: SharedPreferences
    lateinit var context: Context
    /**
     * Reads by position from entities, so position must be below entities.size. The chosen entity
     * goes to ChatActivity with "ConnectFragmentNew" as the source_activity extra.
     */
    fun onItemClick(position: Int) {
        val entityJDO: EntityJDO = entities[position]
        this.startActivity(Intent(context, ChatActivity::class.java)
            .putExtra("entity", entityJDO)
            .putExtra("source_activity", "ConnectFragmentNew"))
        overridePendingTransition(R.anim.new_anim_in, R.anim.new_anim_out)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_common_collab)

        context = this@CommonCollabActivity
        preferences = PreferenceStore(this).getSharedPreference()

        viewModel = ViewModelProvider(this).get(CollabViewModel::class.java)

        binding.backButton.setOnClickListener(ActivityNavigationClickListener(this, 4))

        var entityJDO: Parcelable? = null
        if (intent.extras != null) {
            if (intent.hasExtra("bundle_detail")) {
                val bundle = intent.getBundleExtra("bundle_detail")!!
                entityJDO = bundle.getParcelable<Parcelable>("entity_jdo")!!
            }
        }

        // getString is given a non-null default, so the null check below passes even when the
        // preference is absent.
        val userId = preferences.getString("id", "")

        if (userId != null) {
            viewModel.loadCollab(userId, (entityJDO!! as EntityJDO).getID())
        }

        // The header is set before any data arrives, and updateList hides it while the list is
        // empty.
        val header = "Between you and " + (entityJDO as EntityJDO?)?.getName()
        binding.headerText.text = header

        // Starting listening to data received
        viewModel.getEntitiesLiveData().observe(this,
            ForwardingObserver(NO_POSITION) { entitiesReceived ->
                entities.clear()
                entities.addAll(entitiesReceived as ArrayList<EntityJDO>)
                // Each emission replaces the contents of entities.
                updateList()
            })
    }

    /**
     * entities is cleared and refilled rather than reassigned, so the list object handed to
     * EntityAdapter2 on the first call is the same one that later emissions change.
     */
    fun updateList() {
        try {
            if (listAdapter == null) {
                listAdapter = EntityAdapter2(context, entities, CommonCollabItemClickListener(this))
                binding.recyclerView.layoutManager = LinearLayoutManager(context)
                binding.recyclerView.adapter = listAdapter

            } else {
                this.listAdapter!!.notifyDataSetChanged()
            }
            // For example, three entities show the header and list and hide emptyView, while zero
            // entities show only emptyView.
            if (entities.size > 0) {
                binding.headerText.visibility = View.VISIBLE
                binding.recyclerView.visibility = View.VISIBLE
                binding.emptyView.visibility = View.GONE
            } else {
                binding.headerText.visibility = View.GONE
                binding.recyclerView.visibility = View.GONE
                binding.emptyView.visibility = View.VISIBLE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    companion object {
        const val NO_POSITION = 0
    }
}
