/*
 * Shows the signed-in user's header and the settings rows. SettingsPresenter fills the header
 * through the ChatInputView callbacks, and this activity maps them onto its own text views:
 * showTyping sets the name, setHint the phone, insertText the location and clearText the version.
 * Each row gets a listener built with the activity, a number or the Ref holders. The companion
 * functions are the row actions, and they take the same activity and holders.
 */
package com.dalsanix.anywhereworks.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.listeners.ActivityClickListener
import app.listeners.ActivityDispatchClickListener
import app.listeners.ActivityNavigationClickListener
import app.listeners.NavigationClickListener
import app.listeners.SettingsActionClickListener
import app.listeners.SettingsConfirmClickListener
import app.listeners.SettingsFirstClickListener
import app.listeners.SettingsSecondClickListener
import app.ui.contract.ChatInputView
import app.util2.AnalyticsHelper
import app.util2.PreferenceStore
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.`object`.EntityJDO
import kotlin.jvm.internal.Ref
import presenters.SettingsPresenter

/**
 * Settings: the signed-in user's name, location and number at the top (from SettingsPresenter),
 * then account, privacy, app tour, people and contact lists, and logout.
 *
 * The Ref holders handed to the row listeners carry what their actions use: the preferences, the
 * analytics parameters and the presenter.
 */
class SettingsActivity : AppCompatActivity(), ChatInputView {

    private lateinit var nameText: TextView
    private lateinit var locationText: TextView
    private lateinit var phoneText: TextView
    private lateinit var versionText: TextView
    private lateinit var presenter: SettingsPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The views are looked up before the presenter is built, so any early callback from it
        // finds these lateinit fields already set.
        nameText = findViewById(R.id.settings_name)
        locationText = findViewById(R.id.settings_location)
        phoneText = findViewById(R.id.settings_phone)
        versionText = findViewById(R.id.settings_version)

        presenter = SettingsPresenter(this, this)

        // The holders are typed Any?, so each reader must cast the element. track expects a
        // HashMap and onLogoutClicked expects a SettingsPresenter, and each falls back to a fresh
        // value when the cast fails.
        val preferenceRef = Ref.ObjectRef<Any?>()
        preferenceRef.element = PreferenceStore(this).getPreferences()
        val mapRef = Ref.ObjectRef<Any?>()
        mapRef.element = AnalyticsHelper(this).getTrackingParams()
        val presenterRef = Ref.ObjectRef<Any?>()
        presenterRef.element = presenter

        findViewById<TextView>(R.id.settings_back).setOnClickListener(NavigationClickListener(this, 8))
        findViewById<TextView>(R.id.settings_manage_account).setOnClickListener(ActivityClickListener(this, 10))
        findViewById<TextView>(R.id.settings_privacy_policy).setOnClickListener(ActivityDispatchClickListener(this, 10))
        findViewById<TextView>(R.id.settings_app_tour).setOnClickListener(ActivityNavigationClickListener(this, 13))
        findViewById<TextView>(R.id.settings_manage_people)
            .setOnClickListener(SettingsActionClickListener(preferenceRef, mapRef, this, presenterRef))
        findViewById<TextView>(R.id.settings_team)
            .setOnClickListener(SettingsFirstClickListener(this, preferenceRef, mapRef))
        findViewById<TextView>(R.id.settings_contacts)
            .setOnClickListener(SettingsSecondClickListener(this, preferenceRef, mapRef))
        findViewById<TextView>(R.id.settings_logout)
            .setOnClickListener(SettingsConfirmClickListener(this, mapRef, presenterRef))
    }

    /**
     * Only the entity's name is used for the header; the show flag has no effect here.
     */
    override fun showTyping(entity: EntityJDO, show: Boolean) {
        nameText.text = entity.name
    }

    /** The presenter calls this last, once the header is filled: shows the app version. */
    override fun clearText() {
        versionText.text = "7.2.2.20250506"
    }

    override fun setHint(hint: String?) {
        phoneText.text = hint
    }

    override fun insertText(quoteText: String?) {
        locationText.text = quoteText
    }

    /**
     * The transition is set after super has finished the activity, so the screen slides out to the
     * right as it closes.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right)
    }

    companion object {
        /**
         * Looks up the parameters and sends the event in one step.
         */
        private fun track(activity: SettingsActivity, event: String, mapRef: Ref.ObjectRef<Any?>?) {
            @Suppress("UNCHECKED_CAST")
            val params = (mapRef?.element as? HashMap<String, String>) ?: AnalyticsHelper(activity).getTrackingParams()
            AnalyticsHelper(activity).sendEvent(event, params)
        }

        fun onManageAccountClicked(activity: SettingsActivity) {
            activity.startActivity(Intent(activity, ManageBusinessAccountActivity::class.java))
        }

        fun onPrivacyPolicyClicked(activity: SettingsActivity) {
            activity.startActivity(Intent(activity, TermsAndConditionActivity::class.java))
        }

        /** Replays the app tour; TourActivity just closes at its end when fromSettings is set. */
        fun onGuestClicked(activity: SettingsActivity) {
            activity.startActivity(Intent(activity, TourActivity::class.java).putExtra("fromSettings", true))
        }

        /**
         * Sends the "Manage People" event before opening the email invite screen; the two
         * preference holders are not read here.
         */
        fun onManagePeopleClicked(
            preference: Ref.ObjectRef<Any?>,
            map: Ref.ObjectRef<Any?>,
            activity: SettingsActivity,
            listPreference: Ref.ObjectRef<Any?>
        ) {
            track(activity, "Manage People", map)
            activity.startActivity(Intent(activity, InvitePeopleByEmailActivity::class.java))
        }

        /** Runs after the logout confirmation: the presenter clears the session and opens login. */
        fun onLogoutClicked(activity: SettingsActivity, map: Ref.ObjectRef<Any?>, listPreference: Ref.ObjectRef<Any?>) {
            // Uses the presenter from the holder, or the activity's own presenter if the holder
            // has none. The companion may read the private field because it is declared in the
            // same class.
            val presenter = (listPreference.element as? SettingsPresenter) ?: activity.presenter
            presenter.logout()
        }

        /**
         * Team and Contacts open the same ManageContactActivity and differ only in the "header"
         * extra and the event name; for example, this row sends "Team" and puts header=Team.
         */
        fun onSearchTeamClicked(activity: SettingsActivity, preference: Ref.ObjectRef<Any?>, map: Ref.ObjectRef<Any?>) {
            track(activity, "Team", map)
            activity.startActivity(Intent(activity, ManageContactActivity::class.java).putExtra("header", "Team"))
        }

        /**
         * Same as the Team action, but with "Contacts" as both the event name and the header
         * extra.
         */
        fun onSearchContactsClicked(activity: SettingsActivity, preference: Ref.ObjectRef<Any?>, map: Ref.ObjectRef<Any?>) {
            track(activity, "Contacts", map)
            activity.startActivity(Intent(activity, ManageContactActivity::class.java).putExtra("header", "Contacts"))
        }
    }
}
