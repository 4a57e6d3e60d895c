/*
 * A settings-style "more" screen that inflates its layout, binds its rows, and shows or hides them
 * from the default business number, stored preference flags and the stored user role. Taps go to
 * onClick, which either calls the settings presenter or starts an activity. Profile data enters
 * through showTyping and bindEntity, which share entityJDO, contactMethods and isAdmin with the
 * edit-profile path. Local broadcasts and activity results later refresh the name, location and
 * phone rows. mContext must be set in onAttach before onCreateView or any lazy property runs, and
 * the receiver registered in onCreateView is released in onDestroy.
 */
package com.dalsanix.anywhereworks.fragment

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.contract.ChatInputView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ChooseAssetAccountActivity
import com.dalsanix.anywhereworks.activity.CompanyDetailsActivity
import com.dalsanix.anywhereworks.activity.DirectoryActivity
import com.dalsanix.anywhereworks.activity.EditProfileActivity
import com.dalsanix.anywhereworks.activity.InvitePeopleByEmailActivity
import com.dalsanix.anywhereworks.activity.ViewProfileActivity
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ContactMethod
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.repository.ViewProfileRepository
import com.dalsanix.voiceclientsdk.BusinessLineManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The ChatInputView overrides act as display setters: setHint fills the phone row, showTyping
 * binds the profile, insertText sets the location label and clearText sets the version label.
 */
class MoreFragment : Fragment(), ChatInputView, View.OnClickListener {
  private lateinit var billingTV: LatoTextView
  private lateinit var directoryTV: LatoTextView
  private lateinit var helpTV: LatoTextView
  private lateinit var notesToReceptionistTV: LatoTextView

  private lateinit var referAFriendTV: LatoTextView
  private lateinit var logOutTV: LatoTextView
  private lateinit var versionNoTV: LatoTextView

  private lateinit var billingDivider: View
  private lateinit var notesToReceptionistDivider: View
  private lateinit var invitePeopleView: View

  private lateinit var businessLineLayout: RelativeLayout
  private lateinit var preferences: SharedPreferences
  /**
   * True only when the default business number is non-blank after trimming. It is computed once in
   * onCreateView and stays false if that lookup throws.
   */
  private var hasBusinessLine = false
  /**
   * Set by showTyping and loadContactDetails and read by launchEditProfile. Because it is
   * lateinit, reading it before either one assigns it throws UninitializedPropertyAccessException.
   */
  private lateinit var contactMethods: List<ContactMethod>

  /**
   * Replaced on every showTyping or bindEntity call. The broadcast receiver, the profile click
   * handler and the edit flow all read the current value.
   */
  lateinit var entityJDO: EntityJDO
  /**
   * Assigned in onAttach. The lazy repository and preference store, along with everything in
   * onCreateView, depend on it already being set.
   */
  lateinit var mContext: Context
  private var isAdmin = false
  private lateinit var presenter: presenters.SettingsPresenter

  /**
   * Lazy, so the repository is built on the first contact fetch, by which time onAttach has run.
   */
  private val viewProfileRepository: ViewProfileRepository by lazy {
    ViewProfileRepository(mContext.applicationContext as Application)
  }


  private lateinit var inflatedView: View

  private lateinit var profileIV: AvatarView
  private lateinit var profileEditIV: RelativeLayout
  private lateinit var profileHeaderView: RelativeLayout

  private lateinit var inviteTV: LatoTextView
  private lateinit var notificationTV: LatoTextView

  private lateinit var roleTV: LatoTextView
  private lateinit var emailTV: LatoTextView
  private lateinit var mobileNoTV: LatoTextView
  private lateinit var businessLineTV: LatoTextView

  private lateinit var locationTV: LatoTextView
  /**
   * Supplies the access token for contact fetches and reads the same store that onCreateView loads
   * into preferences.
   */
  private val preferenceHelper: SharedPreferences by lazy {
    app.util2.PreferenceStore(mContext).getSharedPreference()
  }

  private lateinit var nameTV: LatoTextView

  private lateinit var companyDetailTV: LatoTextView
  private lateinit var companyDetailDivider: View

  /**
   * onActivityResult does not check this code, so results from the company details screen cause no
   * refresh.
   */
  private val companyDetailsRequestCode = 2001
  /**
   * onActivityResult accepts this code and the literal 111 used by launchEditProfile.
   */
  private val viewProfileRequestCode = 2002
  /**
   * Holds the normalized form of the default business number once a business line is detected.
   */
  private var businessNumber = ""

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    super.onCreateView(inflater, container, savedInstanceState)

    inflatedView =
        inflater.inflate(
            com.dalsanix.anywhereworks.R.layout.activity_new_user_settings, container,
            false)

    val iv_action_close_settings =
        inflatedView.findViewById<AppCompatImageView>(
            com.dalsanix.anywhereworks.R.id.iv_action_close_settings)
    profileIV =
        inflatedView.findViewById<AvatarView>(
            com.dalsanix.anywhereworks.R.id.iv_profile_user_settings)
    profileEditIV =
        inflatedView.findViewById<RelativeLayout>(com.dalsanix.anywhereworks.R.id.iv_profile_edit)
    profileHeaderView =
        inflatedView.findViewById<RelativeLayout>(
            com.dalsanix.anywhereworks.R.id.rl_profile_view_user_settings)

    nameTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_profile_name_user_settings)
    profileHeaderView =
        inflatedView.findViewById<RelativeLayout>(
            com.dalsanix.anywhereworks.R.id.rl_profile_view_user_settings)

    locationTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_profile_location_user_settings)
    roleTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_profile_role_user_settings)
    emailTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_profile_email_user_settings)
    businessLineTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_business_line)
    mobileNoTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_profile_mobile_no_settings)

    val versionTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.info_user_settings)
    notificationTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_notifications_user_settings)

    inviteTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_invite_people_user_settings)

    val locationTV =
        inflatedView.findViewById<LatoTextView>(R.id.more_location_text)

    companyDetailTV =
        inflatedView.findViewById<LatoTextView>(com.dalsanix.anywhereworks.R.id.tv_company_details)
    companyDetailDivider =
        inflatedView.findViewById<View>(com.dalsanix.anywhereworks.R.id.view_company_detail_divider)

    billingTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_billing_setting)
    directoryTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_directory_user_settings)
    referAFriendTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_refer_friend_user_settings)
    helpTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_help_user_settings)
    logOutTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_logout_user_settings)
    referAFriendTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_refer_friend_user_settings)
    versionNoTV =
        inflatedView.findViewById<LatoTextView>(com.dalsanix.anywhereworks.R.id.version_name)

    notesToReceptionistTV =
        inflatedView.findViewById<LatoTextView>(
            com.dalsanix.anywhereworks.R.id.tv_add_notes_user_settings)
    billingDivider =
        inflatedView.findViewById<View>(com.dalsanix.anywhereworks.R.id.view_bills_settings_divider)
    invitePeopleView =
        inflatedView.findViewById<View>(com.dalsanix.anywhereworks.R.id.view_invite_people_user_settings_divider)

    notesToReceptionistDivider =
        inflatedView.findViewById<View>(
            com.dalsanix.anywhereworks.R.id.view_addpeople_user_settings_divider)
    businessLineLayout =
        inflatedView.findViewById<RelativeLayout>(com.dalsanix.anywhereworks.R.id.rl_business_line)
    val infoTV =
        inflatedView.findViewById<LatoTextView>(R.id.more_header_text)

    // These preferences drive the refer-a-friend flag, the invite flag and the user role checked
    // below.
    preferences = app.util2.PreferenceStore(mContext).getSharedPreference()

    // The receptionist-notes row and its divider are shown for every role.
    notesToReceptionistTV.visibility = View.VISIBLE
    notesToReceptionistDivider.visibility = View.VISIBLE

    // Any exception from the business-number lookup or normalization is only printed.
    // hasBusinessLine then keeps its last value and the business row is hidden unless it became
    // true before the throw.
    try {
      businessNumber = BusinessLineManager.getInstance().getDefaultBusinessNumber(mContext)
      hasBusinessLine = businessNumber.trim().isNotEmpty()
      if (hasBusinessLine) {
        // A ChatUtils instance is built with the context just before the static normalizePhone
        // call, and the instance itself is not kept.
        app.util2.ChatUtils(mContext)
        businessNumber = app.util2.ChatUtils.normalizePhone(mContext, businessNumber)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }

    // This code only ever makes the row visible, so when the flag is false the layout's own
    // visibility applies.
    if (preferences.getBoolean("is_refer_a_friend_enabled", false))
        referAFriendTV.visibility = View.VISIBLE

    if (hasBusinessLine) {
      businessLineLayout.visibility = View.VISIBLE
      businessLineTV.text = businessNumber
    } else businessLineLayout.visibility = View.GONE

    // Tapping edit refreshes contact methods on an IO coroutine before the editor opens; see
    // loadContactDetails.
    profileEditIV.setOnClickListener {
      CoroutineScope(Dispatchers.IO).launch { loadContactDetails() }
    }

    // A missing key yields "MEMBER", which takes the non-admin branch below.
    val userRole: String? = preferences.getString("user_role", "MEMBER")

    // For example, a stored "Owner" matches by ignoring case, so the invite row appears when
    // is_invite_people_enabled is true. A stored "MEMBER" hides the invite, billing and
    // company-detail rows along with their dividers.
    if (userRole != "" &&
        userRole.equals("ADMIN", ignoreCase = true) ||
        userRole.equals("OWNER", ignoreCase = true)) {
      if (preferences.getBoolean("is_invite_people_enabled", false)
      ) {
        inviteTV.visibility = View.VISIBLE
        invitePeopleView.visibility = View.VISIBLE
      }
    } else {
      inviteTV.visibility = View.GONE
      invitePeopleView.visibility = View.GONE
      billingTV.visibility = View.GONE
      billingDivider.visibility = View.GONE
      companyDetailTV.visibility = View.GONE
      companyDetailDivider.visibility = View.GONE
    }
    // The presenter is created after the role checks, and onDestroy tests whether it is
    // initialized before unregistering the receiver.
    presenter = presenters.SettingsPresenter(mContext, this)

    // These views share onClick, which dispatches on view id. The company-details and notes rows
    // use their own lambdas instead.
    directoryTV.setOnClickListener(this)
    billingTV.setOnClickListener(this)
    helpTV.setOnClickListener(this)
    notificationTV.setOnClickListener(this)
    logOutTV.setOnClickListener(this)
    referAFriendTV.setOnClickListener(this)
    profileIV.setOnClickListener(this)
    nameTV.setOnClickListener(this)
    profileHeaderView.setOnClickListener(this)
    inviteTV.setOnClickListener(this)

    nameTV.setOnClickListener(this)
    profileIV.setOnClickListener(this)
    profileHeaderView.setOnClickListener(this)
    companyDetailTV.setOnClickListener { openCompanyDetails() }
    notesToReceptionistTV.setOnClickListener { openChooseAssetAccount() }

    // The receiver handles location updates and profile updates for the shown entity.
    val contactUpdateIntentFilter = IntentFilter()
    contactUpdateIntentFilter.addAction("contact_profile_update")
    contactUpdateIntentFilter.addAction("geo_data")
    val localBroadcastManager = LocalBroadcastManager.getInstance(mContext)
    localBroadcastManager.registerReceiver(
        profileUpdateReceiver,
        contactUpdateIntentFilter)

    return inflatedView
  }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    // This must run before onCreateView, which the fragment lifecycle guarantees, because mContext
    // is used throughout.
    this.mContext = context
  }

  /**
   * Checks the active network first. When offline it shows a toast instead of opening the company
   * details screen.
   */
  fun openCompanyDetails() {
    var connectivityManager =
        mContext.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as
            ConnectivityManager
    var activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
    var isConnected: Boolean = activeNetwork?.isConnected == true
    if (isConnected) {
      val companyDetails = Intent(mContext, CompanyDetailsActivity::class.java)
      // Started from the fragment, so the result comes back to this fragment's onActivityResult,
      // which ignores this request code.
      startActivityForResult(companyDetails, companyDetailsRequestCode)
      (mContext as Activity).overridePendingTransition(
          R.anim.slide_from_right, R.anim.slide_to_right)
    } else {
      app.util2.CallDialogs.showToast(mContext, "There is no internet connection")
    }
  }

  /**
   * Opens the asset-account chooser with no result expected.
   */
  fun openChooseAssetAccount() {
    val inventoryIntent = Intent(mContext, ChooseAssetAccountActivity::class.java)
    startActivity(inventoryIntent)
  }

  /**
   * Runs on an IO coroutine. It fetches the entity's contact methods, stores them on both the
   * fragment and the entity, then opens the editor on the main thread.
   */
  private suspend fun loadContactDetails() {
    val entityParams = entityJDO.id

    val contactMethodList = fetchContactDetails(entityParams)
    // When the fetch returns null, the previously bound list is kept.
    contactMethods = contactMethodList ?: contactMethods
    entityJDO.contactMethods = ArrayList(contactMethods)
    // The switch to Main is required because launchEditProfile reads roleTV and starts an
    // activity.
    withContext(Dispatchers.Main) { launchEditProfile() }
  }

  /**
   * Returns null when the repository returns null; otherwise it parses the response into
   * ContactMethod objects using the stored access token.
   */
  private suspend fun fetchContactDetails(
      entityParams: String
  ): List<ContactMethod>? {
    return viewProfileRepository.fetchContactDetails(
        entityParams,
        preferenceHelper.getString("fullAuth_accessToken", "")!!)?.let {
      app.interaction.ContactParser.parseContactMethods(it)
    }
  }

  /**
   * Passes the current isAdmin value on, so binding an entity here keeps the flag later sent to the
   * edit screen.
   */
  private fun bindEntity(entity: EntityJDO) {
    entityJDO = entity
    // The string result is discarded, so this line has no effect on state.
    entity.contactMethods?.toString()
    if (::nameTV.isInitialized) nameTV.text = entityJDO.getName()
    // Passes the stored isAdmin, so showTyping then overwrites entityJDO, contactMethods and the
    // profile views for the new entity.
    showTyping(entity, isAdmin)
  }

  private fun launchEditProfile() {
    val intent = Intent(mContext, EditProfileActivity::class.java)
    intent.putExtras(
        Bundle().apply {
          putParcelable("entity_jdo", entityJDO)
        })
    // The flag is whatever the last showTyping call received.
    intent.putExtra("is_admin", isAdmin)
    intent.putExtra(
        "profile_type", profile.UserProfileType.STAFF as java.io.Serializable)

    intent.putExtra("contactId", entityJDO.id)
    // The designation is taken from the role label's current text, so it is whatever that label
    // last displayed.
    intent.putExtra("current_user_designation", roleTV.text.toString())
    intent.putStringArrayListExtra(
        "current_user_email",
        app.util2.ChatUtils.getEmailAddresses(contactMethods))
    intent.putStringArrayListExtra(
        "current_user_phone_no",
        ArrayList(app.util2.ChatUtils.getPhoneNumbers(contactMethods)))

    // The full contact-method list is sent in addition to the email and phone lists derived from
    // it.
    intent.putParcelableArrayListExtra("email_list", ArrayList(contactMethods))

    // Started through the host activity with request code 111, one of the two codes
    // onActivityResult checks.
    activity?.startActivityForResult(intent, 111)
    (mContext as Activity).overridePendingTransition(
        R.anim.slide_from_right, R.anim.slide_to_right)
  }

  private val profileUpdateReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
          // Intents with no action are ignored before dispatch.
          if (intent?.action == null) return
          when (intent.action) {
            "geo_data" -> {
              val geoData =
                  intent.getStringExtra(
                      "geo_data_location")
              // A blank location is ignored; for example, "  " trims to an empty string and
              // returns without changing anything.
              if (geoData == null || geoData.trim()
                  .equals("", ignoreCase = true)) return
              // The location is stored on the entity, then formatted by the presenter and written
              // to the location label through insertText.
              entityJDO.setGeoData(geoData)
              insertText(
                  presenter.formatLocation(
                      geoData))
            }
            "contact_profile_update" -> {
              val entityBundle = intent.getBundleExtra("entity")
              val entityFromChat = entityBundle!!["entity_jdo"] as EntityJDO?
              if (entityFromChat != null && entityFromChat.id == entityJDO.id) {
                bindEntity(entityFromChat)
                if (entityFromChat.contactMethods != null) {
                  app.util2
                      .ChatUtils(mContext)
                  // The primary phone number is written to the phone row. When the entity has no
                  // contact methods, setHint("") hides that row.
                  setHint(
                      app.util2.ChatUtils
                          .getPrimaryPhoneNumber(
                              mContext,
                              entityFromChat.contactMethods))
                } else setHint("")
              }
            }
          }
        }
      }


  /**
   * Shows the phone row with the given text when it is non-empty; for example, "" has length 0, so
   * the row becomes GONE.
   */
  override fun setHint(pHint: String?) {
    if (pHint?.length!! > 0) {
      mobileNoTV.visibility = View.VISIBLE
      mobileNoTV.text = pHint
    } else mobileNoTV.visibility = View.GONE
  }

  /**
   * Binds the entity to the header and stores its contact methods and the admin flag for the later
   * edit-profile launch.
   */
  override fun showTyping(pEntityJDO: EntityJDO, isAdmin: Boolean) {
    entityJDO = pEntityJDO
    if (::nameTV.isInitialized) nameTV.text = pEntityJDO.getName()

    contactMethods = pEntityJDO.contactMethods
    entityJDO = pEntityJDO
    this.isAdmin = isAdmin

    // The email and role rows are hidden when their values are null or empty.
    if (pEntityJDO.getEmailID() != null && pEntityJDO.getEmailID().isNotEmpty())
        emailTV.text = pEntityJDO.getEmailID()
    else emailTV.visibility = View.GONE

    if (pEntityJDO.getCustomerTitle() != null && pEntityJDO.getCustomerTitle().isNotEmpty())
        roleTV.text = pEntityJDO.getCustomerTitle()
    else roleTV.visibility = View.GONE
    // The placeholder and the error image are both the default avatar, and the result is cropped
    // to a circle.
    val placeHolder =
        RequestOptions()
            .circleCrop()
            .placeholder(com.dalsanix.anywhereworks.R.drawable.ic_default_user_profile_image)
            .error(com.dalsanix.anywhereworks.R.drawable.ic_default_user_profile_image)
    // A null or empty photo id loads the default avatar drawable through the same options.
    if (pEntityJDO.getPhotoID() != null && pEntityJDO.getPhotoID() != "") {
      Glide.with(mContext)
          .load(pEntityJDO.getPhotoID())
          .apply(placeHolder)
          .into(profileIV)
    } else {
      Glide.with(mContext)
          .load(com.dalsanix.anywhereworks.R.drawable.ic_default_user_profile_image)
          .apply(placeHolder)
          .into(profileIV)
    }
  }

  /**
   * Handles results only when the data is present, the result code is RESULT_OK, the request code
   * is 111 or viewProfileRequestCode, and the update flag is true.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (data != null &&
        resultCode == Activity.RESULT_OK &&
        (requestCode == 111 || requestCode == viewProfileRequestCode) &&
        data.getBooleanExtra("is_profile_updated_successfully", false)) {
      val entityBundle = data.getBundleExtra("entity")
      // Shadows the field. The returned entity only replaces the field through bindEntity below.
      val entityJDO = entityBundle!!["entity_jdo"] as EntityJDO?

      if (entityJDO != null) {
        // The contact refresh is launched without awaiting it, so bindEntity and setHint below run
        // with the contact methods the returned entity already carried.
        CoroutineScope(Dispatchers.IO).launch {
          fetchContactDetails(entityJDO.id)?.let { entityJDO.contactMethods = ArrayList(it) }
        }

        bindEntity(entityJDO)
        if (entityJDO.contactMethods != null) {
          app.util2.ChatUtils(mContext)
          setHint(
              app.util2.ChatUtils.getPrimaryPhoneNumber(mContext, entityJDO.contactMethods))
        } else setHint("")
      }
    }
  }

  /**
   * Dispatches on view id. Billing, referral, help, logout and notifications go to the presenter,
   * and the other rows start activities directly.
   */
  override fun onClick(view: View) {
    when (view.id) {
      R.id.tv_billing_setting -> {
        presenter.openBilling()
      }

      R.id.tv_refer_friend_user_settings -> {
        presenter.openReferral()
      }

      R.id.tv_directory_user_settings -> {
        startActivity(Intent(mContext, DirectoryActivity::class.java))
        (mContext as Activity).overridePendingTransition(
            R.anim.slide_from_right, R.anim.slide_to_right)
      }

      R.id.tv_help_user_settings -> {
        presenter.openHelp()
      }

      R.id.tv_logout_user_settings -> {
        presenter.showLogoutDialog()
      }

      R.id.tv_notifications_user_settings -> {
        presenter.openNotifications()
      }

      R.id.tv_invite_people_user_settings -> {
        val intent = Intent(mContext, InvitePeopleByEmailActivity::class.java)
        activity?.startActivity(intent)
        (mContext as Activity).overridePendingTransition(
            R.anim.slide_from_right, R.anim.slide_to_right)
      }
      // The avatar, the header and the name all open the view-profile screen for the current
      // entity.
      R.id.iv_profile_user_settings,
      R.id.rl_profile_view_user_settings,
      R.id.tv_profile_name_user_settings -> {
        val userSettingIntent = Intent(mContext, ViewProfileActivity::class.java)
        userSettingIntent.putExtra(
            "bundle_detail",
            Bundle().apply {
              putParcelable("entity_jdo", entityJDO)
              putString("source_activity", "ChatActivity")
            })
        // The result returns under viewProfileRequestCode, which onActivityResult accepts.
        startActivityForResult(userSettingIntent, viewProfileRequestCode)
        (mContext as Activity).overridePendingTransition(
            R.anim.slide_from_right, R.anim.slide_to_right)
      }

      else -> {}
    }
  }

  override fun onDestroy() {
    // The receiver and the presenter are both set up only when the view was created
    if (::presenter.isInitialized)
      // Unregisters from the same LocalBroadcastManager instance used in onCreateView.
      LocalBroadcastManager.getInstance(mContext).unregisterReceiver(profileUpdateReceiver)
    super.onDestroy()
  }

  /**
   * Writes a fixed version string to the version label.
   */
  override fun clearText() {
    val version = "7.2.2.20250506"
    versionNoTV.text = version
  }

  /**
   * Writes to the locationTV field, which is bound to the profile location view in onCreateView.
   */
  override fun insertText(pAddress: String?) {
    locationTV.text = pAddress
  }
  companion object {
    val DEFAULT_VALUE: Int = 0
  }
}
