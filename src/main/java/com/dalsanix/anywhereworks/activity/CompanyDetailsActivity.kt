/*
 * Shows one company's details on screen. onCreate binds the views and uses the stored user role to
 * decide whether the edit icon appears; the CompanyView callbacks then drive the screen, and
 * showCompany fills it from a CompanyJDO. showCompany writes the working-hours rows into the hours
 * container, reusing the first row when one exists. It shows the name, address, first email and
 * first phone only when they are present. openEditScreen sends the current company to
 * EditCompanyDetailsActivity, and onActivityResult clears the rows and calls showCompany again
 * with the copy that comes back.
 */
package com.dalsanix.anywhereworks.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.dalsanix.anywhereworks.AvatarView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.fragment.WorkingHoursFragment
import com.dalsanix.anywhereworks.`object`.CompanyJDO
import com.dalsanix.anywhereworks.`object`.WorkingHourJDO
import app.ui.contract.CompanyView
import databinding.CompanyDetailsBinding
import app.listeners.ContextMenuClickListener
import app.listeners.FragmentActivityClickListener
import presenters.CompanyInfoPresenter
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.PreferenceStore

class CompanyDetailsActivity : AppCompatActivity(), CompanyView {

    private lateinit var mBackIV: AppCompatImageView
    private lateinit var mEditIV: AppCompatImageView
    private lateinit var mNameTV: LatoTextView
    private lateinit var mRoleTV: LatoTextView
    private lateinit var mEmailTV: LatoTextView
    private lateinit var mTelePhoneNoTV: LatoTextView
    /**
     * Row container looked up by the hours_container id, the same view that binding.hoursContainer
     * exposes; the code uses the two names interchangeably.
     */
    private lateinit var mWorkingHoursPl: LinearLayout
    /**
     * Assigned only in showCompany, so it stays uninitialized until the first company arrives.
     */
    private lateinit var mCompanyJDO: CompanyJDO
    /**
     * The loading dialog currently on screen, or null when none is showing.
     */
    private var dialog: Dialog? = null
    private lateinit var binding: CompanyDetailsBinding
    /**
     * Set in onCreate from the stored role and raised to true by showEditIcon; both paths also
     * make mEditIV visible.
     */
    private var canEdit = false
    /**
     * Id counter for extra working-hour rows that only grows across showCompany calls, e.g. two
     * calls with three days each give ids 1, 2 and then 3, 4.
     */
    private var nextLayoutId = 0

    companion object {
        @JvmStatic
        fun openEditScreen(activity: CompanyDetailsActivity) {
            // This guard makes the edit screen open only when onCreate made the icon visible,
            // which happens only when canEdit is true. Until a company has been shown (offline, or
            // while loading) there is nothing to edit (mCompanyJDO was read uninitialized: a crash).
            if (activity.mEditIV.visibility == View.VISIBLE && activity::mCompanyJDO.isInitialized) {
                val intent = Intent(activity, EditCompanyDetailsActivity::class.java)
                val bundle = Bundle()
                // The company travels as a Serializable inside a nested bundle, with outer key
                // company_jdo and inner key company_jdo_parcel; onActivityResult reads the
                // returned company with the same two keys.
                bundle.putSerializable("company_jdo_parcel", activity.mCompanyJDO)
                intent.putExtra("company_jdo", bundle)
                // The request code must equal editRequestCode, or onActivityResult ignores the
                // edited company.
                activity.startActivityForResult(intent, activity.editRequestCode)
                activity.overridePendingTransition(R.anim.right_to_left, R.anim.stay)
            }
        }

        @JvmStatic
        fun closeScreen(activity: CompanyDetailsActivity) {
            // The override runs right after finish, so top_to_bottom replaces the default exit
            // animation.
            activity.finish()
            activity.overridePendingTransition(R.anim.no_animation, R.anim.top_to_bottom)
        }

        @JvmStatic
        private fun bindWorkingHourRow(layout: LinearLayout, jdo: WorkingHourJDO) {
            val view = layout.findViewById<LatoTextView>(R.id.work_hours_data)
            view.text = jdo.day.toString() + "-" + ChatUtils.formatTime(jdo.startTime) + " to " + ChatUtils.formatTime(jdo.endTime)
        }
    }

    /**
     * The only request code onActivityResult accepts.
     */
    private val editRequestCode = 3001

    /**
     * Makes the details section visible the first time any field is filled; later calls change
     * nothing.
     */
    private fun showSection() {
        if (binding.section.visibility == View.GONE) {
            binding.section.visibility = View.VISIBLE
        }
    }

    /**
     * mWorkingHoursPl is passed only for layout params (attach false), so each caller must add the
     * returned row itself.
     */
    private fun inflateWorkingHourRow(): LinearLayout {
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        return inflater.inflate(
            R.layout.working_hour_row,
            mWorkingHoursPl,
            false
        ) as LinearLayout
    }

    /**
     * Any earlier dialog is dismissed before a new one is shown, so repeated true calls leave a
     * single dialog; false dismisses it and forgets it.
     */
    override fun setLoading(loading: Boolean) {

        if (loading) {
            this.dialog?.dismiss()
            this.dialog = CallDialogs.showMessageDialog(this, "fetching")
        } else {
            this.dialog?.dismiss()
            this.dialog = null
        }

    }

    /** The presenter's admin check: an admin also gets the edit icon. */
    override fun showEditIcon(isAdmin: Boolean) {
        // A false value changes nothing, so it never hides an icon that onCreate already showed
        // for an ADMIN or OWNER role.
        if (isAdmin) {
            canEdit = true
            mEditIV.visibility = View.VISIBLE
        }
    }

    override fun showError(messageId: Int) {
        // messageId is a string resource id, resolved to text and shown as a toast.
        CallDialogs.showToast(this, getString(messageId))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for editRequestCode that carries data is handled; cancelling
        // the edit screen leaves the shown company unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == editRequestCode && data != null) {
            // Get the updated CompanyJDO object returned by EditCompanyDetailsActivity
            val bundle = data.getBundleExtra("company_jdo")
            if (bundle != null) {
                val updatedCompanyJDO = bundle.getSerializable("company_jdo_parcel") as CompanyJDO
                // Removing every row first makes showCompany's reuse check find no child, so it
                // inflates fresh rows rather than appending after the old ones.
                binding.hoursContainer.removeAllViews()
                // Show the updated company details
                showCompany(updatedCompanyJDO)
            }
        }
    }


    override fun onBackPressed() {
        super.onBackPressed()
        // Default back handling normally finishes the activity; closeScreen then applies the
        // closing animation.
        closeScreen(this)
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog from outliving the activity window it was shown on.
        dialog?.dismiss()
        dialog = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = CompanyDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Dark status bar icons, with the layout drawn behind the status bar.
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        mBackIV = findViewById(R.id.back_button)
        val logoIV: AppCompatImageView = findViewById(R.id.company_logo)
        mEditIV = findViewById(R.id.edit_more)
        mNameTV = findViewById(R.id.name)
        mRoleTV = findViewById(R.id.physicalAddress)
        mEmailTV = findViewById(R.id.email)
        mTelePhoneNoTV = findViewById(R.id.phone)
        val websiteTV: LatoTextView = findViewById(R.id.website)
        mWorkingHoursPl = findViewById(R.id.hours_container)
        val avatarView: AvatarView = findViewById(R.id.company_avatar)
        val progressBar: ProgressBar = findViewById(R.id.progress_bar)
        val detailsLayout: LinearLayout = findViewById(R.id.details_layout)
        val workHoursFragment : WorkingHoursFragment= WorkingHoursFragment()
        val presenter = CompanyInfoPresenter(this, this)
        // only admins and owners may edit the company details
        val user_role = PreferenceStore(this).getPreferences().getString("user_role", "")
        // For example, "owner" or "Admin" enables editing, while a missing key returns the empty
        // default and leaves it false.
        canEdit = ( user_role != "" ) && ( user_role.equals("ADMIN", ignoreCase = true) || user_role.equals("OWNER", ignoreCase = true) )
        if(canEdit){
            mEditIV.visibility = View.VISIBLE
        }

        mBackIV.setOnClickListener(FragmentActivityClickListener(this, 5))
        mEditIV.setOnClickListener(ContextMenuClickListener(this, 3))

    }


    @SuppressLint("SetTextI18n")
    override fun showCompany(pCompanyJDO: CompanyJDO) {
        // Stored first so that the field reads below and openEditScreen use this company.
        mCompanyJDO = pCompanyJDO
        pCompanyJDO.mWorkingHourList = pCompanyJDO.mWorkingHourList
        // When 24/7 is off, rows come from mWorkingHoursSortedList; otherwise one fixed 24/7 row
        // is written.
        if (!pCompanyJDO.mIs24Bar7Enabled) {
            val workingHourList = pCompanyJDO.mWorkingHoursSortedList

            mWorkingHoursPl.visibility = View.VISIBLE
            var workhourContentView: View
            var hasChildInflated = false
            // With exactly one entry, the first existing row is reused if there is one; otherwise
            // a new row is inflated, bound and then added.
            if (workingHourList.size > 0) {
                if (workingHourList.size == 1) {
                    val firstDay = workingHourList[0]
                    if (mWorkingHoursPl.childCount >= 1) {
                        workhourContentView = mWorkingHoursPl.getChildAt(0)
                    } else {
                        workhourContentView = inflateWorkingHourRow()
                        hasChildInflated = true
                    }
                    bindWorkingHourRow(workhourContentView as LinearLayout, firstDay)
                    if (hasChildInflated) {
                        binding.hoursContainer.addView(workhourContentView)
                    }
                } else {
                    // Entry 0 reuses or creates the first row, and every later entry inflates and
                    // appends a new row with the next id; a three-day list adds two rows after row
                    // 0.
                    for (workingHourJDO in workingHourList) {
                        val i = workingHourList.indexOf(workingHourJDO)
                        workingHourJDO.day
                        if(i == 0) {
                            if (binding.hoursContainer.childCount >= 1) {
                                workhourContentView =
                                    mWorkingHoursPl.getChildAt(0) as LinearLayout
                                bindWorkingHourRow(
                                    workhourContentView,
                                    workingHourJDO
                                )
                            } else {
                                workhourContentView = inflateWorkingHourRow()
                                bindWorkingHourRow(workhourContentView, workingHourJDO)
                                binding.hoursContainer.addView(workhourContentView)
                            }
                        }else{
                            ++nextLayoutId
                            workhourContentView = inflateWorkingHourRow()
                            workhourContentView.id = nextLayoutId
                            bindWorkingHourRow(workhourContentView, workingHourJDO)
                            binding.hoursContainer.addView(workhourContentView)
                        }
                    }
                }
            } else {
                // An empty list puts fixed placeholder text into the first row, which is either
                // reused or newly inflated.
                if (binding.hoursContainer.childCount >= 1) {
                    workhourContentView = mWorkingHoursPl.getChildAt(0) as LinearLayout
                } else {
                    workhourContentView = inflateWorkingHourRow()
                    hasChildInflated = true
                }
                val workHoursTV = workhourContentView.findViewById<LatoTextView>(R.id.work_hours_data)
                workHoursTV.text = "Weekdays - 8:00 AM to 9:00 Pm"
                if (hasChildInflated) { binding.hoursContainer.addView(workhourContentView) }
            }
        }
        else {
            mCompanyJDO.mIs24Bar7Enabled
            var workhourContentView: View
            var hasChildInflated = false

            // Only the first row is written here; any further rows already in the container keep
            // their text.
            if (binding.hoursContainer.childCount >= 1) {
                workhourContentView = mWorkingHoursPl.getChildAt(0) as LinearLayout
            } else {
                workhourContentView = inflateWorkingHourRow()
                hasChildInflated = true
            }

            val workHoursTV =
                workhourContentView.findViewById<LatoTextView>(R.id.work_hours_data)
            workHoursTV.text = "24/7 - 12:00 AM to 11:59 PM "
            if (hasChildInflated) {
                binding.hoursContainer.addView(workhourContentView)
            }
        }

        // Each field below is shown only when it is non-null and non-empty; otherwise its view
        // keeps its layout state, and any field that is shown also reveals the section.
        val name = mCompanyJDO.mCompanyName
        if (name != null && name != "") {
            mNameTV.visibility = View.VISIBLE
            mNameTV.setText(name)
            showSection()
        }


        // The address goes into mRoleTV, the view found by the physicalAddress id.
        val role = mCompanyJDO.mAddress
        if (role != null && role != "") {
            mRoleTV.visibility = View.VISIBLE
            mRoleTV.setText(role)
            showSection()
        }

        // Only the first email and the first phone number are shown.
        val emails = mCompanyJDO.mEmailList
        if (emails != null && emails.size > 0) {
            mEmailTV.visibility = View.VISIBLE
            mEmailTV.setText(emails[0])
            showSection()
        }

        val phoneNumbers = mCompanyJDO.mPhoneNumberList
        if (phoneNumbers != null && phoneNumbers.size > 0) {
            mTelePhoneNoTV.visibility = View.VISIBLE
            mTelePhoneNoTV.setText(phoneNumbers[0])
            showSection()
        }
    }
}
