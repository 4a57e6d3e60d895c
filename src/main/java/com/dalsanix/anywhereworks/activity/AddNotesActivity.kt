/*
 * Compose screen for adding a note to an Interaction, with @-mentions of contacts and optional
 * file attachments. A TextWatcher finds the word before the cursor; if it starts with "@", the
 * loaded contacts are filtered. Picking one swaps the typed fragment for "@Name" and records
 * markup for it in mentionMarkup and mentionedEntities. Without attachments, sendNotes turns the
 * visible text into markup through buildNotesJson and calls AddNotesPresenter.addNotes right away.
 * With attachments, it starts FileUploaderService, and the local broadcast receiver calls addNotes
 * only after the upload-completed broadcast. The presenter reports back through the EntityListView
 * callbacks, and permission requests come back through onRequestPermissionsResult, matched by
 * request code.
 */
package com.dalsanix.anywhereworks.activity

import recycler.ClickableAdapter
import recycler.ItemActionListener
import app.adapter.AttachmentAdapter
import app.adapter.EntityArrayAdapter
import app.adapter.MediaGalleryAdapter
import app.ui.contract.DialogView
import app.ui.contract.EntityListView
import databinding.ActivityAddNotesBinding
import app.util2.AnalyticsHelper
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.EmoticonFormatter
import app.util2.PermissionHelper
import app.util2.PreferenceStore
import app.util2.TransportOptions
import presenters.AddNotesPresenter

import android.Manifest
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.service.FileUploaderService

import java.io.File
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements EntityListView so AddNotesPresenter can fill contacts and images and report the save
 * result; click handlers live in the companion object and receive this activity explicitly.
 */
class AddNotesActivity : AppCompatActivity(), EntityListView {
    private var progressDialog: Dialog? = null
    /**
     * Image names delivered by showNames and shown in the horizontal recent-images strip; tapping
     * one copies its name into attachedFiles.
     */
    private val recentImages = ArrayList<String>()
    private lateinit var activityContext: AddNotesActivity
    private lateinit var fileUploadHeader: LatoTextView
    private lateinit var notesEditText: LatoEditText
    private lateinit var atMentionIcon: AppCompatImageView
    private lateinit var attachmentIcon: AppCompatImageView
    private lateinit var sendButton: AppCompatImageView
    private lateinit var mentionHeader: LatoTextView
    private lateinit var mentionListView: ListView
    private lateinit var mentionLayout: LinearLayout
    private lateinit var attachmentLayout: RelativeLayout
    private lateinit var cameraLabel: LatoTextView
    private lateinit var galleryLabel: LatoTextView
    private lateinit var fileUploadRecentView: RecyclerView
    lateinit var attachedFilePreview: RecyclerView
    private var attachedFileAdapter: AttachmentAdapter? = null
    private val contacts = ArrayList<EntityJDO>()
    private val filteredContacts = ArrayList<EntityJDO>()
    private var fileUploadAdapter: MediaGalleryAdapter? = null
    private var mentionAdapter: EntityArrayAdapter? = null
    val attachedFiles = ArrayList<String>()
    private val mentionMarkup = HashMap<String, String>()
    /**
     * Mentioned entities keyed by entity id; an entry is removed when its visible mention no
     * longer appears in the text at send time.
     */
    private val mentionedEntities = HashMap<String, EntityJDO>()
    /**
     * Contacts in the order they were picked, repeats included; pruned to ids still present in
     * mentionedEntities, and broadcast as recently viewed after a successful save.
     */
    private var mentionedContacts = ArrayList<EntityJDO>()
    /**
     * Offset of the "@" that starts the mention being typed; set by the text watcher and read by
     * onMentionSelected, and it stays -1 until the watcher first sets it.
     */
    private var mentionStartIndex = -1
    /**
     * Cursor offset that ends the mention being typed; the text between mentionStartIndex and this
     * offset is what onMentionSelected replaces.
     */
    private var mentionEndIndex = -1
    /**
     * Holds the upload dialog, its progress label and this activity; it is assigned only in
     * sendNotes when an upload starts, and the receiver and setSaving read it afterwards.
     */
    private var uploadProgress: AttachmentPreviewDismissListener? = null
    private lateinit var activityRootView: View
    private var cameraIntentHelper: TransportOptions? = null
    /**
     * Path returned by triggerCameraIntent; onActivityResult reads it back when the camera request
     * code returns.
     */
    private var cameraFilePath = ""
    /**
     * The request codes are distinct values, so onRequestPermissionsResult and onActivityResult
     * can tell which flow is returning.
     */
    private val filePermissionRequestCode = 1003
    private val audioPermissionRequestCode = 1015
    private val cameraPermissionRequestCode = 1004
    private val filePickerPermissionRequestCode = 1005
    private val cameraRequestCode = 1006
    private val documentPickerPermissionRequestCode = 1007
    private val filePickerRequestCode = 1008
    private var permissionHelper: PermissionHelper? = null
    private lateinit var presenter: AddNotesPresenter
    /**
     * Set true by the upload-completed broadcast; it makes buildNotesJson parse the uploaded
     * attachment list and makes setSaving close the upload dialog.
     */
    private var filesUploaded = false
    /**
     * Becomes true on the first showNames call, so later permission grants open the panel instead
     * of fetching the images again.
     */
    private var imagesAdded = false
    private lateinit var binding: ActivityAddNotesBinding
    /**
     * Markup form of the note produced by the last buildNotesJson call; passed to addNotes
     * together with the JSON payload.
     */
    private var decodedNotes = ""
    private lateinit var preferences: SharedPreferences
    private lateinit var interaction: Interaction
    /**
     * Whether the field holds non-blank text; it keeps the send icon active when the last
     * attachment is removed or the panel is closed.
     */
    private var hasTypedText = false
    /**
     * Read from the "is_hippa" extra; when true, the attachment view is hidden and the watcher
     * skips mention and paste handling.
     */
    private var isHippa = false
    private val logTag = "AddNotesActivity"
    /**
     * Registered in onCreate for three local actions and unregistered in onDestroy. The progress
     * action rewrites the dialog label as "(done/total)", for example 2 of 5 as "(2/5)". The
     * completed action builds the note payload from the uploaded file list and saves it. The
     * cancelled action cancels through uploadProgress.
     */
    private val uploadReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(
                context: Context,
                pIntent: Intent,
            ) {
                if (pIntent.action != null) {
                    when (pIntent.action) {
                        "action_cwa_file_upload_progress_update" -> {
                            if (uploadProgress != null) {
                                logTag
                                val uploadFileCount = pIntent.getIntExtra("uploading_file_count", 0)
                                val uploadedFileCount = pIntent.getIntExtra("uploading_completed_count", 0)
                                uploadProgress!!.progressText.text = "($uploadedFileCount/$uploadFileCount)"
                            }
                        }

                        "action_cwa_file_upload_completed" -> {
                            logTag
                            // Must be set before buildNotesJson runs, because that flag is what
                            // makes it read the attachment JSON.
                            filesUploaded = true
                            val notes = notesEditText.text.toString().trim()
                            // Expected to be a JSON array of objects that each carry an "id";
                            // buildNotesJson extracts those ids.
                            val jsonInput = pIntent.getStringExtra("cwa_uploaded_file_list")!!
                            val jsonNotes = buildNotesJson(notes, jsonInput)
                            jsonNotes?.let {
                                presenter.addNotes(decodedNotes, interaction, jsonNotes, mentionedEntities, interaction.accountNumber)
                            }
                        }

                        "action_upload_cancelled" -> {
                            logTag
                            uploadProgress!!.cancelUpload()
                        }
                    }
                }
            }
        }

    /**
     * Presenter callback with the save result. On success it stores "is_note_added" and the
     * interaction id in preferences, closes the upload dialog and clears the notes if files were
     * uploaded, broadcasts mentioned contacts, hides the keyboard and finishes with RESULT_OK. On
     * failure it cancels the upload, if one happened, and shows an error. Both paths dismiss the
     * progress dialog.
     */
    override fun setSaving(z: Boolean) {
        if (z) {
            val preferenceEditor = preferences.edit()
            preferenceEditor.putBoolean("is_note_added", true)
            preferenceEditor.putString("LOCALLY_UPDATED_INTERACTION_ID", interaction.interactionId)
            preferenceEditor.apply()
            if (filesUploaded) {
                val progress = uploadProgress!!
                progress.dialog.dismiss()
                progress.activity.clearNotes()
            }
            // distinct() drops entries equal under EntityJDO.equals, so a contact picked twice
            // produces one "recently_viewed_entity" broadcast per distinct entry.
            for (entityJDO in mentionedContacts.distinct()) {
                val entityIntent = Intent("recently_viewed_entity")
                val detailBundle = Bundle()
                detailBundle.putParcelable("entity", entityJDO)
                entityIntent.putExtra("bundle_detail", detailBundle)
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(entityIntent)
            }
            ChatUtils.hideKeyboard(this)
            showToast(activityContext, "Added notes Successfully")
            setResult(RESULT_OK)
            finish()
        } else {
            if (filesUploaded) {
                uploadProgress!!.cancelUpload()
            }
            showToast(activityContext, "Something went wrong")
        }
        dismissDialog(activityContext, false)
    }

    /**
     * Only appends the names; the strip is built or refreshed by onSaved.
     */
    override fun showNames(pImageList: List<String>) {
        imagesAdded = true
        recentImages.addAll(pImageList)
    }

    override fun getDialog2(): Dialog? {
        return progressDialog
    }

    /**
     * The first call with images creates the adapter over recentImages, along with the layout
     * manager and the touch listener; later calls only notify, because the adapter holds the same
     * list. With no images and no adapter, the header and strip are hidden.
     */
    override fun onSaved() {
        fileUploadAdapter?.notifyDataSetChanged() ?: run {
            if (recentImages.size > 0) {
                fileUploadHeader.visibility = View.VISIBLE
                fileUploadRecentView.visibility = View.VISIBLE
                val layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
                fileUploadAdapter = MediaGalleryAdapter(activityContext, recentImages)
                fileUploadRecentView.layoutManager = layoutManager
                fileUploadRecentView.adapter = fileUploadAdapter
                fileUploadRecentView.addOnItemTouchListener(
                    ClickableAdapter(
                        activityContext,
                        fileUploadRecentView,
                        object : ItemActionListener {
                            override fun onItemClick(
                                pPosition: Int,
                                pv: View,
                            ) {
                                // Each name is added at most once; a repeat tap only shows a
                                // toast, and a new one is appended and scrolled into view.
                                val selectedImageName = recentImages[pPosition]
                                if (!attachedFiles.contains(selectedImageName)) {
                                    attachedFiles.add(selectedImageName)
                                    refreshAttachments()
                                    attachedFilePreview.smoothScrollToPosition(attachedFiles.size - 1)
                                } else {
                                    showToast(activityContext, "This image is selected already ")
                                }
                            }

                            override fun onItemLongClick(
                                pPosition: Int,
                                pV: View,
                            ) {
                            }
                        },
                    ),
                )
            } else {
                fileUploadHeader.visibility = View.GONE
                fileUploadRecentView.visibility = View.GONE
            }
        }
    }

    override fun createDialog(
        pContext: Context,
        s: String,
    ): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(this, s, pContext)
    }

    override fun setDialog(c: Dialog?) {
        progressDialog = c
    }

    /**
     * Empties the attachment list, refreshes the recent strip and clears the text; the clear fires
     * the watcher, which resets hasTypedText and mentionMarkup.
     */
    fun clearNotes() {
        attachedFiles.clear()
        onSaved()
        notesEditText.setText("")
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Same list object as attachedFiles, not a copy, so adding here changes attachedFiles.
            val attachmentPath = attachedFiles
            when (requestCode) {
                cameraRequestCode -> {
                    val imageFile = File(cameraFilePath)
                    val fileList = ArrayList<Uri>()
                    fileList.add(Uri.fromFile(imageFile))
                    val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    val savedFile = File(cameraFilePath)
                    val imageUri = Uri.fromFile(savedFile)
                    mediaScanIntent.data = imageUri
                    activityContext.sendBroadcast(mediaScanIntent)
                    attachmentPath.add(Uri.fromFile(imageFile).toString())
                    // Trace after openCamera has closed the panel: refreshAttachments toggles it
                    // open and hides the preview, then this toggle closes it again and shows the
                    // preview with the active send icon.
                    refreshAttachments()
                    toggleAttachmentLayout()
                    AnalyticsTracker.getInstance(activityContext).trackEvent("Camera Attached", "Inbound", "")
                }

                filePickerRequestCode -> {
                    try {
                        val uriArrayList = ArrayList<Uri>()
                        if (data?.data != null) {
                            uriArrayList.add(data.data!!)
                        }
                        if (data?.clipData != null) {
                            var i = 0
                            // Each clip item is read in its own try, so one unreadable item is
                            // skipped without losing the others.
                            while (i < data.clipData!!.itemCount) {
                                try {
                                    uriArrayList.add(data.clipData!!.getItemAt(i).uri)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                i++
                            }
                        }
                        val imageUris = data?.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                        if (imageUris != null) {
                            uriArrayList.addAll(imageUris)
                        }
                        val resultStringList = ArrayList<String>()
                        for (element in uriArrayList) {
                            resultStringList.add(element.toString())
                        }
                        attachmentPath.addAll(resultStringList)
                        refreshAttachments()
                        toggleAttachmentLayout()
                        val attributes = AnalyticsHelper(activityContext).getBaseAttributes()
                        crashlyticsHelper.logEvent("File Picker In Chat", attributes)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        showToast(activityContext, "Unsupported File")
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreate; used here only to log the file-picker event.
     */
    private lateinit var crashlyticsHelper: AnalyticsHelper

    /**
     * The first back press closes an open mention popup; only when it is closed does back leave
     * the screen, using the given transition resources.
     */
    override fun onBackPressed() {
        ChatUtils.hideKeyboard(this)
        if (mentionLayout.visibility == View.VISIBLE) {
            mentionLayout.visibility = View.GONE
        } else {
            super.onBackPressed()
            this.overridePendingTransition(2130772019, 2130772025)
        }
    }

    /**
     * Binds views and creates helpers before reading the "interacton_intent" Interaction extra,
     * which is required and cast directly. Listeners are attached before the presenter starts
     * fetching, and the upload receiver is registered last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAddNotesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        notesEditText = findViewById(R.id.edit_text_notes)
        atMentionIcon = findViewById(R.id.image_view_at_the_rate)
        attachmentIcon = findViewById(R.id.image_view_attachment)
        sendButton = findViewById(R.id.image_view_send_button)
        mentionListView = findViewById(R.id.list_view_contacts)
        mentionHeader = findViewById(R.id.text_view_names_mention_header)
        mentionLayout = findViewById(R.id.linear_layout_mentions_pop_up)
        attachmentLayout = findViewById(R.id.relative_layout_attachment)
        cameraLabel = findViewById(R.id.text_view_camera)
        galleryLabel = findViewById(R.id.text_view_gallery)
        fileUploadRecentView = findViewById(R.id.rva_images)
        attachedFilePreview = findViewById(R.id.recycler_view_selected_Images)
        activityRootView = findViewById(R.id.rootconstraintLayout)
        fileUploadHeader = findViewById(R.id.text_view_header)
        activityContext = this
        cameraIntentHelper = TransportOptions(this)
        crashlyticsHelper = AnalyticsHelper(this)
        permissionHelper = PermissionHelper(this)
        ObjectMapper()
        AnalyticsTracker.getInstance(this)
        val preferenceStore = PreferenceStore(activityContext)
        preferences = preferenceStore.getSharedPreference()
        // The extra key is spelled exactly this way, so callers must put the Interaction under the
        // same key.
        interaction = intent.getParcelableExtra<Parcelable>("interacton_intent")!! as Interaction
        isHippa = intent.getBooleanExtra("is_hippa", false)
        if (isHippa) {
            binding.attachmentView.visibility = View.GONE
        }
        binding.backButton.setOnClickListener { onBackPressed() }
        // Show the attachment preview only while the attachment panel is closed or the keyboard is up
        activityRootView.viewTreeObserver.addOnGlobalLayoutListener {
            val container = Rect()
            activityRootView.getWindowVisibleDisplayFrame(container)
            // The height difference is taken as the keyboard height. For example, a 2000 px root
            // with a 1200 px visible frame gives 800, which is above 500 (25%), so the keyboard
            // counts as shown.
            val keypadHeight = activityRootView.rootView.height - container.height()
            if (keypadHeight > activityRootView.rootView.height * 0.25) {
                attachedFilePreview.visibility = View.VISIBLE
            } else {
                attachedFilePreview.visibility = View.VISIBLE
                if (attachmentLayout.visibility == View.VISIBLE) {
                    attachedFilePreview.visibility = View.GONE
                }
            }
        }
        notesEditText.addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                // Re-reads the whole text on each change. Trace: "Hi @an" with the cursor at 6
                // gives the prefix "Hi @an", last space 2, last word "@an", start 3 and search
                // text "an".
                override fun onTextChanged(
                    sequence: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    val wholeNotesString = notesEditText.text.toString()
                    if (wholeNotesString.trim().isNotEmpty()) {
                        hasTypedText = true
                        mentionEndIndex = notesEditText.selectionEnd
                        // A selection end of 0 is treated as the end of the text, so the whole
                        // text is examined.
                        mentionEndIndex = if (mentionEndIndex != 0) mentionEndIndex else wholeNotesString.length
                        val mentionedNotesString = notesEditText.text.toString().substring(0, mentionEndIndex)
                        val whiteSpaceIndex = mentionedNotesString.lastIndexOf(" ")
                        if (!isHippa) {
                            // Any "<" before the cursor sends the text through paste handling, and
                            // the mention search is skipped for that change.
                            if (mentionedNotesString.contains("<")) {
                                // Pasted text may carry the mention markup it was copied with
                                val jsonObject = EmoticonFormatter.extractMentionsFromText(mentionedNotesString)
                                if (jsonObject != null) {
                                    try {
                                        val users = jsonObject.get("copied_user_map") as HashMap<String, String>
                                        mentionMarkup.putAll(users)
                                        val copiedNotes = jsonObject.getString("copied_string")
                                        // The converted prefix replaces the text before the cursor
                                        // only when mentions were found; the text after the cursor
                                        // is kept, and the cursor lands at the end of the
                                        // converted prefix. setText fires this watcher again.
                                        if (users.isNotEmpty()) {
                                            notesEditText.setText(copiedNotes + wholeNotesString.substring(mentionEndIndex))
                                        }
                                        notesEditText.setSelection(copiedNotes.length)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            } else if (whiteSpaceIndex >= 0 || !mentionedNotesString.contains(" ")) {
                                // The word after the last space before the cursor, or the whole
                                // prefix when it contains no space.
                                val lastMentionWord = mentionedNotesString.substring(if (whiteSpaceIndex >= 0) whiteSpaceIndex + 1 else 0)

                                if (lastMentionWord.startsWith("@")) {
                                    // The mention starts at the last "@" before the cursor; the
                                    // text between it and the cursor, trimmed, is the search
                                    // query.
                                    mentionStartIndex = mentionedNotesString.lastIndexOf("@")
                                    if (mentionStartIndex >= 0 && mentionEndIndex >= mentionStartIndex) {
                                        val searchText = notesEditText.text.toString().substring(mentionStartIndex + 1, mentionEndIndex)
                                        filterMentions(searchText.trim())
                                    }
                                } else {
                                    // The current word is not a mention, so the popup closes and
                                    // the attachment preview returns if there are attachments.
                                    mentionLayout.visibility = View.GONE
                                    if (attachedFiles.size > 0) {
                                        attachedFilePreview.visibility = View.VISIBLE
                                    }
                                }
                            }
                        }
                        sendButton.setImageResource(R.drawable.ic_send_active)
                    } else {
                        // Blank text can hold no mention, so all markup is dropped; the send icon
                        // goes idle only when there are also no attachments.
                        hasTypedText = false
                        mentionMarkup.clear()
                        if (attachedFiles.size <= 0) {
                            sendButton.setImageResource(R.drawable.ic_send_idle)
                        }
                        mentionLayout.visibility = View.GONE
                    }
                }

                override fun afterTextChanged(editable: Editable) {
                }
            },
        )

        // Each handler calls a companion function with this activity, which reaches the private
        // state directly.
        atMentionIcon.setOnClickListener { insertAtMention(this) }

        attachmentIcon.setOnClickListener { requestImagePermission(this) }
        cameraLabel.setOnClickListener { openCamera(this) }
        notesEditText.setOnClickListener { hideAttachmentLayout(this) }
        galleryLabel.setOnClickListener { openGallery(this) }
        sendButton.setOnClickListener { sendNotes(this) }
        mentionListView.setOnItemClickListener { _, _, position, _ -> onMentionSelected(this, position) }
        // Created after all views are bound, because results come back through the EntityListView
        // callbacks that touch them.
        presenter = AddNotesPresenter(this, this)
        presenter.fetchContacts()
        presenter.fetchImages()

        val intentFilter =
            IntentFilter().apply {
                addAction("action_cwa_file_upload_progress_update")
                addAction("action_cwa_file_upload_completed")
                addAction("action_upload_cancelled")
            }
        LocalBroadcastManager.getInstance(activityContext).registerReceiver(uploadReceiver, intentFilter)
    }

    override fun onDestroy() {
        super.onDestroy()
        LocalBroadcastManager.getInstance(activityContext).unregisterReceiver(uploadReceiver)
    }

    /**
     * granted starts true and any PERMISSION_DENIED entry turns it false; an empty result array
     * counts as granted. Camera grants launch the camera. File grants chain a READ_MEDIA_AUDIO
     * request on API 33+; otherwise they fetch images or toggle the panel. The audio grant then
     * does the same. File-picker grants open the document picker, and a denial there does nothing.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        var granted = true
        if (requestCode == cameraPermissionRequestCode) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
            if (granted) {
                cameraFilePath = cameraIntentHelper?.triggerCameraIntent(cameraRequestCode)!!
                return
            }
            // A denial shows the settings dialog for the first permission in the request.
            permissionHelper?.showSettingsDialog(permissions[0])
            return
        }
        if (requestCode == filePermissionRequestCode) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
            if (granted) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_MEDIA_AUDIO), audioPermissionRequestCode)
                    return
                }
                if (!imagesAdded) {
                    presenter.fetchImages()
                    return
                }
                toggleAttachmentLayout()
                return
            }
            permissionHelper?.showSettingsDialog(permissions[0])
            return
        }
        if (requestCode == audioPermissionRequestCode) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
            if (granted) {
                if (!imagesAdded) {
                    presenter.fetchImages()
                    return
                }
                toggleAttachmentLayout()
                return
            }
            permissionHelper?.showSettingsDialog(permissions[0])
            return
        }
        if (requestCode == filePickerPermissionRequestCode) {
            for (result in grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false
                    break
                }
            }
            if (granted) {
                // This grant path accepts any MIME type, while openFilePicker limits its picker to
                // images.
                val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
                intent.type = "*/*"
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                try {
                    startActivityForResult(Intent.createChooser(intent, "Select a File to Upload"), filePickerRequestCode)
                } catch (ex: ActivityNotFoundException) {
                    showToast(activityContext, "Unable to upload")
                }
            }
        }
    }

    /**
     * The flag argument is ignored; the helper is always called with false.
     */
    override fun dismissDialog(
        pContext: Context,
        z: Boolean,
    ) {
        DialogView.DialogViewHelper.dismissDialog(this, false, pContext)
    }

    /**
     * Flips the attachment panel. Closing it shows the preview and the active icon when files are
     * attached, or the idle icon when there are no files and no text. Opening it hides the
     * keyboard, the mention popup and the preview.
     */
    fun toggleAttachmentLayout() {
        if (attachmentLayout.visibility == View.VISIBLE) {
            attachmentLayout.visibility = View.GONE
            if (attachedFiles.size > 0) {
                attachedFilePreview.visibility = View.VISIBLE
                sendButton.setImageResource(R.drawable.ic_send_active)
            } else if (!hasTypedText) {
                sendButton.setImageResource(R.drawable.ic_send_idle)
            }
        } else {
            ChatUtils.hideKeyboard(this)
            attachmentLayout.visibility = View.VISIBLE
            mentionLayout.visibility = View.GONE
            attachedFilePreview.visibility = View.GONE
        }
    }

    /**
     * Appends to contacts, so repeated deliveries add up.
     */
    override fun showEntities(pContactList: MutableList<out EntityJDO>) {
        contacts.addAll(pContactList)
    }

    /**
     * Creates the adapter once, bound to attachedFiles, with removeAttachment as its remove
     * callback; later calls only notify. A non-empty list also flips the panel, so an open panel
     * closes with the preview shown, and a closed one opens with the preview hidden.
     */
    fun refreshAttachments() {
        attachedFileAdapter?.notifyDataSetChanged() ?: run {
            if (attachedFiles.size > 0) {
                val layoutManager = LinearLayoutManager(activityContext, LinearLayoutManager.HORIZONTAL, false)
                attachedFileAdapter =
                    AttachmentAdapter(
                        activityContext,
                        attachedFiles,
                    ) { position, _ -> removeAttachment(this, position) }
                attachedFilePreview.layoutManager = layoutManager
                attachedFilePreview.adapter = attachedFileAdapter
                attachedFilePreview.addOnItemTouchListener(
                    ClickableAdapter(
                        activityContext,
                        attachedFilePreview,
                        EmptyItemClickListener(),
                    ),
                )
            }
        }
        if (attachedFiles.size > 0) {
            attachedFilePreview.visibility = View.VISIBLE
            toggleAttachmentLayout()
        } else {
            attachedFilePreview.visibility = View.GONE
        }
    }

    /**
     * Case-insensitive substring match on contact names using the default locale; an empty query
     * matches every contact. For example, 10 contacts with 3 matching "an" gives the header
     * "Matches", while a query matching all 10 gives "Contacts".
     */
    fun filterMentions(pSearchText: String) {
        filteredContacts.clear()
        for (contact in contacts) {
            if (contact.name.lowercase(Locale.getDefault()).contains(pSearchText.lowercase(Locale.getDefault()))) {
                filteredContacts.add(contact)
            }
        }
        if (filteredContacts.size == contacts.size) {
            mentionHeader.text = "Contacts"
        } else {
            mentionHeader.text = "Matches"
        }
        // The adapter is created once over filteredContacts and reused; the list is refilled in
        // place, so notifyDataSetChanged is enough. The send icon shows idle while the popup is
        // open.
        if (filteredContacts.size > 0) {
            val currentAdapter = mentionAdapter
            if (currentAdapter != null) {
                currentAdapter.setSearchQuery(pSearchText)
                currentAdapter.notifyDataSetChanged()
            } else {
                mentionAdapter = EntityArrayAdapter(activityContext, filteredContacts)
                mentionAdapter!!.setSearchQuery(pSearchText)
                mentionListView.adapter = mentionAdapter
            }
            mentionLayout.visibility = View.VISIBLE
            attachedFilePreview.visibility = View.GONE
            sendButton.setImageResource(R.drawable.ic_send_idle)
        } else {
            mentionLayout.visibility = View.GONE
            if (attachedFiles.size > 0) {
                attachedFilePreview.visibility = View.VISIBLE
            }
        }
    }

    override fun showToast(
        pContext: Context,
        pToastValue: String,
    ) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * No-op click listener for the attachment preview; removal goes through the adapter's callback
     * instead.
     */
    private class EmptyItemClickListener : ItemActionListener {
        override fun onItemClick(
            pPosition: Int,
            pv: View,
        ) {
        }

        override fun onItemLongClick(
            pPosition: Int,
            pV: View,
        ) {
        }
    }

    /**
     * When ensurePermission returns true, the images are fetched if not yet loaded and the panel
     * is toggled; otherwise this flow continues in onRequestPermissionsResult under
     * filePermissionRequestCode.
     */
    private fun requestPermission(s: String) {
        if (permissionHelper!!.ensurePermission(filePermissionRequestCode, s)) {
            if (!imagesAdded) {
                presenter.fetchImages()
            }
            toggleAttachmentLayout()
        }
    }

    /**
     * Builds the addNotes payload and sets decodedNotes and mentionedEntities as side effects.
     * Mentions are matched literally, and "$" in markup is not treated as a group reference. The
     * payload carries messageKey, interactionId, userEmail from "user_login", decodedNotesString
     * and, after an upload, the uploaded ids. Any exception returns null, so callers skip
     * addNotes.
     */
    private fun buildNotesJson(
        notes: String,
        attachments: String,
    ): String? {
        try {
            decodedNotes = notes
            var previousNotes = notes
            // Replace each visible mention with its markup; a mention that is no longer in the text drops its entity
            for ((key, value) in mentionMarkup) {
                decodedNotes =
                    Regex(Regex.escape(key))
                        .replace(decodedNotes, Regex.escapeReplacement(value))

                if (previousNotes == decodedNotes) {
                    // The id sits between "<@" and "|", minus a leading "c:". For example,
                    // "<@c:7|Team>" gives "c:7", which becomes "7".
                    val entityId = value.substring(2, value.indexOf("|")).removePrefix("c:")
                    mentionedEntities.remove(entityId)
                }
                previousNotes = decodedNotes
            }
            pruneMentionedContacts()
            val params =
                JSONObject().apply {
                    put("messageKey", interaction.messageKey)
                    put("interactionId", interaction.interactionId)
                    put("userEmail", preferences.getString("user_login", ""))
                    put("decodedNotesString", decodedNotes)
                }
            // After an upload, the ids are copied from each object; an empty list cancels the
            // upload and omits "attachments".
            if (filesUploaded) {
                val attachmentsArray = JSONArray(attachments)
                val attachmentIdsArray = JSONArray()
                for (i in 0 until attachmentsArray.length()) {
                    val attachment = attachmentsArray.getJSONObject(i)
                    val id = attachment.getString("id")
                    attachmentIdsArray.put(id)
                }
                if (attachmentsArray.length() > 0) {
                    params.put("attachments", attachmentIdsArray)
                } else {
                    uploadProgress!!.cancelUpload()
                }
            }
            params.toString()
            return params.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Opens a multi-select image picker with read access to the returned URIs once
     * ensurePermission returns true; otherwise the grant arrives under
     * filePickerPermissionRequestCode.
     */
    private fun openFilePicker(s: String) {
        if (permissionHelper!!.ensurePermission(filePickerPermissionRequestCode, s)) {
            val intent =
                Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    type = "image/*"
                    putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    addCategory(Intent.CATEGORY_OPENABLE)
                }
            try {
                startActivityForResult(Intent.createChooser(intent, "Choose file picker"), filePickerRequestCode)
            } catch (ex: ActivityNotFoundException) {
                showToast(activityContext, "Unable to upload")
            }
        }
    }

    /**
     * Keeps only contacts whose id is still in mentionedEntities, preserving order and repeats,
     * and assigns a new list.
     */
    private fun pruneMentionedContacts() {
        val mentionedContactsTemp = ArrayList<EntityJDO>()
        for (entityJDO in mentionedContacts) {
            mentionedEntities[entityJDO.id]?.let {
                mentionedContactsTemp.add(entityJDO)
            }
        }
        mentionedContacts = ArrayList(mentionedContactsTemp)
    }

    companion object {
        /**
         * Used as the substring start in onMentionSelected and as the second flag argument to
         * toggleSoftInput.
         */
        const val DEFAULT_INDEX = 0

        /**
         * API 33 and above ask for READ_MEDIA_IMAGES; older versions ask for
         * WRITE_EXTERNAL_STORAGE.
         */
        fun requestImagePermission(pContext: AddNotesActivity) {
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                    pContext.requestPermission(Manifest.permission.READ_MEDIA_IMAGES)
                }

                else -> {
                    pContext.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }
        }

        /**
         * Focuses the field, toggles the soft keyboard and appends "@" unless the character before
         * the cursor is already "@". append adds to the end of the text, whatever the cursor
         * position.
         */
        fun insertAtMention(pContext: AddNotesActivity) {
            pContext.notesEditText.run {
                requestFocus()
                isFocusableInTouchMode = true
                isEnabled
            }
            (pContext.activityContext.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)?.apply {
                toggleSoftInput(
                    InputMethodManager.HIDE_NOT_ALWAYS,
                    DEFAULT_INDEX,
                )
            }
            val cursorPosition = pContext.notesEditText.selectionStart
            if (cursorPosition > 0) {
                if (pContext.notesEditText.text.toString()[cursorPosition - 1].toString() != "@") {
                    pContext.notesEditText.append("@")
                }
            } else {
                pContext.notesEditText.append("@")
            }
        }

        fun onMentionSelected(
            pContext: AddNotesActivity,
            index: Int,
        ) {
            val entityJDO: EntityJDO? = pContext.filteredContacts[index]
            if (entityJDO != null) {
                pContext.mentionLayout.visibility = View.GONE
                val oldText = pContext.notesEditText.text.toString()
                // This trim predicate strips spaces and every control character below them from
                // both ends.
                val mentionName = "@" + entityJDO.name.trim { it <= ' ' }
                val newText =
                    oldText.substring(DEFAULT_INDEX, pContext.mentionStartIndex) +
                        mentionName +
                        oldText.substring(pContext.mentionEndIndex)
                val markupIdentifier =
                    (if (entityJDO.type == EntityJDO.EntityType.COLLAB) "<@c:" else "<@") +
                        entityJDO.id + '|' + entityJDO.name.trim { it <= ' ' } + '>'

                // Stored before setText, because setText fires the watcher again.
                pContext.mentionMarkup[mentionName] = markupIdentifier
                pContext.notesEditText.setText("$newText ")
                pContext.notesEditText.setSelection(
                    pContext.mentionStartIndex + 1 + mentionName.length,
                )
                pContext.mentionedEntities[entityJDO.id] = entityJDO
                pContext.mentionedContacts.add(entityJDO)
            }
        }

        /**
         * Toggles the panel first, then requires a connection and camera permission; with
         * permission already held the camera starts now, otherwise it starts from
         * onRequestPermissionsResult.
         */
        fun openCamera(pContext: AddNotesActivity) {
            pContext.toggleAttachmentLayout()
            val networkInfo: NetworkInfo? = (pContext.activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            val isConnected: Boolean = networkInfo != null && networkInfo.isConnected
            if (isConnected) {
                val check = pContext.permissionHelper!!.ensurePermission(pContext.cameraPermissionRequestCode, Manifest.permission.CAMERA)
                if (check) {
                    pContext.cameraFilePath = pContext.cameraIntentHelper!!.triggerCameraIntent(pContext.cameraRequestCode)
                }
            } else {
                pContext.showToast(pContext.activityContext, "There is no internet connection")
            }
        }

        /**
         * Tapping the text field closes the panel and restores the preview if files are attached;
         * the send icon is left as it is.
         */
        fun hideAttachmentLayout(pContext: AddNotesActivity) {
            pContext.attachmentLayout.visibility = View.GONE
            if (pContext.attachedFiles.size > 0) {
                pContext.attachedFilePreview.visibility = View.VISIBLE
            }
        }

        /**
         * Removes the value found at index; when the list becomes empty it hides the preview, and
         * it resets the send icon only if no text was typed.
         */
        fun removeAttachment(
            pContext: AddNotesActivity,
            index: Int,
        ) {
            val attachedFiles = pContext.attachedFiles
            if (attachedFiles.remove(attachedFiles[index]) && attachedFiles.size == 0) {
                pContext.attachedFilePreview.visibility = View.GONE
                if (!pContext.hasTypedText) {
                    pContext.sendButton.setImageResource(R.drawable.ic_send_idle)
                }
            }
            pContext.attachedFileAdapter?.notifyDataSetChanged()
        }

        /**
         * Offline sends only show a toast. With attachments, it shows a non-cancelable dialog
         * starting at "(1/n)" and starts FileUploaderService; the note itself is saved later by
         * the completed broadcast. Without attachments, non-blank text is converted and saved at
         * once, and blank text does nothing.
         */
        fun sendNotes(pContext: AddNotesActivity) {
            val network =
                (pContext.activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            val isConnected = network != null && network.isConnected
            if (isConnected) {
                if (pContext.attachedFiles.size > 0) {
                    if (pContext.attachedFiles.size > 0) {
                        pContext.attachedFilePreview.visibility = View.VISIBLE
                        val uploadDialog = Dialog(pContext.activityContext)
                        val dialogWindow = uploadDialog.window!!
                        // Color 0 is fully transparent, so only the inflated layout is visible.
                        dialogWindow.setBackgroundDrawable(ColorDrawable(0))
                        uploadDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                        uploadDialog.setContentView(R.layout.upload_content_status)
                        uploadDialog.setCancelable(false)
                        uploadDialog.setCanceledOnTouchOutside(false)
                        val progressText = uploadDialog.findViewById<TextView>(R.id.tvUploadStatusHeader)
                        progressText.text = "(1/" + pContext.attachedFiles.size + ")"
                        uploadDialog.show()
                        pContext.uploadProgress = AttachmentPreviewDismissListener(progressText, uploadDialog, pContext)
                        val intent = Intent(pContext.activityContext, FileUploaderService::class.java)
                        intent.putStringArrayListExtra("file_uris", pContext.attachedFiles)
                        intent.putExtra("is_aw_file", "uploading_cwa_file")
                        intent.putExtra("is_customer", false)
                        var textBuilder = StringBuilder(pContext.notesEditText.text.toString())
                        // Same literal mention-to-markup conversion as buildNotesJson, so the
                        // service receives markup text; unmatched mentions drop their entities.
                        for ((key, value) in pContext.mentionMarkup) {
                            val updatedText =
                                Regex(Regex.escape(key))
                                    .replace(
                                        textBuilder.toString(),
                                        Regex.escapeReplacement(value),
                                    )
                            if (textBuilder.toString() == updatedText) {
                                val entityId = value.substring(2, value.indexOf("|")).removePrefix("c:")
                                pContext.mentionedEntities.remove(entityId)
                            }
                            textBuilder = StringBuilder(updatedText)
                        }
                        pContext.pruneMentionedContacts()
                        intent.putExtra("interaction", pContext.interaction)
                        intent.putExtra("interaction_notes", textBuilder.toString())
                        intent.putExtra(
                            "sender_name",
                            "${pContext.preferences.getString("first_name", "")} ${
                                pContext.preferences.getString(
                                    "last_name",
                                    "",
                                )
                            }",
                        )
                        pContext.startService(intent)
                    } else {
                        pContext.showToast(pContext.activityContext, "Oops! Unable to upload images")
                    }
                } else {
                    if (pContext.notesEditText.text.toString().trim().isNotEmpty()) {
                        val notes = pContext.buildNotesJson(pContext.notesEditText.text.toString().trim(), "")
                        notes?.let {
                            pContext.progressDialog = DialogView.DialogViewHelper.showProgressDialog(pContext, "Adding your note", pContext.activityContext)
                            pContext.presenter.addNotes(
                                pContext.decodedNotes,
                                pContext.interaction,
                                notes,
                                pContext.mentionedEntities,
                                pContext.interaction.accountNumber,
                            )
                        }
                    }
                }
            } else {
                pContext.showToast(pContext.activityContext, "There is no internet connection")
            }
        }

        fun openGallery(pContext: AddNotesActivity) {
            pContext.toggleAttachmentLayout()
            val networkInfo: NetworkInfo? = (pContext.activityContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
            val isConnected: Boolean = networkInfo != null && networkInfo.isConnected
            if (isConnected) {
                when {
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> {
                        pContext.openFilePicker(Manifest.permission.READ_MEDIA_IMAGES)
                    }

                    else -> {
                        pContext.openFilePicker(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    }
                }
            } else {
                pContext.showToast(pContext.activityContext, "There is no internet connection")
            }
        }
    }
}
