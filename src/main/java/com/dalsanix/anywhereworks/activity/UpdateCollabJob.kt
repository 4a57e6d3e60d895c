/*
 * Sends an edited collab stream to the server and closes the editor on success. The payload is
 * built and the request made on the IO dispatcher, using the access token and account id from
 * preferences. The progress dialog is dismissed on the caller's context before the outcome is
 * handled.
 */
package com.dalsanix.anywhereworks.activity

import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.CallDialogs

suspend fun updateCollab(activity: EditCollabActivity): Unit = with(EditCollabActivity) {
    val result  = withContext(Dispatchers.IO) {
        val postRequestBody = activity.buildPayload()
        val token: String? = activity.preferences.getString("fullAuth_accessToken", "")
        val accountId: String? = activity.preferences.getString("account_id", "")
        val streamId = activity.entity.id
        ApiRequests.updateStream(
            postRequestBody,
            token,
            accountId,
            streamId
        )

    }
    activity.readLogTag()
    // a missing result or response body is treated as a failure
    val responseData = result?.responseData

    activity.dismissProgressDialog()
    // Success needs both a body and status 200; any other status, even another 2xx, shows a toast
    // and keeps the activity open.
    if (responseData != null && result?.responseStatusCode == 200) {
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit)
    } else {
        CallDialogs.showToast(activity,"Something went wrong")
    }

}
