/*
 * Routes a click to one of four MessagesFragmentView actions chosen by the fixed action code: 0
 * refreshes status, 1 applies input status, 2 hides status options, and any other value toggles
 * the filter container.
 */
package app.ui

import android.os.Handler
import android.view.View
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class MessagesClickListener2(private val messagesView: MessagesFragmentView, private val action:Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when(action){
            0 -> messagesView.refreshStatusView()
            1 -> messagesView.applyInputStatus()
            2 -> messagesView.hideStatusOptions()
            else -> {
                messagesView.toggleFilterContainer()
                // isViewExpanded flips only 300 ms after the toggle, on the looper of the thread
                // that built this Handler.
                Handler().postDelayed(Runnable {
                    messagesView.isViewExpanded = !messagesView.isViewExpanded
                }, 300)
            }
        }
    }
}
