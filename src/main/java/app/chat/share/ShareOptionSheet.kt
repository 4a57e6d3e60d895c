/*
 * Shows a bottom sheet with ways to share one interaction: with up to three recent staff contacts,
 * through a contact search screen, by forwarding by email, or through an SMS callback to the
 * listener. The secondary constructor must supply the activity, interaction and listener before
 * the dialog is built. onCreateDialog then reads preferences and the account's isHipaa result to
 * hide options, asks the presenter for recent contacts, and binds them to three fixed slots.
 * Tapping a contact builds a JSON payload and passes it to the presenter, and a progress dialog
 * kept in a field is exposed through the ViewMarker getter and setter.
 */
package app.chat.share

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import app.ui.contract.DialogView
import app.ui.contract.ViewMarker
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.TimeUtils
import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ContactChooserActivity
import com.dalsanix.anywhereworks.activity.ForwardViaEmailActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import databinding.ShareSheet2Binding
import com.bumptech.glide.request.RequestOptions
import org.json.JSONArray
import org.json.JSONObject
import presenters.MessageFragmentPresenter
import presenters.ShareInteractionOptionSheetPresenter
import app.common.AccountIdResolver

class ShareOptionSheet() : BottomSheetDialogFragment(), ViewMarker {
    private lateinit var mListener: ShareListener
    private lateinit var mForwardEmailLayout: RelativeLayout
    private lateinit var mSendSmsLayout: RelativeLayout
    private lateinit var mShareConnectContainer: LinearLayout
    private var mProgressDialog: Dialog? = null
    private var mBottomSheetDialog: BottomSheetDialog? = null
    private val TAG: String = "ShareOptionSheet"
    private lateinit var mActivity: Activity
    private lateinit var mInteraction: Interaction
    /**
     * Recent staff contacts in presenter order; indexes 0, 1 and 2 back the three contact slots,
     * and each slot's click handler reads its own fixed index.
     */
    private val mContacts: ArrayList<EntityJDO> = ArrayList()
    /**
     * Rebuilt on each contact tap in shareWithContact and passed to the presenter; it starts
     * empty.
     */
    private var mSharedMessage: String? = ""
    /**
     * Set in onCreateDialog; when true, both the SMS option and the contact-sharing container are
     * hidden.
     */
    private var mIsSmsBlocked = false
    private lateinit var mPresenter: ShareInteractionOptionSheetPresenter
    private lateinit var mPreference: SharedPreferences
    private lateinit var mCommonHelper: ChatUtils
    private lateinit var mUserOneIV: AvatarView
    private lateinit var mUserTwoIV: AvatarView
    private lateinit var mUserThreeIV: AvatarView
    private lateinit var mCloseButton: AppCompatImageView
    private lateinit var mUserNameTV: LatoTextView
    private lateinit var mUserOneTV: LatoTextView
    private lateinit var mUserTwoTV: LatoTextView
    private lateinit var mUserThreeTV: LatoTextView
    private lateinit var mUserOneLayout: LinearLayout
    private lateinit var mUserTwoLayout: LinearLayout
    private lateinit var mUserThreeLayout: LinearLayout
    private lateinit var mSearchContact: LinearLayout

    /**
     * This is the only constructor that fills the lateinit fields; the no-argument one leaves them
     * unset, which onCreate checks for.
     */
    constructor(activity: FragmentActivity, interaction: Interaction, listener: ShareListener) : this() {
        mListener = listener
        mActivity = activity
        mInteraction = interaction
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
        // Re-created by the system (after a rotation), the sheet has no interaction to share, so
        // it closes.
        if (!this::mInteraction.isInitialized) dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        Log.d(TAG, "onCreateDialog: ");
        // The default dialog from BottomSheetDialogFragment is kept, and its content is replaced
        // further down with the inflated sheet.
        mBottomSheetDialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        val binding = ShareSheet2Binding.inflate(layoutInflater)
        val view: View = binding.root
        //Contact
        mUserNameTV = view.findViewById(R.id.user_name)
        mCloseButton = view.findViewById(R.id.close_share_button)
        mUserOneLayout = view.findViewById(R.id.recent_user_one)
        mUserTwoLayout = view.findViewById(R.id.recent_user_two)
        mUserThreeLayout = view.findViewById(R.id.recent_user_three)
        mSearchContact = view.findViewById(R.id.search_chat_contact)
        mUserOneIV = view.findViewById(R.id.user_one)
        mUserTwoIV = view.findViewById(R.id.user_two)
        mUserThreeIV = view.findViewById(R.id.user_three)
        mUserOneTV = view.findViewById(R.id.user_name_one)
        mUserTwoTV = view.findViewById(R.id.user_name_two)
        mUserThreeTV = view.findViewById(R.id.user_name_three)
        mForwardEmailLayout = view.findViewById(R.id.forward_mail_container)
        mSendSmsLayout = view.findViewById(R.id.bottom_send_sms_button)
        mShareConnectContainer = view.findViewById(R.id.share_interaction_container)

        //Shared preference
        mPreference = PreferenceStore(mActivity).getSharedPreference()
        mCommonHelper = ChatUtils()

        //Hipaa
        mIsSmsBlocked = MessageFragmentPresenter.isHipaa(mInteraction.accountNumber)
        // SMS shows only when the account is not blocked and the preference is explicitly true; a
        // missing key counts as false.
        if (mIsSmsBlocked || !mPreference.getBoolean("is_forward_sms_enabled", false)) {
            mSendSmsLayout.setVisibility(View.GONE)
        }

        // The contact-sharing row is hidden when is_well_received_enable is true or SMS is
        // blocked, whatever the SMS preference says.
        if (mPreference.getBoolean("is_well_received_enable", false) || mIsSmsBlocked) {
            mShareConnectContainer.setVisibility(View.GONE)
        }
        mPresenter = ShareInteractionOptionSheetPresenter(mActivity, this)
        // A null result is handled differently from an empty one: nothing is hidden and mContacts
        // stays empty, so no slot is bound below.
        val staffContacts = mPresenter.getRecentStaffContacts()
        // hide the contact row when there are no recent contacts
        if (staffContacts != null) {
            if (staffContacts.isEmpty()) {
                mShareConnectContainer.setVisibility(View.GONE)
            } else {
                mContacts.addAll(staffContacts)
            }
        }

        //Set values
        try {
            val title = mInteraction.title
            // Accepts an optional one- or two-digit country code, an optional 1, then ten digits
            // in 3-3-4 groups with optional spaces, dots, dashes or parentheses; for example
            // "(555) 123-4567" matches, while a plain name or a seven-digit number does not.
            val validPhoneNumber = Regex("^(\\+\\d{1,2}\\s?)?1?\\-?\\.?\\s?\\(?\\d{3}\\)?[\\s.-]?\\d{3}[\\s.-]?\\d{4}$")
            if (validPhoneNumber.matches(title)) {
                val phoneNumberString = mInteraction.title
                // A matched title is formatted with US region rules and then followed by " - " and
                // the formatted taken time.
                mUserNameTV.setText(
                    PhoneNumberUtils.formatNumber(
                        phoneNumberString,
                        "US"
                    ) + " - " + TimeUtils.formatDate(mInteraction.takenTime)
                )
            } else {
                mUserNameTV.setText(mInteraction.title + " - " + TimeUtils.formatDate(mInteraction.takenTime))
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            // Any exception while the title is built leaves the label with only the agent name,
            // without the date.
            mUserNameTV.setText(mInteraction.agentName)
        }

        if (mContacts.size > 0) {
            // Only the first three contacts are shown; with two contacts, the loop binds slots one
            // and two and leaves the third layout at its inflated visibility.
            for (contactCount in 0..2) {
                if (contactCount < mContacts.size) {
                    when (contactCount) {
                        0 -> {
                            mUserOneLayout.setVisibility(View.VISIBLE)
                            bindUserView(
                                mContacts[contactCount],
                                mUserOneIV, mUserOneTV
                            )
                        }

                        1 -> {
                            mUserTwoLayout.setVisibility(View.VISIBLE)
                            bindUserView(
                                mContacts[contactCount],
                                mUserTwoIV,
                                mUserTwoTV
                            )
                        }

                        else -> {
                            // Only index 2 reaches this branch, because the loop stops at 2 and
                            // indexes 0 and 1 have their own cases.
                            mUserThreeLayout.setVisibility(View.VISIBLE)
                            bindUserView(
                                mContacts[contactCount],
                                mUserThreeIV,
                                mUserThreeTV
                            )
                        }
                    }
                }
            }
        }

        //click events
        mCloseButton.setOnClickListener { dismiss() }
        // Each slot's handler shares the contact stored at that slot's index in mContacts.
        mUserOneLayout.setOnClickListener { onUserOneClick() }
        mUserTwoLayout.setOnClickListener { onUserTwoClick() }
        mUserThreeLayout.setOnClickListener { onUserThreeClick() }
        mSearchContact.setOnClickListener { onSearchContactClick() }
        mForwardEmailLayout.setOnClickListener { onForwardEmailClick() }
        mSendSmsLayout.setOnClickListener { onSendSmsClick() }
        // Content is attached after all views are bound; the is_fhir check below still takes
        // effect because it only changes visibility.
        mBottomSheetDialog!!.setContentView(view)
        // is_fhir hides both the contact row and SMS, whatever the earlier checks decided.
        if (mPreference.getBoolean("is_fhir", false)) {
            mShareConnectContainer.setVisibility(View.GONE)
            mSendSmsLayout.setVisibility(View.GONE)
        }
        return mBottomSheetDialog as BottomSheetDialog
    }

    /**
     * Returns the same field that setDialog writes and that shareWithContact fills with the dialog
     * from createDialog.
     */
    override fun getDialog2(): Dialog? {
        return mProgressDialog
    }

    override fun setDialog(dialog: Dialog?) {
        mProgressDialog = dialog
    }

    override fun createDialog(pContext: Context, pProgressString: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, pProgressString, pContext)
    }

    override fun dismissDialog(pContext: Context, pIsDismiss: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(this, pIsDismiss, pContext)
    }

    /**
     * Sets the name first, then the avatar: a photo ID that is neither null nor the literal string
     * "null" is loaded with Glide as a circle crop. Otherwise the avatar shows '#' for a numeric
     * first name, or else the first character of the first name, each on a color from
     * ChatUtils.randomAvatarColor.
     */
    fun bindUserView(
        pEntityJDO: EntityJDO,
        avatar: AvatarView?,
        nameView: LatoTextView?
    ) {
        nameView!!.setText(pEntityJDO.name)
        if (pEntityJDO.photoID != null && "null" != pEntityJDO.photoID) {
            Glide.with(
                mActivity
            )
                .load(pEntityJDO.photoID)
                .apply(RequestOptions.circleCropTransform())
                .into(avatar!!)
        } else {
            if (ChatUtils.isNumeric(pEntityJDO.firstName)) {
                avatar!!.setInitialAndColor(
                    '#',
                    ChatUtils.randomAvatarColor(mActivity)
                )
            } else {
                avatar!!.setInitialAndColor(
                    pEntityJDO.firstName[0],
                    ChatUtils.randomAvatarColor(mActivity)
                )
            }
        }
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * Sending SMS is left entirely to the listener, and the sheet stays open.
     */
    private fun onSendSmsClick() {
        mListener.onSendSms()
    }

    /**
     * The interaction goes to the contact chooser as an extra under the key "interacton_intent",
     * spelled as written, and the sheet closes once the activity is started.
     */
    fun onSearchContactClick() {
        mActivity.startActivity(
            Intent(mActivity, ContactChooserActivity::class.java)
                .putExtra("interacton_intent", mInteraction)
        )
        dismiss()
    }

    fun onUserOneClick() {
        // Guards against taps on a hidden slot; slot one is made visible only when a first contact
        // was bound, so index 0 exists whenever this passes.
        if (mUserOneLayout.getVisibility() == View.VISIBLE) shareWithContact(mContacts[0])
    }

    fun onUserTwoClick() {
        if (mUserOneLayout.getVisibility() == View.VISIBLE) shareWithContact(mContacts.get(1))
    }

    fun onUserThreeClick() {
        if (mUserOneLayout.getVisibility() == View.VISIBLE) shareWithContact(mContacts.get(2))
    }

    fun onForwardEmailClick() {
        // Started from the host activity with a request code, so the result goes to that
        // activity's onActivityResult and not to this fragment.
        mActivity.startActivityForResult(
            Intent(
                mActivity,
                ForwardViaEmailActivity::class.java
            )
                .putExtra("interactionID", mInteraction.interactionId)
                .putExtra("label_id", mInteraction.labelId)
                .putExtra("customer_name", mInteraction.customerName),
            102
        )
        dismiss()
    }

    /**
     * Builds and sends the share only when the active network reports connected; otherwise it
     * shows a toast and makes no request.
     */
    private fun shareWithContact(jdo: EntityJDO) {
        val connectivityManager =
            mActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val mActiveNetwork = connectivityManager.getActiveNetworkInfo()
        if (mActiveNetwork != null && mActiveNetwork.isConnected) {
            var payload: String? = null
            try {
                mSharedMessage = "Shared message with "
                // Mentions the contact in the form <@id|name> with the name trimmed; for example,
                // ID 42 and name " Team A " give "Shared message with <@42|Team A> ".
                mSharedMessage += "<@" + jdo.getID() + "|" + jdo.name.trim() + "> "
                val payloadBody = JSONObject()
                payloadBody.put(
                    "brandId",
                    mPreference.getString("brand_id", "")
                )
                payloadBody.put(
                    "interactionId",
                    mInteraction.interactionId
                )
                payloadBody.put("isMessageRead", true)
                payloadBody.put("userEmail", mPreference.getString("user_login", ""))
                payloadBody.put("decodedNotesString", mSharedMessage)
                // The label list holds one entry, the resolved account ID for the interaction's
                // label, which is wrapped below as a single-element JSON array.
                val labelArray = setOf(
                    AccountIdResolver.resolve(
                        mInteraction.labelId
                    )
                )
                val label = JSONArray(labelArray)
                payloadBody.put("label", label)
                payloadBody.put("accountNumber", mInteraction.accountNumber)
                payload = payloadBody.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // If any put threw, payload stays null and no request is made, though the keyboard is
            // still hidden below.
            if (payload != null) {
                // Kept in mProgressDialog so getDialog2 returns this dialog while the share runs.
                mProgressDialog =
                    createDialog(mActivity, "Sharing with " + jdo.firstName)
                mPresenter.shareInteraction(
                    mSharedMessage!!,
                    mInteraction,
                    payload,
                    jdo
                )
            }
            // Runs once the share is handed over, whether or not a payload was built.
            ChatUtils.hideKeyboard(activity)
        } else {
            showToast(mActivity, "There is no internet connection")
        }
    }

    /**
     * Host callback; only SMS is routed back, while the other options start activities or call the
     * presenter directly.
     */
    interface ShareListener {
        fun onSendSms()
    }

    companion object {
        val INITIAL_VALUE: Int = 0
    }
}
