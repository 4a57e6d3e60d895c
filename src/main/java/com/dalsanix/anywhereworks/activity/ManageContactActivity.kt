/*
 * Hosts one of two contact lists, chosen from the launching intent: team members when the header
 * extra is exactly Team, and customer contacts otherwise. A search field filters whichever list
 * was created. onCreate sets isTeamFragment and creates exactly one of objFragment or
 * customerContactsFragment, and both the search watcher and onActivityResult depend on that
 * choice. Adding a contact starts AddNewContactActivity for a result with requestCode, and a
 * successful result hands the returned entity to the customer list.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.dalsanix.anywhereworks.`object`.EntityJDO
import databinding.ContactHeaderBinding
import databinding.ContactSearchBinding
import databinding.ManageContactBinding
import app.listeners.ActivityClickListener2
import app.listeners.ActivityFinishClickListener
import app.ui.ContactsFragment
import app.ui.CustomerContactsFragment
import java.util.Locale

class ManageContactActivity : FragmentActivity() {
    private var objFragment: ContactsFragment? = null
    private var isTeamFragment = true
    private var customerContactsFragment: CustomerContactsFragment? = null
    /**
     * Shared by openAddContact and onActivityResult, so only results from the add-contact screen
     * are matched.
     */
    private val requestCode = 1111
    private var isSelectContact = false

    companion object {
        @JvmStatic
        fun openAddContact(activity: ManageContactActivity) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    AddNewContactActivity::class.java
                ), activity.requestCode
            )
            activity.overridePendingTransition(2130772021, 2130772026)
        }

        const val DEFAULT_CODE = 0
    }

    /**
     * All three conditions must hold: a RESULT_OK result, the 1111 request code, and a customer
     * list, which exists only in the non-team branch. A null intent or a missing entity extra
     * reaches addContact as null.
     */
    override fun onActivityResult(i: Int, i2: Int, intent: Intent?) {
        super.onActivityResult(i, i2, intent)
        if (i2 == Activity.RESULT_OK && i == requestCode && customerContactsFragment != null) {
            customerContactsFragment?.addContact(
                intent?.getParcelableExtra<Parcelable>(
                    "entity"
                ) as EntityJDO?
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ManageContactBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val searchBinding = binding.searchInclude
        val searchMcv = ContactSearchBinding.bind(searchBinding.root)

        val headerBinding = binding.headerInclude
        val headerMcv = ContactHeaderBinding.bind(headerBinding.root)

        val manager = supportFragmentManager
        val fragmentTransaction = manager.beginTransaction()
        // Checked before the header branch, so isSelectContact is already set when the customer
        // list's arguments are built.
        if (intent.hasExtra("select_contact")) {
            isSelectContact = true
            searchMcv.addButton.visibility = View.GONE
        }
        // Kotlin's nullable equals with ignoreCase false is case-sensitive and returns false for a
        // missing extra. So "team", or no header at all, falls to the contacts branch.
        if (intent.getStringExtra("header").equals("Team", false)) {
            headerMcv.searchInput.hint = "Search team members"
            searchMcv.titleText.text = "Team Members"
            isTeamFragment = true
            objFragment = ContactsFragment()
            // For team members the add button is hidden regardless of select_contact, and no click
            // listener is set on it.
            searchMcv.addButton.visibility = View.GONE
            fragmentTransaction.add(binding.fragmentContainer.id, objFragment!!)
        } else {
            headerMcv.searchInput.hint = "Search contacts"
            searchMcv.titleText.text = "Contacts"
            isTeamFragment = false
            customerContactsFragment = CustomerContactsFragment()
            // The arguments are attached before the fragment is added to the transaction, so the
            // list sees select_contact when it is created.
            if (isSelectContact) {
                val bundle = Bundle()
                bundle.putBoolean("select_contact", true)
                customerContactsFragment?.arguments = bundle
            }
            fragmentTransaction.add(binding.fragmentContainer.id, customerContactsFragment!!)
            searchMcv.addButton.setOnClickListener(ClickActionDispatcher(this, 8))
        }
        // A single commit adds whichever fragment was chosen above.
        fragmentTransaction.commit()
        searchMcv.backButton.setOnClickListener(ActivityFinishClickListener(this, 5))

        headerMcv.clearButton.setOnClickListener(ActivityClickListener2(headerMcv, 5))
        headerMcv.searchInput.addTextChangedListener(ContactSearchWatcher(headerMcv, this))

    }

    /**
     * Nested rather than inner, so it holds the activity explicitly and reads that activity's
     * private fields to reach the list chosen in onCreate.
     */
    class ContactSearchWatcher(
        private val headerMcv: ContactHeaderBinding,
        private val activity: ManageContactActivity
    ) : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            // The query is trimmed and lowercased with the default locale, so "  Ann " becomes
            // "ann". Whitespace-only input becomes empty, hides the clear button and is still
            // passed to the filter.
            val lowerCase =
                charSequence.toString().trim().lowercase(
                    Locale.getDefault()
                )
            if (lowerCase.isNotEmpty()) {
                headerMcv.clearButton.visibility = View.VISIBLE
            } else {
                headerMcv.clearButton.visibility = View.GONE
            }
            // Because of the safe calls, nothing is filtered if the chosen fragment reference is
            // null.
            if (activity.isTeamFragment) {
                activity.objFragment?.filter(lowerCase)
            } else {
                activity.customerContactsFragment?.filterContacts(lowerCase)
            }
        }

        override fun afterTextChanged(editable: Editable?) {
        }
    }
}
