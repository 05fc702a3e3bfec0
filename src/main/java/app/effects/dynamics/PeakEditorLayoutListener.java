/*
 * Redraws the gain panel's peak editor each time the observed view is laid out with a width or
 * height different from its previous layout. A layout that only moves the view without resizing it
 * does not redraw.
 */
package app.effects.dynamics;

import android.view.View;

/**
 * Redraws the gain panel's waveform once its size is known or changes.
 */
final class PeakEditorLayoutListener implements View.OnLayoutChangeListener {
    final EqualizerPanel owner;

    PeakEditorLayoutListener(EqualizerPanel owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom,
                                     int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            EqualizerPanel.getPeakEditor(owner).refresh();
        }
    }
}
