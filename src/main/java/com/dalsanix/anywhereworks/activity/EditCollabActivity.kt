/*
 * Lets the user rename a collab entity. onCreate reads a member IDs string and the entity from the
 * intent and fills the name field with the current name. saveCollab checks for a connected network
 * and a trimmed name that actually changed, then shows a progress dialog and launches updateCollab
 * on a Main-dispatcher scope. buildPayload turns the edited name, the member IDs and the entity's
 * color code into a JSON string. dismissProgressDialog cancels the dialog that saveCollab creates,
 * so it must not run before a save has started, or the lateinit read throws.
 */
package com.dalsanix.anywhereworks.activity

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetDialog
import databinding.ActivityEditCollabBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ContextMenuClickListener
import org.json.JSONArray
import org.json.JSONObject
import app.util2.CallDialogs
import app.util2.PreferenceStore

class EditCollabActivity : AppCompatActivity() {

    private lateinit var entity: EntityJDO

    private lateinit var preferences: SharedPreferences

    private var entityName: String = ""

    private var memberIds: String = ""

    private lateinit var binding: ActivityEditCollabBinding

    private lateinit var progressDialog: Dialog

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private val logTag = "EditCollabActivity"

    private lateinit var scope: CoroutineScope

    init {
        scope= CoroutineScope(Dispatchers.Main)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_out_up, R.anim.slide_out_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityEditCollabBinding.inflate(layoutInflater)
        setContentView(binding.root)
        preferences = PreferenceStore(this).getSharedPreference()

        bottomSheetDialog = BottomSheetDialog(this, R.style.CustomBottomSheetDialogTheme)
        bottomSheetDialog.setContentView(R.layout.profile_bottom_sheet)
        // Each !! throws if profile_bottom_sheet lacks that view ID.
        val tempCancelButton: LatoTextView = bottomSheetDialog.findViewById(R.id.cancel_action)!!
        val photo1: LatoTextView = bottomSheetDialog.findViewById(R.id.take_photo)!!
        val bottomChose: RecyclerView = bottomSheetDialog.findViewById(R.id.bottom_list_choose)!!
        val selectedEmoji=bottomSheetDialog.findViewById<LatoTextView>(R.id.poji)!!

        // Save saves (ClickActionDispatcher 5 = saveCollab) and close goes back (ContextMenuClickListener
        // 5); the two were swapped.
        binding.saveButton.setOnClickListener(ClickActionDispatcher(this, 5))
        binding.closeButton.setOnClickListener(ContextMenuClickListener(this, 5))

        val extras = intent.extras
        // This is read before the extras null check, so launching without a "MemberIDs" string
        // always throws here. The value must also be JSON array text, because buildPayload parses
        // it.
        memberIds = intent.getStringExtra("MemberIDs")!!
        if (extras != null) {
            // When extras exist, they must hold a parcelable "entity_jdo" with a non-null name,
            // otherwise !! throws.
            entity = extras.getParcelable("entity_jdo")!!
            entityName = entity.getName()!!
            binding.nameEdit.text = Editable.Factory.getInstance().newEditable(entityName)
        }
    }

    companion object {
        fun EditCollabActivity.readLogTag() {
            val s = this.logTag
        }

        fun EditCollabActivity.dismissProgressDialog() {
            val temp = this.progressDialog
            temp.cancel()
        }

        val EditCollabActivity.entity: EntityJDO
            get() = this.entity

        fun EditCollabActivity.saveCollab() {
            val connectivityManager =
                this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetworkInfo
            val isConnected =
                activeNetwork != null && activeNetwork.isConnected
            if (!isConnected) {
                CallDialogs.showToast(this, "There is no internet connection")
            } else {
                val x = binding.nameEdit.text.toString().trim()
                // The comparison uses the trimmed text, so " Design " against the name "Design"
                // counts as unchanged and no request is sent.
                if (x == entity.getName()) {
                    CallDialogs.showToast(this, "No changes to update")
                    return
                } else {
                    progressDialog = CallDialogs.showMessageDialog(this, "Updating...")
                    // The launch returns at once, and the dialog stays up until something calls
                    // dismissProgressDialog.
                    scope.launch { updateCollab(this@saveCollab) }
                }
            }
        }

        fun EditCollabActivity.buildPayload(): String {
            // The result has the shape {"name": ..., "members": [...], "meta": {"colorCode":
            // ...}}. The final backslash removal turns org.json's escaped slashes back: a name
            // "R/D" serialized as "R\/D" comes out as "R/D". The trim then strips characters at or
            // below the space character from both ends.
            val mainObject = JSONObject()
            val tempObject = JSONObject()
            tempObject.put("colorCode", this.entity.getColorCode())

            mainObject.put("name", binding.nameEdit.text.toString().trim())
            // JSONArray throws a JSONException if memberIds is not JSON array text such as
            // ["a","b"].
            mainObject.put("members", JSONArray(memberIds))
            mainObject.put("meta", tempObject)

            // Drops every backslash from the serialized JSON
            return (Regex("\\\\").replace(mainObject.toString(), "")).trim { it <= ' ' }

        }

        val EditCollabActivity.preferences: SharedPreferences
            get() = this.preferences


    }
}
