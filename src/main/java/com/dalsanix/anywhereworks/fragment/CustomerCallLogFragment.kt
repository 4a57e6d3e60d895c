/*
 * Shows the call log for one contact in a RecyclerView, with CustomerCallLogPresenter calling back
 * through the VoiceView methods. The presenter is created in onAttach. onCreateView then binds the
 * views, reads the contact id and user name arguments and starts the first load. showParticipants
 * merges each result into the shared contacts list using two flags. refreshRequested, set by
 * startRefresh, replaces the list, and loadingMore, set by setMuted(true), appends to it. A local
 * broadcast receiver reloads the log on a network change action, and onDestroy unregisters it.
 */
package com.dalsanix.anywhereworks.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ui.ListItemRefreshListener
import app.adapter.CallHistoryAdapter
import app.ui.contract.VoiceView
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.R
import com.dalsanix.voiceclientsdk.jdos.ContactInfo
import presenters.CustomerCallLogPresenter

class CustomerCallLogFragment : Fragment(), VoiceView {

    private lateinit var mMainView: View
    private lateinit var mCustomerRecentCallLogPresenter: CustomerCallLogPresenter
    private var adapter: CallHistoryAdapter? = null
    private lateinit var mContext: Context

    private lateinit var mSwipeRefresh: SwipeRefreshLayout
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mProgressBar: ProgressBar

    /**
     * True from startRefresh until the next showParticipants; the next result then replaces the
     * list, and further refreshes are ignored until it arrives.
     */
    private var refreshRequested = false
    /**
     * Set by setMuted(true); the next result is appended, and scroll-triggered loadMore calls are
     * held back until it arrives.
     */
    private var loadingMore = false

    private var contactId:String? = null
    private var userName:String? = null
    /**
     * The adapter is given this same list instance, so it is changed in place and
     * notifyDataSetChanged is enough to redraw.
     */
    private var contacts: MutableList<ContactInfo> = mutableListOf()

    private lateinit var mNetworkChangeReceiver: BroadcastReceiver

    /**
     * The presenter uses this callback to show or hide the bottom progress bar; true also marks a
     * load-more as pending.
     */
    override fun setMuted(isMuted: Boolean) {
        if (!isMuted){
            mProgressBar.visibility = View.GONE
        }
        else{
            mProgressBar.visibility = View.VISIBLE
            loadingMore = true
        }
    }

    override fun setConnected(isConnected: Boolean) {
        // Drives the pull-to-refresh spinner.
        mSwipeRefresh.isRefreshing = isConnected
    }

    /**
     * Replaces the list after a refresh or a plain load, and appends only when a load-more was
     * flagged.
     */
    override fun showParticipants(users: List<ContactInfo>) {
        if (refreshRequested){
            contacts.clear()
            contacts.addAll(users)
            refreshRequested = false
        }
        else if (loadingMore){
            contacts.addAll(users)
            loadingMore = false
        }
        else{
            contacts.clear()
            contacts.addAll(users)
        }
        // The adapter is created on the first result and bound to contacts.
        if (adapter == null) {
            adapter = CallHistoryAdapter(mContext, contacts)
            mRecyclerView.adapter = adapter
        } else{
            adapter?.notifyDataSetChanged()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.mContext = context
        // Created here so the presenter exists before onCreateView starts the first load.
        mCustomerRecentCallLogPresenter = CustomerCallLogPresenter(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        mMainView = inflater.inflate(R.layout.fragment_call_log, container, false)

        mSwipeRefresh = mMainView.findViewById<SwipeRefreshLayout>(R.id.item_list_call_history)
        mRecyclerView = mMainView.findViewById<RecyclerView>(R.id.recyclerview_call_history)
        mProgressBar = mMainView.findViewById<ProgressBar>(R.id.pg_call_history)

        mRecyclerView.layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)

        // toString on a null result gives the string "null", so a missing argument becomes "null"
        // rather than null.
        contactId = arguments?.getString("contact_id_intent").toString().trim()
        userName = arguments?.getString("user_name").toString().trim()

        // Unregisters any receiver from an earlier view of this same fragment instance before
        // registering a new one.
        if (::mNetworkChangeReceiver.isInitialized) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNetworkChangeReceiver)
        }
        mNetworkChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {

                // Reads contactId and userName when the broadcast arrives, so it sees the values
                // as cleared below.
                mCustomerRecentCallLogPresenter.startCallLog(contactId, userName)
            }
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("network_change_listenet")

        LocalBroadcastManager.getInstance(mContext).registerReceiver(mNetworkChangeReceiver, intentFilter)

        // Only one key is sent to the presenter. With contactId "c1" and userName "Ann", userName
        // becomes null; with equal values, contactId becomes null.
        if (contactId == userName) {
            contactId = null
        } else {
            userName = null
        }

        mCustomerRecentCallLogPresenter.startCallLog(contactId, userName)
        mSwipeRefresh.setOnRefreshListener(ListItemRefreshListener(this, 0))
        mRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy < 0) return // Ignore upward scrolls

                val layoutManager = mRecyclerView.layoutManager as LinearLayoutManager
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

                // With 20 contacts, reaching index 19 requests more. The check on -1 skips the
                // case where nothing is laid out.
                if (lastVisibleItemPosition >= 0 && lastVisibleItemPosition == contacts.size - 1 && !loadingMore) {
                    mCustomerRecentCallLogPresenter.loadMore()
                }
            }
        })

        return mMainView
    }


    /** Pull to refresh (ListItemRefreshListener code 0). */
    fun startRefresh() {
        if (!refreshRequested){  // ensures that only one refresh request is made at a time.
            refreshRequested = true
            mCustomerRecentCallLogPresenter.refresh()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration in onCreateView, using the context stored in onAttach.
        LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mNetworkChangeReceiver)

    }
    override fun onCallEnded() {
        // The presenter reports a lost connection through this callback.
        CallDialogs.showToast(mContext, "There is no internet connection")
    }
}
