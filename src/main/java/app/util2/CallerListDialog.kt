/*
 * Keeps one bottom sheet listing call peers and turns raw peer ids into entities that can be
 * shown. On its first call, show builds the sheet, adapter and click listener; later calls only
 * refresh the title and the list. The same entityList instance is therefore shared by the adapter
 * and by CallerClickListener, and it must be changed in place. buildCallerList resolves ids
 * against the live user cache and the stored own id. The click listener reads context, preferences
 * and entities back through the getters and writes localEntity.
 */
package app.util2

import android.content.Context
import android.content.SharedPreferences
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.CallerAdapter
import app.cache.WebSocketManager
import com.dalsanix.anywhereworks.R
import com.dalsanix.anywhereworks.customviews.LatoTextView
import com.dalsanix.anywhereworks.`object`.EntityJDO
import com.dalsanix.anywhereworks.`object`.PresenceJDO
import com.google.android.material.bottomsheet.BottomSheetDialog

class CallerListDialog(pContext: Context) {
    /**
     * These are set only on the first show. Reading them, or localEntity (which the click listener
     * assigns), before that throws.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: CallerAdapter
    lateinit var localEntity: EntityJDO
    lateinit var activityTextView: LatoTextView
    private var dialog: BottomSheetDialog? = null
    private val context: Context
    private val preferences: SharedPreferences
    private val entityList = ArrayList<EntityJDO>()

    fun show(pEntityPeerList: ArrayList<EntityJDO>, flag : Boolean) {
        if (dialog == null) {
            dialog = BottomSheetDialog(context, R.style.FullscreenBottomSheetDialogTheme)
            dialog!!.setContentView(R.layout.dialog_callers)
            recyclerView = dialog!!.findViewById<RecyclerView>(R.id.caller_peers_list_view)!!
            activityTextView = dialog!!.findViewById<LatoTextView>(R.id.new_activity_text_view)!!
            // On the first call the title changes only when flag is set; otherwise the layout's
            // own text stays.
            if(flag){
                activityTextView.setText("Call participants")
            }

            entityList.addAll(pEntityPeerList)
            val peersClickListener: CallerAdapter.OnCallerClickListener = CallerClickListener(this)
            adapter = CallerAdapter(context, entityList)
            adapter.setOnCallerClick(peersClickListener)
            recyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
            recyclerView.setAdapter(adapter)
        } else {
            activityTextView.setText(if(!flag) "On Call with" else "Call participants")
            entityList.clear()
            entityList.addAll(pEntityPeerList)

            adapter.notifyDataSetChanged()
        }
        if (dialog != null) {
            dialog!!.show()
        }

    }

    /**
     * Cached ids are inserted at the front, so they come out in reverse order. Unknown ids become
     * numbered guests appended at the end. The signed-in user, when not cached and matched by the
     * stored "id", goes first as "You". Example: peers [a, b, me, x, y] with a and b cached give
     * [You, b, a, Guest, Guest 1].
     */
    fun buildCallerList(pPeerList: List<String>): ArrayList<EntityJDO> {
        val userMap = WebSocketManager.userEntities
        val callerList = ArrayList<EntityJDO>()
        var currentEntity: EntityJDO? = null
        var guestU = 0
        for (i in pPeerList.indices) {
            if (pPeerList[i] != null && userMap.containsKey(pPeerList[i])) {callerList.add(0, userMap[pPeerList[i]]!!)
            } else {
                if (preferences.getString("id", "") == pPeerList[i]) {
                    currentEntity = ChatUtils().loadCurrentUser(preferences)
                    currentEntity.firstName = "You"
                } else {
                    val newGuestEntity = EntityJDO()
                    newGuestEntity.id = pPeerList[i]
                    newGuestEntity.firstName = "Guest" + if (guestU > 0) " $guestU" else ""
                    val n = PresenceJDO()
                    n.message=""
                    newGuestEntity.presenceJDO = n
                    callerList.add(newGuestEntity)
                    guestU++
                }
            }
        }

        if (currentEntity != null) {
            callerList.add(0, currentEntity)
        }
        return callerList
    }

    fun getDialog(): BottomSheetDialog? {
        return dialog
    }

    fun getContext(): Context {
        return context
    }

    fun getEntityList(): ArrayList<EntityJDO> {
        return entityList
    }

    fun getPreferences(): SharedPreferences {
        return preferences
    }

    init {
        context = pContext
        // Preferences are the app-private file named after the package, the same file that
        // PresenceStatusPublisher uses.
        preferences = pContext.getSharedPreferences(pContext.packageName, Context.MODE_PRIVATE)
    }
}
