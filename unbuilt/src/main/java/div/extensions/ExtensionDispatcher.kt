/*
 * Forwards view binding, unbinding and preprocessing of a DivData to each registered PreDrawAction
 * whose matches accepts it, in list order. Every dispatch first returns without calling anything
 * when the div has no extensions or no handlers are registered.
 */
package div.extensions

import android.view.View
import app.expression.EventMarker
import app.json.read.DivData
import app.ref.DivView

class ExtensionDispatcher(
    private val extensionHandlers: List<PreDrawAction>
) {
    // Dispatch only when the div declares extensions and handlers are registered
    private fun shouldDispatch(div: DivData): Boolean {
        var hasExtensions = false
        val extensions = div.extensions
        // A null list and an empty list both count as having no extensions.
        if (extensions != null && !extensions.isEmpty()) {
            hasExtensions = true
        }
        return hasExtensions && !extensionHandlers.isEmpty()
    }

    fun dispatchBeforeBindView(
        divView: DivView,
        view: View,
        div: DivData
    ) {
        if (!shouldDispatch(div)) {
            return
        }

        // Several handlers can match one div; each match is called in list order.
        for (handler in extensionHandlers) {
            if (handler.matches(div)) {
                handler.beforeBindView(divView, view, div)
            }
        }
    }

    fun dispatchBindView(
        divView: DivView,
        view: View,
        div: DivData
    ) {
        if (!shouldDispatch(div)) {
            return
        }

        for (handler in extensionHandlers) {
            if (handler.matches(div)) {
                handler.bindView(divView, view, div)
            }
        }
    }

    /**
     * Preprocessing takes no view; the resolver is passed unchanged to each matching handler.
     */
    fun dispatchPreprocess(
        div: DivData,
        resolver: EventMarker
    ) {
        if (!shouldDispatch(div)) {
            return
        }

        for (handler in extensionHandlers) {
            if (handler.matches(div)) {
                handler.preprocess(div, resolver)
            }
        }
    }

    fun dispatchUnbindView(
        divView: DivView,
        view: View,
        div: DivData
    ) {
        if (!shouldDispatch(div)) {
            return
        }

        // Unbinding checks matches the same way as binding does, so whether a handler is called
        // depends on the div passed at each call.
        for (handler in extensionHandlers) {
            if (handler.matches(div)) {
                handler.unbindView(divView, view, div)
            }
        }
    }
}
