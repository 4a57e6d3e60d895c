/*
 * Shows the help and support screen. The title and avatar depend on whether a recent support
 * contact was saved in preferences, and buttons cover calling, reporting an issue, starting a team
 * chat and a tap on the container. onCreate must run first, because it sets the preferences, the
 * analytics tracker and supportUser, which the companion helpers read through the activity passed
 * to them. Each click listener receives this activity, and the report, team photo and container
 * listeners also get a numeric code. The helpers are @JvmStatic so they can be called as static
 * methods.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.feedtype.ChatSession
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import databinding.ActivityHelpSupportBinding
import app.listeners.ActivityClickListener
import app.listeners.ContextMenuClickListener
import app.listeners.FragmentActivityClickListener
import app.listeners.HelpAndSupportClickListener
import app.util2.AnalyticsTracker
import app.util2.ChatSupportClient
import app.util2.ChatUtils
import app.util2.PreferenceStore
import java.io.IOException

class HelpAndSupportActivity : AppCompatActivity() {
    lateinit var mPreference: SharedPreferences
    private lateinit var mGoogleAnalyticsHelper: AnalyticsTracker

    /**
     * Set in onCreate only when "support_recent_user" holds JSON that parses; otherwise it stays
     * null, which switches the screen to the self-support title and avatar and makes sendTeamPhoto
     * do nothing.
     */
    private var supportUser: EntityJDO? = null
    private lateinit var activityHelpSupportBinding: ActivityHelpSupportBinding

    companion object {
        const val DEFAULT_FLAG = 0

        @JvmStatic
        fun callNumber(activity: HelpAndSupportActivity,phoneNumber: String) {

            activity.mGoogleAnalyticsHelper.trackEvent("Call", "Call", "")
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call,
            // so no call permission is involved.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
            activity.startActivity(intent)
        }

        @JvmStatic
        fun  reportIssue(activity: HelpAndSupportActivity) {
            activity.mGoogleAnalyticsHelper.trackEvent("Issue Reported", "Issue Reported", "")
            activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            activity.overridePendingTransition(R.anim.slide_enter, R.anim.slide_exit)

        }

        @JvmStatic
        fun sendTeamPhoto(activity: HelpAndSupportActivity) {
            if (activity.supportUser != null) {
                val chatSession = ChatSession.get(activity)
                val chatUser = ChatSupportClient(activity).getUserInfo()
                val avatar = activity.supportUser!!.photoID
                // Built the same way as the title that onCreate shows when a support user exists,
                // so the chat name matches the screen.
                val name = "Team "+activity.resources.getString(R.string.company_version)
                chatSession.startChat(chatUser, avatar, name)

            }
        }
    }



    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        overridePendingTransition(R.anim.slide_pop_enter, R.anim.slide_pop_exit)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityHelpSupportBinding = ActivityHelpSupportBinding.inflate(layoutInflater)
        setContentView(activityHelpSupportBinding.root)

        mPreference = PreferenceStore(this).sharedPreference
        mGoogleAnalyticsHelper = AnalyticsTracker.getInstance(this)
        // The number to dial is resolved from the brand id and is used only by the call button's
        // listener.
        val phoneNumber = ChatUtils.regionLabelFromName(this, mPreference.getString("brand_id", ""))
        // A single space is the default value, so parsing is attempted only when the key holds
        // some other value.
        if (mPreference.getString("support_recent_user", " ") != " ") {
            // Both IOException and any other exception leave supportUser null, so malformed JSON
            // falls back to the self-support view instead of crashing the screen.
            supportUser = try {
                ObjectMapper().readValue(mPreference.getString("support_recent_user", " "), EntityJDO::class.java)
            } catch (e: IOException) {
                e.printStackTrace()
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

        }
        activityHelpSupportBinding.container.visibility = View.VISIBLE
        if (supportUser != null) {

            val team = "Team "+this.resources.getString(R.string.company_version)
            activityHelpSupportBinding.title.text = team
            Glide.with(this).load(supportUser?.photoID).circleCrop().into(activityHelpSupportBinding.avatar)

        } else {
            val team = this.resources.getString(R.string.company_version)
            activityHelpSupportBinding.title.text = team
            Glide.with(this).load(R.drawable.self_support).circleCrop().into(activityHelpSupportBinding.avatar)
        }

       activityHelpSupportBinding.callButton.setOnClickListener(HelpAndSupportClickListener(this,phoneNumber))
       activityHelpSupportBinding.reportButton.setOnClickListener(ActivityClickListener(this,5))
       activityHelpSupportBinding.teamPhotoButton.setOnClickListener(FragmentActivityClickListener(this,10))
       activityHelpSupportBinding.container.setOnClickListener(ContextMenuClickListener(this,8))

        AnalyticsTracker.getInstance(this).trackEvent("Help And Support", "Help And Support", "")
    }
}
