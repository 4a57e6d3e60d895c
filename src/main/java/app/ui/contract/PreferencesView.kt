/*
 * Settings screen contract: show one setting, load it from SharedPreferences by key, and confirm
 * saving.
 */
package app.ui.contract

import android.content.SharedPreferences

interface PreferencesView : DialogView {
    fun showSetting(key: String)
    fun loadPreference(sharedPreferences: SharedPreferences, key: String)
    fun onSettingsSaved()
}
