/*
 * Turns a single tap into a button action: it toggles a play button or clicks a progress button.
 * Down, fling and scroll return true so the gesture is consumed, while long and show presses do
 * nothing.
 */
package ui.controls

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import ru.syleno.audio.audioeditor.controls.std.PlaylistPlayButton
import ru.syleno.audio.audioeditor.controls.std.ProgressCircleButton

// kind 0 handles a PlaylistPlayButton, any other kind a ProgressCircleButton
class ButtonGestureListener(private val view: View, @JvmField val kind: Int): GestureDetector.OnGestureListener {

    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {

    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return true
    }

    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {

        when(kind){
            0 -> {
                val button = view as PlaylistPlayButton
                // Flips between the two states: PLAY becomes PAUSE and PAUSE becomes PLAY.
                PlaylistPlayButton.setState(button, when(PlaylistPlayButton.getState(button)){
                    PlayState.PLAY -> PlayState.PAUSE
                    PlayState.PAUSE -> PlayState.PLAY
                })
                button.invalidate()
                // The listener, if one is set, gets the state read back after the flip.
                button.stateListener()?.onPlayStateChanged(PlaylistPlayButton.getState(button))
            }
            else -> {
                val button = view as ProgressCircleButton
                // A disabled button gets no click, and the tap is reported as unconsumed.
                if(button.isEnabled){
                    button.performClick()
                    return true
                }
                return false
            }
        }
        // Only the play button branch reaches this click.
        view.performClick()
        return true
    }

}
