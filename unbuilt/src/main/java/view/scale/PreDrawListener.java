/*
 * Delegates each pre-draw pass to ProgressUpdater.handlePreDraw, whose returned boolean decides
 * whether the current frame is drawn.
 */
package view.scale;

import android.view.ViewTreeObserver;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {

	public final ProgressUpdater owner;

	public PreDrawListener(ProgressUpdater owner) {

		this.owner = owner;
	}

	@Override
	public final boolean onPreDraw() {

		return ProgressUpdater.handlePreDraw(owner);
	}
}
