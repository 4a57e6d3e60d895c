/*
 * Loads what a details screen shows about one interaction and hands each result to the
 * InteractionView. fetchInteractionInfo merges stored info rows with entries built from the
 * interaction's own fields. fetchPastInteraction asks the API for the customer's history, falls
 * back to the local interaction store, and turns each past interaction into a note.
 * fetchInteractionInfoNotes loads stored notes but waits on mResult, so fetchPastInteraction must
 * run first. Database and network work runs on the IO dispatcher, while the shared lists and the
 * view are handled on the main thread.
 */
package presenters

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import app.api.ApiRequests2
import app.interaction.InteractionParser
import app.ui.contract.InteractionView
import app.util2.ChatUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.database.InteractionDao
import com.dalsanix.anywhereworks.database.InteractionInfoDatabase
import com.dalsanix.anywhereworks.database.InteractionNoteDatabase
import com.dalsanix.anywhereworks.`object`.Interaction
import com.dalsanix.anywhereworks.`object`.InteractionInfo
import com.dalsanix.anywhereworks.`object`.InteractionNote
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MessageDetailsFragmentPresenter(context: Context, pView: InteractionView) {
    private val tag = "MessageDetailsFragmentPresenter"
    private var phoneUtils: ChatUtils
    private val prefs: SharedPreferences
    /**
     * Set by fetchPastInteraction and awaited by fetchInteractionInfoNotes; reading it before it
     * is set throws, since it is lateinit.
     */
    lateinit var mResult: Deferred<Unit>
    val infoList = ArrayList<InteractionInfo>()
    val noteList = ArrayList<InteractionNote>()
    var interactions: MutableList<Interaction> = ArrayList()
    val notesDb = InteractionNoteDatabase(context)
    val pastInteractionsDb = InteractionDao(context)
    val infoDb = InteractionInfoDatabase(context)
    private val view: InteractionView
    private val context: Context
    private val apiHelper: ApiRequests2
    /**
     * History cursor sent with each request. It starts at 0 and is replaced by the response's
     * params.next, so a later fetchPastInteraction call asks for the following page.
     */
    private var nextCursor = 0L
    private val scope: CoroutineScope

    init {
        this.view = pView
        this.context = context
        prefs = PreferenceStore(context).getPreferences()
        scope = CoroutineScope(Dispatchers.Main)
        apiHelper = ApiRequests2()
        phoneUtils = ChatUtils()
    }

    fun fetchInteractionInfo(interaction: Interaction?) {
        scope.launch {
            // Voicemails have no stored info rows, so the database is only queried for other
            // types.
            val stored = withContext(Dispatchers.IO) {
                if (interaction!!.interactionType != Interaction.InteractionType.VOICE_MAIL)
                    infoDb.getByInteractionId(interaction.interactionId)
                else null
            }
            // Cleared after the IO read and on the main thread, so a repeated call replaces the
            // list rather than appending to it.
            infoList.clear()
            if (stored != null)
                infoList.addAll(stored)

            val infos = ArrayList<InteractionInfo>()

            if (interaction!!.interactionType != Interaction.InteractionType.VOICE_MAIL) {
                if (!TextUtils.isEmpty(interaction.callType)) {
                    val info = InteractionInfo()
                    info.title = "Call Type"
                    info.value = interaction.callType
                    infos.add(info)
                }

                // A phone row needs both a title and a number, and is skipped when the title is
                // "N/A" in any letter case.
                if (!TextUtils.isEmpty(interaction.title)
                        && !TextUtils.isEmpty(interaction.customerPhoneNumber)
                        && !(interaction.title!!.equals("N/A", ignoreCase = true))) {

                    val info = InteractionInfo()
                    info.title = "Phone Number"

                    var phoneNumber: String = interaction.customerPhoneNumber!!
                    // If normalizing fails, the raw customer number is kept and the row is still
                    // added.
                    try {
                        phoneNumber = ChatUtils.normalizePhone(context, phoneNumber)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    info.value = interaction.title
                    info.number = phoneNumber
                    infos.add(info)
                }
                // Call Type and Phone Number go before the stored rows, in that order; for
                // example, stored rows [A, B] become [Call Type, Phone Number, A, B].
                if (infos.size > 0)
                    infoList.addAll(0, infos)

                if (interaction.agentNotes != null && !TextUtils.isEmpty(interaction.agentNotes?.trim())) {
                    val info = InteractionInfo()
                    info.title = "Annotation"
                    info.value = interaction.agentNotes
                    infoList.add(info)
                }
                // A non-voicemail interaction that has a voicemail URL but no recording is still
                // tagged as a voicemail.
                if (!interaction.isRecordEnabled && !TextUtils.isEmpty(interaction.voiceMailUrl)) {
                    val info = InteractionInfo()
                    info.title = "Type"
                    info.value = "VOICEMAIL"
                    infoList.add(info)
                }
            } else {
                val info = InteractionInfo()
                info.title = "Type"
                info.value = "VOICEMAIL"
                infoList.add(info)

                val info1 = InteractionInfo()
                info1.title = "Duration"
                info1.value = interaction.voiceMailDuration
                infoList.add(info1)
            }
            view.showInteractionInfo(infoList)
        }
    }

    fun fetchInteractionInfoNotes(interaction: Interaction?) {
        // Cleared on the main thread once loaded, so repeated calls do not duplicate notes.
        scope.launch {
            val list = withContext(Dispatchers.IO) {
                notesDb.getByInteractionId(interaction!!.interactionId)
            }
            noteList.clear()
            noteList.addAll(list)
            // notes are shown only once the past interactions have been loaded
            mResult.await()
            view.showNotes(noteList)
        }

    }

    fun fetchPastInteraction(interaction: Interaction?) {

        val token = prefs.getString("fullAuth_accessToken", "")
        val accountId = prefs.getString("asset_account_id", "")
        // Local list, separate from the noteList field, so notes built from past interactions go
        // only to showInteractions and never mix with stored notes.
        val noteList = ArrayList<InteractionNote>()

        var hasNext = false

        // The Deferred completes only after this whole block, including the showInteractions call,
        // has finished, which is what fetchInteractionInfoNotes waits for.
        mResult = scope.async(Dispatchers.IO) {
            try {

                val res = ApiRequests2.fetchCustomerHistory(token, accountId, interaction!!.customerId, nextCursor)

                if (res.responseStatusCode == 200) {
                    val mapper = ObjectMapper()
                    val i = InteractionParser.parseInteractions(res.getResponseData()).interactionList

                    val szItems = JSONObject(res.getResponseData())
                    // With no next key, hasNext stays false and nextCursor is unchanged; a missing
                    // params object throws and leads to the local fallback.
                    if ((szItems.get("params") as JSONObject).has("next")) {
                        hasNext = true
                        nextCursor = szItems.getJSONObject("params").getLong("next")
                    }

                    i.toString()
                    i.size

                    interactions = i

                } else {
                    // Any status other than 200 falls back to the interactions saved locally for
                    // the same customer.
                    interactions = pastInteractionsDb.getInteractionsByCustomerId(interaction!!.customerId)
                }
            } catch (e: Exception) {
                SentryReporting.reportException(e)
                e.printStackTrace()
                // With a null interaction, the list keeps its previous contents.
                if (interaction != null)
                    interactions = pastInteractionsDb.getInteractionsByCustomerId(interaction.customerId)
            }

            // Removes the interaction being shown, so it is not listed among its own past
            // interactions.
            interactions.remove(interaction)

            // Each past interaction becomes a note, with the agent name as its title, the subtitle
            // as its text, and the type "interaction".
            for (message in interactions) {
                val note = InteractionNote()
                note.id = message.interactionId
                note.title = message.agentName
                note.savedDate = message.savedTime
                note.text = message.subTitle
                note.type = "interaction"

                noteList.add(note)
            }

            // The view is only called on the main thread, so the result is handed over there.
            withContext(Dispatchers.Main) {
                view.showInteractions(noteList, interactions, hasNext)
            }


        }

    }

}
