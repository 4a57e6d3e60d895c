/*
 * Runs one of four deferred UI actions chosen by actionId and casts the activity to the type that
 * id needs; ids above 2 refresh MessageDetailActivityNew's adapter.
 */
package com.dalsanix.anywhereworks.activity

import androidx.appcompat.app.AppCompatActivity

class MainThreadActionRunnable(
    private val activity: AppCompatActivity,
    private val actionId: Int
) : Runnable {
    override fun run() {
        when (actionId) {
            0 -> (activity as ArchiveOrTrashActivity).recyclerView.scrollToPosition(0)
            1 -> (activity as ArchiveOrTrashActivityNew).let { a ->
                if (a.binding.updateInfoText.layoutParams.height == 125) {
                    a.onProgress(125, 0)
                }
            }
            2 -> (activity as ChatActivity).restartConversationTask()
            else -> (activity as MessageDetailActivityNew).refreshAdapter()
        }
    }
}
