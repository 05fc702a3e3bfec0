/*
 * Attaches an error overlay to a root view while enabled, and feeds it a collector that is rebound
 * each time the provider emits a binding.
 */
package errorview

import android.view.ViewGroup
import app.ref.BindingProvider

internal class ErrorPresenter(
  errorCollectors: Logger2,
  private var enabled: Boolean,
  bindingProvider: BindingProvider
) {

  private val errorCollector = BindingCallback(errorCollectors)
  private var rootView: ViewGroup? = null
  private var errorOverlay: Binding? = null

  init {
    if (enabled) {
      bindingProvider.observe { errorCollector.bind(it) }
      rootView?.let { bindRoot(it) }
    } else {
      errorOverlay?.close()
      errorOverlay = null
    }
  }

  fun bindRoot(rootView: ViewGroup) {
    this.rootView = rootView
    if (!enabled) {
      return
    }
    // The previous overlay is closed first, so binding a new root leaves only one overlay.
    errorOverlay?.close()
    errorOverlay = Binding(rootView, errorCollector)
  }
}
