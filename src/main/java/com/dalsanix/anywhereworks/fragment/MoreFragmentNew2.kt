/*
 * Shows a profile summary (name, email, title, avatar, location, business line, app version) above
 * a menu whose rows open other screens or hand off to the presenter. onAttach stores the context
 * before onCreateView binds the views, reads preferences and the business line, creates the
 * presenter and registers a local broadcast receiver. The presenter reaches the screen through the
 * view-contract overrides, which forward to the plain setters. showEntity holds the shared state
 * (entity, contactMethods, admin) that the edit button later packs into an Intent. Contact-update
 * broadcasts and the edit screen's result both feed a new entity back through applyEntity.
 */
package com.dalsanix.anywhereworks.fragment

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.adobe.internal.xmp.ScreenHelpers
import com.answerconnect.mobile.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import app.ui.contract.ChatInputView as ProfileView
import com.dalsanix.anywhereworks.helper.AvatarSize
import app.util2.ChatUtils
import app.util2.CallDialogs
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import presenters.SettingsPresenter as ProfilePresenter
import com.dalsanix.voiceclientsdk.BusinessLineManager
import java.util.ArrayList

/**
 * Serves both as the presenter's view and as the click listener shared by the menu rows; onClick
 * picks the action from the clicked view's id.
 */
class MoreFragmentNew2 : Fragment(), ProfileView, View.OnClickListener {
    /**
     * Shadows Fragment's own context; set in onAttach and used by every method below, so nothing
     * here may run before the fragment is attached.
     */
    private lateinit var context: Context
    private lateinit var presenter: ProfilePresenter
    private lateinit var inflatedView: View

    private lateinit var profileImage: AvatarView
    private lateinit var profileEditButton: RelativeLayout

    private lateinit var nameTV: LatoTextView
    private lateinit var locationTV: LatoTextView
    private lateinit var roleTV: LatoTextView
    private lateinit var emailTV: LatoTextView
    private lateinit var businessLineTV: LatoTextView
    private lateinit var notificationTV: LatoTextView
    private lateinit var inviteTV: LatoTextView
    private lateinit var teleportTV: LatoTextView
    private lateinit var companyDetailTV: LatoTextView
    private lateinit var billingTV: LatoTextView
    private lateinit var directoryTV: LatoTextView
    private lateinit var helpTV: LatoTextView
    private lateinit var logoutTV: LatoTextView
    private lateinit var versionTV: LatoTextView
    private lateinit var billingDivider : View
    private lateinit var invitePeopleView : View

    private lateinit var businessLineLayout: RelativeLayout
    private lateinit var preferences: SharedPreferences
    /**
     * Stays false when the business number lookup throws, which keeps the business line row
     * hidden.
     */
    private var hasBusinessLine: Boolean = false
    /**
     * Filled by showEntity, with a null list becoming an empty one. The edit button reads it, so
     * showEntity must run before that button is tapped.
     */
    private lateinit var contactMethods: MutableList<ContactMethod>
    private lateinit var entity: EntityJDO
    /**
     * Set only by showEntity and sent to the edit screen as "is_admin"; applyEntity passes the
     * current value back in, so refreshes never change it.
     */
    private var admin = false

    private val logTag = "MoreFragmentNew2"
    /**
     * Request code for the company details screen; onActivityResult handles only 111, so results
     * for 2001 cause no action here.
     */
    val companyRequestCode = 2001

    private var businessNumber = ""
    /**
     * Shared by the broadcast and activity-result paths: it replaces the shown entity while
     * keeping the current admin flag, and showEntity sets the name a second time.
     */
    private fun applyEntity(jdo: EntityJDO) {
        entity = jdo
        nameTV.text = entity.name
        showEntity(jdo, admin)
    }

    // Refreshes the profile on contact updates and location changes
    private val updateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Intents without an action are ignored before the when, so the branches below can
            // compare a non-null action.
            if (intent?.action == null) return
            when (intent.action) {
                "contact_profile_update" -> {
                    // The sender must attach an "entity" bundle; if it is missing, the !! throws
                    // inside onReceive.
                    val bundle = intent.getBundleExtra("entity")!!
                    val entityJDO = bundle.get("entity_jdo") as EntityJDO?
                    if (entityJDO != null && entityJDO.id == entity.id) {
                        applyEntity(entityJDO)

                        // The phone number is the primary one picked by ChatUtils from the new
                        // contact methods, or empty when the entity has none.
                        if (entityJDO.contactMethods != null) {
                            val phoneNumber = ChatUtils.getPrimaryPhoneNumber(this@MoreFragmentNew2.context, entityJDO.contactMethods)
                            setPhoneNumber(phoneNumber)
                        } else {
                            setPhoneNumber("")
                        }
                    }
                }
                "geo_data" -> {
                    // Blank or whitespace-only locations are skipped, so a " " extra leaves the
                    // current location text and entity geo data unchanged.
                    val geoData = intent!!.getStringExtra("geo_data_location")
                    if (geoData != null && !geoData.trim().isEmpty()) {
                        entity.setGeoData(geoData)
                        // The raw geo string is stored on the entity first, then the presenter
                        // formats it for display.
                        val formattedLocation = presenter.formatLocation(geoData)
                        setLocation(formattedLocation)
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        inflatedView = inflater.inflate(R.layout.fragment_more_new2, container, false)

        val profileBackgroundIV = inflatedView.findViewById<AppCompatImageView>(R.id.ProfileBgIV)
        profileImage = inflatedView.findViewById(R.id.ProfileIV)

        profileEditButton = inflatedView.findViewById(R.id.ProfileEditIV)
        nameTV = inflatedView.findViewById(R.id.ProfileNameTV)
        locationTV = inflatedView.findViewById(R.id.ProfileLocationTV)
        roleTV = inflatedView.findViewById(R.id.profilePositionTV)
        emailTV = inflatedView.findViewById(R.id.profileEmailTV)
        businessLineTV = inflatedView.findViewById(R.id.ProfileBsLineNoTV)
        val phoneTV = inflatedView.findViewById<LatoTextView>(R.id.profilePhoneNoTV)
        val accountTV = inflatedView.findViewById<LatoTextView>(R.id.ProfileBsAccNoTV)
        notificationTV = inflatedView.findViewById(R.id.profileNotificationTV)
        inviteTV = inflatedView.findViewById(R.id.ProfileInviteTV)
        teleportTV = inflatedView.findViewById(R.id.ProfileTeleportTV)
        val calenderTV = inflatedView.findViewById<LatoTextView>(R.id.ProfileCalendarTV)
        companyDetailTV = inflatedView.findViewById(R.id.profileCompanyDetailTV)
        val ServiceTV = inflatedView.findViewById<LatoTextView>(R.id.profileServiceTV)
        billingTV = inflatedView.findViewById(R.id.profileBillingTV)
        directoryTV = inflatedView.findViewById(R.id.profileDirectoryTV)
        val advanceSettingTV = inflatedView.findViewById<LatoTextView>(R.id.profileAdvanceSettingTV)
        helpTV = inflatedView.findViewById(R.id.profileHelpTV)
        logoutTV = inflatedView.findViewById(R.id.profileLogoutTV)
        versionTV = inflatedView.findViewById(R.id.versionNoTV)
        billingDivider = inflatedView.findViewById(R.id.billing_divider)
        invitePeopleView = inflatedView.findViewById(R.id.invite_people_view)

        businessLineLayout = inflatedView.findViewById(R.id.profileBsLineParent)

        preferences = PreferenceStore(context).sharedPreference

        // Any exception from the lookup is printed and swallowed, leaving hasBusinessLine false. A
        // number such as "   " trims to empty, so it also counts as no business line.
        try {
            businessNumber = BusinessLineManager.getInstance().getBusinessNumber(context)
            hasBusinessLine = businessNumber.trim().isNotEmpty()

            if (hasBusinessLine) {
                // Normalization runs only on a non-blank number, and the normalized form is what
                // the row displays.
                businessNumber = ChatUtils.normalizePhone(context, businessNumber)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        if (hasBusinessLine) {
            businessLineLayout.visibility = View.VISIBLE
            businessLineTV.text = businessNumber
        } else {
            businessLineLayout.visibility = View.GONE
        }

        // Opens the edit screen with the current entity, the admin flag, the displayed role text,
        // the email addresses, the deduplicated active phone numbers and the full contact method
        // list.
        profileEditButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                val intent = Intent(context, EditProfileActivity::class.java)
                val bundle = Bundle()
                bundle.putParcelable("entity_jdo", entity)
                intent.putExtras(bundle)
                intent.putExtra("is_admin", admin)
                intent.putExtra(
                        "profile_type", EditProfileActivity.ProfileType.STAFF)
                intent.putExtra(
                        "contactId", entity.getID())
                intent.putExtra(
                        "current_user_designation",
                        roleTV.text.toString())

                intent.putStringArrayListExtra("current_user_email",
                        ChatUtils.getEmailAddresses(contactMethods) as ArrayList<String>)

                // Get all phone numbers from the contact methods
                val strPhoneNos: ArrayList<String> = ArrayList()
                // Keeps each ACTIVE phone value once; type and status match case-insensitively.
                // Example: phone/ACTIVE "100", phone/active "100", phone/INACTIVE "200" and
                // email/ACTIVE "a@b" give ["100"].
                if (contactMethods != null && contactMethods.size > 0) {
                    for (contactMethod: ContactMethod in contactMethods) {
                        if (contactMethod != null && contactMethod.type.equals("phone", true)) {
                            if (contactMethod.status.equals(
                                            "ACTIVE",
                                            true) && !strPhoneNos.contains(contactMethod.value)) {
                                strPhoneNos.add(contactMethod.value)
                            }
                        }
                    }
                }
                intent.putStringArrayListExtra(
                        "current_user_phone_no", ArrayList(strPhoneNos))

                intent.putParcelableArrayListExtra(
                        "email_list",
                        ArrayList(contactMethods))

                // Request code 111 matches the branch in onActivityResult that reads back the
                // updated entity.
                activity?.startActivityForResult(intent, 111)
                (context as Activity).overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly)
            }
        })

        // A missing role defaults to "MEMBER", which takes the else branch.
        val role = preferences.getString("user_role", "MEMBER")
        // Kotlin groups this as (role not empty and ADMIN) or OWNER, case-insensitively, so ADMIN
        // and OWNER pass. If the role passes but the invite flag is off, the invite row keeps its
        // layout visibility; billing is hidden only in the else branch.
        if (role != "" && (role.equals("ADMIN", true)) || role.equals("OWNER", true)) {
            if (preferences.getBoolean("is_invite_people_enabled", false)){
                inviteTV.visibility = View.VISIBLE
                invitePeopleView.visibility = View.VISIBLE
                inviteTV.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        activity?.startActivity(Intent(context
                                , InvitePeopleByEmailActivity::class.java))
                        (context as Activity).overridePendingTransition(
                                R.anim.push_in_right_copy,
                                R.anim.push_out_to_left_slowly)
                    }
                })
            }
        }else{
            inviteTV.visibility = View.GONE
            invitePeopleView.visibility = View.GONE
            billingTV.visibility = View.GONE
            billingDivider.visibility = View.GONE
        }

        // The presenter gets this fragment as its view, so it is created only after every view its
        // callbacks write to has been bound.
        presenter = ProfilePresenter(context, this)

        directoryTV.setOnClickListener(this)
        billingTV.setOnClickListener(this)
        helpTV.setOnClickListener(this)
        notificationTV.setOnClickListener(this)
        logoutTV.setOnClickListener(this)
        teleportTV.setOnClickListener(this)
        profileImage.setOnClickListener(this)
        nameTV.setOnClickListener(this)
        // Checks for an active, connected network before opening company details; with none it
        // shows a toast and opens nothing.
        companyDetailTV.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Check for an internet connection
                val connectivityManager = context.getSystemService(
                        Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                val activeNetwork = connectivityManager.activeNetworkInfo
                val isConnected = activeNetwork != null && activeNetwork.isConnected
                if (isConnected) {
                    val intent = Intent(context, CompanyDetailsActivity::class.java)
                    // Uses the fragment's own startActivityForResult, unlike the edit button,
                    // which goes through the activity.
                    startActivityForResult(intent, companyRequestCode)
                    (context as Activity).overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly)
                } else {
                    CallDialogs.showToast(context, "There is no internet connection")
                }
            }
        })

        // Both actions share one receiver, which the when in onReceive tells apart; it is
        // unregistered in onDestroyView and onDestroy.
        val intentFilter = IntentFilter()
        intentFilter.addAction("contact_profile_update")
        intentFilter.addAction("geo_data")
        LocalBroadcastManager.getInstance(context).registerReceiver(updateReceiver, intentFilter)
        return inflatedView
    }

    // The view contract's names (ChatInputView, as SettingsPresenter calls it) for this screen's setters.
    override fun clearText() = setVersionNo(context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: "")
    /**
     * The contract's boolean becomes the admin flag stored by showEntity.
     */
    override fun showTyping(entity: EntityJDO, show: Boolean) = showEntity(entity, show)
    override fun insertText(quoteText: String?) = setLocation(quoteText ?: "")
    override fun setHint(hint: String?) = setPhoneNumber(hint ?: "")

    fun setVersionNo(pVersionNo: String) {
        versionTV.text = pVersionNo
    }

    /**
     * Stores the entity, its contact methods and the admin flag, then fills the rows. Email and
     * title rows are hidden when their value is null or empty. The avatar loads only when a photo
     * id is present, otherwise the previous image stays.
     */
    fun showEntity(pEntityJDO: EntityJDO, isAdmin: Boolean) {
        entity = pEntityJDO

        nameTV.text = entity.getName()
        // Add the contact methods
        contactMethods = entity.contactMethods ?: ArrayList()
        entity = pEntityJDO
        admin = isAdmin

        val strEmail = entity.getEmailID()

        if (strEmail != null && strEmail.isNotEmpty()) {
            emailTV.visibility = View.VISIBLE
            emailTV.text = entity.getEmailID()
        } else {
            emailTV.visibility = View.GONE
        }

        val strTitle = entity.getCustomerTitle()

        if (strTitle != null && strTitle.isNotEmpty()) {
            roleTV.visibility = View.VISIBLE
            roleTV.text = entity.getCustomerTitle()
        } else {
            roleTV.visibility = View.GONE
        }

        if (entity.getPhotoID() != null && entity.getPhotoID() != "") {
            // Crops the avatar into a circle and uses the placeholder both while loading and when
            // the load fails.
            val options = RequestOptions.circleCropTransform().centerCrop()
                    .placeholder(R.drawable.ic_place_holder)
                    .error(R.drawable.ic_place_holder)
            val imageUrl = ScreenHelpers.avatarUrl(
                    context,
                    entity.getPhotoID(),
                    AvatarSize.AW)
            val requestBuilder =
                    Glide.with(context).load(imageUrl).apply(
                            options)

            requestBuilder.into(profileImage)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is ignored even when it is RESULT_OK.
        if (data == null) return

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                111 -> {
                    val isProfileUpdate =
                            data.getBooleanExtra(
                                    "is_profile_updated_successfully", false)

                    // The entity is replaced only when the edit screen reports success and returns
                    // an "entity" bundle holding a non-null EntityJDO; a missing bundle makes the
                    // !! throw.
                    if (isProfileUpdate) {
                        val bundle = data.getBundleExtra("entity")!!
                        val entityJDO = bundle.get("entity_jdo") as EntityJDO?
                        if (entityJDO != null) {
                            applyEntity(entityJDO)

                            if (entityJDO.contactMethods != null) {
                                val phoneNumber = ChatUtils.getPrimaryPhoneNumber(context, entityJDO.contactMethods)
                                setPhoneNumber(phoneNumber)
                            } else {
                                setPhoneNumber("")
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in onCreateView, on the destroy path as well as when
        // the view is destroyed.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver)
        super.onDestroy()
    }

    override fun onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(updateReceiver)
        super.onDestroyView()
    }

    fun setLocation(pAddress: String) {
        locationTV.text = pAddress
    }

    fun setPhoneNumber(pPhoneNumber: String) {

    }

    /**
     * The view must be non-null for the !! to pass. Directory, teleport, name and avatar are
     * handled here, while billing, notifications, help and logout are delegated to the presenter.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {

            R.id.profileDirectoryTV -> {
                val intent = Intent(context, DirectoryActivity::class.java)
                startActivity(intent)
                (context as Activity).overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly)
            }

            R.id.profileBillingTV -> {
                presenter.openBilling()
            }

            R.id.profileNotificationTV -> {
                presenter.openNotifications()
            }

            R.id.profileHelpTV -> {
                presenter.openHelp()
            }

            R.id.profileLogoutTV -> {
                presenter.logout()
            }

            R.id.ProfileTeleportTV -> {
                // The four animations are enter, exit, pop-enter and pop-exit. Because the
                // transaction is on the back stack, Back removes the teleport fragment with the
                // pop animations. Requires the fragment to be attached so fragmentManager is
                // non-null.
                val transaction = fragmentManager!!
                        .beginTransaction().setCustomAnimations(
                                R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly,
                                R.anim.push_in_from_left_slowly, R.anim.push_out_right_copy)
                        .addToBackStack(null)

                // Adds rather than replaces, so this screen stays underneath the teleport fragment
                // in the directory_fragment container.
                transaction.add(R.id.directory_fragment, TeleportFragment(context, true))
                transaction.commit()
            }


            // Tapping the name and tapping the avatar both open ViewProfileActivity with no extras
            // and the same slide animation.
            R.id.ProfileNameTV -> {
                val intent = Intent(context, ViewProfileActivity::class.java)
                startActivity(intent)
                (context as Activity).overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly)
            }

            R.id.ProfileIV -> {
                val intent = Intent(context, ViewProfileActivity::class.java)
                startActivity(intent)
                (context as Activity).overridePendingTransition(R.anim.push_in_right_copy, R.anim.push_out_to_left_slowly)
            }
        }
    }
}
