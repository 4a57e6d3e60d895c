/*
 * Receives content shared from other apps and sends it to contacts the user picks. After the auth
 * token is refreshed in onCreate, the incoming intent is parsed into sharedText, imageUris and
 * fileUris, image previews are shown, and LoadContactsTask fills allContacts in the background.
 * The search box narrows allContacts into filteredContacts, and taps toggle entries in
 * selectedContacts. startShareWithPermissionCheck checks connectivity and storage or media
 * permissions, then shareToSelectedUsers copies shared files into the cache, hands them to
 * FileUploaderService, creates chat messages for any text, broadcasts the recipients and finishes
 * the task. The lists stay empty until the refresh callback runs, so a share started before then
 * has nothing to send.
 */
package com.dalsanix.anywhereworks.activity

import android.Manifest
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.widget.RelativeLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.EntityAdapter
import app.adapter.ShareImageAdapter
import app.listener.OnItemClickListener
import app.listeners.ActivityClickListener2
import app.listeners.ActivityFinishClickListener
import app.media.NetworkUtils
import app.util2.AnalyticsHelper
import app.util2.AuthManager
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.FileUploader
import app.util2.FileUtils
import app.util2.PermissionHelper
import app.util2.PreferenceStore
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.data_model.AlertDialogContent
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.database.EntityDatabase
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.service.FileUploaderService
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Locale

/**
 * All share state lives in the activity's fields. allContacts is written by LoadContactsTask off
 * the main thread and then read on the main thread in onPostExecute.
 */
class NativeShareActivity : Activity() {

    private lateinit var permissionHelper: PermissionHelper
    lateinit var contactsList: RecyclerView
    private lateinit var searchInput: LatoEditText
    private lateinit var closeButton: AppCompatImageView
    private lateinit var sendButton: LatoTextView
    private lateinit var selectedNameText: LatoTextView
    /**
     * Set from EXTRA_TEXT in the refresh callback; while it is null, shareToSelectedUsers creates
     * no chat message and starts no ShareMessageTask.
     */
    private var sharedText: String? = null
    private lateinit var imagesList: RecyclerView
    private lateinit var analyticsParams: HashMap<String, String>
    private lateinit var objectMapper: ObjectMapper
    private lateinit var selectionBar: RelativeLayout
    private lateinit var analyticsHelper: AnalyticsHelper
    var imagePreviewAdapter: ShareImageAdapter? = null
    var contactsAdapter: EntityAdapter? = null
    lateinit var prefs: SharedPreferences
    /**
     * Only feeds the preview strip; what gets uploaded comes from fileUris.
     */
    private val imageUris = ArrayList<Uri>()
    /**
     * The URIs that shareToSelectedUsers copies into the cache and uploads.
     */
    private val fileUris = ArrayList<Uri>()
    /**
     * Filled by LoadContactsTask: recent contacts first, then the other sources with the recents
     * removed.
     */
    private val allContacts = ArrayList<EntityJDO>()
    /**
     * The same list instance is handed to EntityAdapter in refreshContactList, so it is only
     * cleared and refilled, never replaced.
     */
    private val filteredContacts = ArrayList<EntityJDO>()
    /**
     * Kept in tap order; the first entry supplies the name on the selection bar and, for a single
     * recipient, the chat target.
     */
    private val selectedContacts = ArrayList<EntityJDO>()
    /**
     * Set only for a text/plain ACTION_SEND, and lets startShareWithPermissionCheck skip the
     * permission check.
     */
    private var sharedTextReady = false
    private val dialogUtils = CallDialogs()

    /**
     * Copies the stream in 1024-byte chunks to the external cache as "sharedfile_<millis>.<ext>".
     * The second argument is used as the file extension, e.g. "pdf" gives
     * "sharedfile_<millis>.pdf". The caller keeps ownership of the stream and closes it. An
     * IOException during the copy deletes the partial file and is rethrown.
     */
    private fun copyStreamToCacheFile(inputStream: InputStream?, mimeType: String?): File {
        // Both checks throw IOException, which shareToSelectedUsers catches, so that file gets no
        // cache path.
        if (inputStream == null) throw IOException("File input stream can't be null")
        if (TextUtils.isEmpty(mimeType)) throw IOException("File MIME type can't be null")

        val buffer = ByteArray(1024)
        val cacheFile = File(externalCacheDir, "sharedfile_" + System.currentTimeMillis() + "." + mimeType)

        try {
            FileOutputStream(cacheFile).use { output ->
                var bytesRead: Int
                // Only bytesRead bytes are written from each read, so a short last chunk writes no
                // stale buffer bytes; a 2500-byte stream is written as 1024, 1024 and 452 bytes.
                while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                    output.write(buffer, 0, bytesRead)
                }
                output.flush()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            cacheFile.delete()
            throw e
        }

        return cacheFile
    }

    private fun isSharedContentUri(uri: Uri): Boolean {
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.scheme, ignoreCase = true)) return false
        val authority = uri.authority ?: return false
        // With flags 0 this returns null when no provider is visible for the authority, and that
        // case counts as shared.
        val provider = packageManager.resolveContentProvider(authority, 0)
        return provider == null || provider.packageName != packageName
    }

    /**
     * The permissions asked for depend on the API level: the three media permissions from API 33
     * (TIRAMISU) on, and WRITE_EXTERNAL_STORAGE below it. The share resumes only if the result
     * reaches onRequestPermissionsResult with request code 10001.
     */
    fun requestStoragePermission() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            permissionHelper.requestPermissions(
                arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_AUDIO
                )
            )
        } else {
            permissionHelper.requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        }
    }

    /**
     * Copies every shared file into the cache and then takes one of two paths. With one recipient
     * it uploads and/or opens that recipient's chat. With several it creates a chat message for
     * each recipient, starts one upload for all of them, and then finishes.
     */
    private fun shareToSelectedUsers() {
        val messageText = sharedText
        val recipients = selectedContacts
        // With nothing selected it returns before any file is copied.
        if (selectedContacts.size <= 0) return

        // Copies every shared file into the cache dir; entries that fail stay null
        val tempFiles: ArrayList<String?> = ArrayList()
        for (uri in fileUris.indices) {
            if (!isSharedContentUri(fileUris[uri])) {
                tempFiles.add(null)
                continue
            }
            ChatUtils(this)
            val fileSize = ChatUtils.getFileSize(this, fileUris[uri])
            ChatUtils(this)
            // A file over the limit gets a toast and is skipped without adding any entry to
            // tempFiles.
            if (!ChatUtils.isWithinSizeLimit(fileSize, 100.0)) {
                CallDialogs.showToast(this, "File size exceeds 100MB. Reduce and try sending again.")
                continue
            }

            var filePath: String? = null
            val fileUri = fileUris[uri]
            // A URI with no authority leaves filePath null, so its entry is null.
            if (fileUri.authority != null) {
                var inputStream: InputStream? = null
                try {
                    inputStream = contentResolver.openInputStream(fileUri)
                    var extension: String? = null
                    // The extension is tried from three sources in turn: the resolver's MIME type,
                    // the URI string itself, and the MIME type from FileUtils.buildFileMeta. For
                    // example, "image/jpeg" from the resolver gives "jpg".
                    val type = contentResolver.getType(fileUri)
                    if (!TextUtils.isEmpty(type)) {
                        extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type)
                    }
                    if (TextUtils.isEmpty(extension)) {
                        extension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())
                    }
                    if (TextUtils.isEmpty(extension)) {
                        try {
                            val fileMeta = FileUtils.buildFileMeta(this, fileUri)
                            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(fileMeta.mimeType)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // If all three lookups fail, extension is empty, copyStreamToCacheFile throws
                    // IOException, and that is caught below, so the entry stays null.
                    filePath = copyStreamToCacheFile(inputStream, extension).path
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                } finally {
                    try {
                        // The stream is closed here because copyStreamToCacheFile leaves closing
                        // it to the caller.
                        inputStream?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
            tempFiles.add(filePath)
        }

        if (recipients.size == 1) {
            analyticsHelper.trackEvent("Single User Share", analyticsParams)
            // The upload is passed to FileUploaderService along with the cache paths, the
            // recipients and the PRIVATE access level. The service does the upload after this
            // activity finishes.
            if (fileUris.size > 0 && tempFiles.size > 0) {
                val intent = Intent(this@NativeShareActivity, FileUploaderService::class.java)
                intent.putStringArrayListExtra("file_uris", tempFiles)
                intent.putExtra("file_upload_type", FileUploader.AccessLevel.PRIVATE)
                intent.putExtra("user_entities", recipients)
                intent.putExtra("is_customer", false)
                // The sender name joins two prefs with a space, so a missing last name still
                // leaves a trailing space; "Sam" with no last name gives "Sam ".
                intent.putExtra("sender_name", prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""))
                CallDialogs.showToast(this@NativeShareActivity, "Upload Started")
                startService(intent)
                broadcastRecentlyViewed()
                finishAndRemoveTask()
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            }
            // For text, the chat message is created locally, and then ChatActivity opens on the
            // one recipient.
            if (messageText != null) {
                // File access for any file ids found in the text is updated on the thread pool,
                // while the chat message below is created on the main thread.
                ShareMessageTask(messageText, recipients).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                val chatType = if (URLUtil.isValidUrl(messageText) || messageText.contains("https://")) "link" else "chat"
                ChatUtils().createChatMessage(this@NativeShareActivity, messageText, recipients[0], chatType, null, null, null)
                broadcastRecentlyViewed()
                val chatIntent = Intent(this@NativeShareActivity, ChatActivity::class.java)
                chatIntent.putExtra("entity", recipients[0])
                startActivity(chatIntent)
                overridePendingTransition(R.anim.enter_from_right_dev, R.anim.exit_to_left_dev)
                finishAndRemoveTask()
                overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
            }
        } else {
            // With several recipients, one chat message is created per recipient with the same
            // chat type, followed by one round of broadcasts.
            if (messageText != null) {
                ShareMessageTask(messageText, recipients).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                val chatType = if (URLUtil.isValidUrl(messageText) || messageText.contains("https://")) "link" else "chat"
                for (recipient in recipients) {
                    ChatUtils().createChatMessage(this@NativeShareActivity, messageText, recipient, chatType, null, null, null)
                }
                broadcastRecentlyViewed()
            }
            if (fileUris.size > 0 && tempFiles.size > 0) {
                analyticsHelper.trackEvent("Multiple user Share", analyticsParams)
                val intent = Intent(this@NativeShareActivity, FileUploaderService::class.java)
                intent.putStringArrayListExtra("file_uris", tempFiles)
                intent.putExtra("file_upload_type", FileUploader.AccessLevel.PRIVATE)
                intent.putExtra("is_customer", false)
                intent.putExtra("user_entities", recipients)
                intent.putExtra("sender_name", prefs.getString("first_name", "") + " " + prefs.getString("last_name", ""))
                startService(intent)
                broadcastRecentlyViewed()
                CallDialogs.showToast(this@NativeShareActivity, "Upload Started")
            }
            // The multi-recipient path always finishes, even when neither text nor files were
            // sent.
            finishAndRemoveTask()
            overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left)
        }
    }

    /**
     * Runs NetworkUtils.extractFileIds on the message and grants the recipients access to those
     * files through FileUploader.updateFileAccess. The result is not used.
     */
    private inner class ShareMessageTask(val messageText: String, val recipients: ArrayList<EntityJDO>) :
        AsyncTask<Void, Void, Any>() {
        override fun doInBackground(vararg voids: Void?): Any? {
            val fileIds = NetworkUtils.extractFileIds(messageText)
            return FileUploader(this@NativeShareActivity).updateFileAccess(fileIds, recipients)
        }

        override fun onPostExecute(result: Any?) {
            super.onPostExecute(result)
        }
    }

    /**
     * Sends one local broadcast per selected contact, with the action "recently_viewed_entity" and
     * the entity stored in a bundle under "bundle_detail". A share with both text and files calls
     * this twice, so each contact is broadcast twice.
     */
    fun broadcastRecentlyViewed() {
        for (entity in selectedContacts.indices) {
            val e = selectedContacts[entity]
            val broadcastIntent = Intent("recently_viewed_entity")
            val bundle = Bundle()
            bundle.putParcelable("entity", e)
            broadcastIntent.putExtra("bundle_detail", bundle)
            LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(broadcastIntent)
        }
    }

    /**
     * Views and helpers are bound first, then the listeners. The intent is only read inside the
     * token-refresh callback, so every shared list is empty until that callback succeeds.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.share_contacts_layout)
        imagesList = findViewById(R.id.images_list)
        contactsList = findViewById(R.id.users_list)
        searchInput = findViewById(R.id.search_input)
        closeButton = findViewById(R.id.close_button)
        sendButton = findViewById(R.id.send_button)
        selectedNameText = findViewById(R.id.selected_name_text)
        selectionBar = findViewById(R.id.selection_bar)
        permissionHelper = PermissionHelper(this)
        prefs = PreferenceStore(this).preferences
        analyticsParams = AnalyticsHelper(this).trackingParams
        objectMapper = ObjectMapper()
        analyticsHelper = AnalyticsHelper(this)
        // The forced-logout dialog is shown, but onCreate continues setting up the screen behind
        // it.
        if (prefs.getBoolean("force_logout_enabled", false)) {
            val alertDialogContent = AlertDialogContent("", "", "", true)
            CallDialogs.showAlertDialog(this, alertDialogContent)
        }

        closeButton.setOnClickListener(ActivityFinishClickListener(this@NativeShareActivity, 6))
        sendButton.setOnClickListener(ActivityClickListener2(this@NativeShareActivity, 7))
        contactsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Hides the keyboard as soon as the user starts dragging the contact list.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    try {
                        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                        inputManager?.hideSoftInputFromWindow(searchInput.getWindowToken(), 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
        searchInput.addTextChangedListener(object : TextWatcher {
            private var previousLength = 0

            override fun afterTextChanged(s: Editable?) {}

            // Records the query length before the edit, so onTextChanged can tell whether the
            // edit only appended at the end.
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                previousLength = searchInput.text.toString().length
            }

            // Filters by case-insensitive prefix on the first or last name. A pure append narrows
            // the current filteredContacts, and any other edit searches allContacts again. For
            // example, typing "jo" then "joh" (start 2, before 0, previousLength 2) filters the
            // "jo" results, while deleting a letter (before 1) rescans everything.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                try {
                    val searchQuery = searchInput.text.toString().lowercase(Locale.getDefault())
                    val sourceList = ArrayList<EntityJDO>()
                    // A blank or whitespace-only query brings back the full list.
                    if (searchQuery.trim() == "") {
                        filteredContacts.clear()
                        filteredContacts.addAll(allContacts)
                        refreshContactList()
                        return
                    }
                    // A query that was not only extended at the end may match other contacts, so search the full list again
                    if (before > 0 || start < previousLength) sourceList.addAll(allContacts)
                    else sourceList.addAll(filteredContacts)
                    filteredContacts.clear()
                    for (entity in sourceList) {
                        try {
                            // "jo" matches both a first name "John" and a last name "Jones"; a
                            // null name or last name simply fails that half of the test.
                            if ((entity.name != null && entity.name.lowercase(Locale.getDefault()).startsWith(searchQuery)) ||
                                (entity.lastName != null && entity.lastName.lowercase(Locale.getDefault()).startsWith(searchQuery))
                            ) filteredContacts.add(entity)
                        } catch (e: Exception) { e.printStackTrace() }
                    }
                    refreshContactList()
                } catch (e: Exception) { e.printStackTrace() }
            }
        })

        // If the refresh fails, an error dialog is shown and the intent is never parsed.
        AuthManager().refreshTokenIfNeeded(this, object : AuthManager.RefreshCallback {
            override fun onResult(failed: Boolean) {
                if (failed) {
                    ChatUtils.showErrorDialog(this@NativeShareActivity)
                    return
                }
                // Before the first sync completes, the task stack is cleared and the splash screen
                // starts, so the shared content is dropped.
                if (!prefs.getBoolean("sync_completed", false)) {
                    finishAffinity()
                    startActivity(Intent(this@NativeShareActivity, SplashActivity::class.java))
                    overridePendingTransition(R.anim.enter_from_right_dev, R.anim.exit_to_left_dev)
                } else {
                    val intent = this@NativeShareActivity.intent
                    // ACTION_SEND is split by MIME type: exact "text/plain", then any "image"
                    // type, then anything else that carries clip data.
                    if (intent.action.equals(Intent.ACTION_SEND, ignoreCase = true) && intent.type != null) {
                        // Text shares may also carry a stream. That stream is added to both lists,
                        // but sharedTextReady still skips the permission check.
                        if (intent.type.equals("text/plain")) {
                            sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                            if (intent.hasExtra(Intent.EXTRA_STREAM)) {
                                imageUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)
                                fileUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)
                            }
                            sharedTextReady = true
                            analyticsHelper.trackEvent("Text Share", analyticsParams)
                        } else if (intent.type.startsWith("image")) {
                            imageUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)
                            fileUris.add(intent.getParcelableExtra(Intent.EXTRA_STREAM)!!)
                            if (intent.hasExtra("android.intent.extra.TEXT"))
                                sharedText = intent.getStringExtra("android.intent.extra.TEXT")
                            imagePreviewAdapter = ShareImageAdapter(this@NativeShareActivity, imageUris)
                            analyticsHelper.trackEvent("Single Image Share", analyticsParams)
                        } else if (intent.clipData != null) {
                            for (i in 0 until intent.clipData!!.itemCount) {
                                try {
                                    imageUris.add(intent.clipData!!.getItemAt(i).uri)
                                    fileUris.add(intent.clipData!!.getItemAt(i).uri)
                                } catch (e: Exception) { e.printStackTrace() }
                            }
                        }
                    } else if (intent.action.equals(Intent.ACTION_SEND_MULTIPLE, ignoreCase = true) && intent.type != null) {
                        // All streams go into fileUris, but only those whose resolver type starts
                        // with "image" are previewed. Three URIs, two JPEGs and one PDF, give
                        // three files and two previews.
                        val list = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                        if (list != null && list.size > 0) {
                            fileUris.addAll(list)
                            for (uri in list) {
                                val mimeType: String? = contentResolver.getType(uri)
                                if (mimeType != null && mimeType.startsWith("image")) imageUris.add(uri)
                            }
                        }
                        imagePreviewAdapter = ShareImageAdapter(this@NativeShareActivity, imageUris)
                        analyticsHelper.trackEvent("Multiple Image Share", analyticsParams)
                    }
                    if (imageUris != null && imageUris.isNotEmpty()) {
                        imagesList.visibility = View.VISIBLE
                        val horizontalLayoutManager = LinearLayoutManager(this@NativeShareActivity, LinearLayoutManager.HORIZONTAL, false)
                        imagesList.layoutManager = horizontalLayoutManager
                        if (imagePreviewAdapter != null) imagesList.adapter = imagePreviewAdapter
                    } else imagesList.visibility = View.GONE
                    // Contacts start loading only after the intent has been parsed, on the shared
                    // thread pool.
                    LoadContactsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                }
            }
        })
    }

    /**
     * Builds allContacts in three steps. First come the recents stored as JSON under
     * "all_recent_list", then VoiceStorage's active non-customers, then EntityDatabase's entities
     * for the stored user id. Recents are removed from the last two sources, so the recents stay
     * first. Inactive and SUPPORT contacts are removed at the end.
     */
    private inner class LoadContactsTask : AsyncTask<Void, Void, Any?>() {
        override fun doInBackground(vararg voids: Void?): Any? {
            try {
                val typeReference: TypeReference<ArrayList<EntityJDO>> = presenters.EntityListTypeReference()
                // The "[]" default makes a missing pref parse to an empty list.
                val preference = prefs.getString("all_recent_list", "[]")
                val recentList = objectMapper.readValue(preference, typeReference)
                allContacts.addAll(recentList)
                val contacts = VoiceStorage(this@NativeShareActivity).activeNonCustomers
                // removeAll matches entries with EntityJDO equality, which decides what counts as
                // already in the recents.
                contacts.removeAll(recentList)
                allContacts.addAll(contacts)
                val group = EntityDatabase(this@NativeShareActivity).getEntitiesForUser(prefs.getString("id", ""), false)
                group.removeAll(recentList)
                allContacts.addAll(group)
                // "inactive" is compared ignoring case.
                allContacts.removeAll(allContacts.filter { it.contactActiveStatus.equals("inactive",true) })
                val remove: ArrayList<EntityJDO> = ArrayList()
                remove.clear()
                for (contact in allContacts) if (contact.userType === EntityJDO.ContactType.SUPPORT) remove.add(contact)
                allContacts.removeAll(remove)
            } catch (e: IOException) { e.printStackTrace() }

            return null
        }

        /**
         * Runs on the main thread. A non-empty result fills filteredContacts and shows the search
         * box and the list; an empty one hides both.
         */
        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            if (allContacts != null && allContacts.size > 0) {
                filteredContacts.clear()
                filteredContacts.addAll(allContacts)
                searchInput.visibility = View.VISIBLE
                contactsList.visibility = View.VISIBLE
                refreshContactList()
            } else {
                searchInput.visibility = View.GONE
                contactsList.visibility = View.GONE
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The position indexes filteredContacts. The isSelected flag is toggled on the shared
     * EntityJDO object, so the same object in allContacts shows the change after later searches.
     */
    private val itemClickListener = OnItemClickListener { position, v ->
        if (this@NativeShareActivity.filteredContacts != null && this@NativeShareActivity.filteredContacts!!.size > position) {
            val e = this@NativeShareActivity.filteredContacts!![position]
            if (e != null) {
                // Deselecting the last contact hides the selection bar; any selection shows it.
                if (e.isSelected) {
                    this@NativeShareActivity.selectedContacts.remove(e)
                    e.isSelected = false
                    if (this@NativeShareActivity.selectedContacts.size == 0) this@NativeShareActivity.selectionBar.visibility = View.GONE
                } else {
                    e.isSelected = true
                    this@NativeShareActivity.selectionBar.visibility = View.VISIBLE
                    this@NativeShareActivity.selectedContacts.add(e)
                }
                // The label shows one name, or the first name followed by the count of the rest.
                // Three selected with "Sam" first gives "Sam and 2 others".
                if (this@NativeShareActivity.selectedContacts.size == 1) {
                    this@NativeShareActivity.selectedNameText.text = this@NativeShareActivity.selectedContacts[0].name
                } else if (this@NativeShareActivity.selectedContacts.size > 1) {
                    val selectedContact = this@NativeShareActivity.selectedContacts[0].name
                    // Names longer than 30 characters are cut to their first 30 characters
                    // followed by "...".
                    val selectedText = if (selectedContact.length > 30) selectedContact.substring(0, 30) + "..." else selectedContact
                    this@NativeShareActivity.selectedNameText.text = selectedText + " and " + (this@NativeShareActivity.selectedContacts.size - 1) + " others"
                }
                // The same object is written back into both lists; allContacts locates it with
                // indexOf, which uses equality.
                this@NativeShareActivity.filteredContacts!![position] = e
                val allContactsIndex = this@NativeShareActivity.allContacts.indexOf(e)
                this@NativeShareActivity.allContacts[allContactsIndex] = e
                // Only the tapped row is redrawn.
                this@NativeShareActivity.contactsAdapter?.notifyItemChanged(position)
            }
        }
    }

    companion object {
        const val emptyIndex = 0

        // Text shares go out right away; file shares need storage/media permission first
        @JvmStatic
        fun startShareWithPermissionCheck(activity: NativeShareActivity) {
            // A null activeNetworkInfo counts as offline, and the share stops with a toast.
            val isConnected = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
            if (!isConnected) {
                CallDialogs.showToast(activity, "There is no internet connection")
                return
            }
            if (activity.sharedTextReady) {
                activity.shareToSelectedUsers()
                return
            }
            val permissions = arrayOf(
                Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            // From API 33 on, the share counts as granted when all three media permissions are
            // granted. Otherwise it falls back to checking WRITE_EXTERNAL_STORAGE. On API 34 with
            // the media permissions denied but WRITE_EXTERNAL_STORAGE granted, this still gives
            // true.
            val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.permissionHelper.allPermissionsGranted(permissions)) true else ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                // If a rationale is needed, a dialog is shown first and its OK button goes to
                // NativeShareDialogListener; otherwise permission is requested directly. Either
                // way, the share continues only from onRequestPermissionsResult.
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && activity.permissionHelper.anyRationaleNeeded(permissions)) ||
                        activity.permissionHelper.anyRationaleNeeded(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
                    AlertDialog.Builder(activity)
                        .setMessage("Let ${activity.getResources().getString(R.string.app_name)} capture image from camera and save it")
                        .setPositiveButton("OK", NativeShareDialogListener(activity))
                        .setNegativeButton("Cancel", null)
                        .create()
                        .show()
                } else {
                    activity.requestStoragePermission()
                }
            }
            if (granted) {
                activity.shareToSelectedUsers()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        // Only results for request code 10001 are handled. Any denied entry stops the share with
        // no message. An empty grantResults (request cancelled) leaves the flag false.
        if (requestCode == 10001) {
            var _allPermissionsGranted = grantResults.isNotEmpty()
            for (i in grantResults) {
                if (i == PackageManager.PERMISSION_DENIED) _allPermissionsGranted = false
            }
            if (_allPermissionsGranted) {
                // Connectivity is checked again because the user may have gone offline while the
                // permission dialog was open.
                val isConnected = (getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true
                if (isConnected) this@NativeShareActivity.shareToSelectedUsers()
                else CallDialogs.showToast(this@NativeShareActivity, "There is no internet connection")
            }
        }
    }

    /**
     * The adapter is created on the first call over the filteredContacts instance, together with a
     * vertical layout manager. Later calls only call notifyDataSetChanged, which depends on that
     * list being changed in place.
     */
    private fun refreshContactList() {
        if (contactsAdapter == null) {
            contactsAdapter = EntityAdapter(this, filteredContacts, itemClickListener, false)
            contactsList.layoutManager = LinearLayoutManager(this)
            contactsList.adapter = contactsAdapter
        } else contactsAdapter?.notifyDataSetChanged()
    }

    override fun onResume() {
        super.onResume()
    }
}
