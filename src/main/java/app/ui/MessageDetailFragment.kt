/*
 * Shows the detail screen for one interaction: its caller and account numbers, recipients, taken
 * time, call outcome or info list, a recording or voicemail player, and a paged list of notes. The
 * interaction, folder, account, listeners and recording lifetime come in through the second
 * constructor. onCreateView binds the views, starts the presenter fetches and fills the fixed
 * fields. The presenter answers through the InteractionView callbacks: showInteractionInfo fills
 * the info list, showNotes merges fresh notes, and showInteractions queues older notes that
 * loadMoreNotes moves into view five at a time. The copyFromNumber and copyToNumber flags carry
 * the chosen number from showCopyFromSheet or showCopyToSheet to copyPendingNumber, and the
 * methods that take a MessageDetailFragment act on that argument rather than on the receiver.
 */
package app.ui

import android.app.Activity
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.adapter.InteractionListAdapter
import app.adapter.InteractionNoteAdapter
import app.chat.share.MessagesClickListener
import app.chat.share.ShareOptionSheet
import app.interactions.InteractionRepo
import app.common.AccountIdResolver
import app.listeners.ScrollListener
import app.ui.contract.DialogView
import app.ui.contract.InteractionView
import app.util2.AnalyticsHelper
import app.util2.AnalyticsTracker
import app.util2.CallDialogs
import app.util2.ChatUtils
import app.media.NetworkUtils
import app.util2.PreferenceStore
import app.util2.TimeUtils
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.activity.MessageDetailActivityNew
import com.dalsanix.anywhereworks.customviews.CustomAudioPlayer
import com.dalsanix.anywhereworks.customviews.CustomeScrollView
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.customviews.NonScrollListView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.fragment.ClickDispatcher
import com.dalsanix.anywhereworks.`object`.AssetAccount
import com.dalsanix.anywhereworks.`object`.Contact
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import com.dalsanix.voiceclientsdk.BusinessLineManager
import com.dalsanix.voiceclientsdk.exceptions.NotAValidUserException
import com.dalsanix.voiceclientsdk.exceptions.SetupNotDoneException
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.i18n.phonenumbers.NumberParseException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import presenters.MessageDetailsFragmentPresenter
import presenters.MessageFragmentPresenter

/**
 * Serves as the InteractionView the presenter calls back and as the click listener for the
 * load-more view. Every lateinit view field is set in onCreateView and must not be read before it
 * runs.
 */
class MessageDetailFragment : Fragment, InteractionView, View.OnClickListener {
    private val TAG = "MessageDetailFragmentNew"
    /**
     * Backing list of the info adapter. showInteractionInfo refills it in place so the adapter,
     * which holds this same list, sees the change.
     */
    private var interactionInfos: ArrayList<InteractionInfo> = ArrayList()
    lateinit var commonHelper: ChatUtils
    lateinit var mobileHelper: NetworkUtils
    lateinit var preferences: SharedPreferences
    private var rootView: View? = null
    private var contact: Contact? = null
    lateinit var fragmentContext: Context
    /**
     * Notes currently shown. showNotes inserts at the front and loadMoreNotes appends at the end,
     * and both skip notes already present.
     */
    private var notes: ArrayList<InteractionNote> = ArrayList()
    lateinit var scrollView: CustomeScrollView
    lateinit var messageListView: NonScrollListView
    lateinit var callConclusionLayout: View
    private lateinit var contentView: LinearLayout
    lateinit var progressBar: ProgressBar
    /**
     * Queue of older notes from showInteractions waiting to be shown. loadMoreNotes drains it from
     * the front.
     */
    private var pendingNotes: ArrayList<InteractionNote> = ArrayList()
    /**
     * Past interactions accumulated across showInteractions calls. openNoteInteraction looks up
     * here the interaction a note points to.
     */
    private var pastInteractions: ArrayList<Interaction> = ArrayList()
    /**
     * Whether the presenter reported more past notes beyond the queue. It is checked only once the
     * queue is empty.
     */
    private var hasMoreNotes: Boolean = false
    private lateinit var notesContainer: RelativeLayout
    private lateinit var loadMoreView: LatoTextView
    private val dateFormatter: TimeUtils = TimeUtils()
    lateinit var messagesNotesListView: NonScrollListView
    lateinit var notesTextView: LatoTextView
    private var interaction: Interaction? = null
    private var folder: InteractionRepo.Folder? = null
    private var notesAdapter: InteractionNoteAdapter? = null
    /**
     * Handed to the info adapter when showInteractionInfo first creates it.
     */
    private lateinit var phoneNumberListener: InteractionListAdapter.InteractionListener
    private var messageInfoAdapter: InteractionListAdapter? = null
    private lateinit var analyticsHelper: AnalyticsTracker
    private lateinit var timeTakenTextView: LatoTextView
    private lateinit var timeTakenTitleTextView: LatoTextView
    private lateinit var callViaCarrierView: LatoTextView
    private lateinit var copyPhoneNoView: LatoTextView
    private lateinit var cancelSheetView: LatoTextView
    private lateinit var contactId: String
    /**
     * Marks which number the next copy action takes. showCopyFromSheet or showCopyToSheet sets it,
     * and copyPendingNumber consumes and clears it.
     */
    private var copyFromNumber: Boolean = false
    private var copyToNumber: Boolean = false
    /**
     * Listener that updateInteractionState tells whether the interaction has notes. When it is
     * null, nothing is reported.
     */
    private var notesPresenter: ScrollListener? = null
    private lateinit var callRecorderHeaderTextView: LatoTextView
    lateinit var fromNumberTitleTextView: LatoTextView
    lateinit var toNumberTitleTextView: LatoTextView
    private lateinit var msgRecipientsTitleTextView: LatoTextView
    private lateinit var callRecordingPlayer: CustomAudioPlayer
    private lateinit var callRecordingParent: LinearLayout
    /**
     * Number of days a call recording stays available. The recording section shows only when this
     * is above zero.
     */
    private var recordingValidDays = 0




    private lateinit var messageTakenTextView: LatoTextView
    private lateinit var messageTakenNameTextView: LatoTextView

    lateinit var accountNumberTextView: LatoTextView
    lateinit var fromNumberTextView: LatoTextView
    lateinit var toNumberTextView: LatoTextView
    private lateinit var msgRecipientsTextView: LatoTextView
    /**
     * Account that showMoreOptions adds to the shared account map when that map is empty.
     */
    private var assetAccount: AssetAccount? = null
    private lateinit var callTypeSheet: BottomSheetDialog
    /**
     * Share sheet most recently built by showMoreOptions. Its SMS callback dismisses it.
     */
    private var shareSheet: ShareOptionSheet? = null


    lateinit var callConcluTitle: LatoTextView
    lateinit var callConcluValue: LatoTextView
    private lateinit var callValidityTextView: LatoTextView

    private lateinit var presenter: MessageDetailsFragmentPresenter
    /**
     * Progress dialog that is stored and handed back through setDialog and getDialog2 for the
     * DialogView helper.
     */
    private var dialog: Dialog? = null

    constructor() {
    }

    /**
     * Inputs are kept in fields rather than in an arguments Bundle. When the system re-creates a
     * fragment it uses the no-argument constructor, so these fields then keep their defaults and
     * interaction stays null.
     */
    constructor(
        pInteraction: Interaction?,
        folder1: InteractionRepo.Folder?,
        pAssetAccount: AssetAccount?,
        pLongClickListener: InteractionListAdapter.InteractionListener,
        pListener: ScrollListener?,
        validDays: Int
    ) {
        MessageDetailFragment()
        this.interaction = pInteraction
        this.folder = folder1
        this.phoneNumberListener = pLongClickListener
        this.notesPresenter = pListener
        assetAccount = pAssetAccount
        recordingValidDays = validDays
    }


    /**
     * Shows or hides the notes container, list and title together depending on whether notes is
     * empty, and reports that state upward. It then creates the notes adapter on first use or
     * tells the existing one that its list changed. onDestroyView sets notesAdapter to null, so
     * the first call after a view rebuild binds a fresh adapter to the new list view.
     */
    private fun refreshNotes() {
        if (notes.size == 0) {
            notesContainer.visibility = View.GONE
            messagesNotesListView.visibility = View.GONE
            notesTextView.visibility = View.GONE
            updateInteractionState()
        } else {
            notesContainer.visibility = View.VISIBLE
            messagesNotesListView.visibility = View.VISIBLE
            notesTextView.visibility = View.VISIBLE
            updateInteractionState()
        }

        if (notesAdapter == null) {
            // Display name from the login e-mail (result unused)
            val userLogin = preferences.getString("user_login", "")
            if (!userLogin.isNullOrBlank()) {
                val trimmedLogin = userLogin!!.trim { it <= ' ' }
                ChatUtils.capitalizeWords(
                    trimmedLogin.substring(0, trimmedLogin.indexOf("@")).replace(".", " ")
                )
            }
            notesAdapter = InteractionNoteAdapter(
                fragmentContext as Activity,
                notes
            )
            messagesNotesListView.adapter = notesAdapter
        } else {
            notesAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens the call-type sheet with the account number marked for copying. The from flag is
     * cleared so that copyPendingNumber takes the account number.
     */
    fun showCopyToSheet(messageDetailFragment: MessageDetailFragment) {
        messageDetailFragment.callTypeSheet.show()
        messageDetailFragment.copyFromNumber = false
        messageDetailFragment.copyToNumber = true
    }

    /**
     * Opens the same sheet for the caller number. copyToNumber is left unchanged, but
     * copyPendingNumber checks copyFromNumber first, so the caller number wins if both flags are
     * set.
     */
    fun showCopyFromSheet(messageDetailFragment: MessageDetailFragment) {
        messageDetailFragment.callTypeSheet.show()
        messageDetailFragment.copyFromNumber = true
    }

    /**
     * Opens the past interaction referenced by note i in a new detail screen. Nothing happens when
     * there is no current interaction, when the note's type is not "interaction", or when the note
     * points at the interaction already shown. i must be a valid index into notes.
     */
    fun openNoteInteraction(messageDetailFragment: MessageDetailFragment, i: Int) {
        if (messageDetailFragment.interaction == null) {
            return
        }
        if (messageDetailFragment.notes[i].type != "interaction" ||
            messageDetailFragment.getInteraction().interactionId == messageDetailFragment.notes[i].id
        ) {
            return
        }
        val intent = Intent(
            messageDetailFragment.fragmentContext,
            MessageDetailActivityNew::class.java
        )
        // Falls back to an empty Interaction when no past interaction has the note's id. If
        // several match, the last one in the list is used.
        var interaction = Interaction()
        for (pastInteraction in messageDetailFragment.pastInteractions) {
            if (pastInteraction.interactionId == messageDetailFragment.notes[i].id) {
                interaction = pastInteraction
            }
        }
        val bundle = Bundle()
        bundle.putParcelable("message_detail_intent", interaction)
        intent.putExtra("bundle_detail", bundle)
        intent.putExtra("show_single_interaction", true)
        // With CLEAR_TOP, an instance of the detail activity already in the task is brought
        // forward and the activities above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        messageDetailFragment.startActivity(intent)
        (messageDetailFragment.fragmentContext as Activity).overridePendingTransition(
            R.anim.slide_in_from_right,
            R.anim.slide_out_to_left
        )
    }

    fun dismissCallTypeSheet(messageDetailFragment: MessageDetailFragment) {
        messageDetailFragment.callTypeSheet.dismiss()
    }

    /**
     * Copies the number picked through the sheet and clears the flag that was used. When neither
     * flag is set, it only resets both.
     */
    fun copyPendingNumber(messageDetailFragment: MessageDetailFragment) {
        var str: String
        if (messageDetailFragment.copyFromNumber) {
            // The caller id is copied as stored, only trimmed, with no prefix added.
            str =
                messageDetailFragment.getInteraction().callerId.trim()
            messageDetailFragment.copyToClipboard(str)
            messageDetailFragment.copyFromNumber = false
            return
        } else if (messageDetailFragment.copyToNumber) {
            // A missing "+1" prefix is added. For example, "5551234567" is
            // copied as "+15551234567".
            str = messageDetailFragment.getInteraction().accountNumber.trim()
            if (!str.startsWith("+1", false)) {
                str = "+1" + str
            }
            messageDetailFragment.copyToClipboard(str)
            messageDetailFragment.copyToNumber = false
            return
        }
        messageDetailFragment.copyFromNumber = false
        messageDetailFragment.copyToNumber = false
    }

    /**
     * true scrolls to the notes section and false to the top of the info list. Both read the
     * views' current top offsets, so the layout must already be measured.
     */
    fun scrollToSection(value: Boolean) {
        if (value) {
            scrollView.smoothScrollTo(0, notesContainer.top)
        } else {
            scrollView.smoothScrollTo(0, messageListView.top)
        }
    }

    /**
     * Tells the scroll listener, by interaction id, whether this interaction has no notes and
     * whether its title equals "N/A" (case ignored). It reports only for interactions whose
     * account matches the one stored under "asset_account_id", and only when a listener was
     * supplied.
     */
    fun updateInteractionState() {
        if (getInteraction().accountId != this.preferences.getString(
                "asset_account_id",
                ""
            ) || interaction == null || notesPresenter == null
        ) {
            return
        }
        // Example: with no notes and the title "n/a" it sends (id, true, true); with one note and
        // any other title it sends (id, false, false).
        if (notes.size == 0) {
            notesPresenter!!.updateState(
                getInteraction().interactionId,
                true,
                !TextUtils.isEmpty(getInteraction().title) && getInteraction().title.equals(
                    "N/A",
                    true
                )
            )
        } else {
            notesPresenter!!.updateState(
                getInteraction().interactionId,
                false,
                !TextUtils.isEmpty(getInteraction().title) && getInteraction().title.equals(
                    "N/A",
                    true
                )
            )
        }
    }

    /**
     * Maps a player command string to a call on the recording player. The status strings prepared,
     * paused and playing, and any unknown value, do nothing. forward and backward both call
     * seekTenSeconds and differ only in the flag passed.
     */
    fun handleRecordingAction(str: String?) {
        when (str) {
            "prepared", "paused", "playing" -> {
            }
            "forward" -> {
                callRecordingPlayer.seekTenSeconds(false)
                return
            }
            "play" -> {
                callRecordingPlayer.startPlayback()
                // Starting playback is the only command reported to analytics.
                AnalyticsTracker.getInstance(fragmentContext).trackEvent("Call Recording", "Played", "")
                return
            }
            "stop" -> {
                callRecordingPlayer.releasePlayer()
                return
            }
            "pause" -> {
                callRecordingPlayer.pausePlayback()
                return
            }
            "backward" -> {
                callRecordingPlayer.seekTenSeconds(true)
                return
            }
            else -> return
        }
    }

    /**
     * Moves at most five queued notes into notes per call, then redraws. Example: with 7 queued,
     * the first call moves 5 and returns at the count check with 2 left; the next call moves the
     * last 2, empties the queue and then decides whether to keep the load-more view. With exactly
     * 5 queued, the queue empties before the check, so that same call reaches the decision.
     */
    fun loadMoreNotes() {
        if (pendingNotes.isNotEmpty()) {
            var i = 0
            do {
                if (i == 5) {
                    refreshNotes()
                    return
                }
                i++
                if (!notes.contains(pendingNotes[0])) {
                    notes.add(pendingNotes[0])
                }
                pendingNotes.remove(pendingNotes[0])
            } while (pendingNotes.isNotEmpty())
            // Reached only when the queue has emptied. If more past notes exist, another fetch is
            // started and the load-more view stays; otherwise the view is hidden.
            if (hasMoreNotes) {
                presenter!!.fetchPastInteraction(getInteraction())
                loadMoreView.visibility = View.VISIBLE
            } else {
                loadMoreView.visibility = View.GONE
            }
        }
        refreshNotes()
    }

    /**
     * Builds the share sheet for the current interaction and shows it on the activity's fragment
     * manager. Without an attached activity, nothing is built or shown.
     */
    fun showMoreOptions() {
        shareSheet = activity?.let {
            ShareOptionSheet(it, getInteraction(),
                object : ShareOptionSheet.ShareListener {
                    override fun onSendSms() {
                        // The SMS is composed inside the fragment's lifecycle scope on the main
                        // dispatcher, so it is cancelled if the fragment is destroyed. The sheet
                        // is dismissed right after the launch, not when sending finishes.
                        lifecycleScope.launch(Dispatchers.Main) {
                            SmsComposer(this@MessageDetailFragment).constructAndSendSMS()
                        }
                        shareSheet?.dismiss()
                    }
                })
        }
        // Seeds the shared account map with this screen's account only when the map is empty, so
        // existing entries are never replaced.
        if (assetAccount != null && MessageFragmentPresenter.accountsByNumber.isEmpty()) {
            MessageFragmentPresenter.accountsByNumber[assetAccount!!.accountNo] = assetAccount!!
        }

        activity?.supportFragmentManager?.let { shareSheet!!.show(it, TAG) }
    }


    /**
     * Copies the incoming list into interactionInfos instead of storing it, so the adapter keeps a
     * single list. The adapter is built on the first call with the listener and contact known at
     * that moment; later calls only notify it.
     */
    override fun showInteractionInfo(pInteractionInfos: ArrayList<InteractionInfo>) {
        val infos = ArrayList(pInteractionInfos)
        interactionInfos.clear()
        interactionInfos.addAll(infos)
        if (messageInfoAdapter == null) {
            this.messageInfoAdapter = InteractionListAdapter(
                fragmentContext, interactionInfos,
                phoneNumberListener, contact
            )
            messageListView.setAdapter(messageInfoAdapter)
            interactionInfos.size
        } else {
            pInteractionInfos.size
            messageInfoAdapter?.notifyDataSetChanged()
        }

    }

    /**
     * Records whether more past notes exist, queues the given notes for loadMoreNotes, and adds
     * the past interactions to the lookup list. The queue list is assigned rather than copied, so
     * loadMoreNotes removes entries from the caller's list. The load-more view shows only when
     * something is queued.
     */
    override fun showInteractions(
        pastInteractionNotesLocal: ArrayList<InteractionNote>,
        pPastInteractionListLocal: List<Interaction>,
        pValue: Boolean
    ) {
        hasMoreNotes = pValue
        this.pendingNotes = pastInteractionNotesLocal
        pastInteractions.addAll(pPastInteractionListLocal)
        if (pendingNotes.size > 0) {
            loadMoreView.visibility = View.VISIBLE
        } else {
            loadMoreView.visibility = View.GONE
        }
    }

    override fun getDialog2(): Dialog? {
        return dialog
    }

    /**
     * Builds a progress dialog showing the message, through the DialogView helper.
     */
    override fun createDialog(pContext: Context, pMessage: String): Dialog {
        return DialogView.DialogViewHelper.showProgressDialog(
            this,
            pMessage,
            pContext
        )
    }

    override fun setDialog(pDialog: Dialog?) {
        dialog = pDialog
    }

    /**
     * Only the load-more view routes clicks here; any other id is ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.load_more_notes_view -> {
                loadMoreNotes()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Inflates the layout, creates the helpers and presenter, and binds the views. The notes and
     * info views and the preferences that presenter callbacks use are bound before the fetches
     * start. Listeners and the number, recipient, time and recording sections are set up after the
     * fetches.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.interaction_detail_fragment_new, container, false)
        fragmentContext = requireContext()
        commonHelper = ChatUtils()
        mobileHelper = NetworkUtils()
        presenter = MessageDetailsFragmentPresenter(fragmentContext, this)
        AnalyticsHelper(fragmentContext)
        val fromNumberContainer = rootView!!.findViewById<RelativeLayout>(R.id.from_number_container)
        messageListView =
            rootView!!.findViewById(R.id.interaction_detail_listview) as NonScrollListView
        callConclusionLayout = rootView!!.findViewById(R.id.call_closure_status)
        callConcluTitle = callConclusionLayout.findViewById(R.id.call_conclusion_title_tv)
        callConcluValue = callConclusionLayout.findViewById(R.id.call_conclusion_value_tv)
        callValidityTextView = rootView!!.findViewById(R.id.call_recording_detail_header)
        val detailTitleView = rootView!!.findViewById<LatoTextView>(R.id.detail_title_txt)
        messagesNotesListView = rootView!!.findViewById(
            R.id.message_notes_listview
        ) as NonScrollListView
        notesTextView = rootView!!.findViewById(R.id.add_more_notes_title) as LatoTextView
        callRecorderHeaderTextView =
            rootView!!.findViewById(R.id.call_recording_header) as LatoTextView
        scrollView = rootView!!.findViewById(R.id.interaction_detail_scroll) as CustomeScrollView
        contentView = rootView!!.findViewById(R.id.interaction_detail_content) as LinearLayout
        progressBar = rootView!!.findViewById(R.id.search_progress) as ProgressBar
        notesContainer = rootView!!.findViewById(R.id.add_more_notes_container)
        loadMoreView = rootView!!.findViewById(R.id.load_more_notes_view)
        AnalyticsHelper(fragmentContext).start()
        analyticsHelper =
            AnalyticsTracker.getInstance(
                fragmentContext
            )
        preferences = PreferenceStore(fragmentContext).getSharedPreference()


        // The call-type sheet is reused for copying: its carrier option is hidden, and only the
        // copy and cancel buttons get handlers.
        callTypeSheet = BottomSheetDialog(requireActivity(), R.style.AppBottomSheetDialogSmsTheme)
        callTypeSheet.setContentView(R.layout.sheet_call_type)
        callViaCarrierView = callTypeSheet.findViewById<LatoTextView>(R.id.view_call_opt_use_carrier_btn)!!
        copyPhoneNoView = callTypeSheet.findViewById<LatoTextView>(R.id.view_call_opt_copy_btn)!!
        cancelSheetView = callTypeSheet.findViewById<LatoTextView>(R.id.call_opt_cancel)!!

        callViaCarrierView.visibility = View.GONE
        cancelSheetView.visibility = View.VISIBLE
        cancelSheetView.setOnClickListener(
            MessagesClickListener(this, 4)
        )


        folder?.let {
            InteractionRepo.RepoFactory.forFolder(it)
        } ?: InteractionRepo.Folder.INBOX
        progressBar.visibility = View.GONE
        contentView.visibility = View.VISIBLE
        // Each section below that reads the interaction checks it for null first, because
        // getInteraction throws when it is missing.
        if (interaction != null) {
            analyticsHelper!!.trackEvent(
                "Message Viewed",
                AccountIdResolver.getLabelName(
                    getInteraction().labelId
                ),
                getInteraction().interactionId
            )
            contactId = getInteraction().customerId

            val answeredTime = getInteraction().answeredTime
            val interactionTime = getInteraction().time.toLong()
            answeredTime!!.toLong()
            // The contact record is looked up only for a non-empty customer id. It is later passed
            // to the info adapter and updated by setContactVerified.
            if (contactId != "") {
                contact = VoiceStorage(fragmentContext).getContactRecord(contactId)
                contact?.toString()
            }
            presenter.fetchPastInteraction(getInteraction())
            presenter.fetchInteractionInfoNotes(getInteraction())
            // A concluded call shows its outcome in place of the info list, so the info fetch is
            // skipped. Otherwise the info is fetched only when the network is available, and a
            // toast is shown instead when it is not.
            if (getInteraction().isCallConcluded) {
                callConclusionLayout.visibility = View.VISIBLE
                messageListView.visibility = View.GONE
                callConcluTitle.text = getString(R.string.outcome)
                callConcluValue.text = getInteraction().callConclusionStatus
            } else {
                callConclusionLayout.visibility = View.GONE
                messageListView.visibility = View.VISIBLE
                if (mobileHelper.isNetworkAvailable(fragmentContext)) {
                    presenter.fetchInteractionInfo(getInteraction())
                } else {
                    CallDialogs.showToast(fragmentContext, "There is no internet connection")
                }
            }
        }


        loadMoreView.setOnClickListener(this)
        messagesNotesListView.setOnItemClickListener(ItemClickListener(this))
        // Setup failures of the business line manager are only logged, and the screen continues
        // without it.
        try {
            BusinessLineManager.getInstance().initialize(activity)
        } catch (e2: SetupNotDoneException) {
            e2.printStackTrace()
        } catch (e2: NotAValidUserException) {
            e2.printStackTrace()
        } catch (e2: JSONException) {
            e2.printStackTrace()
        }

        val callRecordingLayout =
            rootView!!.findViewById(R.id.call_recording_container) as LinearLayout
        messageTakenNameTextView = rootView!!.findViewById(R.id.message_taken_txt) as LatoTextView
        messageTakenTextView = rootView!!.findViewById(R.id.messageTakenTxt) as LatoTextView
        callRecordingPlayer =
            rootView!!.findViewById(R.id.call_recording_player) as CustomAudioPlayer
        callRecordingParent = rootView!!.findViewById(R.id.call_recording_parent)
        accountNumberTextView = rootView!!.findViewById(R.id.account_number_txt) as LatoTextView
        fromNumberTextView = rootView!!.findViewById(R.id.from_number_txt) as LatoTextView
        fromNumberTitleTextView = rootView!!.findViewById(R.id.from_number_title_txt) as LatoTextView
        toNumberTextView = rootView!!.findViewById(R.id.to_number_txt) as LatoTextView
        toNumberTitleTextView = rootView!!.findViewById(R.id.to_number_title_txt) as LatoTextView
        msgRecipientsTextView = rootView!!.findViewById(R.id.msg_recipients_txt) as LatoTextView
        msgRecipientsTitleTextView =
            rootView!!.findViewById(R.id.msg_recipients_title_txt) as LatoTextView
        timeTakenTitleTextView =
            rootView!!.findViewById(R.id.time_taken_title_txt) as LatoTextView
        timeTakenTextView = rootView!!.findViewById(R.id.time_taken_txt) as LatoTextView
        fromNumberTextView.setOnLongClickListener(ItemLongClickListener(this))
        toNumberTextView.setOnLongClickListener(FeedLongClickListener(this))
        copyPhoneNoView.setOnClickListener(ClickDispatcher(this, 2))


        // The from number is hidden when it is missing or blank, or when normalizing it throws.
        // copyFromNumber is cleared in each of these cases.
        if (interaction == null || getInteraction().callerId.isNullOrBlank()) {
            copyFromNumber = false
            fromNumberTitleTextView.visibility = View.GONE
            fromNumberTextView.visibility = View.GONE
        } else {
            try {
                fromNumberTextView.text = ChatUtils.normalizePhone(
                    getActivity(),
                    getInteraction().callerId.trim()
                )
            } catch (e2: Exception) {
                e2.printStackTrace()
                copyFromNumber = false
                fromNumberTitleTextView.visibility = View.GONE
                fromNumberTextView.visibility = View.GONE
            }
        }

        // The account number is normalized with the "+1" prefix present. In the branch that adds
        // the prefix, a NumberParseException leaves the text empty but keeps the row visible. A
        // missing or blank number hides the row and clears copyToNumber.
        if (interaction != null && !getInteraction().accountNumber.isNullOrBlank()) {
            if (getInteraction().accountNumber.trim().startsWith(
                    "+1",
                    false
                )
            ) {
                toNumberTextView.text =
                    ChatUtils.normalizePhone(
                        getActivity(),
                        getInteraction().accountNumber.trim()
                    )
            } else {
                try {
                    toNumberTextView.text =
                        ChatUtils.normalizePhone(
                            getActivity(),
                            "+1" + getInteraction().accountNumber.trim()
                        )
                } catch (e3: NumberParseException) {
                    e3.printStackTrace()
                    toNumberTextView.text = ""
                }
            }
        } else {
            copyToNumber = false
            toNumberTitleTextView.visibility = View.GONE
            toNumberTextView.visibility = View.GONE
        }


        if (interaction != null) {
            accountNumberTextView.text = getInteraction().accountNumber
            messageTakenNameTextView.text = getInteraction().agentName
            // The recipients row is hidden when the delivery address is null or only whitespace.
            if (getInteraction().deliveryAddress == null ||
                TextUtils.isEmpty(getInteraction().deliveryAddress.trim { it <= ' ' })
            ) {
                msgRecipientsTextView.visibility = View.GONE
                msgRecipientsTitleTextView.visibility = View.GONE
            } else {
                msgRecipientsTextView.text = getInteraction().deliveryAddress
            }
            // Taken time is shown only when it is set and positive, formatted as day and time.
            if (getInteraction().takenTime == null || getInteraction().takenTime
                    .toLong() <= 0
            ) {
                timeTakenTextView.visibility = View.GONE
                timeTakenTitleTextView.visibility = View.GONE
            } else {
                timeTakenTextView.text =
                    TimeUtils.formatDayAndTime(getInteraction().takenTime)
            }
        }
        // Three cases. If recording is enabled and validity is positive, the recording player and
        // taken-by fields are shown. If there is no interaction, no voicemail URL, or recording is
        // enabled with zero days, the section is hidden. Otherwise the voicemail player is shown
        // without the validity or taken-by fields. Example: recordingValidDays of 30 gives
        // "Available for 30 days".
        if (interaction != null && getInteraction().isRecordEnabled && this.recordingValidDays > 0) {
            callRecordingParent.visibility = View.VISIBLE
            callRecorderHeaderTextView.text = "Call Recording"
            callValidityTextView.text = "Available for " + recordingValidDays + " days"
            messageTakenNameTextView.visibility = View.VISIBLE
            messageTakenTextView.visibility = View.VISIBLE
            callRecordingPlayer.setRecordingInfo(
                getInteraction().connectionId,
                getInteraction().voiceMailUrl,
                getInteraction().title
            )
        } else if (interaction == null || TextUtils.isEmpty(getInteraction().voiceMailUrl) || getInteraction().isRecordEnabled) {
            callRecordingParent.visibility = View.GONE
        } else {
            callRecordingParent.visibility = View.VISIBLE
            callValidityTextView.visibility = View.GONE
            callRecorderHeaderTextView.text = "Voice Mail"
            messageTakenNameTextView.visibility = View.GONE
            messageTakenTextView.visibility = View.GONE
            // The stored access token is appended as an auth_token query parameter unless the URL
            // starts with the excluded host prefix or already carries the parameter. The new URL
            // is written back to the interaction, and the contains check stops it being appended a
            // second time.
            if (!getInteraction().voiceMailUrl.startsWith(
                    "https://api.twilio.com",
                    false
                ) && !getInteraction().voiceMailUrl.contains("?auth_token=")
            ) {
                getInteraction().voiceMailUrl =
                    getInteraction().voiceMailUrl + "?auth_token=" + preferences.getString(
                        "branding_file_access_token",
                        ""
                    )
            }
            callRecordingPlayer.setVoicemailUri(
                getInteraction().voiceMailUrl,
                getInteraction().title
            )
        }
        return rootView
    }


    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Clears the shown lists and drops both adapters, so a rebuilt view gets fresh adapters from
     * refreshNotes and showInteractionInfo. pendingNotes and pastInteractions are kept. The
     * recording player is released with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        interactionInfos.clear()
        notes.clear()
        notesAdapter = null
        messageInfoAdapter = null
        callRecordingPlayer.releasePlayer()
    }

    /**
     * The boolean argument is not used; the helper always receives false.
     */
    override fun dismissDialog(pContext: Context, pMessage: Boolean) {
        DialogView.DialogViewHelper.dismissDialog(this, false, pContext)
    }

    /**
     * Fetches the notes again; the result arrives through showNotes.
     */
    fun refreshPresenter() {
        presenter.fetchInteractionInfoNotes(getInteraction())
    }

    /**
     * An empty result falls through to loadMoreNotes, which shows queued older notes. Otherwise
     * new notes are inserted at the front in their incoming order, and the index also advances for
     * skipped duplicates. Example: notes [A, B] with incoming [C, A, D] becomes [C, A, B], then
     * [C, A, D, B].
     */
    override fun showNotes(pInteractionNotesLocal: ArrayList<InteractionNote>) {
        if (pInteractionNotesLocal.isEmpty()) {
            loadMoreNotes()
        } else {
            var i = -1
            for (interactionNote in pInteractionNotesLocal) {
                i++
                if (!notes.contains(interactionNote)) {
                    notes.add(i, interactionNote)
                }
            }
            refreshNotes()
        }
    }

    /**
     * Returns the live list backing the info adapter, not a copy.
     */
    fun getInteractionInfos(): ArrayList<InteractionInfo> {
        return this.interactionInfos
    }


    /**
     * Gives non-null access to the interaction and throws UninitializedPropertyAccessException
     * when none was supplied.
     */
    fun getInteraction(): Interaction {
        return interaction ?: throw UninitializedPropertyAccessException("mMessageInteraction")
    }

    /**
     * Loads the contact on first use by contactId, which onCreateView sets only when it has an
     * interaction, then redraws the info list with the new verified flag.
     */
    fun setContactVerified(pIsContactVerified: Boolean) {
        if (contact == null) {
            contact = VoiceStorage(fragmentContext).getContactRecord(contactId)
        }
        contact!!.contactIsVerifiedOrNot = pIsContactVerified
        messageInfoAdapter?.notifyDataSetChanged()
    }

    override fun showToast(pContext: Context, pToastValue: String) {
        DialogView.DialogViewHelper.showToast(pToastValue, pContext)
    }

    /**
     * Copies only while attached to an activity. It then shows a confirmation toast and closes the
     * call-type sheet.
     */
    private fun copyToClipboard(str: String?) {
        if (getActivity() != null) {
            (requireActivity().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                ClipData.newPlainText("label", str)
            )
            requireContext()?.let {
                CallDialogs.showToast(
                    it,
                    "Copied to Clipboard"
                )
            }
            callTypeSheet.dismiss()
        }
    }


    companion object {
        const val INITIAL_VALUE = 0
    }
}
