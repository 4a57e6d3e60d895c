package app.service

import app.api.constant.ApiEndpoints
import com.dalsanix.anywhereworks.data_model.ReminderRetroResponseJDO
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Retrofit calls for reminders. The schedule events live on setmoreUrl (the same
 * /schedule/v1/events?key=&action=EVENT that ApiRequests.deleteScheduleEvent uses) and a single
 * reminder is read from reminderUrl/<id>, as ApiRequests does. Callers pass their own headers.
 */
interface ReminderRetroServices {

    @DELETE("schedule/v1/events")
    fun deleteReminderById(
        @HeaderMap headers: Map<String, String>,
        @QueryMap query: Map<String, String>
    ): Call<ResponseBody>

    @GET("{reminderId}")
    fun fetchReminderId(
        @Path("reminderId") reminderId: String,
        @HeaderMap headers: Map<String, String>
    ): Call<ReminderRetroResponseJDO>

    companion object {
        /** Service on the scheduling host (setmoreUrl). */
        fun create(): ReminderRetroServices = build(ApiEndpoints.setmoreUrl)

        /** Service on the reminder API (reminderUrl), which needs the user's bearer token. */
        fun createAuthenticated(): ReminderRetroServices = build(ApiEndpoints.reminderUrl)

        // Retrofit needs a base URL that ends in "/".
        private fun build(baseUrl: String): ReminderRetroServices =
            Retrofit.Builder()
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ReminderRetroServices::class.java)
    }
}
