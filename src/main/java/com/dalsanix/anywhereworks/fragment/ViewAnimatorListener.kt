/*
 * An animator listener that does nothing except, once the animation ends, post a DeferredAction
 * for the view to a Handler on the current thread's looper one second later.
 */
package com.dalsanix.anywhereworks.fragment

import android.animation.Animator
import android.os.Handler

class ViewAnimatorListener internal constructor(private val view: MessagesFragmentView) : Animator.AnimatorListener {

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        // Runs the view's follow-up step one second after the animation ends
        Handler().postDelayed(DeferredAction(view, 1), 1000L)
    }

    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
