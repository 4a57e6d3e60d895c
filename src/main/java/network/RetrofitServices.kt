package network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** Builds a Retrofit service with Gson on a base URL (Retrofit needs it to end in "/"). */
internal object RetrofitServices {
    fun <T> create(baseUrl: String, service: Class<T>): T =
        Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
}
