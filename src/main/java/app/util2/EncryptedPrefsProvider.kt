/*
 * Gives access to an encrypted preferences file named "CredentialsPreference", protected by one
 * AES-256-GCM master key built per instance. Each call opens the file anew. Key names use
 * deterministic AES-256-SIV, so lookups by name still work, and values use AES-256-GCM.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

class EncryptedPrefsProvider (mContext: Context) {
    private val context: Context = mContext
    private val masterKey: MasterKey = MasterKey.Builder(mContext.applicationContext)
        .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
        .build()
    fun getEncryptedPreferences(): SharedPreferences {
        return EncryptedSharedPreferences.create(context.applicationContext,
            "CredentialsPreference",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
    }
}
