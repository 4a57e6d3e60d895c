/*
 * When the animation ends, this posts ProfileHeaderRunnable with action 2 to the calling thread's
 * looper one second later; the start, repeat and cancel callbacks do nothing.
 */
package com.dalsanix.anywhereworks.activity

import android.animation.Animator
import android.os.Handler

class ViewProfileAnimatorListener(
    private val activity: ViewProfileActivity
) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationEnd(animation: Animator) {
        Handler().postDelayed(androidx.room.ProfileHeaderRunnable(activity, 2), 1000L)
    }

    override fun onAnimationRepeat(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
