/*
 * Builds a form where the user fills in up to three invitee rows and sends them as one JSON array
 * through InvitePeopleByEmailPresenter. Each row has an email and a full name, plus a member or
 * admin role with its own asset account list when the role switch is on. Each row's inflated
 * layout and its own account list sit together in a JSONObject inside emailEntries, keyed by the
 * order the row was added, and every later pass reads the views back from those layouts. onCreate
 * adds the first row before asking the presenter for accounts, so onAccountsLoaded later refills
 * every existing row's list and adapter. The companion functions take the activity as an argument
 * and reach its private state directly, and validateEmailEntries gates both adding a row and
 * submitting.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import app.adapter.AssetAccountAdapter2 as AssetAccountAdapter
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.`object`.AssetAccount
import app.ui.contract.AssetView
import app.ui.contract.DialogView
import databinding.ActivityInviteByEmailBinding
import databinding.HeaderBinding
import app.listeners.ActivityCheckedChangeListener
import app.listeners.ActivityClickListener
import app.listeners.ActivityFinishClickListener
import app.listeners.AdminRoleCheckedListener
import app.listeners.InvitePeopleCheckedListener
import app.listeners.MemberRoleCheckedListener
import org.json.JSONArray
import org.json.JSONObject
import presenters.InvitePeopleByEmailPresenter
import app.util2.ChatUtils

class InvitePeopleByEmailActivity : AppCompatActivity(), AssetView{
    private var dialog: Dialog? = null
    companion object {
        const val DEFAULT_COUNT = 0

        /**
         * Adds another row only when every existing row passes validation, so a new blank row
         * never appears next to an invalid one.
         */
        fun addEmailLayoutIfValid(activity: InvitePeopleByEmailActivity) {
            if (activity.validateEmailEntries()) {
                activity.addEmailLayout()
            }
        }

        /**
         * Runs only after validation succeeds, so every row reaching the loop has a unique,
         * well-formed email and a name. Rows are read in emailEntries insertion order, so the JSON
         * array follows the on-screen order. The inviteCheckBox state is passed to invitePeople as
         * its boolean argument.
         */
        fun submitInvitations(activity: InvitePeopleByEmailActivity) {
            if (activity.validateEmailEntries()) {
                val jsonArray = JSONArray()
                // Gathers the selected accounts of every row processed so far, across rows rather
                // than for the current row only.
                var pAllAccountList = ArrayList<AssetAccount>()
                var isRoleSwitchChecked = activity.binding.roleSwitch.isChecked
                // set once any entry is invited with the member role and no account selected
                var isMemberRoleSelected = false
                pAllAccountList.clear()
                for (entry in activity.emailEntries.entries) {
                    var emailEntry = JSONObject()
                    var layout = entry.value[activity.emailLayoutKey] as LinearLayout
                    var pAssetAccountList =
                        entry.value[activity.accountListKey] as ArrayList<AssetAccount>
                    var assetAccountSize = pAssetAccountList.size
                    for (pAssetAccountItem in pAssetAccountList) {
                        if (pAssetAccountItem.isSelected) {
                            var sAcctNo = pAssetAccountItem.accountNo
                            pAllAccountList.add(pAssetAccountItem)
                        }
                    }
                    val email =
                        layout.findViewById<LatoEditText>(R.id.email_address).text.toString().trim()
                    // Always true after validation; a blank row would be left out of the array
                    // rather than sent.
                    if (email.isNotEmpty()) {
                        val memberRadioButton = layout.findViewById<RadioButton>(R.id.member_0)
                        var fullName =
                            layout.findViewById<LatoEditText>(R.id.full_name).text.toString().trim()
                        var firstName = ""
                        var lastName = ""
                        // Splits at the first space only: "Mary Ann Lee" gives firstName "Mary"
                        // and lastName "Ann Lee", while a single word such as "Mary" leaves
                        // lastName empty.
                        if (fullName.isNotEmpty()) {
                            if (fullName.contains(" ")) {
                                val indexOfSpace = fullName.indexOf(" ")
                                firstName = fullName.substring(0, indexOfSpace)
                                lastName = fullName.substring(indexOfSpace + 1, fullName.length)
                            } else {
                                firstName = fullName
                            }
                        }
                        emailEntry.put("email", email)
                        emailEntry.put("firstName", firstName)
                        emailEntry.put("lastName", lastName)
                        // role and assetNumbers are added only while the role switch is on; with
                        // it off each object carries just email, firstName and lastName.
                        if (isRoleSwitchChecked) {
                            val role: String
                            val assetNumbers: JSONArray
                            //member
                            if( memberRadioButton.isChecked){
                                // When the selections gathered so far equal this row's whole list
                                // element by element, an empty assetNumbers array is sent for this
                                // row.
                                if (pAllAccountList == pAssetAccountList) {
                                    assetNumbers = JSONArray()
                                } else {
                                    val assetNumbersList = ArrayList<String>()
                                    // Only index 0 is checked, so an "All Accounts" item anywhere
                                    // else in the list is treated like any other account; in this
                                    // branch later accounts are sent whether or not they are
                                    // ticked.
                                    if (pAssetAccountList.isNotEmpty() && pAssetAccountList[0].isSelected && pAssetAccountList[0].accountNo.equals(
                                            "All Accounts",
                                            ignoreCase = true
                                        )
                                    ) {
                                        //first account is All Accounts and it is selected, so take every account after it
                                        for (i in 1 until pAssetAccountList.size) {
                                            assetNumbersList.add(formatAccountNo(pAssetAccountList[i]))
                                        }
                                    } else {
                                        //this is for selected accounts
                                        for (accountItem in pAssetAccountList) {
                                            if (accountItem.isSelected) {
                                                assetNumbersList.add(formatAccountNo(accountItem))
                                            }
                                        }
                                    }
                                    assetNumbers = JSONArray(assetNumbersList)
                                }
                                role = "member"
                                // Checked on this row's own list, apart from the comparison above,
                                // so a member row with nothing ticked stops the whole submit even
                                // when that branch already chose an empty array.
                                if (pAssetAccountList.none { it.isSelected }) isMemberRoleSelected = true
                            } else {
                                //admin
                                assetNumbers = JSONArray()
                                // Admin rows always send an empty assetNumbers array, whatever is
                                // ticked in their account list.
                                role = "admin"
                            }
                            emailEntry.put("assetNumbers", assetNumbers)
                            emailEntry.put("role", role)
                        }
                        jsonArray.put(emailEntry)
                    }
                }
                var invitationsJsonBody : String? = ""
                // If any member entry has no account selected, the
                // "error" marker stops the submit with a toast instead of sending an invitation.
                if (isMemberRoleSelected) {
                    invitationsJsonBody = "error"
                }else{
                    invitationsJsonBody = jsonArray.toString()

                }
                // Both branches above assign a string, so the value is never null at this point.
                if(invitationsJsonBody!!.equals("error")) {
                    activity.showToast(activity, "Seems, No Account Found to Invite")
                    return
                }
                if(activity.binding.inviteCheckBox.isChecked){
                    activity.presenter.invitePeople(invitationsJsonBody!!,true)
                }else {
                    activity.presenter.invitePeople(invitationsJsonBody!!,false)
                }
            }
        }


        /**
         * Appends the loaded accounts to accountList without clearing it first. It then moves
         * every account with a non-empty title that is active to the front, keeping their relative
         * order: [A inactive, B active titled, C active titled] becomes [B, C, A]. Finally each
         * row's stored list is cleared and refilled from accountList, so ticks made before loading
         * are dropped.
         */
        fun onAccountsLoaded(activity: InvitePeopleByEmailActivity, list: List<AssetAccount>) {
            activity.accountList.addAll(list)

            var pTempList = ArrayList<AssetAccount>()
            for (pAssetAccountItem in activity.accountList) {
                if (pAssetAccountItem.title != null && pAssetAccountItem.title!!.isNotEmpty() && pAssetAccountItem.isActive) {
                    pTempList.add(pAssetAccountItem)
                }
            }

            // removeAll drops every element equal to one in pTempList, and addAll at index 0 puts
            // them back at the head.
            activity.accountList.removeAll(pTempList)
            activity.accountList.addAll(0, pTempList)

            // Update the accountList for each email entry after fetching the accounts
            for (entry in activity.emailEntries.entries) {
                val layout =
                    entry.value[activity.emailLayoutKey] as LinearLayout // Retrieve the associated layout

                val pAssetAccountList =
                    entry.value[activity.accountListKey] as ArrayList<AssetAccount> // Retrieve the associated account list

                // Update the account list for the current email entry
                pAssetAccountList.clear()
                // The list filled here is the same ArrayList instance stored under accountListKey,
                // so submitInvitations later reads these objects rather than accountList's own
                // elements.
                pAssetAccountList.addAll(
                    cloneAccounts(
                        activity.accountList
                    )
                ) // Clone activity.accountList contents

                val assetRecyclerView = layout.findViewById<RecyclerView>(R.id.email_account_list)
                activity.setupAccountList(assetRecyclerView, pAssetAccountList)
            }
        }

        /**
         * Returns a new list holding cloneObject() of each account in the same order; an empty
         * input gives an empty list.
         */
        private fun cloneAccounts(
            accountList: ArrayList<AssetAccount>,
        ): ArrayList<AssetAccount> {
            val clonedList = ArrayList<AssetAccount>()
            var itr = 0
            while (itr < accountList.size) {
                val account = accountList[itr]
                val clonedAccount = account.cloneObject()
                clonedList.add(clonedAccount)
                itr++
            }
            return clonedList
        }

        /**
         * Trims only IVR numbers longer than 10 characters that are not "All Accounts".
         * substring(length % 10) drops the leading length-mod-10 characters: a 12-character number
         * loses 2 and keeps its last 10, and a 25-character one loses 5 and keeps 20. Shorter or
         * non-IVR numbers come back unchanged, and a null accountNo throws at the !! check.
         */
        private fun formatAccountNo(account: AssetAccount): String {
            var accountNoStr = account.accountNo
            if (!accountNoStr!!.trim().equals("All Accounts", ignoreCase = true) &&
                accountNoStr.length > 10 && account.type.equals("ivr", ignoreCase = true)
            ) {
                accountNoStr =
                    accountNoStr.substring(accountNoStr.length % 10)
            }
            return accountNoStr
        }
    }

    /**
     * Shared list of loaded accounts; each row takes its own list from it through cloneAccounts.
     */
    private var accountList = ArrayList<AssetAccount>()
    /**
     * Maps a row index to a JSONObject holding the row's LinearLayout under emailLayoutKey and its
     * ArrayList<AssetAccount> under accountListKey. LinkedHashMap keeps iteration in insertion
     * order.
     */
    private val emailEntries = LinkedHashMap<Int, JSONObject>()
    private lateinit var emailLayoutContainer: LinearLayout
    /**
     * Serves as both the key for the next row and the count of rows added; nothing decrements it.
     */
    private var emailEntryCount = 0

    private val emailLayoutKey = "email_layout"
    private val accountListKey = "account_list"

    private lateinit var context: InvitePeopleByEmailActivity

    private lateinit var commonHelper: ChatUtils

    private lateinit var binding: ActivityInviteByEmailBinding
    private lateinit var headerBinding: HeaderBinding
    private lateinit var presenter: InvitePeopleByEmailPresenter

    /**
     * Walks the rows in order and stops at the first problem, setting an error on the offending
     * field, focusing it and returning false. For each row it checks, in order: an empty email, an
     * email rejected by ChatUtils.isValidEmail, an empty name, and an email already seen in an
     * earlier row. The duplicate test is an exact match after trimming, so emails differing only
     * in case pass. When the role switch is on it also checks that one role is ticked. Returns
     * true when all rows pass, including when there are no rows.
     */
    private fun validateEmailEntries(): Boolean {
        val enteredEmails = ArrayList<String>()
        for (entry in emailEntries.entries) {
            val layout = entry.value[emailLayoutKey] as LinearLayout
            val email = layout.findViewById<LatoEditText>(R.id.email_address)
            val fullName = layout.findViewById<LatoEditText>(R.id.full_name)

            val emailText = email.text.toString().trim()
            val fullNameText = fullName.text.toString().trim()

            if (emailText.isEmpty()) {
                email.error = "Email should not be Empty"
                email.requestFocus()
                return false
            } else if (emailText.isNotEmpty() && !ChatUtils.isValidEmail(emailText)) {
                email.error = "Please Enter a Valid Email"
                email.requestFocus()
                return false
            } else if (fullNameText.isEmpty()) {
                fullName.error = "Name should not be Empty"
                fullName.requestFocus()
                return false
            } else {
                email.error = null

                if (enteredEmails.contains(emailText)) {
                    email.error = "Email Already Exist"
                    email.requestFocus()
                    return false
                } else {
                    if (emailText.isNotEmpty()) enteredEmails.add(emailText)
                }
                if (binding.roleSwitch.isChecked) {
                    if (emailText.isNotEmpty()) {
                        val memberRadioButton = layout.findViewById<RadioButton>(R.id.member_0)
                        val adminRadioButton = layout.findViewById<RadioButton>(R.id.admin_0)
                        // The role error is set on both radio buttons and also shown as a toast,
                        // since neither button alone is at fault.
                        if (!memberRadioButton.isChecked && !adminRadioButton.isChecked) {
                            showToast(context, "Please Select the Role")
                            memberRadioButton.error = "Please Select the Role"
                            adminRadioButton.error = "Please Select the Role"
                            return false
                        } else {
                            memberRadioButton.error = null
                            adminRadioButton.error = null
                        }
                    }
                }
            }
        }
        return true
    }


    /**
     * Inflates with attachToRoot false and then adds the view explicitly, so the returned view is
     * the row root itself and can be cast to LinearLayout.
     */
    private fun addEmailLayout() {
        val layoutInflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val emailLayout =
            layoutInflater.inflate(
                R.layout.my_profile_invite_people_by_email,
                emailLayoutContainer,
                false
            ) as LinearLayout
        emailLayoutContainer.addView(emailLayout)

        val emailEntry = JSONObject()
        val pAssetAccountCount: Int = accountList.size
        // The new row takes its list from whatever accountList holds now; on the first call from
        // onCreate that list is still empty until onAccountsLoaded fills it.
        var pAssetAccountList = cloneAccounts(accountList)
        emailEntry.put(emailLayoutKey, emailLayout)
        emailEntry.put(accountListKey, pAssetAccountList)
        // Keyed by the current count, so rows are stored under 0, 1 and 2.
        emailEntries[emailEntryCount] = emailEntry

        val assetRecyclerView = emailLayout.findViewById<RecyclerView>(R.id.email_account_list)
        setupAccountList(assetRecyclerView, pAssetAccountList)

        val memberRadioButton = emailLayout.findViewById<RadioButton>(R.id.member_0)
        val adminRadioButton = emailLayout.findViewById<RadioButton>(R.id.admin_0)
        val memberAccountLayout = emailLayout.findViewById<View>(R.id.member_accounts_list_layout)
        val adminAccountLayout = emailLayout.findViewById<View>(R.id.admin_accounts_list_layout)
        // Each role button gets a listener that holds the other role's button, both account-list
        // layouts and the row's RecyclerView.
        memberRadioButton.setOnCheckedChangeListener(
            AdminRoleCheckedListener(
                memberAccountLayout,
                adminAccountLayout,
                adminRadioButton,
                assetRecyclerView
            )
        )
        adminRadioButton.setOnCheckedChangeListener(
            MemberRoleCheckedListener(
                adminAccountLayout,
                memberAccountLayout,
                memberRadioButton,
                assetRecyclerView
            )
        )
        val assetAccountLayout = emailLayout.findViewById<LinearLayout>(R.id.account_layout_0)
        // Matches the role switch's current state so a row added later looks like the rows already
        // shown; setRoleSectionVisible keeps existing rows in step when the switch changes.
        if (binding.roleSwitch.isChecked) {
            assetAccountLayout.visibility = View.VISIBLE
        } else {
            assetAccountLayout.visibility = View.GONE
        }
        emailEntryCount++
        // at most three email entries can be added
        if (emailEntryCount == 3) {
            binding.addEmailButton.visibility = View.GONE
        }
    }


    /**
     * Shows or hides the account section of every existing row; rows added afterwards set their
     * own visibility in addEmailLayout.
     */
    fun setRoleSectionVisible(roleSwitch: Boolean) {
        for (entry in emailEntries.entries) {
            val layout = entry.value[emailLayoutKey] as LinearLayout
            if (roleSwitch) {
                val accountLayout = layout.findViewById<LinearLayout>(R.id.account_layout_0)
                accountLayout.visibility = View.VISIBLE
            } else {
                val accountLayout = layout.findViewById<LinearLayout>(R.id.account_layout_0)
                accountLayout.visibility = View.GONE
            }
        }
    }
    fun setupAccountList(
        recyclerView: RecyclerView,
        assetAccounts: ArrayList<AssetAccount>
    ) {
        // Creates an adapter and layout manager only the first time a RecyclerView is seen. Later
        // calls, such as those from onAccountsLoaded, pass the new list to the existing adapter's
        // updateAccounts instead of replacing the adapter.
        if (recyclerView.adapter == null) {

            // Create and set the adapter
            val adapter = AssetAccountAdapter(this, assetAccounts)
            recyclerView.layoutManager = LinearLayoutManager(this)
            recyclerView.adapter = adapter
        } else {

            // Update the existing adapter with the new accounts
            val adapter = recyclerView.adapter as AssetAccountAdapter
            adapter.updateAccounts(assetAccounts)
        }
    }

    override fun getDialog2(): Dialog? {
        return dialog
    }

    /**
     * Each emission of the LiveData, observed with this activity as lifecycle owner, runs
     * onAccountsLoaded, which appends to accountList.
     */
    override fun observeAccounts(list: LiveData<List<AssetAccount>>) {
        list.observe(this) { assetAccountList ->
            onAccountsLoaded(this, assetAccountList)

        }
    }


    override fun createDialog(context: Context, message: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this,message,context)
    }

    override fun setDialog(dialog: Dialog?) {
        this.dialog = dialog

    }

    /**
     * Sets an "already exists" error on each row whose trimmed email is not in pEmailList. Rows
     * whose email is in the list are left as they are, including any error they already show.
     */
    override fun showAssets(pEmailList: ArrayList<String>) {
        for (entry in emailEntries.entries) {
            val layout = entry.value[emailLayoutKey] as LinearLayout
            val email = layout.findViewById<LatoEditText>(R.id.email_address)
            if (!pEmailList.contains(email.text.toString().trim())){
                email.error = "user already exists with given emailId"
            }
        }
    }

    override fun dismissDialog(context: Context, b: Boolean) {
        return DialogView.DialogViewHelper.dismissDialog(this,false,context)
    }

    /**
     * Opens InviteFlowResponseActivity and finishes this one, so back navigation from there does
     * not return to the filled form.
     */
    override fun onAssetsLoaded() {
        startActivity(
            Intent(
                this@InvitePeopleByEmailActivity,
                InviteFlowResponseActivity::class.java
            )
        )
        finish()
        overridePendingTransition(R.anim.animation_enter1_act, R.anim.animation_exit1_act)
    }

    override fun showToast(context: Context, message: String) {
        return DialogView.DialogViewHelper.showToast(message, context)
    }

    /**
     * Runs the default back handling, then finish() and the custom exit transition.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.animation_enter2_act, R.anim.animation_exit2_act)

    }

    /**
     * Order matters here: binding must be set before addEmailLayout reads roleSwitch, and the
     * first row is added before the presenter starts fetching so onAccountsLoaded has a row to
     * fill. The invite checkbox, role switch and footer are hidden only after their listeners are
     * attached.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInviteByEmailBinding.inflate(layoutInflater)
        setContentView(binding.root)
        headerBinding = binding.headerBtnInclude
        emailLayoutContainer = findViewById(R.id.email_layout_container)
        context = this
        commonHelper = ChatUtils(this)
        headerBinding.apply {
            headerTitle.text = "Send Email Invitations"
            headerActionButton.text = "Invite"
            headerActionButton.setOnClickListener(ActivityClickListener(this@InvitePeopleByEmailActivity,6))
        }
        binding.inviteCheckBox.setOnCheckedChangeListener(InvitePeopleCheckedListener(this))

        binding.roleSwitch.setOnCheckedChangeListener(ActivityCheckedChangeListener(this,1))
        headerBinding.headerBackButton.setOnClickListener(ClickActionDispatcher(this, 7))

        binding.addEmailButton.setOnClickListener(ActivityFinishClickListener(this,4))

        // The first row is built before any account data arrives, so its list starts empty.
        addEmailLayout()
        presenter = InvitePeopleByEmailPresenter(context, this)
        presenter.fetchAssetAccountList()
        binding.inviteCheckBox.visibility = View.GONE
        binding.roleSwitch.visibility = View.GONE
        binding.footerLayout.visibility = View.GONE
    }

}
