package transitions

import app.ref.DivView
import androidx.core.view.OneShotPreDrawListener
import androidx.transition.TransitionSet

internal class PendingTransitions(private val view: DivView) {

  private val pendingSets = mutableListOf<TransitionSet>()
  private var started = false

  fun addTransition(transition: TransitionSet) {
    pendingSets.add(transition)
    // Registers one pre-draw listener for the first added transition of a batch; later ones only
    // join the pending list.
    if (!started) {
      val action = PreDrawAction(view, this)
      OneShotPreDrawListener.add(view) {
        started = false
        action.run()
      }
      started = true
    }
  }

  fun clearTransitions() = pendingSets.clear()

}
