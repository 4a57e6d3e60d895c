/*
 * Adds or updates a note for NoteToReceptionistActivity by sending the request on the IO
 * dispatcher and, on success, switching the screen from the edit form to the note display. A
 * progress dialog opens before the request, and any failure ends in a generic toast. isEditing
 * chooses the dialog and toast wording, and selectedTimeMillis takes the new expiry only on
 * success.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun NoteToReceptionistActivity.addOrUpdateNoteCoroutine(noteText: String, expiryMillis: Long, json: JSONObject) {
    val context = this.context!!
    val progressDialog = CallDialogs.showMessageDialog(context, if (isEditing) "Updating note" else "Adding note")
    try {
    
    // The request is only sent when an access token is stored; otherwise this fails.
    val response = withContext(Dispatchers.IO) {
        val accessToken = preferences!!.getString("fullAuth_accessToken", "")
        var helper: HttpHelper? = null
        if (accessToken != null) {
            helper = viewModel!!.addOrUpdateNote(accountNo, json.toString(), accessToken)
        }
        helper!!
    }
    
    // Success needs both HTTP 200 and a JSON body whose success field is true; a 200 reply with
    // success false also gets the generic toast.
    if (response.responseStatusCode == 200) {
        val responseJson = JSONObject(response.responseData)
        if (responseJson.getBoolean("success")) {
            activityBinding!!.editLayout.visibility = View.GONE
            activityBinding!!.noteLayout.visibility = View.VISIBLE
            activityBinding!!.noteText.text = noteText
            
            // Lowercase am or pm markers in the formatted expiry are uppercased, so text ending in
            // "5:30 pm" ends in "5:30 PM".
            val formattedExpiry = "Expires on: " + getDateTimeFormat().format(expiryMillis).replace("am", "AM").replace("pm", "PM")
            
            activityBinding!!.expiryLabel.text = formattedExpiry
            selectedTimeMillis = expiryMillis
            
            if (isEditing) {
                CallDialogs.showToast(context, "Updated the note successfully")
            } else {
                CallDialogs.showToast(context, "Added the note successfully")
            }
            // The save button is hidden only after a confirmed success.
            saveButton!!.visibility = View.GONE
        } else {
            CallDialogs.showToast(context, "Something went wrong")
        }
    } else {
        CallDialogs.showToast(context, "Something went wrong")
    }
    
    } catch (e: Exception) {
        // Cancellation is rethrown so that it still ends the coroutine instead of showing the
        // error toast.
        if (e is CancellationException) throw e
        CallDialogs.showToast(context, "Something went wrong")
    } finally {
        // On every path the progress dialog is dismissed, whatever the outcome.
        progressDialog.dismiss()
    }
}
