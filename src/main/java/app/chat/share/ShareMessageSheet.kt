/*
 * Lets the user share one chat message, or a shared file, with several contacts from a bottom
 * sheet, with an optional note that can mention people by typing "@". Contacts are loaded into
 * users off the main thread, picked by tapping rows or through a contact list screen, and kept in
 * selectedUsers together with their isSelected flags. Typing in the note drives filterMentions and
 * insertMention, which record each inserted "@Name" in copiedUserMap. shareMessage then sends the
 * message and the note, with every recorded name swapped for its mention tag, to each selected
 * user. The message and context must come through the two-argument constructor before the view is
 * built.
 */
package app.chat.share

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

import app.media.NetworkUtils

import app.adapter.EntityAdapter
import app.adapter.EntityArrayAdapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ListView

import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.GlideException
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.ClickDispatcher
import com.dalsanix.anywhereworks.activity.ContactListActivity
import com.dalsanix.anywhereworks.customviews.LatoEditText
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.ChatMessageJDO
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import app.imagerequest.GlideRequestListener
import app.viewprofile.ContactViewModel

import app.databinding.MentionLayoutBinding
import app.databinding.ShareSheetBinding

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale
import java.util.regex.Pattern

import app.util2.CallDialogs
import app.util2.ChatUtils
import app.util2.EmoticonFormatter
import app.util2.PreferenceStore
import app.util2.SentryReporting

import org.json.JSONException
import org.json.JSONObject

class ShareMessageSheet() : BottomSheetDialogFragment() {
    lateinit var mContext : Context
    private lateinit var mMessageJDO: ChatMessageJDO

    /**
     * The only way the message and context get set; the empty constructor leaves both unset, which
     * onCreate treats as a re-created sheet.
     */
    constructor(mContext : Context, mMessageJDO: ChatMessageJDO) : this() {
        this.mContext = mContext
        this.mMessageJDO = mMessageJDO
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-created by the system (after a rotation), the sheet has no message to share, so it
        // closes.
        if (!this::mMessageJDO.isInitialized) dismiss()
    }

    private lateinit var binding : ShareSheetBinding
    private lateinit var mentionBinding : MentionLayoutBinding
    private lateinit var mentionListView: ListView
    private lateinit var mentionHeader: LatoTextView
    private lateinit var nameTv : LatoTextView
    private lateinit var noteTv : LatoEditText
    private lateinit var imagePreview : AppCompatImageView
    private lateinit var recyclerClickListener: ClickDispatcher
    internal lateinit var viewModel : ContactViewModel
    internal lateinit var commonHelper : ChatUtils
    internal lateinit var preferences: SharedPreferences
    private var recyclerAdapter : EntityAdapter? = null
    private var mentionAdapter: EntityArrayAdapter? = null
    /**
     * Cursor-bound range of the "@" word being typed: startIndex is the "@" position, endIndex the
     * cursor. Both stay -1 until the note changes, and insertMention cuts the note text at these
     * positions.
     */
    private var startIndex: Int = -1
    private var endIndex: Int = -1
    /**
     * Runs the recent-contacts fetch; onDestroyView cancels its children, so a fetch still running
     * stops with the view.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * users holds every contact shown in the list, and matchedUsers is the subset that matches the
     * current "@" query. The mention adapter keeps a reference to matchedUsers, so filterMentions
     * refills that same list instead of replacing it.
     */
    internal val users = ArrayList<EntityJDO>()
    internal val matchedUsers = ArrayList<EntityJDO>()
    internal val selectedUsers = ArrayList<EntityJDO>()
    private val copiedUserMap = HashMap<String,String>()
    /**
     * Ties openContactPicker to onActivityResult; results carrying any other request code are
     * ignored.
     */
    private val requestCode = 1001

    companion object{
        const val NO_FLAG = 0
    }

    /**
     * Builds the list adapter on the first call and only notifies it on later calls.
     * recyclerClickListener is only set in onViewCreated, so the first call must come after that.
     */
    fun refreshRecyclerAdapter(){
        if (recyclerAdapter == null){
            recyclerAdapter = EntityAdapter(mContext, users,
                recyclerClickListener, false)
            with(binding){
               lstUserList.adapter = recyclerAdapter
            }
        } else {
            recyclerAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Case-insensitive substring match in the default locale. An empty pattern (just "@" typed)
     * matches everyone, and so does any pattern that keeps every user, so the header reads
     * "Recents". With no users at all both sizes are 0, which also gives "Recents", but the panel
     * is then hidden.
     */
    private fun filterMentions(pattern: String) {
        matchedUsers.clear()
        for (user in users) {
            if (user.getName().lowercase(Locale.getDefault()).contains(pattern.lowercase(Locale.getDefault()))) {
                matchedUsers.add(user)
            }
        }
        if (matchedUsers.size == users.size)
            mentionHeader.text = "Recents"
        else
            mentionHeader.text = "Matches"
        if (matchedUsers.size > 0) {
            // ADAPTER
            if (mentionAdapter == null) {
                // The adapter is created with the shared matchedUsers list, so later calls only
                // need notifyDataSetChanged after the list is refilled.
                mentionAdapter =
                    EntityArrayAdapter(mContext, matchedUsers)
                mentionAdapter!!.setSearchQuery(pattern)
                mentionListView.adapter = mentionAdapter
            } else {
                mentionAdapter!!.setSearchQuery(pattern)
                mentionAdapter!!.notifyDataSetChanged()
            }
            // VISIBILITY
            binding.concatLayout.visibility = View.VISIBLE
            binding.lnrView.visibility = View.GONE
        } else {
            hideMentionPanel()
        }
    }

    private fun hideMentionPanel() {
        binding.concatLayout.visibility = View.GONE
        binding.lnrView.visibility = View.VISIBLE
    }

    /**
     * Joins the selected users' first names with ", ", using the full name when the first name is
     * null. For example, Ann (first name "Ann") and Bob (no first name, name "Bob Lee") give "Ann,
     * Bob Lee". With nothing selected the text is cleared.
     */
    private fun updateSelectedNames(){
        val name = StringBuilder()
        if(selectedUsers.size > 1) {
            selectedUsers.forEachIndexed { idx, usr ->
                name.append(
                    when (idx) {
                        0 -> {
                            when(usr.getFirstName()){
                                null->{
                                    "${usr.getName()}"
                                }
                                else->{
                                    "${usr.getFirstName()}"
                                }
                            }
                        }
                        else -> {
                            when(usr.getFirstName()){
                                null->{
                                    ", ${usr.getName()}"
                                }
                                else->{
                                    ", ${usr.getFirstName()}"
                                }
                            }
                        }
                    }
                )
            }
        }else if (selectedUsers.size == 1){
                name.append(when(selectedUsers[0].getFirstName()){
                    null->{
                        selectedUsers[0].getName()
                    }
                    else->{
                        selectedUsers[0].getFirstName()
                    }
                }.toString())
        }
        binding.shareSheetUtils.text = name.toString()
    }

    fun hideKeyboard() {
        val imm: InputMethodManager =
            (mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        imm.hideSoftInputFromWindow(this.noteTv.windowToken, 0)
    }

    /**
     * Reads the note first, so text typed in the note is stored on the message even when sharing
     * then fails for lack of a network, which only shows a toast and keeps the sheet open.
     */
    fun shareMessage(){
        mMessageJDO.setNote(this.noteTv.text.toString())
        val cm = mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        val isConnected = activeNetwork != null && activeNetwork.isConnected
        if (isConnected){
            // A file transfer is not sent as chat text. Its JSON is given a sender name from the
            // stored first and last name, plus a summary line, and then handed with the selected
            // users to SharingFileAccessContinuation on a separate IO scope. That scope is not the
            // fragment's own, so it keeps running after dismiss.
            if (mMessageJDO.getType() == "file-transfer"){
                with(JSONObject(mMessageJDO.getMessage())){
                    val from = "${preferences.getString("first_name", "")} ${preferences.getString("last_name", "")}"
                    // Set From
                    put("from", from)
                    // Set Message Object
                    put("chatMessageObjStr", "$from has sent a file : ${getString("fileName")}")
                    // Share the file with the selected users by its file id
                    if (has("fileId")){
                        val chatMessageObjStr =  toString()
                        val fileId = getString("fileId")
                        CoroutineScope(Dispatchers.IO).launch { SharingFileAccessContinuation(this@ShareMessageSheet,fileId,selectedUsers, chatMessageObjStr,null,null,null,true).updateFileAccessToSharingFile() }
                    } else{
                        // Without a fileId the file is not shared at all; the exception is only
                        // reported.
                        SentryReporting.SentryEventBuilder.reportException(Exception("File Id is not available"))
                    }
                }
            }

            // Each selected user can get up to two separate messages: the original text (not for
            // files) and then the note, each skipped when blank.
            for (jdo in selectedUsers){
                    // to share only messages
                    if (mMessageJDO.getType() != "file-transfer"){
                        if (!mMessageJDO.getMessage().isNullOrEmpty()) {
                            if (!mMessageJDO.getMessage().isBlank()) {
                                commonHelper.createChatMessage(mContext, mMessageJDO.getMessage(), jdo, "chat", null, null, null)
                            }
                        }
                    }
                    // to share the message with note only
                    if (!mMessageJDO.getNote().isNullOrEmpty()){
                        if (!mMessageJDO.getNote().isBlank()) {
                            var note = mMessageJDO.getNote()
                            // Each recorded "@Name" is quoted so that characters in names are
                            // matched literally. For example, "hi @Ann Lee" becomes "hi <@42|Ann
                            // Lee>" when copiedUserMap holds "@Ann Lee" -> "<@42|Ann Lee>".
                            for (key in copiedUserMap.keys) {
                                val copiedValue = copiedUserMap[key]
                                note = Regex(Pattern.quote(key)).replace(note!!, copiedValue!!)
                            }
                            commonHelper.createChatMessage(mContext, note, jdo, "chat", null, null, null)
                        }
                    }
            }
            // Shows success and closes as soon as the messages are handed off, without waiting for
            // the file-sharing coroutine.
            CallDialogs.showToast(mContext, "Shared Successfully")
            dismiss()
        }else{
            CallDialogs.showToast(mContext, "There is no internet connection")
        }
    }

    /**
     * Flips the tapped row's selection and keeps selectedUsers in step: the row is appended when
     * selected and removed when cleared. It then refreshes that row, the name summary and the
     * binding's selected list.
     */
    fun toggleUserSelection(pos : Int) {
        val user = users[pos]
        user.isSelected = !user.isSelected
        users[pos] = user
        if (user.isSelected)
            selectedUsers.add(user)
        else
            selectedUsers.remove(user)
        recyclerAdapter!!.notifyItemChanged(pos)
        updateSelectedNames()
        binding.setSelectedUsers(selectedUsers)
    }

    /**
     * Passes the current selection to the contact list screen under
     * "bundle_detail"/"selected_user_list"; onActivityResult reads the reply back under the same
     * keys.
     */
    fun openContactPicker(){
        val activity = mContext

        Intent(activity, ContactListActivity::class.java).also { intent ->
            val bundle = Bundle().apply {
                putParcelableArrayList(
                    "selected_user_list", selectedUsers
                )
            }
            intent.putExtra("bundle_detail", bundle)
            // Navigate to the contact list screen
            startActivityForResult (intent,requestCode)
        }
    }

    fun insertMention(pos: Int) {
        val userSelected = matchedUsers[pos]
        hideMentionPanel()
        val userText: String = noteTv.text.toString()
        val copiedString = StringBuilder("@").append(userSelected.getName().trim { it <= ' ' }).toString()
        val note = userText.substring(0, startIndex) + copiedString + userText.substring(endIndex)
        copiedUserMap[copiedString] =
             StringBuilder().append(
                 when(userSelected.getType () == EntityJDO.EntityType.COLLAB){
                    true-> "<@c:"
                    else-> "<@"
                 }).append(
                 userSelected.getID()).append('|').append(userSelected.getName().trim { it <= ' ' }).append('>').toString()

        noteTv.setText("$note ")
        noteTv.setSelection(copiedString.length + startIndex + 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Expects data with the bundle and list, and an ID in users for every returned entity,
        // because each lookup is forced non-null.
        if (resultCode == Activity.RESULT_OK && requestCode ==this.requestCode){
            @Suppress("UNCHECKED_CAST")
            val result = data!!.getBundleExtra("bundle_detail")!!.getSerializable("selected_user_list")
                     as ArrayList<EntityJDO>
            if (result.isNotEmpty()){
                // For every returned entity, copies its selection flag onto the matching user,
                // then adds or removes that user in selectedUsers without adding duplicates, and
                // redraws its row.
                var i = result.size-1
                while (i >= 0){
                    val user =
                            users.find { entity -> entity.getID() == result[i].getID() }!!
                    user.isSelected = result[i].isSelected
                    if (selectedUsers.contains(user)){
                        selectedUsers[selectedUsers.indexOf(user)].isSelected =
                             user.isSelected
                    }
                    if(user.isSelected) {
                         if (!selectedUsers.contains(user)) selectedUsers.add(user)
                     }else{
                         selectedUsers.remove(user)
                     }
                    recyclerAdapter!!.notifyItemChanged(users.indexOf(user))
                    i--
                }
                // The summary and binding are refreshed once after the loop rather than per user.
                // An empty result leaves everything as it was.
                updateSelectedNames()
                binding.setSelectedUsers(selectedUsers)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "UseCompatLoadingForDrawables")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
         // Every step below reads mContext or mMessageJDO, so the sheet must have been built
         // through the two-argument constructor.
         binding = DataBindingUtil.inflate(inflater, R.layout.share_sheet, container, false)
         /* Initialization */
        with(binding) {
            // The mention layout goes into concatLayout, the panel that the "@" typing shows.
            mentionBinding = MentionLayoutBinding.bind(layoutInflater.inflate(R.layout.mention_layout, concatLayout as ViewGroup, true))
            mentionListView = mentionBinding.mentionListview
            mentionHeader = mentionBinding.mentionHeader
            this@ShareMessageSheet.nameTv = nameTv
            this@ShareMessageSheet.noteTv = noteTv
            this@ShareMessageSheet.imagePreview = imagePreview
            commonHelper = ChatUtils(mContext)
            preferences = PreferenceStore(mContext).getSharedPreference()
            // The view model is scoped to this fragment. It supplies the sender entity whose first
            // and last names head the sheet.
            viewModel = ViewModelProvider(this@ShareMessageSheet)[ContactViewModel::class.java]
            val movementMethod = ScrollingMovementMethod()
            shareSheetUtils.movementMethod = movementMethod
            val entityJDO = viewModel.getEntityById(mMessageJDO.getSenderId())
            bindDefaults()
            setMessage(mMessageJDO)
            nameTv.text = "${entityJDO.getFirstName()} ${entityJDO.getLastName()}"
            // File messages show the file name and, for images only, a 100 by 100 thumbnail loaded
            // from a URL built with NetworkUtils.buildAuthUrl. Other messages show their text run
            // through EmoticonFormatter. A file message without file data leaves both views
            // unchanged.
            if (mMessageJDO.getType() == resources.getString(R.string.file_type)) {
               if(mMessageJDO.getFileJDO () != null){
                    if (mMessageJDO.getFileJDO().getFileType() == resources.getString(
                            R.string.image_type)){
                                imagePreview.visibility = View.VISIBLE
                                val link = NetworkUtils.buildAuthUrl(
                                    mContext,
                                    mMessageJDO.getFileJDO().getFileLink(), 2)
                                Glide.with(mContext).load(link)
                                    .listener(object : GlideRequestListener<Drawable>(){
                                    // A failed load is only logged, so the preview stays visible
                                    // but empty.
                                    override fun onLoadFailed(e: GlideException?): Boolean {
                                        Log.d(
                                            "ShareChatMessageSheet",
                                            "onLoadFailed $e")
                                        return true
                                    }
                                    // The listener puts the drawable into the preview itself once
                                    // the load is ready.
                                    override fun onResourceReady(state: Any?): Boolean {
                                        imagePreview.setImageDrawable(state as Drawable)
                                        return true
                                    }
                                }).override(100, 100).into(imagePreview)
                            }else{
                        imagePreview.visibility = View.GONE
                    }
                    messageTv.text = mMessageJDO.getFileJDO().getFileName()
               }
            } else {
                imagePreview.visibility = View.GONE
                val chatMessageObjStr = EmoticonFormatter.formatText(
                    mContext, mMessageJDO.getMessage(), null
                )
                messageTv.text = chatMessageObjStr
            }
            binding.lytRoot.setOnClickListener { hideKeyboard() }
            binding.shareBtn.setOnClickListener { shareMessage() }
            binding.addUserBtn.setOnClickListener { openContactPicker() }

            noteTv.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                // Looks only at the text before the cursor. When it contains "<", the mention map
                // is rebuilt from EmoticonFormatter.extractMentionsFromText, and a JSONException
                // is only printed. Otherwise the last space-separated word decides: if it starts
                // with "@", the text from that "@" to the cursor becomes the filter query. For
                // example, with "hi @an" and the cursor at 6, startIndex is 3 and the query is
                // "an". Any other last word hides the panel.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    endIndex = noteTv.selectionEnd
                    val chatMessageObjStr = noteTv.text.toString().substring(0, endIndex)
                    val spaceIndex = chatMessageObjStr.lastIndexOf(" ")
                        if (chatMessageObjStr.contains("<")){
                            val replacement = EmoticonFormatter.extractMentionsFromText(chatMessageObjStr)
                            try {
                                @Suppress("UNCHECKED_CAST")
                                val userMap = replacement.get("copied_user_map") as HashMap<String,String>
                                // The extracted map replaces copiedUserMap completely instead of
                                // being merged into it.
                                copiedUserMap.clear()
                                copiedUserMap.putAll(userMap)
                                replacement.getString("copied_string")
                            } catch (e: JSONException) {
                                e.printStackTrace()
                            }
                        }else {
                            if (spaceIndex >= 0 || !chatMessageObjStr.contains(" ")) {
                                val newStr = chatMessageObjStr.substring(if (spaceIndex >= 0) (spaceIndex + 1) else 0)
                                if (newStr.startsWith("@")) {
                                    startIndex = chatMessageObjStr.lastIndexOf("@")
                                    if (startIndex >= 0 && startIndex <= endIndex) {
                                        val pattern = noteTv.text.toString()
                                            .substring(startIndex + 1, endIndex)
                                        filterMentions(pattern.trim { it <= ' ' })
                                    }
                                } else {
                                    hideMentionPanel()
                                }
                            }
                        }
                }

                override fun afterTextChanged(s: Editable?) {

                }
            })
            // The position is an index into matchedUsers, the list behind the mention adapter.
            mentionListView.setOnItemClickListener { parent, view, position, id -> insertMention(position) }
            // Keep the parent from stealing touch events so the mention list can scroll
            mentionListView.setOnTouchListener { v, event ->
                v.parent.requestDisallowInterceptTouchEvent(true)
                v.onTouchEvent(event)
                true
            }
            // Fills users in the background; that work is cancelled in onDestroyView.
            scope.launch { RecentContactsFetcher(this@ShareMessageSheet).fetchRecentContacts() }
            return root
         }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Opens the sheet fully expanded. skipCollapsed makes it go straight from expanded to
        // hidden when dragged down.
        with((dialog as BottomSheetDialog)){
            val bottomSheetBehavior = behavior
            bottomSheetBehavior.skipCollapsed = true
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            // Created here, after the view exists, so refreshRecyclerAdapter can only build its
            // adapter from this point on.
            recyclerClickListener = ClickDispatcher(this@ShareMessageSheet, 1)
            with(binding) {
                lytClose.setOnClickListener { this@ShareMessageSheet.dismiss() }
            }
        }
    }

    /**
     * Stops background work tied to this view before the bindings it uses are torn down.
     */
    override fun onDestroyView() {
        scope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }
}
