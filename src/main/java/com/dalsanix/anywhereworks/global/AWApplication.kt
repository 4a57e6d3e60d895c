/*
 * Sets up process-wide services at startup and keeps chat connections fresh as the app moves
 * between foreground and background. onCreate saves the context in appContext, loads plain and
 * encrypted preferences, starts crash reporting, push-token fetch, analytics and three interaction
 * folder repos, then registers lifecycle callbacks. The callbacks track the current activity and
 * reconnect sockets on a resume while syncPending is set. onTrimMemory sets that flag again and
 * posts a delayed startup task on the shared mainHandler.
 */
package com.dalsanix.anywhereworks.global

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.StrictMode
import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication
import app.cache.WebSocketManager
import app.interactions.InteractionRepo
import app.listeners.MultiCallbackListener
import app.feedtype.ChatSession
import app.util2.AnalyticsHelper
import app.util2.ChatUtils
import app.util2.EncryptedPrefsProvider
import app.util2.PreferenceStore
import chat.websocket.ChatSocketClient
import com.dalsanix.anywhereworks.activity.SyncActivity
import com.dalsanix.anywhereworks.receiver.NetworkChangeReceiver
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.messaging.FirebaseMessaging
import io.sentry.SentryEvent
import io.sentry.SentryOptions
import io.sentry.android.core.AndroidLogger
import io.sentry.android.core.SentryAndroid
import io.sentry.android.core.SentryAndroidOptions

class AWApplication : MultiDexApplication() {

    lateinit var prefs: SharedPreferences
    private lateinit var sentryPrefs: SharedPreferences
    private var currentActivity: Activity? = null
    /**
     * Starts true so the first qualifying resume refreshes connections; onActivityResumed clears
     * it and onTrimMemory sets it again.
     */
    private var syncPending = true

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        MultiDex.install(this)
    }

    fun getCurrentActivity(): Activity? = currentActivity

    override fun onCreate() {
        super.onCreate()
        // Set before any client is created, so default HTTP connections in this process send this
        // user agent.
        System.setProperty("http.agent", ChatUtils.getUserAgent())

        // Stored first because the preference stores, lifecycle callbacks and socket clients below
        // all read appContext.
        appContext = applicationContext

        prefs = PreferenceStore(appContext).preferences
        sentryPrefs = EncryptedPrefsProvider(appContext).getEncryptedPreferences()
        val sentryConfiguration = MultiCallbackListener(this, 3)
        SentryAndroid.init(this, AndroidLogger(), sentryConfiguration)
        FirebaseMessaging.getInstance().token.addOnCompleteListener(CallbackAdapter(this) as OnCompleteListener<String>)
        StrictMode.setVmPolicy(
            StrictMode.VmPolicy.Builder()
                .build()
        )
        val analyticsHelper = AnalyticsHelper(appContext)
        analyticsHelper.initialize()

        GoogleAnalytics.getInstance(this)
        // The !! throws a NullPointerException if the factory returns no repo for a folder.
        InteractionRepo.RepoFactory.forFolder(InteractionRepo.Folder.INBOX)!!.init(applicationContext)
        InteractionRepo.RepoFactory.forFolder(InteractionRepo.Folder.ARCHIVE)!!.init(applicationContext)
        InteractionRepo.RepoFactory.forFolder(InteractionRepo.Folder.TRASH)!!.init(applicationContext)

        registerReceiver(NetworkChangeReceiver(), IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                currentActivity = activity

                // Refresh connections once after the app comes back, unless the sync screen is showing
                if (syncPending && prefs.getBoolean(
                        "sync_completed",
                        false
                    ) && !activity.javaClass.name.equals(
                        SyncActivity::class.java.name
                    )
                ) {
                    WebSocketManager.getInstance(appContext).refreshConnection(false)
                    ChatSocketClient.getInstance(appContext).connect()
                    val connectivityManager =
                        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val networkInfo = connectivityManager.activeNetworkInfo
                    // Sockets are refreshed whatever the network state; the last-message fetch
                    // runs only when an active network reports connected.
                    if (networkInfo != null && networkInfo.isConnected) {
                        ChatSession.get(appContext).fetchLastMessage()
                    }
                }
                // Cleared on every resume, even when the refresh was skipped, so a first resume on
                // SyncActivity or before sync completes uses up the flag until the next trim.
                syncPending = false

            }
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                currentActivity = activity
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                // Cleared only if the destroyed activity is still the tracked one, so finishing an
                // older activity after a newer one resumed keeps the newer reference.
                if (currentActivity === activity) currentActivity = null
            }
        })
        codeCacheDir.setReadOnly()
    }


    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTerminate() {
        super.onTerminate()
        mainHandler = null
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Nothing is scheduled before the first sync finishes, while the Glide cache below is
        // trimmed in every case.
        if (prefs.getBoolean("sync_completed", false)) {
            syncPending = true
            if (mainHandler == null) {
                // Created on the first trim; the no-argument Handler binds to the calling thread's
                // looper.
                mainHandler = Handler()
            } else {
                // Cancels the task still waiting, so repeated trims within 30 seconds leave one
                // task, timed from the latest trim.
                mainHandler!!.removeCallbacks(pendingTrimTask)
            }
            pendingTrimTask = AppStartupTask(this).also {
                // A 30000 ms delay: a trim at t=0 and another at t=10 s run the task once, at t=40
                // s.
                mainHandler!!.postDelayed(it, 30000)
            }
        }
        com.bumptech.glide.Glide.get(this).clearMemory()
        com.bumptech.glide.Glide.get(this).trimMemory(level)
    }

    companion object {
        /**
         * lateinit, so reading it before onCreate assigns it throws.
         */
        lateinit var appContext: Context
        @JvmField var isAppVisible: Boolean = false
        @JvmField var mainHandler: Handler? = null


        /**
         * Reads sentryPrefs, so calling it before onCreate reaches the encrypted-preferences
         * assignment throws UninitializedPropertyAccessException.
         */
        @JvmStatic
        fun configureSentry(application: AWApplication, options: SentryAndroidOptions) {
            // DSN comes from the stored preferences; the callback runs before each event is sent.
            options.dsn = application.sentryPrefs.getString("SENTRY_DNS", "")
            options.beforeSend =
                SentryOptions.BeforeSendCallback { event: SentryEvent?, _: Any? ->
                    with(event) {
                        null
                    }
                }
        }
    }

    /**
     * Holds the last scheduled AppStartupTask so onTrimMemory can remove it from mainHandler
     * before posting a new one.
     */
    private var pendingTrimTask: Runnable? = null
}
