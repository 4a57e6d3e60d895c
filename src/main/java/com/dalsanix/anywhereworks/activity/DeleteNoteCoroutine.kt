/*
 * Deletes a note on the IO dispatcher, sending the stored user login with the note id, and on
 * success returns the screen to an empty edit form. The reset clears the input, fills the expiry
 * field from calendarCurrentDate, zeroes selectedTimeMillis, resets the original note, clears
 * isEditing and only then calls onNoteChanged. Any failed request, non-success reply or exception
 * shows a generic toast.
 */
package com.dalsanix.anywhereworks.activity

import android.view.View
import app.util2.CallDialogs
import com.dalsanix.anywhereworks.http.HttpHelper
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

suspend fun NoteToReceptionistActivity.deleteNoteCoroutine(noteId: String?) {
    val context = this.context!!
    val progressDialog = CallDialogs.showMessageDialog(context, "Deleting Note")
    try {
    
    // The request is only sent when an access token is stored; otherwise this fails.
    val response = withContext(Dispatchers.IO) {
        val accessToken = preferences!!.getString("fullAuth_accessToken", "")
        var helper: HttpHelper? = null
        if (accessToken != null) {
            val viewModel = viewModel!!
            // The !! makes this throw if getString returns null, and the catch block turns that
            // into the generic toast.
            val userLogin = preferences!!.getString("user_login", "")!!
            helper = viewModel.deleteNote(noteId, userLogin, accessToken)
        }
        helper!!
    }

    if (response.responseStatusCode == 200) {
        val responseJson = JSONObject(response.responseData)
        if (responseJson.getBoolean("success")) {
            CallDialogs.showToast(context, "Deleted note successfully ")
            activityBinding!!.editLayout.visibility = View.VISIBLE
            activityBinding!!.noteLayout.visibility = View.GONE
            activityBinding!!.noteInput.setText("")
            // The expiry field shows the date, then " at ", then the time, each with am or pm
            // uppercased.
            activityBinding!!.expiryDateText.setText(
                dateFormat.format(calendarCurrentDate.timeInMillis).replace("am", "AM").replace("pm", "PM") +
                    " at " +
                    getTimeFormat().format(calendarCurrentDate.timeInMillis).replace("am", "AM").replace("pm", "PM")
            )
            selectedTimeMillis = 0L
            NoteToReceptionistActivity.resetOriginalNote(this)
            isEditing = false
            // It runs last, so it sees the cleared editing flag and the reset original note.
            NoteToReceptionistActivity.onNoteChanged(this)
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
        progressDialog.dismiss()
    }
}
