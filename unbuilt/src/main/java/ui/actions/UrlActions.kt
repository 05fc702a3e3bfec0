/*
 * Recognizes and handles URL actions whose URI carries a url query parameter, and posts an
 * ActionDispatch on the view when one is found.
 */
package ui.actions

import android.net.Uri
import app.json.read.ActionBase
import app.json.read.UrlAction
import app.ref.DivView
import facade.DivViewFacade

object UrlActions {

    internal val helper = ActionHelper()

    fun isDownloadAction(uri: Uri?, divViewFacade: DivViewFacade): Boolean {
        val authority = uri?.authority ?: return false
        if ("download" == authority) {
            uri.getQueryParameter("url") ?: return false
            if (divViewFacade !is DivView) {
                return false
            }
            return true
        }
        return false
    }

    fun handleClickUrl(view: DivView, action: ActionBase): Boolean {
        // A missing url, or one that evaluates to null, yields false.
        val uri = action.url?.evaluate(view.resolver()) ?: return false
        var resultIsDownload = false
        if (uri.getQueryParameter("url") != null) {
            view.actionQueue().clear()
            view.post(ActionDispatch(), view)
            resultIsDownload = true
        }
        return resultIsDownload
    }

    fun handleUrlAction(view: DivView, action: UrlAction): Boolean {
        val uri = action.url?.evaluate(view.resolver()) ?: return false
        // The action is marked handled before the url check, so it is marked even when false is
        // returned, but not when the url is missing.
        action.notifyHandled()
        var resultIsDownload = false
        if (uri.getQueryParameter("url") != null) {
            view.actionQueue().clear()
            view.post(ActionDispatch(), view)
            resultIsDownload = true
        }
        return resultIsDownload
    }

}
