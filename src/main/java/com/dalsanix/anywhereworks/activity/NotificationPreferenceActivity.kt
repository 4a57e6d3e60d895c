/*
 * Lets the user pick one of three notification modes, ALL, FOCUS or NONE, starting from the value
 * stored under global_settings in shared preferences. selectedMode holds the pending choice and
 * savedMode the mode last applied by updateSelection, and the save button is shown only while they
 * differ. submitSettings posts the chosen mode on the IO dispatcher. On a 200 response it passes
 * the body to MuteResponseHandler and sends a local track_user_info broadcast carrying an update
 * time. requestInProgress stops overlapping submits, and the coroutine scope is cancelled in
 * onDestroy.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api.ApiRequests
import com.dalsanix.anywhereworks.R
import databinding.NotificationPreferenceBinding
import app.interaction.MuteResponseHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.NavigationClickListener
import app.listeners.PreferenceChangeListener
import org.json.JSONException
import org.json.JSONObject
import app.util2.CallDialogs
import app.media.NetworkUtils
import app.util2.PreferenceStore
import app.util2.TimeUtils

class NotificationPreferenceActivity : AppCompatActivity() {

  private lateinit var binding: NotificationPreferenceBinding
  private lateinit var context: NotificationPreferenceActivity
  private lateinit var preferences: SharedPreferences
  private lateinit var scope: CoroutineScope
  private lateinit var mobileHelper: NetworkUtils
  /**
   * selectedMode is the option the user last tapped. savedMode is the mode last passed to
   * updateSelection, so the two differ only while an unsaved change is pending.
   */
  private var selectedMode = ""
  private var savedMode = ""

  /**
   * Set before the background post starts and checked by submitSettings, so taps are ignored while
   * a request is running.
   */
  private var requestInProgress = false
  private val preferenceChangeListener = PreferenceChangeListener(this)

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    binding = NotificationPreferenceBinding.inflate(layoutInflater)
    setContentView(binding!!.root)
    val pref = PreferenceStore(this)
    preferences = pref.getSharedPreference()
    preferences.edit()

    context = this
    mobileHelper = NetworkUtils()
    scope = CoroutineScope(Dispatchers.Main)
    // Falls back to an empty string when the key is absent, which matches none of the modes, so no
    // option starts selected.
    selectedMode = preferences.getString("global_settings", "")!!
    updateSelection(selectedMode)
    binding!!.backButton.setOnClickListener(ActivityClickListener2(this, 9))
    binding!!.allOption.setOnClickListener(NavigationClickListener(this, 6))
    binding!!.focusOption.setOnClickListener(ActivityNavigationClickListener(this, 11))
    binding!!.noneOption.setOnClickListener(ActivityDispatchClickListener(this, 9))
    binding!!.saveButton.setOnClickListener(ActivityClickListener(this, 9))
  }

  override fun onBackPressed() {
    finish()
    overridePendingTransition(R.anim.stay_animation, R.anim.left_to_right_animation)
  }

  private fun updateSelection(mode: String) {
    binding!!.allOption.setSelected(false)
    binding!!.focusOption.setSelected(false)
    binding!!.noneOption.setSelected(false)
    savedMode = mode
    // Any other value leaves all three options cleared, because they were reset above.
    if (mode == "ALL") {
      binding!!.allOption.setSelected(true)
    } else if (mode == "FOCUS") {
      binding!!.focusOption.setSelected(true)
    } else if (mode == "NONE") {
      binding!!.noneOption.setSelected(true)
    }
  }

  // Clears the options and shows the save button only when the choice differs from the stored mode
  private fun updateSaveButton() {
    binding!!.allOption.setSelected(false)
    binding!!.focusOption.setSelected(false)
    binding!!.noneOption.setSelected(false)
    if (selectedMode == savedMode) {
      binding!!.saveButton.setVisibility(View.GONE)
    } else {
      binding!!.saveButton.setVisibility(View.VISIBLE)
    }
  }

  fun selectAllMode() {
    // Re-tapping the current mode does nothing. Otherwise updateSaveButton clears every option
    // before this one is marked, so exactly one stays selected. Example: with FOCUS stored,
    // tapping ALL shows the save button, and tapping FOCUS again hides it.
    if (selectedMode != "ALL") {
      selectedMode = "ALL"
      updateSaveButton()
      binding!!.allOption.setSelected(true)
    }
  }

  fun selectFocusMode() {
    if (selectedMode != "FOCUS") {
      selectedMode = "FOCUS"
      updateSaveButton()
      binding!!.focusOption.setSelected(true)
    }
  }

  fun selectNoneMode() {
    if (selectedMode != "NONE") {
      selectedMode = "NONE"
      updateSaveButton()
      binding!!.noneOption.setSelected(true)
    }
  }

  /**
   * Re-syncs savedMode and the highlighted option from storage when global_settings changes.
   * selectedMode is left as it was.
   */
  fun onPreferenceChanged(key: String?) {
    if (key == "global_settings") {
      updateSelection(preferences.getString("global_settings", "")!!)
    }
  }

  /**
   * Called on the IO dispatcher by submitSettings. It builds a body such as {"type":"FOCUS"},
   * sends it with the stored access token, and returns true only for a 200 status.
   */
  private fun postNotificationSettings(notificationType: String): Boolean {
    var isSuccess = false
    try {
      requestInProgress = true
      val postJSON = JSONObject()
      postJSON.put("type", notificationType)
      val post = postJSON.toString()
      val helper = ApiRequests.updateNotification(post, preferences.getString("fullAuth_accessToken", ""))
      requestInProgress = false
      if (helper.responseStatusCode == 200) {
        MuteResponseHandler(context).handle(helper.responseData)
        val notificationIntent = LocalBroadcastManager.getInstance(context)
        val broadcastIntent = Intent("track_user_info")
        // Lets receivers of track_user_info learn when the notification setting was last updated.
        broadcastIntent.putExtra("notification_update_time", TimeUtils(context).getActualTime().toLong())
        notificationIntent.sendBroadcast(broadcastIntent)
        isSuccess = true
      }
    } catch (e: JSONException) {
      e.printStackTrace()
    }
    return isSuccess
  }

  /**
   * On success it closes the screen through onBackPressed, which also plays the exit animation.
   */
  private fun showUpdateResult(isUpdated: Boolean) {
    if (isUpdated) {
      CallDialogs.showToast(context, "Updated successfully")
      onBackPressed()
    } else {
      CallDialogs.showToast(context, "Something went wrong")
    }
  }

  /**
   * Ignored while a request is pending. Without a network connection it only shows a toast and
   * posts nothing.
   */
  fun submitSettings() {
    if (!requestInProgress) {
      if (mobileHelper.isNetworkAvailable(context)) {
        requestInProgress = true
        scope.launch {
          val isUpdated = withContext(Dispatchers.IO) {
            postNotificationSettings(selectedMode)
          }
          // Runs back on the main dispatcher once the IO call returns, so the toast and finish
          // happen on the UI thread.
          showUpdateResult(isUpdated)
        }
      } else {
        CallDialogs.showToast(context, "There is no internet connection")
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // The listener is registered only while the screen is in the foreground.
    preferences!!.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
  }

  override fun onPause() {
    super.onPause()
    preferences!!.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancels the scope, so a submit still in flight never reaches showUpdateResult after the
    // activity is destroyed.
    scope.cancel()
  }

  companion object {
    const val defaultValue = 0
  }
}
