/*
 * When the animation ends, this posts MainThreadActionRunnable with action 1 to the calling
 * thread's looper one second later; the start, repeat and cancel callbacks do nothing.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler

class ArchiveAnimatorListener(
    private val activity: ArchiveOrTrashActivityNew
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(MainThreadActionRunnable(activity, 1), 1000L)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
