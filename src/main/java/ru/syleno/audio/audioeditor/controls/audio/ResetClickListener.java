/*
 * Resets one slider-backed setting on a parametric EQ panel when the attached view is clicked. The
 * control value, its text label and the value callback, if one is registered, are set back to a
 * fixed default. The kind given to the constructor chooses which panel type the target is cast to
 * and which setting is reset.
 */
package ru.syleno.audio.audioeditor.controls.audio;

import android.view.View;
import android.widget.LinearLayout;

import ui.controls.IntValueListener;

final class ResetClickListener implements View.OnClickListener {
    final LinearLayout target;

    /**
     * kind 0 resets a ParametricEqBandPanel's gain, kind 1 the same panel's frequencyControl and
     * qValue pair, and any other value a ParametricEqChannelPreampPanel's gain. The target must be
     * of the matching type, or the cast in onClick fails.
     */
    public ResetClickListener(LinearLayout audioEqualizerFragment, int i) {
        this.kind = i;
        this.target = audioEqualizerFragment;
    }

    @Override
    public final void onClick(View view) {
        int currentKind = kind;
        LinearLayout target = this.target;
        switch (currentKind) {
            case 0:
                ParametricEqBandPanel panel = (ParametricEqBandPanel) target;
                panel.gainControl.setValue(0);
                // invalidate follows setValue so that the control is redrawn at its new position.
                panel.gainControl.invalidate();
                panel.gainValue.setText("0.0 " + ParametricEqBandPanel.getGainUnit(panel));
                IntValueListener gainCallback = panel.gainCallback;
                // The listener is optional; without one, only the on-screen control and label
                // change.
                if (gainCallback != null) {
                    gainCallback.onValueChanged(0);
                }
                break;
            case 1:
                ParametricEqBandPanel panel1 = (ParametricEqBandPanel) target;
                // The control gets the raw value 1200 while the label shows 2.00, and the callback
                // receives that same raw 1200, not the displayed text.
                panel1.frequencyControl.setValue(1200);
                panel1.frequencyControl.invalidate();
                panel1.qValue.setText("2.00");
                IntValueListener qCallback = panel1.qCallback;
                if (qCallback != null) {
                    qCallback.onValueChanged(1200);
                }
                break;
            default:
                ParametricEqChannelPreampPanel panel2 = (ParametricEqChannelPreampPanel) target;
                panel2.gainControl.setValue(0);
                panel2.gainControl.invalidate();
                panel2.gainValue.setText("0.0 " + panel2.gainUnit);
                IntValueListener gainCallback2 = panel2.gainCallback;
                if (gainCallback2 != null) {
                    gainCallback2.onValueChanged(0);
                }
                break;
        }
    }

    public final int kind;
}
