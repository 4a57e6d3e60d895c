/*
 * Drives a height animation: on each animation frame it writes the animator's current value into
 * animatedView's layout height.
 */
package app.ui

import android.animation.ValueAnimator
import com.dalsanix.anywhereworks.fragment.MessagesFragmentView

class HeightAnimationListener(private val view: MessagesFragmentView) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // The cast assumes an Int-valued animator such as ofInt; a float animator would throw
        // ClassCastException here.
        val value = animation.animatedValue as Int
        view.animatedView.layoutParams.height = value
        view.animatedView.requestLayout()
    }
}
