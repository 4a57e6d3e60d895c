/*
 * Shows one entity's profile: a staff member, a guest or a customer, taken as an EntityJDO from
 * the launching intent's "bundle_detail" bundle. onCreate builds three bottom sheets, subscribes
 * to ViewProfileViewModel LiveData, registers three local broadcast receivers and then fills the
 * header from entityJDO and the Contact record. It fills the header through refreshContactMethods,
 * getDisplayName, loadPhoto and updateLocationAndTitle, and adds the working-hours and activity
 * fragments. The shared state is entityJDO, contact and the phone and email lists that the click
 * handlers and the list adapters index by position. Edits come back through onActivityResult, and
 * socket or peer updates come back through the receivers. Each path re-runs the same refresh
 * helpers and broadcasts "Updated_Entity" so that other screens get the changed entity.
 */
package com.dalsanix.anywhereworks.activity

import app.adapter.PhoneNumberAdapter3
import app.adapter.PhoneNumberAdapter4
import android.Manifest
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.WebSocketManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.ContactMethodDao
import com.dalsanix.anywhereworks.fragment.UserActivityFragment
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.BlockedCustomerContactBinding
import databinding.ViewProfileBinding
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.ContactLookupTask
import app.util2.GoogleLinkFetcher
import app.util2.ModuleStore
import app.media.NetworkUtils
import app.util2.PermissionHelper
import app.util2.PreferenceStore
import app.util2.SentryReporting
import app.util2.TimeUtils
import java.util.Locale
import app.listener.ItemClickListener2
import org.json.JSONObject
import app.interaction.ContactParser
import app.model.ListType
import profile.UserProfileType
import app.ui.StatusFragment
import app.viewprofile.ViewProfileViewModel
import viewprofile.ViewProfileViewModelFactory

/**
 * One onClick dispatches every wired view by comparing ids, and ItemClickListener2 lets the
 * bottom-sheet adapters report a tapped row back as a position plus a ListType.
 */
class ViewProfileActivity : AppCompatActivity(),View.OnClickListener, ItemClickListener2 {
    /**
     * Created and given their layouts in onCreate; every sheet view below is looked up inside one
     * of these dialogs, so they must exist before any click listener is set.
     */
    private lateinit var contactDetailsBottomSheet : BottomSheetDialog
    private lateinit var callSmsContactBottomSheet : BottomSheetDialog
    private lateinit var profileMoreViewBottomSheet : BottomSheetDialog
    private lateinit var contactDetailHeaderTv : LatoTextView
    private lateinit var profileEditTv : LatoTextView
    private lateinit var cancelProfileTv : LatoTextView
    lateinit var blockProfileTv : LatoTextView
    lateinit var unBlockProfileTv : LatoTextView
    private lateinit var callSmsNoHeaderTv : LatoTextView
    private lateinit var contactDetailsRecyclerView : RecyclerView
    private lateinit var callSmsRecyclerView : RecyclerView
    /**
     * Fetched from the system on first copy and reused after that.
     */
    private var cmManager : ClipboardManager ? = null
    /**
     * Besides tagging logs, this value is sent as the "source_activity" extra to ChatActivity, and
     * networkStatusReceiver compares it against this activity's own intent.
     */
    val TAG = "ViewProfileActivity"
    /**
     * Phone numbers in the order they appear in entityJDO.contactMethods, with duplicates removed;
     * adapter positions and itemIndex index straight into this list.
     */
    private val contactValues : ArrayList<String> = ArrayList()
    /**
     * Email addresses with duplicates removed; refreshContactMethods may insert entityJDO.emailID
     * at index 0 so that it is shown first.
     */
    private val emailIds : ArrayList<String> = ArrayList()
    /**
     * Position of the phone number chosen for a call or SMS; -1 means none has been chosen yet,
     * and the permission callback only redials when this is 0 or more.
     */
    private var itemIndex : Int = -1
    lateinit var activityViewProfileBinding: ViewProfileBinding
    /**
     * The permission request code and the two edit-screen request codes are told apart in
     * onRequestPermissionsResult and onActivityResult.
     */
    private val REQUEST_CALL_PERMISSION = 7001
    private val EDIT_PROFILE_REQUEST_CODE = 7002
    private val EDIT_ENTITY_REQUEST_CODE = 7003
    private lateinit var permissionHelper : PermissionHelper
    /**
     * Read from the launching bundle; openChat uses these to decide between returning to an
     * existing chat and starting a new one.
     */
    private var sourceActivity : String ?= null
    private var sourceEntityId : String ?= null
    private lateinit var blockedCustomerContactBinding: BlockedCustomerContactBinding
    /**
     * Last follow/block state reported by followStatusLiveData; tapping the block icon asks the
     * view model for the opposite of this value.
     */
    private var blockFlag : Boolean = false
    /**
     * Set from the stored user role in onCreate and again whenever "user_details_fetched" arrives.
     */
    private var adminFlag : Boolean = false
    lateinit var entityJDO: EntityJDO
    lateinit var mPreferences: SharedPreferences
    lateinit var voipHelper: CallDialogs
    private lateinit var mobileHelper: NetworkUtils
    lateinit var workingHourFragment: WorkingHoursFragment
    lateinit var userActivityFragment: UserActivityFragment
    lateinit var commonHelper: ChatUtils
    private lateinit var timeHelper: TimeUtils
    private lateinit var analyticsHelper : AnalyticsTracker
    private lateinit var viewProfileViewModel : ViewProfileViewModel
    /**
     * Holds the most recent "Please wait" dialog that toggleProgress showed.
     */
    private var progressDialog : Dialog ? =null
    /**
     * Local contact record for entityJDO, later replaced by parsed edit results; it supplies the
     * title line and the verification flag.
     */
    private lateinit var contact : Contact
    companion object{
        const val NONE = 0
    }

    /**
     * Callback from ContactLookupTask in the chat-button path: the stored link is cleared first so
     * it is not reused, then the chat opens with the link the task produced.
     */
    fun openChatAfterLinkCheck(googleMeetLink: String) {
        clearGoogleMeetLink()
        openChat(googleMeetLink)
    }

    /**
     * animatedValue is an Int because animateHeight builds the animator with ofInt; requestLayout
     * is needed for the new height to take effect on each frame.
     */
    private fun setHeightFromAnimation(animation: ValueAnimator) {
        activityViewProfileBinding.animatedView.layoutParams.height =
            animation.animatedValue as Int
        activityViewProfileBinding.animatedView.requestLayout()
    }

    /**
     * Grows or shrinks animatedView from start to end pixels over 300 ms. For example, the
     * verification observer calls (0, 200), and each frame writes the next value, from 0 up to
     * 200, into the view's height.
     */
    fun animateHeight(start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end).apply {
            duration = 300 // animation duration in ms
        }
        animator.addUpdateListener {setHeightFromAnimation(it)}
        animator.start()
        animator.addListener(ViewProfileAnimatorListener(this))
    }
    /**
     * Picks the verified or the unverified drawable for verifyButton from the contact's flag.
     */
    private fun setVerifiedIcon(isVerify : Boolean){
        if (isVerify){
            val verifiedDrawable = ContextCompat.getDrawable(this, R.drawable.ic_account_verified)
            activityViewProfileBinding.verifyButton.setImageDrawable(verifiedDrawable)
        }else{
            val unverifiedDrawable = ContextCompat.getDrawable(this, R.drawable.ic_account_unverified)
            activityViewProfileBinding.verifyButton.setImageDrawable(unverifiedDrawable)
        }
    }
    /**
     * While a verification request runs, the badge replaces the button; verifyLoadingLiveData
     * calls this again with false to swap them back.
     */
    private fun updateButtonVisibility(isVerifying : Boolean){
        activityViewProfileBinding.verifiedBadge.visibility = if (isVerifying) VISIBLE else View.GONE
        activityViewProfileBinding.verifyButton.visibility = if (isVerifying) View.GONE else VISIBLE
    }
    /**
     * Only an open request acts: it sets the header for PHONE_NUMBER or EMAIL and shows the sheet,
     * while a false value leaves the sheet as it is. Any other type keeps the previous header
     * text.
     */
    private fun toggleContactDetailsSheet(open: Boolean, type: ListType) {
        if (open) {
            if (type == ListType.PHONE_NUMBER){
                contactDetailHeaderTv.text = "Phone Numbers"
            }else if (type == ListType.EMAIL) {
                contactDetailHeaderTv.text = "Emails"
            }
            contactDetailsBottomSheet.show()

        }
    }
    /**
     * The edit label depends on the name. drop(1) removes the first character before the blank
     * test, so "A" and "Unknown" (any case) give "Create Contact", while "Ann Lee" gives "Edit
     * Profile". The label is set after show(), so the text updates while the sheet is already
     * visible.
     */
    private fun toggleMoreSheet(open: Boolean) {
        if (open) {
            profileMoreViewBottomSheet.show()
            if (!com.google.firebase.AppHelpers.isBlank(entityJDO.name.drop(1).trim()) && !entityJDO.name.trim().equals("unknown",true)){
                profileEditTv.text = "Edit Profile"
            }else{
                profileEditTv.text = "Create Contact"
            }
        } else {
            profileMoreViewBottomSheet.dismiss()
        }
    }
    /**
     * The phone and email rows always follow the flags. The call button, and for customers the SMS
     * button, are changed only when the profile is not the signed-in user (the "id" preference);
     * on the user's own profile those buttons keep whatever visibility they had.
     */
    private fun setPhoneEmailVisibility(isEmail : Boolean, isPhone : Boolean){
        activityViewProfileBinding.phonesText.visibility = if (isPhone) VISIBLE else View.GONE
        activityViewProfileBinding.emailsText.visibility = if (isEmail) VISIBLE else View.GONE
        if (entityJDO.id != mPreferences.getString("id", "")) {
            activityViewProfileBinding.callButton.visibility= if (isPhone) VISIBLE else View.GONE
            if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER) {
                activityViewProfileBinding.smsButton.visibility= if (isPhone) VISIBLE else View.GONE
            }
        }
    }
    /**
     * Sets the header for SMS or CALL and shows the picker, or dismisses it when open is false.
     */
    private fun toggleCallSmsSheet(open: Boolean, type: ListType) {
        if (open) {
            if (type == ListType.SMS){
                callSmsNoHeaderTv.text = "Sms"
            }else if (type == ListType.CALL) {
                callSmsNoHeaderTv.text = "Call"
            }
            callSmsContactBottomSheet.show()
        } else {
            callSmsContactBottomSheet.dismiss()
        }
    }
    /**
     * Staff and guests get a presence icon. On the user's own profile, presence is read back from
     * the "presence_jdo" JSON preference, which mBroadcastReceiver rewrites on each own status
     * change; the "{}" default parses to an empty PresenceJDO. Other users use the entity's own
     * presenceJDO, and the icon is hidden when that is null.
     */
    private fun updatePresenceSection(isEmployee: Boolean) {
        activityViewProfileBinding.presenceContainer.visibility = if (isEmployee) VISIBLE else View.GONE
        if (isEmployee) {
            activityViewProfileBinding.presenceIcon.visibility = VISIBLE
            if (mPreferences.getString("id","").equals(entityJDO.id,false)) {
                val presenceJDO = ObjectMapper().readValue(
                    mPreferences.getString("presence_jdo","{}"),
                    PresenceJDO::class.java
                )
                if (presenceJDO!=null){
                    setPresenceIcon(presenceJDO.userStatus)
                }
            }else {
                if (entityJDO.presenceJDO != null) {
                    setPresenceIcon(entityJDO.presenceJDO.userStatus)
                } else {
                    activityViewProfileBinding.presenceIcon.visibility = View.GONE
                }
            }
        } else {
            activityViewProfileBinding.presenceIcon.visibility = View.GONE
        }
    }

    /**
     * The role defaults to "MEMBER" when absent. The comparisons are case-sensitive: "ADMIN" and
     * "OWNER" give true, while "admin", "MEMBER" and "" give false.
     */
    private fun isAdminOrOwnerRole() : Boolean {
        val role = mPreferences.getString("user_role", "MEMBER")
        if (role != "") {
            if (role?.equals("ADMIN")!!) {
                return true
            }
        }
        if (role == "OWNER") {
            return true
        }
        return false
    }

    /**
     * For customers and other non-staff, non-guest types, presence is hidden. The verify button
     * shows only for a real name: "Ann Lee" shows it, while "Unknown", an empty name or "+1 555
     * 0100" (which passes isPhoneNumber) hides it. The icon then mirrors contact, so contact must
     * already be loaded. Staff and guests get the presence section instead.
     */
    private fun refreshContactActions() {
        if (entityJDO.userType != EntityJDO.ContactType.STAFF &&
            entityJDO.userType != EntityJDO.ContactType.GUEST) {
            updatePresenceSection(false)
            var flag : Boolean = false
            if (entityJDO.name.isNotEmpty() && !entityJDO.name.trim().equals("Unknown",true)) {
                if (!ChatUtils.isPhoneNumber(entityJDO.name.trim())){
                    flag = true
                    activityViewProfileBinding.verifyButton.visibility =  VISIBLE
                }
            }
            if (!flag){
                activityViewProfileBinding.verifyButton.visibility =  View.GONE
            }
            setVerifiedIcon(contact.contactIsVerifiedOrNot)
        } else {
            updatePresenceSection(true)
        }
    }

    /**
     * The clip label is always "text". Any type other than PHONE_NUMBER produces the email toast.
     */
    private fun copyToClipboard(content: String, type: ListType) {
        if (cmManager == null) {
            cmManager =  getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        }
        val clipData = ClipData.newPlainText("text", content)

        cmManager!!.setPrimaryClip(clipData)
        CallDialogs.showToast(this@ViewProfileActivity,if (type == ListType.PHONE_NUMBER) "Phone number is copied to clipboard" else "Email is copied to clipboard")
    }

    /**
     * Removes the stored link and its timestamp so that a link is used at most once. apply()
     * writes them asynchronously, and then fetchAndPersistGoogleLink is called with this activity.
     */
    private fun clearGoogleMeetLink() {
        mPreferences.edit()
            .remove("google_meet_link")
            .remove("google_link_generated_time")
            .apply()

        GoogleLinkFetcher().fetchAndPersistGoogleLink(this)
    }

    /**
     * The first and last names, each skipped when blank or "Unknown". With neither, it falls
     * back to the primary phone number. With no contact methods, or if the lookup fails, it falls
     * back to "UnKnown".
     */
    private fun getDisplayName(jdo: EntityJDO): String {
        // The first name gets a trailing space so that a last name can follow. For example, "Ann"
        // and "Lee" give "Ann Lee", "Unknown" and "Lee" give "Lee", and "Ann" with no last name
        // gives "Ann " with the space kept.
        var name: String = ""
        name =
            if (jdo.firstName != null)
                if (!jdo.firstName.trim().equals("", true)
                    && !jdo.firstName.trim().equals(
                        "Unknown",
                        true
                    )
                ) jdo.firstName + " " else "" else ""
        if (jdo.lastName != null && !jdo.lastName.trim().equals("", true)
            && !jdo.lastName.trim().equals("Unknown", true)) name += jdo.lastName

        // A null result from getPrimaryPhoneNumber fails the !! and lands in the catch, which
        // yields "UnKnown" the same way an empty contactMethods list does.
        if (name.equals("")) {
            name = try {
                if (jdo.contactMethods.size == 0) "UnKnown" else
                    ChatUtils.getPrimaryPhoneNumber(this@ViewProfileActivity, jdo.contactMethods)!!
            } catch (e: Exception) {
                e.printStackTrace()
                "UnKnown"
            }
        } else if (ChatUtils.isPhoneNumber(name.trim())) {
            try {
                name = ChatUtils.normalizePhone(
                    this@ViewProfileActivity, name.trim()
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Every outcome, including the fallbacks, passes through stripHtml before it reaches
        // nameText.
        name = ChatUtils.stripHtml(name)
        return name
    }

    /**
     * Looks up the business number and normalizes the dialed number inside one try. If
     * getBusinessNumber throws, a_code stays null and the number stays raw; both failures are
     * reported to Sentry and the call is still attempted. When ensurePermission returns false
     * nothing is placed here, and onRequestPermissionsResult redials contactValues[itemIndex]
     * after a grant.
     */
    private fun callNumber(number: String?) {
        var number = number
        var a_code: String? = null
        try {
            a_code = BusinessLineManager.getInstance().getBusinessNumber(this)
            number = ChatUtils.normalizePhone(this@ViewProfileActivity, number)
        } catch (ex: Exception) {
            SentryReporting.SentryEventBuilder.reportException(ex)
            ex.printStackTrace()
        }
        val Message = number
        if (permissionHelper.ensurePermission(REQUEST_CALL_PERMISSION,Manifest.permission.CALL_PHONE)) {
            voipHelper.placeCall(this, a_code, Message, TAG, REQUEST_CALL_PERMISSION)
        }
    }

    /**
     * The parameter carries either a meeting link or, from the SMS paths, a phone number; customer
     * chats receive it under "phone_number" and other chats under "google_meeting_link".
     */
    private fun openChat(googleMeetLink: String) {
        try {
            // This empties the list on the shared entityJDO itself, so the broadcast entity
            // carries no contact methods. A later refreshContactMethods or network-change event
            // sees the list empty and reloads it.
            entityJDO.contactMethods.clear()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val sendingJdo = entityJDO
        val intent = Intent("recently_viewed_entity")
        val bundle = Bundle()
        bundle.putParcelable("entity", sendingJdo)
        intent.putExtra("bundle_detail", bundle)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        // For customers, either condition is enough to return the number to the calling chat and
        // close this screen instead of opening a second chat.
        if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER) {
            analyticsHelper.trackEvent("SMS Chat", "From Profile", "")
            //opening profile activity from chat
            if ((sourceEntityId != null && sourceEntityId == entityJDO.id) || (sourceActivity != null && sourceActivity == "ChatActivity")){
                val data = Intent()
                data.putExtra("phone_number", googleMeetLink)
                setResult(RESULT_OK,data)
                onBackPressed()
            }else{
                AnalyticsTracker.getInstance(this@ViewProfileActivity)
                    .trackEvent("SMS", "From Contact", "")
                var intent2 = Intent(
                    this@ViewProfileActivity, ChatActivity::class.java
                ).putExtra(
                    "entity", entityJDO
                )
                    .putExtra("source_activity", TAG)
                    .putExtra("phone_number", googleMeetLink)

                startActivity(intent2)

                overridePendingTransition(R.anim.animation_slide_up, R.anim.animation_none)
            }
        } else {
            var intent1 = Intent(
                this@ViewProfileActivity, ChatActivity::class.java
            ).putExtra(
                "entity", entityJDO
            )
                .putExtra("source_activity", TAG)
            // An empty string means no link, so the extra is left out.
            if (googleMeetLink.isNotEmpty()){
                intent1.putExtra("google_meeting_link", googleMeetLink)
            }
            analyticsHelper.trackEvent("Direct Chat", "From Profile", "")

            // For non-customers, both the entity id and the ChatActivity source must match before
            // the prepared intent goes back as the result. Otherwise a new chat starts, and its
            // result (request code 0) is ignored by onActivityResult.
            if ((sourceEntityId != null && sourceEntityId == entityJDO.id) && (sourceActivity != null && sourceActivity == "ChatActivity")){
                setResult(RESULT_OK, intent1)
                onBackPressed()
            }else{
                startActivityForResult(intent1,0)
                overridePendingTransition(R.anim.animation_slide_up, R.anim.animation_none)

            }

        }
    }

    /**
     * emailIds must be non-empty, because index 0 is read unconditionally. For example, three
     * emails show the first in dark text followed by "    +2 More" in the lighter color. API 24
     * and later use FROM_HTML_MODE_LEGACY, and older devices use the single-argument fromHtml.
     */
    private fun showEmailsText() {
        var emailValue = emailIds[0]

        var moreText = if (emailIds.size > 1) "    +${emailIds.size - 1} More" else ""
        var newVal = "<font color=\"#181818\"> $emailValue </font>"
        if (!moreText.trim().equals("",true))
            newVal += "<font color=\"#8495b1\">$moreText</font>"
        activityViewProfileBinding.emailsText.visibility = VISIBLE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // for 24 api and more
            activityViewProfileBinding.emailsText.text = Html.fromHtml(newVal, Html.FROM_HTML_MODE_LEGACY)
        } else {
            // or for older api
            activityViewProfileBinding.emailsText.text = Html.fromHtml(newVal)
        }
    }

    /**
     * Rebuilds contactValues and emailIds from entityJDO.contactMethods and then sets the row
     * visibility. When the entity carries no methods, they are first loaded from the local
     * ContactMethodDao for this id. Several setPhoneEmailVisibility calls may run, and the last
     * one decides the final state.
     */
    private fun refreshContactMethods() {
        val emailList: MutableList<String> = emailIds
        val phoneList: MutableList<String> = contactValues

        if (entityJDO.contactMethods == null || entityJDO.contactMethods.size == 0) {
            val contactMethods =
                ContactMethodDao(this).getContactMethods(entityJDO.id)
            entityJDO.contactMethods = contactMethods
        }
        if ((entityJDO.contactMethods != null) && entityJDO.contactMethods.size > 0) {
            try {
                // The lists are cleared and refilled in place because the adapters and click
                // handlers hold and index these same instances.
                phoneList.clear()
                emailList.clear()
                for (methodInfo in entityJDO.contactMethods) {
                    if (methodInfo.type == "phone") {
                        // Only "phone" and "email" entries are used. Repeated values are skipped,
                        // so two methods with the same number add it once.
                        if (!phoneList.contains(methodInfo.value)) phoneList.add(methodInfo.value)
                    } else if (methodInfo.type == "email") {
                        if (!emailList.contains(methodInfo.value)) emailList.add(methodInfo.value)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            phoneList.size
            emailList.size
            if (phoneList.size > 0 && emailList.size > 0) setPhoneEmailVisibility(true,true)
            // For example, phones ["5550100", "5550199"] show the normalized first number followed
            // by "    +1 More". If normalizing fails, the raw first number is shown and the
            // failure is reported.
            if (phoneList.size > 0) {
                var phoneNumber = ""
                try {
                    phoneNumber =
                        ChatUtils.normalizePhone(this@ViewProfileActivity, phoneList[0])
                } catch (e: java.lang.Exception) {
                    SentryReporting.SentryEventBuilder.reportException(e)
                    e.printStackTrace()
                    phoneNumber = phoneList[0]
                }
                val moreText = if (phoneList.size > 1) "    +" + (phoneList.size - 1) + " More"
                    else ""
                var newVal = "<font color=\"#181818\"> $phoneNumber </font>"
                if (!moreText.trim().equals("",true))
                    newVal += "<font color=\"#8495b1\">$moreText</font>"
                setPhoneEmailVisibility(false,true)
                activityViewProfileBinding.phonesText.visibility = VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // for 24 api and more
                    activityViewProfileBinding.phonesText.text = Html.fromHtml(newVal, Html.FROM_HTML_MODE_LEGACY)
                } else {
                    // or for older api
                    activityViewProfileBinding.phonesText.text = Html.fromHtml(newVal)
                }
            } else {
                setPhoneEmailVisibility(false,false)
            }
            if (emailList.size > 0) {
                if (
                    entityJDO.emailID != null &&
                    !entityJDO.emailID.trim().equals(
                        "",
                        true
                    ) &&
                    !emailList.contains(entityJDO.emailID)
                ) {
                    emailList.add(0, entityJDO.emailID)
                }
                setPhoneEmailVisibility(true,if (phoneList.size > 0) true else false)
                showEmailsText()
            } else {
                // With no email methods, a valid entity emailID alone is enough to show the email
                // row.
                if (
                    entityJDO.emailID != null && ChatUtils.isValidEmail(entityJDO.emailID)
                ) {
                    emailList.add(entityJDO.emailID)
                    setPhoneEmailVisibility(true,if (phoneList.size > 0) true else false)
                    showEmailsText()
                }else{
                    setPhoneEmailVisibility(false,if (phoneList.size > 0) true else false)
                }
            }

        } else {
            // Reached only when neither the entity nor the local DAO has any methods, so both rows
            // and the related buttons are hidden.
            setPhoneEmailVisibility(false,false)
        }
    }

    /**
     * Despite its name, this controls moreButton. It is shown for staff only when the viewer is an
     * admin or owner, and always for customers. It is hidden for guests, other types and the
     * user's own profile.
     */
    private fun updateChatButton() {
        if (!entityJDO.id.equals(mPreferences.getString("id", ""))) {
            if (adminFlag && entityJDO.userType == EntityJDO.ContactType.STAFF){
                activityViewProfileBinding.moreButton.visibility = VISIBLE
            }else if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER){
                activityViewProfileBinding.moreButton.visibility = VISIBLE
            }else{
                activityViewProfileBinding.moreButton.visibility = View.GONE
            }
        }else{
            activityViewProfileBinding.moreButton.visibility = View.GONE
        }
    }

    /**
     * Builds the text from an optional title line, "City, Country" and the current time in the
     * entity's zone. For example, title "engineer" and geoData
     * {"location":{"city":"paris","country":"France"},"timeZone":{"timeZoneId":"Europe/Paris"}}
     * give "Engineer\nParis, France" plus two spaces and the formatted time.
     */
    private fun updateLocationAndTitle() {
        if (entityJDO.geoData != null || contact.title != null) {
            var str = ""
            if (contact.title != null && contact.title.trim() != ""){
                str = contact.title + '\n'
            }
            var geoDataJson : JSONObject? = null
            if (entityJDO.geoData != null && entityJDO.geoData.trim() != "") {
                geoDataJson = JSONObject(entityJDO.geoData)
            }
            if (geoDataJson != null && geoDataJson.has("location")) {
                // If reading the location fails part-way, for example when "country" is missing,
                // the city already appended stays in str and the exception is swallowed.
                try {
                    val location = geoDataJson.getJSONObject("location")
                    val city = location.getString("city")
                    str += (city[0].uppercaseChar() + city.substring(1)) + ", "
                    str += location.getString("country")
                    // Capitalizes the first character of the whole string, which is the title's
                    // first letter when there is a title and the city's otherwise.
                    str = str[0].uppercaseChar() + str.substring(1)
                } catch (e: Exception) {}
            }
            // The time is appended only when a title or location produced some text, so timeZone
            // data alone shows nothing and the line is hidden.
            if (!str.trim().equals("",true)) {
                if (geoDataJson != null && geoDataJson.has("timeZone")) {
                    val timeZoneObject = geoDataJson.getJSONObject("timeZone")
                    if (timeZoneObject.has("timeZoneId")) {
                        try {
                            str += "  " + TimeUtils.formatTimeInZone(
                                timeZoneObject.getString(
                                    "timeZoneId"
                                )
                            )
                        } catch (ex: java.lang.Exception) {
                            ex.printStackTrace()
                        }
                    }
                }
                activityViewProfileBinding.locationText.visibility = VISIBLE
                activityViewProfileBinding.locationText.text = str
            }else{
                activityViewProfileBinding.locationText.visibility = View.GONE
            }

        } else {
            activityViewProfileBinding.locationText.visibility = View.GONE
        }
    }

    /**
     * A photo id is turned into an authenticated URL by NetworkUtils.buildAuthUrl and loaded by
     * Glide into a circular crop, with the same fallback drawable used as placeholder and error
     * image.
     */
    private fun loadPhoto() {
        if (entityJDO.photoID != null && !entityJDO.photoID.toString().trim().equals("",true)) {
            val options =
                RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.google)
                    .error(R.drawable.google)
            val imageUrl: String = NetworkUtils.buildAuthUrl(
                this,
                entityJDO.photoID,
                2
            )

            Glide.with(applicationContext).load(imageUrl).apply(options).into(
                activityViewProfileBinding.avatarView)

        } else if (entityJDO.name != null && !entityJDO.name.toString().trim().equals("",true)) {
            // Numeric names and the exact string "Unknown " (with its trailing space) get the
            // default drawable. Any other name gets its uppercased first letter on a color from
            // randomAvatarColor, so "ann lee" shows 'A'. With neither a photo id nor a name, the
            // avatar is left unchanged.
            if (ChatUtils.isNumeric(entityJDO.name.trim()) || entityJDO.name .equals ("Unknown ")){
                val options =
                    RequestOptions()
                        .circleCrop()
                        .placeholder(R.drawable.google)
                        .error(R.drawable.google)
                Glide.with(this@ViewProfileActivity).load(getDrawable(R.drawable.google)).apply(options)
                    .into(activityViewProfileBinding.avatarView)
            }else{
                val first = entityJDO.name?.get(0)?.uppercaseChar()
                val color = ChatUtils.randomAvatarColor(this@ViewProfileActivity)
                activityViewProfileBinding.avatarView.setInitialAndColor(first!!, color)
            }
        }
    }
    /**
     * Handles two local broadcasts. "status_update" merges presence and active status into
     * entityJDO. "working_hours_socket_update" turns a raw socket payload for this user into a
     * grouped working-hours list and rebroadcasts it as "working_hours_update".
     */
    private val mBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "status_update") {

                var updatedEntity: EntityJDO? = null
                // The entity comes either from the bundle under "entity_jdo" or, for change_type
                // "all" in any case, from WebSocketManager.userEntities looked up by the current
                // entity's id.
                if (intent.hasExtra("bundle_detail") && intent.getBundleExtra("bundle_detail") != null) {
                    updatedEntity = intent.getBundleExtra("bundle_detail")!!.getParcelable<EntityJDO>("entity_jdo")
                } else if (intent.hasExtra("change_type")) {
                    if ("all".equals(intent.getStringExtra("change_type"),true) || "all".equals(intent.getStringExtra("change_type"),true)){
                        updatedEntity = WebSocketManager.userEntities.get(entityJDO.id)
                    }
                }
                if (updatedEntity != null) {
                    // Updates for other entities are ignored; the ids are compared without regard
                    // to case.
                    if (entityJDO.id.equals(updatedEntity.id,true)) {
                        // A null presence in the update keeps the current presence instead of
                        // clearing it.
                        if (updatedEntity.presenceJDO != null) {
                            entityJDO.presenceJDO = (updatedEntity.presenceJDO)
                        }
                        if (!entityJDO.contactActiveStatus.equals(updatedEntity.contactActiveStatus,true)) {
                            entityJDO.contactActiveStatus = updatedEntity.contactActiveStatus
                        }
                        // On the user's own profile, the presence is persisted with commit(), a
                        // synchronous write, so that updatePresenceSection reads the new value
                        // from "presence_jdo".
                        if (mPreferences.getString("id","").equals(entityJDO.id,false)) {
                            mPreferences.edit().putString("presence_jdo",ObjectMapper().writeValueAsString(entityJDO.presenceJDO)).commit()
                        }
                        val userStatus = entityJDO.presenceJDO?.userStatus
                        if (userStatus != null) {
                            setPresenceIcon(userStatus)
                        }
                    }
                }
            } else if (intent.action == "working_hours_socket_update") {
                intent.getStringExtra("working_hour")
                // The payload is expected to look like
                // {"data":{"awHours":{"userId":...,"weekDayConfig":"<json
                // string>","roundTheClock":...}}}, where weekDayConfig is itself a JSON string
                // parsed again by Jackson.
                val jsonObject = JSONObject(intent.getStringExtra("working_hour"))
                if (jsonObject.has("data")) {
                    val data = jsonObject.getJSONObject("data")
                    if (data != null && data.has("awHours")) {
                        val AwHours = data.getJSONObject("awHours")
                        if (AwHours != null && AwHours.has("userId")) {
                            val arrList: ArrayList<WorkingHourJDO> = ArrayList<WorkingHourJDO>()
                            val userId = AwHours.getString("userId")
                            // Payloads for other users are dropped without any rebroadcast.
                            if (userId.equals(entityJDO.id,true)) {
                                if (AwHours.has("weekDayConfig")) {
                                    val weekDayConfig = ObjectMapper()
                                        .readValue(
                                            AwHours.getString("weekDayConfig"),
                                            HashMap::class.java
                                        )
                                    // Days that share the same first hours range are merged into
                                    // one entry. For example, Mon
                                    // {"hours":[{"start":540,"end":1020}]} and Tue with the same
                                    // range give one entry keyed "540:1020" with both days. A day
                                    // with an empty or missing "hours" list is skipped.
                                    for ((date, value1) in weekDayConfig as HashMap<String, HashMap<String, List<Any>>>) {

                                        val workingHour =
                                            WorkingHourJDO()
                                        val hours = value1["hours"]
                                        if (!hours.isNullOrEmpty()) {
                                            // Only the first range of each day is used; any
                                            // further ranges are ignored.
                                            val hourMap = hours[0] as HashMap<String, Int>
                                            workingHour.key = "${hourMap["start"]}:${hourMap["end"]}"
                                            // The lookup relies on WorkingHourJDO's equals to find
                                            // an entry built from the same key.
                                            val index = arrList.indexOf(workingHour)
                                            if (index >= 0) {
                                                arrList.get(index).addDays(date)
                                            } else {
                                                workingHour.setStartTime(hourMap["start"]!!)
                                                workingHour.setEndTime(hourMap["end"]!!)
                                                workingHour.addDays(date)
                                                arrList.add(workingHour)
                                            }
                                        }
                                    }
                                }
                                // Broadcast even when weekDayConfig is absent; the list is then
                                // empty and only the roundTheClock flag carries information.
                                val bundle = Intent().putExtra(
                                    "working_hours_list",
                                    arrList
                                ).putExtra("is_enabled_24_7",AwHours.getBoolean("roundTheClock"))
                                    .setAction("working_hours_update")
                                LocalBroadcastManager.getInstance(
                                    WebSocketManager.context
                                ).sendBroadcast(bundle)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The status is trimmed and lowercased, so "Online " matches. Known statuses show the icon
     * with their drawable, while unknown ones hide it.
     */
    private fun setPresenceIcon(status : String?){
        // Made visible first so that a known status shows even if an earlier call hid the icon.
        activityViewProfileBinding.presenceIcon.visibility = VISIBLE
        when (status?.trim()?.lowercase(Locale.ROOT)) {
            "online", "available", "call" -> {
                // "online", "available" and "call" share the online drawable, and guests get the
                // guest variant of every icon.
                val onlineDrawable = ContextCompat.getDrawable(this, if(entityJDO.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_online else R.drawable.ic_online)
                activityViewProfileBinding.presenceIcon.setImageDrawable(onlineDrawable)
            }
            "meeting" -> {
                val onlineDrawable = ContextCompat.getDrawable(this, if(entityJDO.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_idle else R.drawable.ic_meeting)
                activityViewProfileBinding.presenceIcon.setImageDrawable(onlineDrawable)
            }
            "away" -> {
                val onlineDrawable = ContextCompat.getDrawable(this, if(entityJDO.userType == EntityJDO.ContactType.GUEST) R.drawable.ic_guest_away else R.drawable.ic_idle)
                activityViewProfileBinding.presenceIcon.setImageDrawable(onlineDrawable)
            }
            else -> {
                activityViewProfileBinding.presenceIcon.visibility = View.GONE
            }
        }
    }
    /**
     * The icon always becomes visible once a follow status arrives; the red drawable marks a
     * blocked state.
     */
    private fun updateBlockIcon(isBlock : Boolean){
        activityViewProfileBinding.blockIcon.visibility =View.VISIBLE
        if (isBlock){
            activityViewProfileBinding.blockIcon.setImageResource(R.drawable.ic_block_red)
        }else{
            activityViewProfileBinding.blockIcon.setImageResource(R.drawable.ic_unblock)
        }
    }

    /**
     * Each true value shows a new dialog and stores it in progressDialog, and false cancels only
     * the one held there. A false value before any true value does nothing.
     */
    private fun toggleProgress( show : Boolean){
        if(progressDialog == null){
            if (show){
                progressDialog = CallDialogs.showMessageDialog(this,"Please wait")
            }
        }else{
            if (show){
                progressDialog = CallDialogs.showMessageDialog(this,"Please wait")
            }else{
                progressDialog?.cancel()
            }
        }
    }

    /**
     * position refers to the same contactValues or emailIds instance that the adapter in onClick
     * was built from. CALL and SMS record itemIndex so that the permission callback or the
     * verification broadcast can reuse the chosen number.
     */
    override fun onItemClick(pView: View, position: Int, pType: ListType) {
        if (pType == ListType.PHONE_NUMBER){
            val content = contactValues[position]
            copyToClipboard(content,ListType.PHONE_NUMBER)
            toggleContactDetailsSheet(false,ListType.PHONE_NUMBER)
        }
        else if (pType == ListType.EMAIL){
            val content = emailIds[position]
            copyToClipboard(content,ListType.EMAIL)
            toggleContactDetailsSheet(false,ListType.EMAIL)
        }
        else if (pType == ListType.CALL){
            toggleCallSmsSheet(false,ListType.CALL)
            itemIndex = position
            val phone = contactValues[position]
            callNumber(phone)
        }
        else if (pType == ListType.SMS){
            toggleCallSmsSheet(false,ListType.SMS)
            itemIndex = position
            val phone = contactValues[position]
            openChat(phone)

        }
    }
    /**
     * A long press on SMS opens a chat with the chosen number only for customers; others get an
     * empty string. A long press on CALL dials without updating itemIndex, so a later permission
     * retry uses whatever index was set before.
     */
    override fun onItemLongClick( pView: View, position: Int, pType: ListType) {
        if (pType == ListType.SMS) {
            if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER){
                toggleCallSmsSheet(false,ListType.SMS)
                val contact = contactValues[position]
                openChat(contactValues[position])
            }
            else openChat("")
        }
        else if (pType == ListType.CALL){
            toggleCallSmsSheet(false,ListType.CALL)
            val contact = contactValues[position]
            callNumber(contactValues[position])
        }
    }
    /**
     * Replaces the shown entity with jdo and reloads its contact record. On the user's own
     * profile, the name and photo are written to preferences with commit(). The method then
     * broadcasts "user_name_updated", redraws the header, and rebroadcasts the entity as
     * "Updated_Entity". A null jdo changes nothing.
     */
    fun updateEntity(jdo: EntityJDO?) {
        if (jdo != null) {
            entityJDO = jdo
            contact = VoiceStorage(this).getContactRecord(entityJDO.id)
            if ((entityJDO.id == mPreferences.getString("id", ""))) {
                mPreferences?.edit()
                    ?.putString("first_name", entityJDO.firstName)?.putString(
                        "last_name",
                        entityJDO.lastName
                    )!!
                    .commit()
                mPreferences?.edit()?.putString("photo_id", entityJDO?.photoID)!!
                    .commit()
            }
            val broadcastIntent = Intent().setAction("user_name_updated")
            LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(
                broadcastIntent
            )
            loadPhoto()
            if (entityJDO.presenceJDO != null && entityJDO.presenceJDO.userStatus != null) {
                setPresenceIcon(entityJDO.presenceJDO.userStatus)
            }
            refreshContactMethods()
            updateLocationAndTitle()
            val strUserName = getDisplayName(entityJDO)
            activityViewProfileBinding.nameText.text = strUserName
            val wspaceIntent = Intent()
            wspaceIntent.action = "Updated_Entity"
            val b = Bundle()
            b.putParcelable("entity", entityJDO)
            wspaceIntent.putExtra("bundle_detail", b)
            LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(
                wspaceIntent
            )
        }
    }

    /**
     * Only RESULT_OK results are handled, so data is assumed non-null there. Any other request
     * code, including the 0 used for chat, falls through.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK){
            // The staff edit result may carry a new entity and a "contact_collection" JSON
            // payload. When data.contact is present, it is parsed as STAFF, the methods replace
            // the entity's, and the first parsed contact becomes the record. Without the payload,
            // the current contact is kept.
            if (requestCode == EDIT_ENTITY_REQUEST_CODE){
                val bundle = data!!.getBundleExtra("entity")
                if (bundle != null) {
                    entityJDO = bundle.getParcelable("entity_jdo")!!
                }
                val contactCollectionsString = data.getStringExtra("contact_collection")
                var contactCollectionsJson : JSONObject? = null
                if (contactCollectionsString != null){
                    contactCollectionsJson = JSONObject(contactCollectionsString)
                }
                var contactObject : JSONObject? = null
                if (contactCollectionsJson != null&& contactCollectionsJson.has("data")) {
                    val data = contactCollectionsJson.getJSONObject("data")
                    if (data != null && data.has("contact")) {
                        contactObject = data.getJSONObject("contact")
                        if (contactObject != null){
                            val jsonString = contactObject.toString()
                            val collection = ContactParser.parseContacts(jsonString,
                                EntityJDO.ContactType.STAFF)
                            entityJDO.contactMethods = collection.contactMethodList
                            contact = collection.contactList[0]
                        }
                    }
                }
                if ((entityJDO.id == mPreferences.getString("id", ""))) {
                    mPreferences?.edit()
                        ?.putString("first_name", entityJDO.firstName)?.putString(
                            "last_name",
                            entityJDO.lastName
                        )!!
                        .commit()
                    mPreferences?.edit()?.putString("photo_id", entityJDO?.photoID)!!
                        .commit()
                }
                LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(
                    Intent("user_name_updated")
                )
                loadPhoto()
                if (entityJDO.presenceJDO != null && entityJDO.presenceJDO.userStatus != null) {
                    setPresenceIcon(entityJDO.presenceJDO.userStatus)
                }
                refreshContactMethods()
                updateLocationAndTitle()
                val strUserName = getDisplayName(entityJDO)
                activityViewProfileBinding.nameText.text = strUserName
                val wspaceIntent = Intent()
                wspaceIntent.action = "Updated_Entity"
                val b = Bundle()
                b.putParcelable("entity", entityJDO)
                wspaceIntent.putExtra("bundle_detail", b)
                LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(
                    wspaceIntent
                )
            }
            else if (requestCode == EDIT_PROFILE_REQUEST_CODE){
                // Result from EditProfileActivity for a customer profile
                try {
                    val isProfileUpdatedSuccessfully = data!!.getBooleanExtra("is_profile_updated_successfully", false);
                    if (isProfileUpdatedSuccessfully) {
                        val bundle2 = data.getBundleExtra("entity")
                        if (bundle2 != null) {
                            entityJDO = bundle2.getParcelable("entity_jdo")!!
                        }
                        val contactCollectionsJson =  JSONObject(data.getStringExtra("contact_collection"));

                        CallDialogs.showToast(this@ViewProfileActivity, "Updated successfully")
                        if (contactValues.contains(entityJDO.id)) {
                            viewProfileViewModel.deleteContactAndMethod(entityJDO.id)
                        }
                        var contactObject : JSONObject? = null
                        if (contactCollectionsJson.has("data")) {
                            val data = contactCollectionsJson.getJSONObject("data")
                            if (data != null && data.has("customer")) {
                                contactObject = data.getJSONObject("customer")
                            }
                        }
                        val jsonString = contactObject?.toString() ?: ""
                        val collection = ContactParser.parseContacts(
                            jsonString,
                            EntityJDO.ContactType.CUSTOMER
                        )
                        entityJDO.contactMethods = collection.contactMethodList
                        // The parser's first contact is taken as this profile's contact record.
                        contact = collection.contactList[0]
                        activityViewProfileBinding.nameText.text = getDisplayName(entityJDO)
                        refreshContactMethods()
                        updateLocationAndTitle()
                        loadPhoto()
                        val wspaceIntent2 = Intent()
                        wspaceIntent2.setAction("Updated_Entity")
                        val b3 = Bundle()
                        b3.putParcelable("entity", entityJDO)
                        wspaceIntent2.putExtra("bundle_detail", b3)
                        LocalBroadcastManager.getInstance(this@ViewProfileActivity).sendBroadcast(
                            wspaceIntent2
                        )
                    }
                }catch (ex : Exception){
                    SentryReporting.SentryEventBuilder.reportException(ex)
                    ex.printStackTrace()
                }
            }

        }
    }

    /**
     * finish() comes first so that the slide-down transition applies to this activity's exit
     * before super runs.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(R.anim.animation_slide_out_down,R.anim.animation_slide_down_exit)
        super.onBackPressed()
    }
    /**
     * view is assumed non-null; each branch compares its id against a view wired in onCreate.
     */
    override fun onClick(view: View?) {
        val id = view!!.id
        when {
            // A photo opens in the viewer, as ContactProfileActivity opens one.
            id == activityViewProfileBinding.avatarView.id -> {
                val photoId = entityJDO.photoID
                // Both null and the literal string "null", in any case, count as no photo. The
                // viewer gets the photo id for all three URL extras, and a name "Ann Lee" gives
                // the file name "ann lee.jpeg".
                if (!photoId.isNullOrEmpty() && !photoId.equals("null", true)) {
                    startActivity(Intent(this, ImageDetailActivity::class.java)
                        .putExtra("file_url", photoId)
                        .putExtra("thumbnail_url", photoId)
                        .putExtra("file_download_link", photoId)
                        .putExtra("file_name", entityJDO.name.lowercase() + ".jpeg"))
                }
            }
            id == activityViewProfileBinding.backButton.id -> {

                onBackPressed()
            }
            // Sends the opposite of the current verification flag. The badge stays up until
            // verifyLoadingLiveData reports false, and verificationLiveData stores the new flag.
            id == activityViewProfileBinding.verifyButton.id -> {
                if (mobileHelper.isNetworkConnected(this)) {
                    updateButtonVisibility(true)
                    viewProfileViewModel.changeAccountVerificationStatus(entityJDO.id, mPreferences.getString("account_id","")!!,!contact.contactIsVerifiedOrNot)
                } else {
                    CallDialogs.showToast(this, "There is no internet connection")
                }
            }
            // A fresh adapter is built on each open from the live list, so the sheet always shows
            // the latest refreshContactMethods result.
            id == activityViewProfileBinding.phonesText.id -> {
                toggleContactDetailsSheet(true,ListType.PHONE_NUMBER)
                val adapter = PhoneNumberAdapter3(this,contactValues,this,ListType.PHONE_NUMBER)
                contactDetailsRecyclerView.adapter = adapter
            }
            id == activityViewProfileBinding.emailsText.id -> {
                toggleContactDetailsSheet(true,ListType.EMAIL)
                val adapter = PhoneNumberAdapter3(this,emailIds,this,ListType.EMAIL)
                contactDetailsRecyclerView.adapter = adapter
            }
            id == activityViewProfileBinding.chatButton.id -> {
                if (mobileHelper.isNetworkConnected(this)) {
                    // A missing presence or peer list counts as 0 peers. A current status text
                    // containing "call" blocks the chat before the peer check runs.
                    val peersList:Int = try{entityJDO.presenceJDO.peersList.size}catch (e :java.lang.Exception){e.printStackTrace(); 0}
                    val status = StatusFragment.getCurrentStatusText()
                    if (status!!.lowercase(Locale.getDefault()).contains("call",false)){
                        CallDialogs.showToast(this, "You are already on call")
                    }else if (peersList > 0){
                        CallDialogs.showToast(this, "User is on call")
                    }else {
                        val googleMeetLink = mPreferences.getString("google_meet_link", "").toString()
                        // When no generation time is stored, the current time is used, so a stored
                        // link without a timestamp counts as fresh.
                        val generatedTime = mPreferences.getLong("google_link_generated_time" ,timeHelper.actualTime)
                        if(googleMeetLink.isNotEmpty()  && !timeHelper.isGoogleLinkExpired(generatedTime)){
                            // Valid link exists, use it
                            clearGoogleMeetLink()
                            openChat(googleMeetLink)
                        }else{
                            // With no usable stored link, ContactLookupTask runs on the shared
                            // thread pool and hands its result to openChatAfterLinkCheck.
                            ContactLookupTask(this@ViewProfileActivity) { openChatAfterLinkCheck(it) }
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                        }
                    }
                } else {
                    CallDialogs.showToast(this, "There is no internet connection")
                }
            }
            id == activityViewProfileBinding.smsButton.id -> {
                if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER){
                    // Customers with one number chat on it directly and customers with several
                    // pick from a list. Customers with no numbers and all other types open a chat
                    // with an empty string.
                    if (contactValues.size > 0) {
                        if (contactValues.size == 1) {
                            openChat(contactValues[0])
                        }
                        else {
                            toggleContactDetailsSheet(false,ListType.PHONE_NUMBER)
                            toggleCallSmsSheet(true,ListType.SMS)
                            val adapter = PhoneNumberAdapter4(this,contactValues,this,ListType.SMS)
                            callSmsRecyclerView.adapter = adapter
                        }
                    }
                    else openChat("")
                }
                else
                    openChat("")
            }
            id == activityViewProfileBinding.callButton.id -> {
                // Exactly one number dials at once. Zero or several open the picker, which is
                // empty when there are no numbers.
                if (contactValues.size == 1){
                    itemIndex = 0
                    callNumber(contactValues[0])
                }
                else {
                    toggleContactDetailsSheet(false,ListType.PHONE_NUMBER)
                    toggleCallSmsSheet(true,ListType.CALL)
                    val adapter = PhoneNumberAdapter4(this,contactValues,this,ListType.CALL)
                    callSmsRecyclerView.adapter = adapter
                }
            }
            id == activityViewProfileBinding.moreButton.id -> {
                toggleMoreSheet(true)
            }
            // The customer and staff edit screens share this intent, but the request code routes
            // each result to its own branch in onActivityResult. The staff path also passes the
            // current title and the phone list.
            id == profileEditTv.id -> {
                toggleMoreSheet(false)
                val intent = Intent(this@ViewProfileActivity, EditProfileActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("entity_jdo",entityJDO)
                intent.putExtras(bundle)
                intent.putExtra("profile_type",if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER) UserProfileType.CUSTOMER else UserProfileType.STAFF)
                intent.putParcelableArrayListExtra("email_list", entityJDO.contactMethods as ArrayList<ContactMethod>)
                intent.putExtra("is_admin",false)
                intent.putExtra("contactId",contact.id)

                if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER) {
                    intent.putExtra("is_customer",true)
                    startActivityForResult(intent, EDIT_PROFILE_REQUEST_CODE)
                } else {
                    intent.putExtra("is_customer",false)
                    intent.putExtra("current_user_designation",contact.title)
                    intent.putStringArrayListExtra("current_user_phone_no",contactValues)
                    startActivityForResult(intent, EDIT_ENTITY_REQUEST_CODE)
                }
                overridePendingTransition(R.anim.animation_slide_up, R.anim.animation_none)
            }
            id == cancelProfileTv.id -> {
                 toggleMoreSheet(false)
            }
            // Asks for the opposite of the current blockFlag; blockFlag itself changes only when
            // followStatusLiveData reports back.
            id == activityViewProfileBinding.blockIcon.id -> {
                if (mobileHelper.isNetworkConnected(this)) {
                    viewProfileViewModel.changeUserFollowStatus(entityJDO.id,!blockFlag)
                } else {
                    CallDialogs.showToast(this, "There is no internet connection")
                }
            }
            // These block and unblock requests use the "asset_account_id" preference; the outcome
            // comes through blockStatusLiveData to ViewProfileObserver.
            id == blockProfileTv.id -> {
                viewProfileViewModel.blockUnblockCustomerProfile(entityJDO.id,mPreferences.getString("asset_account_id","")!!,true)
                profileMoreViewBottomSheet.dismiss()
            }
            id == unBlockProfileTv.id -> {
                viewProfileViewModel.blockUnblockCustomerProfile(entityJDO.id,mPreferences.getString("asset_account_id","")!!,false)
                profileMoreViewBottomSheet.dismiss()
            }
            id == blockedCustomerContactBinding.unblockButton.id ->{
                viewProfileViewModel.blockUnblockCustomerProfile(entityJDO.id,mPreferences.getString("asset_account_id","")!!,false)
            }
        }
    }
    /**
     * The order matters: preferences must be loaded before the role check, the sheets must exist
     * before listeners are set, and entityJDO and contact must be set before any refresh helper
     * runs. The launching intent must carry "bundle_detail" with "entity_jdo", because entityJDO
     * is lateinit and every later step reads it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Dark status-bar icons, with the layout drawn beneath the status bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        activityViewProfileBinding = ViewProfileBinding.inflate(layoutInflater)
        // The blocked-customer layout is inflated without a parent and is not added to the screen
        // here; only its unblock button is wired below.
        blockedCustomerContactBinding = BlockedCustomerContactBinding.bind(layoutInflater.inflate(R.layout.blocked_customer_contact,null,false))
        setContentView(activityViewProfileBinding.root)
        mPreferences = PreferenceStore(this).sharedPreference
        ModuleStore(this).modules
        val application = application
        val entityFactory: ViewProfileViewModelFactory = ViewProfileViewModelFactory(application)
        adminFlag = isAdminOrOwnerRole()
        viewProfileViewModel = ViewModelProvider(this,entityFactory).get(ViewProfileViewModel::class.java)
        contactDetailsBottomSheet = BottomSheetDialog(this@ViewProfileActivity,R.style.AppBottomSheetDialog)
        contactDetailsBottomSheet.setContentView(R.layout.contact_detail_view)
        contactDetailHeaderTv = contactDetailsBottomSheet.findViewById<LatoTextView>(R.id.phone_or_number_text)!!
        contactDetailsRecyclerView = contactDetailsBottomSheet.findViewById<RecyclerView>(R.id.phone_or_email_rv)!!
        contactDetailsRecyclerView.setHasFixedSize(true)
        val manager = LinearLayoutManager(this)
        contactDetailsRecyclerView.layoutManager = manager
        callSmsContactBottomSheet = BottomSheetDialog(this@ViewProfileActivity,R.style.AppBottomSheetDialog)
        callSmsContactBottomSheet.setContentView(R.layout.call_sms_view)
        callSmsContactBottomSheet.setCanceledOnTouchOutside(true)
        callSmsNoHeaderTv = callSmsContactBottomSheet.findViewById<LatoTextView>(R.id.header_tv)!!
        callSmsRecyclerView = callSmsContactBottomSheet.findViewById<RecyclerView>(R.id.call_sms_contact_rv)!!
        callSmsRecyclerView.setHasFixedSize(true)
        val callSmsManager = LinearLayoutManager(this)
        callSmsRecyclerView.layoutManager = callSmsManager
        profileMoreViewBottomSheet = BottomSheetDialog(this@ViewProfileActivity,R.style.AppBottomSheetDialog)
        profileMoreViewBottomSheet.setContentView(R.layout.profile_more_view)
        profileMoreViewBottomSheet.setCanceledOnTouchOutside(true)
        profileEditTv = profileMoreViewBottomSheet.findViewById<LatoTextView>(R.id.edit_profile_tv)!!
        cancelProfileTv = profileMoreViewBottomSheet.findViewById<LatoTextView>(R.id.cancel_profile_edit_btn)!!
        blockProfileTv = profileMoreViewBottomSheet.findViewById<LatoTextView>(R.id.block_profile)!!
        unBlockProfileTv = profileMoreViewBottomSheet.findViewById<LatoTextView>(R.id.unblock_profile)!!
        profileMoreViewBottomSheet.findViewById<View>(R.id.block_profile_divider)!!
        profileMoreViewBottomSheet.findViewById<View>(R.id.unblock_profile_divider)!!
        commonHelper = ChatUtils(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction("status_update")
        intentFilter.addAction("working_hours_socket_update")
        // Receives presence and working-hours updates; unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this@ViewProfileActivity).registerReceiver(
            mBroadcastReceiver,
            intentFilter
        )
        // Receives profile edits made elsewhere for customers and contacts.
        LocalBroadcastManager.getInstance(this@ViewProfileActivity).registerReceiver(customerUpdateReceiver, IntentFilter().apply {
            addAction("customer_profile_update")
            addAction("contact_profile_update")
        },)
        mobileHelper = NetworkUtils()
        timeHelper = TimeUtils(this)
        permissionHelper = PermissionHelper(this)
        analyticsHelper = AnalyticsTracker.getInstance(this)
        viewProfileViewModel.blockLoadingLiveData.observe(this){
            loading->
            loading?.let {
                toggleProgress(loading ?: false)
            }
        }
        viewProfileViewModel.messageLiveData.observe(this){
            message->
            message?.let {
                if (!message.trim().equals("",true))
                    CallDialogs.showToast(this, message)
            }
        }
        // Stores the new flag on contact so that the next verify tap sends the opposite, shows a
        // toast, runs the 0-to-200 height animation and swaps the icon.
        viewProfileViewModel.verificationLiveData.observe(this){
            status->
                status?.let {
                    contact.contactIsVerifiedOrNot = status
                    if (status.equals(true)){
                        Toast.makeText(this,"Contact is verified", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this,"Contact is unverified", Toast.LENGTH_SHORT).show()
                    }
                    animateHeight(0, 200)
                    setVerifiedIcon(status)
                }
        }
        viewProfileViewModel.verifyLoadingLiveData.observe(this){
            isLoading->
                isLoading?.let {
                    updateButtonVisibility(isLoading)
                }
        }
        viewProfileViewModel.followStatusLiveData.observe(this){
            isBlock ->
            isBlock?.let {
                blockFlag = isBlock
                updateBlockIcon(isBlock)
            }
        }
        // An empty result is ignored, so the methods already shown are kept.
        viewProfileViewModel.contactMethodsLiveData.observe(this){
            methods->
            methods?.let {
                if (methods.size > 0 ){
                    entityJDO.contactMethods = ArrayList(methods)
                    refreshContactMethods()
                }
            }
        }
        viewProfileViewModel.blockStatusLiveData.observe(this,ViewProfileObserver(this))
        commonHelper = ChatUtils(this)
        mPreferences = PreferenceStore(this@ViewProfileActivity).sharedPreference

        if (intent.hasExtra("bundle_detail")) {
            val b1 = intent.getBundleExtra("bundle_detail")
            entityJDO = b1!!.getParcelable<EntityJDO>("entity_jdo")!!
            updateChatButton()
            // These drive openChat's choice between returning to the calling chat and opening a
            // new one.
            sourceActivity = b1.getString("source_activity", null)
            sourceEntityId = b1.getString("source_entity_id",null)
        }
        if (entityJDO != null) {
            // contact must be loaded before refreshContactActions and updateLocationAndTitle,
            // which both read it.
            contact = VoiceStorage(this@ViewProfileActivity).getContactRecord(entityJDO.id)
            // Customers show their local methods at once. Other types also request fresh methods
            // when online, and the result re-runs refreshContactMethods through
            // contactMethodsLiveData. The follow status is checked only for other users.
            if (entityJDO.userType == EntityJDO.ContactType.CUSTOMER) {
                    activityViewProfileBinding.smsButton.visibility = VISIBLE
                    if (entityJDO.contactActiveStatus == getString(R.string.blocked)){
                    }
                    refreshContactMethods()
            } else {
                if (mobileHelper.isNetworkConnected(this)) {
                    viewProfileViewModel.fetchContactMethods(entityJDO.id)
                    if (entityJDO.id != mPreferences.getString("id", "")) {
                        viewProfileViewModel.checkFollowStatus(entityJDO.id)
                        activityViewProfileBinding.smsButton.visibility = VISIBLE
                        activityViewProfileBinding.callButton.visibility = VISIBLE

                        // Show the chat button for the matching login domain or the listed account id.
                        try {
                            if (mPreferences.getString("user_login", "")!!.contains("company.example", false)
                                ||
                                mPreferences.getString("account_id", "")!! == "SEN42") activityViewProfileBinding.chatButton.visibility = VISIBLE
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            SentryReporting.SentryEventBuilder.reportException(ex)
                        }
                        updateChatButton();
                    }
                }
                // Shows whatever is cached or stored locally while any network fetch is still
                // running.
                refreshContactMethods()
            }
        }
        refreshContactActions()
        activityViewProfileBinding.avatarView.setOnClickListener(this)
        activityViewProfileBinding.verifyButton.setOnClickListener(this)
        activityViewProfileBinding.backButton.setOnClickListener(this)
        activityViewProfileBinding.phonesText.setOnClickListener(this)
        activityViewProfileBinding.emailsText.setOnClickListener(this)
        activityViewProfileBinding.chatButton.setOnClickListener(this)
        activityViewProfileBinding.blockIcon.setOnClickListener(this)
        activityViewProfileBinding.callButton.setOnClickListener(this)
        activityViewProfileBinding.smsButton.setOnClickListener(this)
        activityViewProfileBinding.moreButton.setOnClickListener(this)
        blockedCustomerContactBinding.unblockButton.setOnClickListener(this)
        profileEditTv.setOnClickListener(this)
        cancelProfileTv.setOnClickListener(this)
        blockProfileTv.setOnClickListener(this)
        unBlockProfileTv.setOnClickListener(this)
        val strUserName = getDisplayName(entityJDO)
        activityViewProfileBinding.nameText.text = strUserName
        voipHelper = CallDialogs()

        loadPhoto()
        updateLocationAndTitle()
        // Only staff and guests get the working-hours fragment, which is given the user id, type
        // and business_hours=false.
        if (entityJDO.userType == EntityJDO.ContactType.STAFF || entityJDO.userType == EntityJDO.ContactType.GUEST) {
            workingHourFragment = WorkingHoursFragment()
            val bundle = Bundle()
            bundle.putString("user_id", entityJDO.id)
            bundle.putString("user_type", entityJDO.userType.toString())
            bundle.putBoolean("business_hours", false)
            workingHourFragment.arguments = bundle
            supportFragmentManager.beginTransaction().add(activityViewProfileBinding.workingHoursContainer.id, workingHourFragment).commit()
        }
        userActivityFragment = UserActivityFragment()
        val bundle = Bundle()
        bundle.putParcelable("entity_jdo", entityJDO)
        userActivityFragment.arguments = bundle
        supportFragmentManager.beginTransaction().add(activityViewProfileBinding.activityContainer.id, userActivityFragment).commit()
        // This preference overrides any earlier decision to show the chat button.
        if (mPreferences.getBoolean("is_well_received_enable",false)){
            activityViewProfileBinding.chatButton.visibility  = View.GONE
        }
        val intentFilter2 = IntentFilter()
        // The action strings must match the senders exactly, including "network_change_listenet"
        // as it is spelled here.
        intentFilter2.addAction("network_change_listenet")
        intentFilter2.addAction("user_details_fetched")
        intentFilter2.addAction("phone_number_verification")
        LocalBroadcastManager.getInstance(this).registerReceiver(
            networkStatusReceiver,
            intentFilter2
        )
    }

    /**
     * Unregisters all three receivers, so that none of them touches this activity's views or state
     * after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkStatusReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver)
        LocalBroadcastManager.getInstance(this).unregisterReceiver(customerUpdateReceiver)
    }


    /**
     * After a call permission is granted, the number at itemIndex is redialed. For example,
     * tapping the second of two numbers sets itemIndex to 1 and then calls contactValues[1]. A
     * denial opens the settings dialog for the first requested permission.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when(requestCode) {
            REQUEST_CALL_PERMISSION -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (itemIndex >= 0){
                        val phone = contactValues[itemIndex]
                        callNumber(phone)
                    }

                }else if (permissions.isNotEmpty()){
                    // Permission not granted, show settings dialog
                    permissionHelper.showSettingsDialog(permissions[0])
                }
                return
            }

        }
    }

    /**
     * Forwards to userActivityFragment.openAttachments; the fragment only exists after onCreate
     * has run.
     */
    fun showImageClickEvent(view: View) {
        userActivityFragment.openAttachments(view)
    }

    /**
     * Handles the three actions registered at the end of onCreate.
     */
    private val networkStatusReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.let {
                when (it.action) {
                    "network_change_listenet" -> {
                        // Refetches only when the entity has no methods, for example after
                        // openChat cleared them or when the screen opened offline.
                        if (entityJDO.contactMethods == null||entityJDO.contactMethods.size <= 0 ) {
                            viewProfileViewModel.fetchContactMethods(entityJDO.id)
                        }
                    }
                    "user_details_fetched" -> {
                        // Re-reads the role, since the user's details may have changed the
                        // "user_role" preference.
                        adminFlag = isAdminOrOwnerRole()
                    }
                    "phone_number_verification"->{
                        val activityIntent = this@ViewProfileActivity.intent
                        // Redials only when this activity's own intent carries TAG as
                        // "source_activity". With itemIndex still -1, the lookup throws and the
                        // exception is caught.
                        if (activityIntent.hasExtra("source_activity") && TAG == activityIntent.getStringExtra("source_activity")) {
                            try {
                                val content = contactValues[itemIndex]
                                callNumber(content)
                            } catch (ex: java.lang.Exception){
                                ex.printStackTrace()
                            }
                        }
                    }

                }
            }

        }
    }
    private val customerUpdateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
                // When the bundle or its entity is absent, id stays null, and the id check returns
                // unless entityJDO.id is also null.
                var id: String? = null
                val bundle = intent!!.getBundleExtra("entity")
                var entity: EntityJDO? = null
                if (bundle != null) entity = bundle["entity_jdo"] as? EntityJDO
                if (entity != null) {
                    id = entity.id
                }
                if (id != entityJDO.id) return
                updateEntity(entity)

            // Recomputes the verify button and presence section for the updated entity.
            refreshContactActions()
        }
    }
}
