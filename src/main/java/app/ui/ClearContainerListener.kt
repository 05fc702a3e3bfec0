/*
 * Empties the playlist's root view group when an animation ends or is cancelled, so the container
 * is cleared however the animation stops.
 */
package app.ui

import playlist.PlaylistView
import android.animation.Animator

class ClearContainerListener(private val container: PlaylistView) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }
    override fun onAnimationEnd(animation: Animator) {
        PlaylistView.getRoot(container).removeAllViews()
    }
    override fun onAnimationCancel(animation: Animator) {
        PlaylistView.getRoot(container).removeAllViews()
    }
    override fun onAnimationStart(animation: Animator) {
    }
}
