/*
 * Wraps the private "chat_sdk_preference" SharedPreferences file: it fetches the store, writes
 * single typed values and saves a ChatUser's profile fields.
 */
package chat.support.prefs

import android.content.Context
import android.content.SharedPreferences
import chat.support.model.ChatUser

class ChatPreferences(private val context: Context) {
    /**
     * Set only by loadPreferences, so reading it before that first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var preferences: SharedPreferences

    // Fetches the preferences on every call and caches the latest instance
    fun loadPreferences(): SharedPreferences {
        preferences = context.getSharedPreferences("chat_sdk_preference", Context.MODE_PRIVATE)
        return preferences
    }

    fun putValue(value: Any, key: String?) {
        val editor = loadPreferences().edit()
        // Values of any other type match no branch and are dropped, but commit still runs on the
        // empty editor.
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            is Long -> editor.putLong(key, value)
        }
        // commit writes synchronously, so a read straight after this call sees the value, unlike
        // the apply used in saveUserDetails.
        editor.commit()
    }

    fun saveUserDetails(user: ChatUser) {
        loadPreferences().edit()
            .putString("user_first_name", user.firstName)
            .putString("user_last_name", user.lastName)
            .putString("user_phone_number", user.phoneNumber)
            .putString("user_email", user.email)
            .putString("user_id", user.userId)
            .putString("userPhotoURL", user.photoUrl)
            .apply()
    }
}
