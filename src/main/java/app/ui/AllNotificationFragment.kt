/*
 * Shows a scrolling list of notifications, loads them in pages keyed by a timestamp, and marks
 * them read on the server. onCreateView finds the views and starts the first fetch using the
 * current time as the cursor. fetchNotifications appends each page to mNotifications, the list the
 * adapter displays, and updateAdapter creates the adapter or refreshes it. When scrolling stops on
 * the last row, the scroll listener requests the next page using that row's createdAt value. The
 * getters and setters expose the list, loading flag, dialog, feed and views to helpers outside the
 * class, so those helpers share state with it.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.NotificationAdapter
import app.api.ApiRequests
import app.listeners.ActivityDispatchClickListener
import app.util2.CallDialogs
import app.media.NetworkUtils
import app.util2.PreferenceStore
import app.util2.SentryReporting
import com.bumptech.glide.request.RequestOptions
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.database.VoiceStorage
import com.dalsanix.anywhereworks.fragment.ClickDispatcher
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.FeedJDO
import com.dalsanix.anywhereworks.`object`.NotificationJDO
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * Has a no-argument constructor so the framework can recreate it; the secondary constructor lets a
 * caller supply the context up front.
 */
class AllNotificationFragment() : Fragment() {

    private lateinit var mContext: Context

    /**
     * Stores the given context so the lazy preferences and database can use it even before the
     * fragment is attached.
     */
    constructor(mContext: Context, startKey: String) : this() {
        this.mContext = mContext
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only takes the attach context when no constructor context was given, so a fragment
        // recreated with no arguments still has mContext before the lazy members read it.
        if (!this::mContext.isInitialized) mContext = context
    }

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mMarkAllRead: LatoTextView
    private lateinit var mRecyclerClickListener: NotificationRowClickListener
    /**
     * Lazy, so mContext is first read when a request needs the token, after construction or attach
     * has set it.
     */
    private val mPreferences: SharedPreferences by lazy { PreferenceStore(mContext).getPreferences() }
    /**
     * This single list backs the adapter: fetchNotifications appends to it, and
     * markNotificationRead2 updates its entries in place.
     */
    private val mNotifications: ArrayList<NotificationJDO> = ArrayList()
    private val mConnectivity = NetworkUtils()
    private val mDatabase by lazy { VoiceStorage(mContext) }
    private var mFeed = FeedJDO()
    private var mLoadingDialog: Dialog? = null
    private var mAdapter: NotificationAdapter? = null
    /**
     * Index of the last visible row, recorded by the scroll listener and compared with the list's
     * last index to decide on paging.
     */
    private var lastVisiblePosition = START_POSITION
    /**
     * fetchNotifications sets this to true, and it is cleared only through setLoading. While it is
     * true, the scroll listener requests no further page.
     */
    private var isLoading = false
    private lateinit var mBackButton: AppCompatImageView

    /**
     * Sends the current time in milliseconds as maxDate. The result is read straight from the
     * returned response, so the call waits on the network. Returns true only for HTTP 200 with a
     * body whose "ok" is the boolean true; anything else returns false, and a thrown exception is
     * reported and also returns false.
     */
    fun markAllNotificationsRead(): Boolean {
        try {
            val json = JSONObject()
            json.put("maxDate", Calendar.getInstance().timeInMillis)
            val apiHelper =
                ApiRequests.updateResource(mPreferences.getString("fullAuth_accessToken", ""), json.toString())
            if (apiHelper.responseStatusCode == 200) {
                val apiResponse = JSONObject(apiHelper.responseData)
                // A missing "ok" key makes JSONObject throw, which the catch turns into false; a
                // string "true" does not equal Boolean true.
                if (apiResponse["ok"] == true) {
                    return true
                }
            }
        } catch (e: Exception) {
            SentryReporting.reportException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * Marks one notification read by id, parses the notification the server returns, and copies
     * its read flag onto the matching entry in the list. Returns false on a non-200 status, on an
     * "ok" that is not true, or on any parse error.
     */
    fun markNotificationRead2(id: String): Boolean {
        try {
            val apiHelper = ApiRequests.markRead(mPreferences.getString("fullAuth_accessToken", ""), id)
            if (apiHelper.responseStatusCode == 200) {
                val apiResponse = JSONObject(apiHelper.responseData)
                if (apiResponse["ok"] == true) {
                    val data = apiResponse.getJSONObject("data")
                    val notification: NotificationJDO = ObjectMapper().readValue(
                        data.getJSONObject("notification").toString(),
                        object : TypeReference<NotificationJDO>() {}
                    )
                    // Matching depends on NotificationJDO equality. If no entry matches, the list
                    // is left unchanged and the method still returns true.
                    if (mNotifications.contains(notification)) {
                        val index = mNotifications.indexOf(notification)
                        mNotifications[index].setRead(notification.getRead())
                    }
                    return true
                }
            }
        } catch (e: Exception) {
            SentryReporting.reportException(e)
            e.printStackTrace()
        }
        return false
    }

    /**
     * The first call builds the adapter over the mNotifications list itself, so later calls only
     * need to notify it after that list changes. This needs onCreateView to have set mRecyclerView
     * and mRecyclerClickListener.
     */
    fun updateAdapter() {
        if (mAdapter == null) {
            mAdapter = NotificationAdapter(mContext, mNotifications, mRecyclerClickListener)
            mRecyclerView.layoutManager = LinearLayoutManager(mContext)
            mRecyclerView.adapter = mAdapter
        } else {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    fun setFeed(feed: FeedJDO) {
        mFeed = feed
    }

    fun setLastVisiblePosition(lastVisiblePosition: Int) {
        this.lastVisiblePosition = lastVisiblePosition
    }

    fun setLoading(loading: Boolean) {
        isLoading = loading
    }

    fun setDialog(dialog: Dialog?) {
        mLoadingDialog = dialog
    }

    /**
     * pos indexes mNotifications. An unread row shows a loading dialog and starts the read
     * request; every row, read or not, also starts the feed load.
     */
    fun onNotificationClicked(pos: Int) {
        if (mConnectivity.isConnected(mContext)) {
            if (!mNotifications[pos].getRead()) {
                mLoadingDialog = CallDialogs.showMessageDialog(mContext, "Loading content..")
                CoroutineScope(Dispatchers.IO).launch {
                    markNotificationRead(this@AllNotificationFragment, pos)
                }
            }
            // This launch runs independently of the read request above, so the feed can finish
            // loading before the row is marked read.
            CoroutineScope(Dispatchers.IO).launch {
                loadFeedById(mNotifications[pos].getTypeId(), pos)
            }
        } else {
            CallDialogs.showToast(mContext, "There is no internet connection")
        }
    }


    fun markAllReadClicked() {
        if (mConnectivity.isConnected(mContext)) {
            CoroutineScope(
                Dispatchers.IO
            ).launch { markAllRead(this@AllNotificationFragment) }
        } else {
            CallDialogs.showToast(mContext, "There is no internet connection")
        }
    }

    /**
     * unixDate is the paging cursor, taken from the createdAt of the last loaded notification.
     */
    private fun loadMoreNotifications(unixDate: String) {
        CoroutineScope(
            Dispatchers.Main
        ).launch { NotificationFetcher(this@AllNotificationFragment, unixDate).fetch() }
    }

    /**
     * An id containing "/" is cut to the part before the first slash, for example "abc/def"
     * becomes "abc". Any status other than 200 is ignored, and fetchFeed is only called on the
     * main thread.
     */
    private suspend fun loadFeedById(id: String, position: Int) {
        val apiHelper = ApiRequests.getUserById(
            mPreferences.getString(
                "fullAuth_accessToken", ""
            ), if (id.contains("/")) id.split("/")[0] else id
        )
        if (apiHelper.responseStatusCode == 200) {
            val apiResponse = JSONObject(apiHelper.responseData)
            withContext(Dispatchers.Main) {
                fetchFeed(this@AllNotificationFragment, apiResponse, position)
            }
        }
    }

    // Fetches the notifications for the given timestamp; "result" is true, "empty" or false.
    fun fetchNotifications(unixDate: String): JSONObject {
        // The request waits on the network, so callers run it off the main thread. It sets
        // isLoading but never clears it; the caller must call setLoading(false).
        val finalResponse = JSONObject()
        isLoading = true
        val apiHelper =
            ApiRequests.getMessagesBefore(mPreferences.getString("fullAuth_accessToken", ""), unixDate)
        if (apiHelper.responseStatusCode == 200) {
            val apiResponse = JSONObject(apiHelper.responseData)
            val notifications: ArrayList<NotificationJDO> = ObjectMapper().readValue(
                apiResponse.getJSONObject("data").get("notifications").toString(),
                object : TypeReference<ArrayList<NotificationJDO>>() {}
            )
            if (notifications.isNotEmpty()) {
                // The same objects are then given photo IDs, so the entries already in the list
                // receive them too.
                mNotifications.addAll(notifications)
                for (notification: NotificationJDO in notifications) {
                    // Each photo ID comes from the locally stored entity for the sender.
                    val dbInstance: EntityJDO? = mDatabase.getEntity(notification.getSrcUserId())
                    if (dbInstance != null) {
                        val photoId = dbInstance.photoID
                        // A missing entity, a null ID or a blank ID such as "  " all result in an
                        // empty photo ID.
                        if (photoId != null && !photoId.trim().equals("", ignoreCase = true)) {
                            notification.setPhotoId(dbInstance.photoID)
                        } else {
                            notification.setPhotoId("")
                        }
                    } else {
                        notification.setPhotoId("")
                    }
                }
                finalResponse.put("result", true)
            } else {
                // A 200 response with no notifications reports "empty", which is kept separate
                // from false, used for a failed request.
                finalResponse.put("result", "empty")
            }
        } else {
            finalResponse.put("result", false)
        }
        return finalResponse
    }

    fun getFeed(): FeedJDO {
        return mFeed
    }

    fun getLastVisiblePosition(): Int {
        return lastVisiblePosition
    }

    fun isLoading(): Boolean {
        return isLoading
    }

    fun getAdapter(): NotificationAdapter? {
        return mAdapter
    }

    fun getNotifications(): ArrayList<NotificationJDO> {
        return mNotifications
    }

    fun getDialog(): Dialog? {
        return mLoadingDialog
    }

    fun getRecyclerView(): RecyclerView {
        return mRecyclerView
    }

    fun getAppContext(): Context {
        return mContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView: View = LayoutInflater.from(context).inflate(R.layout.fragment_notification, container, false)
        mRecyclerView = rootView.findViewById(R.id.fragment_notification_recycler_view)
        mBackButton = rootView.findViewById(R.id.app_header_back_button)
        mMarkAllRead = rootView.findViewById(R.id.fragment_notification_mark_all_read)
        val glideOptions =
            RequestOptions().circleCrop().placeholder(R.drawable.ic_default_contact_list).error(R.drawable.ic_default_contact_list)
        mBackButton.setOnClickListener(ActivityDispatchClickListener(this, 13))
        mMarkAllRead.setOnClickListener(
            ClickDispatcher(
                this,
                0
            )
        )
        // The first page is requested with the current time as the cursor; with no connection,
        // only a toast is shown.
        if (mConnectivity.isConnected(mContext)) {
            CoroutineScope(Dispatchers.Main).launch {
                NotificationFetcher(
                    this@AllNotificationFragment,
                    Calendar.getInstance().timeInMillis.toString()
                ).fetch()
            }
        } else {
            CallDialogs.showToast(mContext, "There is no internet connection")
        }
        // updateAdapter passes this listener to the adapter, so it must be set before the adapter
        // is first built.
        mRecyclerClickListener = NotificationRowClickListener(this)
        // Loads the next page once the last item is visible and no load is running
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                    val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    setLastVisiblePosition(lastVisiblePosition)
                    // For example, with 20 rows a last visible position of 19 loads the page
                    // before row 19's createdAt; it is only checked once scrolling has stopped.
                    if (mNotifications.size - 1 == getLastVisiblePosition() && !isLoading()) {
                        loadMoreNotifications(mNotifications[mNotifications.size - 1].getCreatedAt().toString())
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        return rootView
    }

    companion object {
        /**
         * Initial value of lastVisiblePosition before any scroll has been recorded.
         */
        const val START_POSITION = 0
    }
}
