/*
 * Hosts a ContactSearchFragment for picking contacts and returns the picks to the caller. onCreate
 * reads the preselected list from the nested "bundle_detail" bundle and starts fetchRecentContacts
 * on an IO coroutine scope, which onDestroy cancels. onBackPressed sends the fragment's
 * selectedContacts back under the same keys with RESULT_OK. updateSelection copies selected flags
 * from another list onto matching entries of entityList, and the companion exposes several
 * instance fields as extension properties.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.`object`.EntityJDO
import app.ui.ContactSearchFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import app.util2.PreferenceStore
import app.viewprofile.ContactViewModel

class ContactListActivity : AppCompatActivity() {

    /**
     * Starts empty, and updateSelection only changes flags on entries already in it; it never adds
     * any.
     */
    val entityList: ArrayList<EntityJDO> by lazy { ArrayList() }

    lateinit var contactFragment: ContactSearchFragment

    lateinit var viewModel: ContactViewModel

    lateinit var selectedUsers: ArrayList<EntityJDO>

    lateinit var preferences: SharedPreferences

    private var scope: CoroutineScope = CoroutineScope(Dispatchers.IO)

    val pendingEntities=ArrayList<EntityJDO>()

    fun updateSelection(pList: ArrayList<EntityJDO>) {
        if (pList.isNotEmpty()) {
            for (entityJDO in pList) {
                // Matching uses equals through indexOf, which gives -1 for an entity absent from
                // entityList, so that entity is skipped. For example, a pList item equal to
                // entityList[2] copies its own selected flag onto entityList[2].
                val i = entityList.indexOf(entityJDO)
                if (i >= 0 && i < entityList.size) {
                    val temp = entityList[i]
                    temp.setSelected(entityJDO.isSelected())
                }
            }
        }
    }

    /**
     * super is not called here. The activity sets the result and finishes itself, so the caller
     * always gets RESULT_OK with the fragment's current selection.
     */
    override fun onBackPressed() {
        val intent = Intent()
        val bundle = Bundle()
        val selectedGuestUsers: ArrayList<EntityJDO> =contactFragment.selectedContacts
        bundle.putSerializable("selected_user_list", selectedGuestUsers)
        intent.putExtra("bundle_detail", bundle)
        setResult(RESULT_OK, intent)
        finish()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_guest_entry)
        viewModel =ViewModelProvider(this).get(ContactViewModel::class.java)

        val frameLayout = findViewById<FrameLayout>(R.id.frame_layout_contact)
        frameLayout.visibility = View.VISIBLE

        contactFragment = ContactSearchFragment(this)

        val contactDao = VoiceStorage(this)
        val entityDatabase = EntityDatabase(this)

        preferences = PreferenceStore(this).getSharedPreference()

        val intent = intent.extras
        // Because of both !! assertions, the activity must be started with a "bundle_detail"
        // bundle that holds "selected_user_list"; if either is missing, onCreate throws a
        // NullPointerException.
        val bundle = intent!!.getBundle("bundle_detail")

        selectedUsers = bundle!!.getParcelableArrayList<Parcelable>("selected_user_list") as ArrayList<EntityJDO>

        scope.launch { fetchRecentContacts(this@ContactListActivity) }

    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object
    {
        val ContactListActivity.selectedUsers:ArrayList<EntityJDO>
            get() = this.selectedUsers
        val ContactListActivity.preferences: SharedPreferences
            get() = this.preferences
        val ContactListActivity.contactFragment: ContactSearchFragment
            get() = this.contactFragment
        val ContactListActivity.viewModel:ContactViewModel
            get() = this.viewModel
val ContactListActivity.pendingEntities:ArrayList<EntityJDO>
    get() = this.pendingEntities
    }
}
