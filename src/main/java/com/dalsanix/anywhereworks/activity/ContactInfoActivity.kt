/*
 * Shows a contact passed in as an EntityJDO. onCreate reads the contact from the bundle_detail
 * extra, hides the collab actions for customers, loads the photo with Glide and shows the name.
 * showCollabDialog builds a bottom sheet from commonCollaBinding once and reuses it afterward.
 * openCommonCollab and openCreateCollab forward the same EntityJDO in the same bundle shape and
 * then dismiss that sheet, so showCollabDialog must have run before either of them.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil

import com.bumptech.glide.Glide
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.CommonCollabBinding
import databinding.ContactInfoBinding
import com.bumptech.glide.request.RequestOptions
import app.listeners.ActivityClickListener
import app.listeners.ActivityDispatchClickListener
import app.listeners.ContextMenuClickListener
import app.listeners.FragmentActivityClickListener

class ContactInfoActivity : AppCompatActivity() {

    lateinit var mBinding: ContactInfoBinding
    lateinit var mEntityJDO: EntityJDO
    lateinit var mContext: Context
    /**
     * Created lazily by showCollabDialog and kept for reuse; null until then.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * Inflated in onCreate but attached only when showCollabDialog first builds the sheet.
     */
    lateinit var commonCollaBinding: CommonCollabBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mBinding = DataBindingUtil.setContentView(this, R.layout.contact_info)
        commonCollaBinding = CommonCollabBinding.inflate(layoutInflater)
        mContext = this

        this.mBinding.backButton.setOnClickListener(
            ActivityDispatchClickListener(
                this,
                5
            )
        )

        // Callers must send the EntityJDO under entity_jdo inside bundle_detail, because the code
        // below reads mEntityJDO unconditionally.
        if (intent.extras != null && intent.hasExtra("bundle_detail")) {
            // null values checking
            val bundle: Bundle = intent.getBundleExtra("bundle_detail")!!
            mEntityJDO = bundle.getParcelable<EntityJDO>("entity_jdo")!!
        }

        // Customers get neither the collab button nor the secondary button.
        if (mEntityJDO.userType == EntityJDO.ContactType.CUSTOMER) {
            mBinding.collabButton.visibility = View.GONE
            mBinding.secondaryButton.visibility = View.GONE
        }


        mBinding.collabButton.setOnClickListener(
            ActivityClickListener(
                this,
                2
            )
        )

        mBinding.optionsButton.setOnClickListener(
            FragmentActivityClickListener(
                this,
                6
            )
        )
        // Glide is skipped when photoID is null or is the literal text "null"; otherwise the photo
        // is loaded with a circle crop.
        if ( mEntityJDO.photoID != null && "null" != mEntityJDO.photoID ) {
            Glide.with(this)
                .load(mEntityJDO.photoID)
                .apply(RequestOptions.circleCropTransform())
                .into(mBinding.photoView)
        }

        var name = mEntityJDO.name
        mBinding.nameText.text = name;
    }

    companion object {
        const val NO_VALUE = 0

        @JvmStatic
        fun openCommonCollab(activity: ContactInfoActivity) {
            val intent = Intent(activity, CommonCollabActivity::class.java)
            val bundle = Bundle()
            // The same nested shape that onCreate reads: entity_jdo inside bundle_detail.
            bundle.putParcelable("entity_jdo", activity.mEntityJDO)
            intent.putExtra("bundle_detail", bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.right_to_left,
                R.anim.stay
            )
            // The !! needs the sheet to exist, which holds once showCollabDialog has opened it.
            activity.bottomSheetDialog!!.dismiss()
        }

        @JvmStatic
        fun showCollabDialog(activity: ContactInfoActivity) {

            // The sheet, its label and its listeners are set up only on first use, so later calls
            // just show it again and the "Create collab with" label keeps the first name read at
            // that time.
            if (activity.bottomSheetDialog == null) {
                activity.bottomSheetDialog =
                    BottomSheetDialog(activity.mContext, R.style.Lose_Booking_Dialog_Style)
                activity.bottomSheetDialog!!.setContentView(activity.commonCollaBinding.root)
                activity.commonCollaBinding.createCollabButton.text =
                    "Create collab with " + activity.mEntityJDO.firstName
                activity.commonCollaBinding.createCollabButton.setOnClickListener(
                    ContextMenuClickListener(activity, 4)
                )
                activity.commonCollaBinding.commonCollabButton.setOnClickListener(
                    ClickActionDispatcher(
                        activity,
                        4
                    )
                )
            }

            activity.bottomSheetDialog!!.show()
        }

        @JvmStatic
        fun openCreateCollab(activity: ContactInfoActivity) {
            val intent = Intent(activity, CreateCollabActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("entity_jdo", activity.mEntityJDO)
            intent.putExtra("bundle_detail", bundle)
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.right_to_left,
                R.anim.stay
            )
            // Like openCommonCollab, this dismisses the sheet after starting the next screen and
            // needs showCollabDialog to have created it.
            activity.bottomSheetDialog!!.dismiss()
        }

    }


}
