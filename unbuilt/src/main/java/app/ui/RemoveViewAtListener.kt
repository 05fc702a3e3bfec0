package app.ui

import android.animation.Animator
import androidx.core.view.children

class RemoveViewAtListener(private val container: Binding, private val index: Int) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }
    override fun onAnimationEnd(animation: Animator) {
        // The index is fixed at creation, so children must not be added or removed before the
        // animation ends. cancel() also reaches here.
        Binding.getRoot(container).removeViewAt(index)
        // Resets the offsets left by the slide animation on the remaining rows.
        Binding.getRoot(container).children.forEach {
            it.translationY = 0f
        }
    }
    override fun onAnimationCancel(animation: Animator) {
    }
    override fun onAnimationStart(animation: Animator) {
    }
}
