/*
 * One listener class serves several sliders, and the integer kind chosen at construction decides
 * which parameter a value change updates. Kinds 0 to 5 treat the target as a DynamicsEffect: each
 * stores the new value as a string in the effect's values map under its own key and refreshes one
 * label. Any other kind treats the target as an EqualizerPanel and writes its preset values map.
 * These maps are shared with the panel and its other listeners, so what is written here is what
 * the panel later reads.
 */
package app.effects.dynamics;

import app.audio.LocalizationManager;

import app.help.FormatUtils;

import java.util.Map;

import ui.controls.IntValueListener;

final class ProgressTextUpdater implements IntValueListener {
    /**
     * Selects the branch in onValueChanged; it must agree with the runtime class of target,
     * because every branch casts target without checking and a mismatch throws ClassCastException.
     */
    public final int kind;
    /**
     * Held as Object so the same class can serve both DynamicsEffect and EqualizerPanel targets.
     */
    final Object target;

    public ProgressTextUpdater(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onValueChanged(int i) {
        switch (this.kind) {
            case 0:
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_THRESHOLD, Integer.toString(i));
                // The label text is the raw integer followed by a space, passed with the primary
                // unit key to the host's localizer; kinds 4 and 5 use the secondary unit key
                // instead.
                FormatUtils.setLocalizedText(DynamicsEffect.getHost((DynamicsEffect) this.target).getLocalizer(), LocalizationManager.primaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), DynamicsEffect.getThresholdLabel((DynamicsEffect) this.target));
                return;
            case 1:
                // The slider carries the ratio in tenths, so a slider value of 25 is stored as
                // "2.5".
                float f = ((float) i) / 10.0f;
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_RATIO, Float.toString(f));
                DynamicsEffect.getRatioLabel((DynamicsEffect) this.target).setText(String.format("", new Object[]{Float.valueOf(f)}));
                return;
            case 2:
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_MODE_TWO_LEVEL, Integer.toString(i));
                FormatUtils.setLocalizedText(DynamicsEffect.getHost((DynamicsEffect) this.target).getLocalizer(), LocalizationManager.primaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), DynamicsEffect.getReleaseLabel((DynamicsEffect) this.target));
                return;
            case 3:
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_MODE_ONE_LEVEL, Integer.toString(i));
                FormatUtils.setLocalizedText(DynamicsEffect.getHost((DynamicsEffect) this.target).getLocalizer(), LocalizationManager.primaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), DynamicsEffect.getAttackLabel((DynamicsEffect) this.target));
                return;
            case 4:
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_ATTACK, Integer.toString(i));
                FormatUtils.setLocalizedText(DynamicsEffect.getHost((DynamicsEffect) this.target).getLocalizer(), LocalizationManager.secondaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), DynamicsEffect.getModeLabel((DynamicsEffect) this.target));
                return;
            case 5:
                DynamicsEffect.getValues((DynamicsEffect) this.target).put(DynamicsEffect.KEY_RELEASE, Integer.toString(i));
                FormatUtils.setLocalizedText(DynamicsEffect.getHost((DynamicsEffect) this.target).getLocalizer(), LocalizationManager.secondaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), DynamicsEffect.getNameLabel((DynamicsEffect) this.target));
                return;
            default:
                // With the check box ticked, the value is stored under the global key; otherwise
                // only band 0 is stored and only channel 0 gets the gain. Both paths write the
                // same text to the first band label.
                if (EqualizerPanel.getEnableCheckBox((EqualizerPanel) this.target).isChecked()) {
                    EqualizerPanel.getPresetValues((EqualizerPanel) this.target).put(EqualizerPanel.globalKey, Integer.toString(i));
                    FormatUtils.setLocalizedText(EqualizerPanel.getResources((EqualizerPanel) this.target), LocalizationManager.primaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), EqualizerPanel.getBandValueLabels((EqualizerPanel) this.target)[0]);
                    // Linked mode: apply the value to every channel
                    for (int channel = 0; channel < EqualizerPanel.getHost((EqualizerPanel) this.target).getPresetManager().getAudioSession().getSampleRate(); channel++) {
                        EqualizerPanel.getPeakEditor((EqualizerPanel) this.target).setChannelGain(channel, i);
                    }
                    return;
                }
                Map presetValues = EqualizerPanel.getPresetValues((EqualizerPanel) this.target);
                // The band key is the prefix with the band index appended, so band 0 with prefix P
                // becomes "P0".
                presetValues.put(EqualizerPanel.bandKeyPrefix + "0", Integer.toString(i));
                EqualizerPanel.getPeakEditor((EqualizerPanel) this.target).setChannelGain(0, i);
                FormatUtils.setLocalizedText(EqualizerPanel.getResources((EqualizerPanel) this.target), LocalizationManager.primaryUnitKey, new StringBuilder().append(Integer.toString(i)).append(" "), EqualizerPanel.getBandValueLabels((EqualizerPanel) this.target)[0]);
                return;
        }
    }
}
