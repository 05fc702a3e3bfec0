/*
 * Keeps the value label, range label and seek bar of one EffectControlsView enabled exactly when
 * its check box is checked, by toggling all three together in onCheckedChanged.
 */
package app.audio;

import android.widget.CompoundButton;

final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final EffectControlsView owner;

    CheckChangeListener(EffectControlsView controls) {
        owner = controls;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        EffectControlsView.getValueView(owner).setEnabled(checked);
        EffectControlsView.getRangeView(owner).setEnabled(checked);
        EffectControlsView.getSeekBar(owner).setEnabled(checked);
    }
}
