/*
 * After an animation ends, removes the child at the stored index from the playlist root and resets
 * every remaining child's vertical translation to zero; a cancelled animation leaves the views
 * untouched.
 */
package app.ui

import playlist.PlaylistView
import android.animation.Animator

class RemoveViewAtListener(private val container: PlaylistView, private val index: Int) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }
    override fun onAnimationEnd(animation: Animator) {
        PlaylistView.getRoot(container).removeViewAt(index)
        val root = PlaylistView.getRoot(container)
        for (i in 0 until root.childCount) {
            root.getChildAt(i).translationY = 0f
        }
    }
    override fun onAnimationCancel(animation: Animator) {
    }
    override fun onAnimationStart(animation: Animator) {
    }
}
