/*
 * Forwards a patch string to the cache's cancel call, keyed by the root view's patch tag.
 */
package ui.actions

import app.ref.DivView
import creator.DivViewCreator

class DivPatchApplier(private val patchCache: PatchCache,
                      divViewCreator: DivViewCreator) {

    fun applyPatch(rootView: DivView, patch: String?) {
        patchCache.cancelTagWithReason(rootView.patchTag(), patch)
    }

}
