package com.dalsanix.anywhereworks.activity

import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.util2.CallDialogs

suspend fun updateCollab(activity: EditCollabActivity){
    // The payload build, the preference reads and the request all run off the main thread. A
    // missing token or account id is sent as an empty string.
    val result  = withContext(Dispatchers.IO) {
        val postRequestBody = EditCollabActivity.buildPayload(activity)
        val token: String? = EditCollabActivity.getPreferences(activity).getString("fullAuth_accessToken", "")
        val accountId: String? = EditCollabActivity.getPreferences(activity).getString("account_id", "")
        val streamId = EditCollabActivity.getEntity(activity).id
        ApiRequests.updateStream(
            postRequestBody,
            token,
            accountId,
            streamId
        )

    }
    EditCollabActivity.readLogTag(activity)
    // fails fast when the response carries no body
    result!!.responseData!!

    EditCollabActivity.dismissProgressDialog(activity)
    // Only status 200 counts as success and closes the screen. Any other status keeps it open and
    // shows a toast.
    if (result!!.responseStatusCode == 200) {
        activity.finish()
        activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit)
    } else {
        CallDialogs.showToast(activity,"Something went wrong")
    }

}
