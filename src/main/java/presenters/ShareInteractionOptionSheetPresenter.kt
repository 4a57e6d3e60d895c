/*
 * Reads recently viewed entities from shared preferences and shares an interaction as a chat
 * message with a chosen staff contact. Preferences are read once, at construction, and
 * getRecentStaffContacts filters the stored list down to staff contacts. shareInteraction runs on
 * an IO coroutine: it builds the attachment JSON, sends the message through ChatUtils, then
 * switches to the main thread to log analytics, dismiss the dialog and show a toast. Only after
 * that succeeds does it broadcast the entity locally as recently viewed, and a failure in either
 * step reports failure to the view.
 */
package presenters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.ui.contract.ViewMarker
import app.util2.AnalyticsTracker
import app.util2.ChatUtils
import app.util2.PreferenceStore
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.global.AWApplication
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.Interaction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

class ShareInteractionOptionSheetPresenter(private val context: Activity, private val view: ViewMarker) {

    /**
     * Assigned once in init; getRecentStaffContacts reads the "all_recent_list" key from it.
     */
    var preferences: SharedPreferences

    init {
        val preferenceStore = PreferenceStore(context)
        preferences = preferenceStore.sharedPreference
    }

    /**
     * Returns null when the key is absent or its JSON can't be parsed, and an empty list when no
     * entry matches.
     */
    fun getRecentStaffContacts() : ArrayList<EntityJDO>? {
        if (preferences.getString("all_recent_list", null) != null) {
            try {
                val mapper = ObjectMapper()
                val recentEntities = mapper.readValue(preferences.getString("all_recent_list", "[]"), EntityListTypeReference()) as ArrayList<EntityJDO>
                val recentStaffEntities = ArrayList<EntityJDO>()
                for (jdo in recentEntities) {
                    // Keeps only contacts whose user type is staff; for example, a stored staff
                    // contact, non-staff contact and non-contact entity yield a list of one.
                    if (jdo.type == EntityJDO.EntityType.CONTACT &&
                        jdo.userType == EntityJDO.ContactType.STAFF) {
                        recentStaffEntities.add(jdo)
                    }
                }
                return recentStaffEntities
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return null
    }

    fun shareInteraction(finalContent: String, interaction: Interaction, extra: String?, entityJdo: EntityJDO) {
        // A new scope is made per call and not kept, so nothing here cancels it; the IO dispatcher
        // keeps message creation off the main thread.
        val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)
        coroutineScope.launch {
            try {
                val payloadObject = JSONObject()
                payloadObject.put("interactionId", interaction.interactionId)
                payloadObject.put("accountId", interaction.accountId)

                val attachmentObject = JSONObject()
                val inboundObject = JSONObject()
                // Gives the attachment the shape {"inbound": {"payload": {interactionId,
                // accountId}, "label", "type"}}.
                inboundObject.put("payload", payloadObject)
                inboundObject.put("label", "inbound-view-message")
                inboundObject.put("type", "inboundMsg")
                attachmentObject.put("inbound", inboundObject)

                ChatUtils().createChatMessage(context, " Hi " + entityJdo.firstName + ", I wanted to share this Inbound interaction with you.", entityJdo, "chat", attachmentObject, null, null)
                // Analytics aside, the view calls touch UI and so run on the main thread.
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).trackEvent("Share Via Connect", "Success", "")
                    view.dismissDialog(context, true)
                    view.showToast(context, "Shared with " + entityJdo.firstName)
                }
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).trackEvent("Share Via Connect", "Failure", "")
                    view.dismissDialog(context, false)
                    view.showToast(context, "Something went wrong")

                }
                // Ends the coroutine so the recently-viewed broadcast is sent only after the
                // message was created.
                return@launch
            }

            try {
                // Local receivers of "recently_viewed_entity" get the entity as a Parcelable under
                // "entity" inside the "bundle_detail" bundle.
                val broadcastIntent = Intent("recently_viewed_entity")
                val recentlyViewedDataBundle = Bundle()
                recentlyViewedDataBundle.putParcelable("entity", entityJdo)
                broadcastIntent.putExtra("bundle_detail", recentlyViewedDataBundle)
                LocalBroadcastManager.getInstance(AWApplication.appContext).sendBroadcast(broadcastIntent)
            } catch (e: Exception) {
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    AnalyticsTracker.getInstance(context).trackEvent("Share Via Connect", "Failure", "")
                    view.dismissDialog(context, false)
                    view.showToast(context, "Something went wrong")

                }
            }
        }
    }
}
