package com.dalsanix.anywhereworks.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallerAdapter
import app.adapter.EntityListAdapter
import app.cache.WebSocketManager
import app.media.NetworkUtils
import app.ui.ContactsClickListener
import app.ui.ContactsItemListener
import app.util2.CallDialogs
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * The "All" tab of DirectoryActivity: every team contact stored on the phone (loaded by
 * fetchAllContacts), filtered by the directory's search text (search). While text is typed, a
 * link searches the server for matching customers (searchContactsContinuation) and appends them.
 * A row opens the contact's profile; a row with linked contacts first lists them in a sheet.
 */
class AllContactFragment() : Fragment() {

    internal lateinit var mContext: Context

    constructor(mContext: Context) : this() {
        this.mContext = mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!this::mContext.isInitialized) mContext = context
    }

    val appContext: Context
        get() = mContext

    internal val mSharedPreferences: SharedPreferences by lazy { PreferenceStore(mContext).getPreferences() }
    internal val contactDatabaseHelper: VoiceStorage by lazy { VoiceStorage(mContext) }

    lateinit var mProgressDialog: Dialog
    lateinit var mAdvanceSearchTV: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyView: View
    private var adapter: EntityListAdapter? = null

    /** Contacts read from the database by the last load. */
    internal var contactList = ArrayList<EntityJDO>()
    /** Every contact the tab can show; each search filters this list. */
    internal val filteredContactList = ArrayList<EntityJDO>()
    /** What the list shows; the adapter holds this same instance. */
    internal val mContactList = ArrayList<EntityJDO>()
    /** The directory's search text, as typed. */
    internal var mSearchText: String = ""

    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_all_contacts, container, false)
        recyclerView = view.findViewById(R.id.contacts_recycler_view)
        emptyView = view.findViewById(R.id.emptyView)
        mAdvanceSearchTV = view.findViewById(R.id.advance_search_text)
        mAdvanceSearchTV.setOnClickListener(ContactsClickListener(this, 0))
        recyclerView.layoutManager = LinearLayoutManager(mContext)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        scope.launch { fetchAllContacts() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    /**
     * Filters the tab by name (case-insensitive, trimmed). An empty text restores every contact
     * and hides the server-search link.
     */
    fun search(text: String) {
        mSearchText = text
        if (!::mAdvanceSearchTV.isInitialized) return
        refreshList(false)
        mAdvanceSearchTV.visibility = if (text.trim().isEmpty()) View.GONE else View.VISIBLE
    }

    /**
     * Rebuilds the shown list from filteredContactList for the current search text and refreshes
     * the adapter.
     */
    fun refreshList(fromServer: Boolean) {
        val query = mSearchText.trim().lowercase(Locale.getDefault())
        mContactList.clear()
        for (entity in filteredContactList) {
            if (query.isEmpty() || (entity.name != null && entity.name.lowercase(Locale.getDefault()).contains(query))) {
                mContactList.add(entity)
            }
        }
        updateContactList(fromServer)
    }

    /**
     * Shows mContactList as it stands (server results are appended to it by the search) and the
     * empty text when it has no rows.
     */
    fun updateContactList(fromServer: Boolean) {
        if (!isAdded) return
        try {
            if (adapter == null) {
                adapter = EntityListAdapter(mContext, mContactList, ContactsItemListener(this))
                adapter!!.setFilter(if (mSearchText.trim().isEmpty()) null else mSearchText.trim().lowercase(Locale.getDefault()))
                recyclerView.adapter = adapter
            } else {
                adapter!!.setFilter(if (mSearchText.trim().isEmpty()) null else mSearchText.trim().lowercase(Locale.getDefault()))
                adapter!!.notifyDataSetChanged()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        emptyView.visibility = if (mContactList.isEmpty()) View.VISIBLE else View.GONE
    }

    companion object {

        /**
         * Advance-search link: searches the server for customers matching the search text, when
         * online and the text is not blank.
         */
        @JvmStatic
        fun refreshContactsFromServer(fragment: AllContactFragment) {
            if (!NetworkUtils.isNetworkConnected(fragment.mContext)) {
                CallDialogs.showToast(fragment.mContext, "There is no internet connection")
                return
            }
            if (fragment.mSearchText.trim().isEmpty()) return
            fragment.scope.launch { searchContactsContinuation(fragment) }
        }

        /**
         * Row tap. A contact with linked contacts lists them in a sheet (each opens its profile);
         * any other row opens its own profile.
         */
        @JvmStatic
        fun openContactProfile(fragment: AllContactFragment, position: Int) {
            if (position < 0 || position >= fragment.mContactList.size) return
            val entity = fragment.mContactList[position]
            val linked = ArrayList<EntityJDO>()
            if (entity.linkedContacts != null) {
                for (id in entity.linkedContacts) {
                    if (id == null) continue
                    val jdo = WebSocketManager.userEntities[id] ?: VoiceStorage(fragment.mContext).getEntity(id)
                    if (jdo != null) linked.add(jdo)
                }
            }
            if (linked.isEmpty()) {
                val intent = Intent(fragment.mContext, ViewProfileActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("entity_jdo", entity)
                bundle.putString("source_activity", "DirectoryActivity")
                intent.putExtra("bundle_detail", bundle)
                fragment.mContext.startActivity(intent)
                return
            }
            val dialog = BottomSheetDialog(fragment.mContext, R.style.SheetDialog)
            dialog.setContentView(R.layout.dialog_team_details)
            val logo = dialog.findViewById<AvatarView>(R.id.logo)!!
            val teamName = dialog.findViewById<LatoTextView>(R.id.teamName)!!
            val teamMembers = dialog.findViewById<LatoTextView>(R.id.teamMembers)!!
            val callersRecycler = dialog.findViewById<RecyclerView>(R.id.callersRecycler)!!
            if (entity.colorCode != null) {
                try {
                    logo.setColor(Color.parseColor(entity.colorCode))
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                }
            }
            teamName.text = entity.name
            teamMembers.text = linked.size.toString() + if (linked.size > 1) " members" else " member"
            val callerAdapter = CallerAdapter(fragment.mContext, linked)
            callerAdapter.setOnCallerClick(ContactPickListener(dialog, fragment, linked))
            callersRecycler.layoutManager = LinearLayoutManager(fragment.mContext)
            callersRecycler.adapter = callerAdapter
            dialog.show()
        }
    }
}
