package audio.reverb2;

import ui.controls.IntValueListener;

/**
 * Slider listener of the echo panel (EqualizerPanel): kind 0 low level, 1 high level, 2 low
 * ratio, 3 high ratio. The value is stored as decimal text in the panel's parameters and shown
 * next to its slider (ratios with "%").
 */
final class ConversionResult implements IntValueListener {
    public final int kind;
    final EqualizerPanel panel;

    ConversionResult(EqualizerPanel panel, int kind) {
        this.panel = panel;
        this.kind = kind;
    }

    @Override
    public final void onValueChanged(int value) {
        String text = Integer.toString(value);
        switch (kind) {
            case 0:
                EqualizerPanel.getActiveParams(panel).put(EqualizerPanel.lowLevelKey, text);
                EqualizerPanel.getLowLevelValue(panel).setText(text);
                return;
            case 1:
                EqualizerPanel.getActiveParams(panel).put(EqualizerPanel.highLevelKey, text);
                EqualizerPanel.getHighLevelValue(panel).setText(text);
                return;
            case 2:
                EqualizerPanel.getActiveParams(panel).put(EqualizerPanel.lowRatioKey, text);
                EqualizerPanel.getLowRatioValue(panel).setText(text + "%");
                return;
            default:
                EqualizerPanel.getActiveParams(panel).put(EqualizerPanel.highRatioKey, text);
                EqualizerPanel.getHighRatioValue(panel).setText(text + "%");
                return;
        }
    }
}
