/*
 * Shows a searchable, selectable list of contacts inside a ContactListActivity host. The host
 * feeds entities through addContacts, which fills a master list and a displayed list and creates
 * the adapter on first use. Typing in the search box rebuilds the displayed list from the master
 * list. toggleSelection flips an entity's flag and reports the selection to the host. addContacts
 * relies on the views and listener set up in onViewCreated, so it must run after that, while Done
 * on the keyboard and the back key both hand control to the activity's onBackPressed.
 */
package app.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EntityAdapter
import app.listeners.ContextMenuClickListener
import app.cache.WebSocketManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.EntityJDO
import java.util.Locale

class ContactSearchFragment() : Fragment(){

    /**
     * Set by the one-argument constructor, or by onAttach when the fragment was built through the
     * no-argument constructor, as the system does when it re-creates a fragment.
     */
    private lateinit var mContext: Context

    constructor(mContext: Context) : this() {
        this.mContext = mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (!this::mContext.isInitialized) mContext = context
    }

    /**
     * Query as last typed, trimmed and lowercased with the default locale, so it can be compared
     * against lowercased names.
     */
    private var searchString: String = ""

    /**
     * The list the adapter is built on and reads from; filtering rewrites its contents in place
     * and never replaces the object.
     */
    private val displayedContacts: ArrayList<EntityJDO> by lazy { ArrayList<EntityJDO>() }
    /**
     * Every contact passed to addContacts, in order; each search starts from this list, so both
     * narrowing and widening a query work.
     */
    private val allContacts: ArrayList<EntityJDO> by lazy { ArrayList<EntityJDO>() }

    private lateinit var selectedEntity: EntityJDO
    /**
     * Entities toggled at least once, compared with equals; the whole list is handed to the host
     * on each toggle.
     */
    val selectedContacts: ArrayList<EntityJDO> = ArrayList()
    private var contactsAdapter: EntityAdapter? = null
    private lateinit var contactsRecyclerView:RecyclerView

    private lateinit var listener: ListItemListener
    private lateinit var searchEditText: LatoEditText
    private lateinit var doneText: TextView


    companion object
    {
        const val INITIAL_INDEX = 0
    }

    /**
     * Appends to both lists without checking for duplicates: calls with 3 and then 2 contacts
     * leave 5 in each. The first call creates the adapter over displayedContacts and attaches it,
     * and later calls only notify it. contactsRecyclerView and listener must already be set by
     * onViewCreated.
     */
    fun addContacts(pList: ArrayList<EntityJDO>)
    {
        displayedContacts.addAll(pList)
        allContacts.addAll(pList)
        if(contactsAdapter == null) {
            contactsAdapter = EntityAdapter(mContext, displayedContacts, listener, false)
            contactsRecyclerView.adapter = contactsAdapter
        }
        else
            contactsAdapter!!.notifyDataSetChanged()
    }


    /**
     * position indexes displayedContacts, so after a search it refers to the filtered row, not to
     * the master list.
     */
    fun toggleSelection(position:Int)
    {
        selectedEntity = displayedContacts[position]
        selectedEntity.isSelected = !selectedEntity.isSelected
        // Writes the same object back to the first slot equal to it; with no duplicates that slot
        // is position itself.
        displayedContacts[displayedContacts.indexOf(selectedEntity)] = selectedEntity
        // An entity enters selectedContacts on its first toggle only; later toggles flip its
        // isSelected flag while it stays in the list.
        if(!selectedContacts.contains(selectedEntity))
            selectedContacts.add(selectedEntity)
        (activity as ContactListActivity).updateSelection(selectedContacts)
        contactsAdapter!!.notifyItemChanged(position)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with mContext, not the supplied inflater; attachToRoot is false because the
        // fragment manager adds the returned view itself.
        val mInflater: LayoutInflater = LayoutInflater.from(mContext)
        val rootView: View = mInflater.inflate(R.layout.contact_list, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        contactsRecyclerView = view.findViewById(R.id.contacts_list)
        searchEditText = view.findViewById(R.id.search)
        doneText = view.findViewById(R.id.done)
        // Done on the keyboard leaves the screen through the host's back handling and consumes the
        // action; other actions fall through to default handling.
        searchEditText.setOnEditorActionListener { _, actionId, _ ->
            return@setOnEditorActionListener when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    (activity as ContactListActivity).onBackPressed()
                    true
                }
                else -> false
            }
        }
        doneText.setOnClickListener(ContextMenuClickListener(this, 20))

        searchEditText.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?)
            {
                return
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
            {
                return
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
            {
                // Example: typing "  Ann " gives "ann".
                searchString = s.toString().trim().lowercase(Locale.getDefault())
                val filteredContacts = ArrayList<EntityJDO>()
                // A blank query restores every contact; an empty allContacts leaves displayedContacts
                // with its previous contents.
                if(allContacts.isNotEmpty())
                {
                    if(searchString.isBlank())
                    {
                        displayedContacts.clear()
                        displayedContacts.addAll(allContacts)
                        contactsAdapter!!.setEntities(displayedContacts)
                    }
                    else if(!searchString.isBlank())
                    {
                        // A contact matches if the query is a substring of firstName or lastName,
                        // or, failing those, of name. With "ann", firstName "Joanna" matches, and
                        // firstName "Bob" with name "Annie" matches through name.
                        for (contact in allContacts) {
                            var matchFound=false
                            if(contact.firstName!=null){
                                // When firstName is non-null, lastName is also checked if it is
                                // non-null.
                                matchFound=contact.firstName.lowercase(Locale.getDefault()).contains(searchString, false) || contact.lastName?.lowercase(Locale.getDefault())?.contains(searchString, false) == true
                            }
                            if((!matchFound) && contact.name != null) {
                                matchFound=contact.name.lowercase(Locale.getDefault()).contains(searchString, false)
                            }
                            if(matchFound)
                                filteredContacts.add(contact)

                        }

                        displayedContacts.clear()
                        displayedContacts.addAll(filteredContacts)

                        // After name matching, COLLAB entries whose linkedContacts lack the value
                        // stored under "id" in WebSocketManager.prefs are dropped; this step runs
                        // only for a non-blank query.
                        val collabContacts = ArrayList<EntityJDO>()
                        displayedContacts.forEach { it ->
                            if (it.type == EntityJDO.EntityType.COLLAB && !it.linkedContacts.contains(
                                    WebSocketManager.prefs.getString(
                                        "id",
                                        ""
                                    )
                                )
                            ) {
                                collabContacts.add(it)
                            }

                        }
                        // removeAll uses equals, so any entity equal to a dropped one is removed
                        // as well.
                        displayedContacts.removeAll(collabContacts)
                        contactsAdapter!!.setEntities(displayedContacts)

                    }
                }


            }
        })

        // addContacts passes this listener to the adapter, so it must be assigned before the first
        // addContacts call.
        // Toggle the check state of the item (ListItemListener kind 1 calls toggleSelection)
        listener = ListItemListener(this, 1)
        // The BACK key on the root view is routed to the host's onBackPressed and consumed; other
        // keys pass through.
        requireView().setOnKeyListener { _, keyCode, _ ->
            when(keyCode)
            {
                android.view.KeyEvent.KEYCODE_BACK -> {
                    (activity as ContactListActivity).onBackPressed()
                    true
                }
                else -> false
            }

        }
    }
}
