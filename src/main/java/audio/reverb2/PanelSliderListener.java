/*
 * Slider callback for a ReverbModule panel: each instance is bound to one slider by its mode, and
 * on every value change it stores the value as a string in the module's parameter store under the
 * matching key and rewrites the matching text view. Modes 0 to 2 also push the value to the
 * module's visualizer, and modes 4 and 5 first turn the slider position into a frequency in hertz.
 * Every read or write of the module goes through ReverbModule's static accessors.
 */
package audio.reverb2;

import app.audio.LocalizationManager;
import app.help.FormatUtils;

import android.widget.TextView;

import ui.controls.IntValueListener;

final class PanelSliderListener implements IntValueListener {
    /**
     * Module whose store, views and host this listener updates.
     */
    final ReverbModule panel;

    /**
     * mode picks the parameter: 0 room size, 1 width, 2 damping, 3 wet level, 4 low cut, 5 high
     * cut, 6 pre-delay, 7 low shelf gain, any other value high shelf gain.
     */
    public PanelSliderListener(ReverbModule panel, int mode) {
            this.mode = mode;
            this.panel = panel;
    }

    @Override
    public final void onValueChanged(int value) {
        String text;
            switch (this.mode) {
                case 0:
                    // Room size also sets the visualizer's scale and is shown with a percent sign.
                    ReverbModule.getVisualizer(this.panel).setScale(value);
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel).put(ReverbModule.getKeyRoomSize(), text);
                    ReverbModule.getRoomSizeText(this.panel).setText(text + "%");
                    return;
                case 1: {
                    // Width text is the value and a space, passed with the width unit key and the
                    // view to FormatUtils.appendLocalized.
                    ReverbModule.getVisualizer(this.panel).setRange(value);
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel).put(ReverbModule.getKeyWidth(), text);
                    TextView view = ReverbModule.getWidthText(this.panel);
                    StringBuilder builder = new StringBuilder(text).append(" ");
                    FormatUtils.appendLocalized(ReverbModule.getHost(this.panel),
                            LocalizationManager.widthUnitKey, builder, view);
                    return;
                }
                case 2:
                    ReverbModule.getVisualizer(this.panel).setLevel(value);
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel).put(ReverbModule.getKeyDamping(), text);
                    ReverbModule.getDampingText(this.panel).setText(text + "%");
                    return;
                case 3:
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel).put(ReverbModule.getKeyWetLevel(),
                            text);
                    ReverbModule.getWetLevelText(this.panel).setText(text + "%");
                    return;
                case 4: {
                    // Slider position to frequency in Hz
                    int frequency;
                    // Piecewise position-to-Hz map: below 188 it is 20 plus 4 per step (100 gives
                    // 420), 188 and 189 are fixed at 800 and 960, and from 190 each step adds 128
                    // to 1024 (200 gives 2304).
                    if (value < 188) {
                        frequency = value * 4 + 20;
                    } else {
                        frequency = 0;
                    }

                    if (value == 188) {
                        frequency = 800;
                    }

                    if (value == 189) {
                        frequency = 960;
                    }

                    if (value >= 190) {
                        frequency = (value - 190) * 128 + 1024;
                    }

                    // Position 354 is pinned to 22000 rather than the formula's 22016.
                    if (value == 354) {
                        frequency = 22000;
                    }

                    String hertzText;
                    // Below 1000 Hz the text is the integer with the hertz unit; from 1000 up,
                    // frequency/1000 as a float goes through String.format and gets the kilohertz
                    // unit.
                    if (frequency < 1000) {
                        hertzText = Integer.toString(frequency) + " " + ReverbModule.getHost(this.panel)
                                .getLabel(LocalizationManager.hertzUnitKey);
                    } else {
                        hertzText = "";
                    }

                    if (frequency >= 1000) {
                        text = String.format(
                                "",
                                (float) frequency / 1000.0F) + " " + ReverbModule.getHost(this.panel)
                                .getLabel(LocalizationManager.kilohertzUnitKey);
                    } else {
                        text = hertzText;
                    }

                    // The store keeps the frequency in Hz, not the slider position.
                    ReverbModule.getParamStore(this.panel)
                            .put(ReverbModule.getKeyLowCut(), Integer.toString(frequency));
                    ReverbModule.getLowCutText(this.panel).setText(text);
                    return;
                }
                case 5: {
                    // Slider position to frequency in Hz
                    int frequency;
                    // Same position-to-Hz map as the low cut, apart from its own pinned position.
                    if (value < 188) {
                        frequency = value * 4 + 20;
                    } else {
                        frequency = 0;
                    }

                    if (value == 188) {
                        frequency = 800;
                    }

                    if (value == 189) {
                        frequency = 960;
                    }

                    if (value >= 190) {
                        frequency = (value - 190) * 128 + 1024;
                    }

                    // Position 214 is pinned to 4000 rather than the formula's 4096.
                    if (value == 214) {
                        frequency = 4000;
                    }

                    String hertzText;
                    if (frequency < 1000) {
                        hertzText = Integer.toString(frequency) + " " + ReverbModule.getHost(this.panel)
                                .getLabel(LocalizationManager.hertzUnitKey);
                    } else {
                        hertzText = "";
                    }

                    if (frequency >= 1000) {
                        text = String.format(
                                "",
                                (float) frequency / 1000.0F) + " " + ReverbModule.getHost(this.panel)
                                .getLabel(LocalizationManager.kilohertzUnitKey);
                    } else {
                        text = hertzText;
                    }

                    // Stored as the Hz value, like the low cut.
                    ReverbModule.getParamStore(this.panel)
                            .put(ReverbModule.getKeyHighCut(), Integer.toString(frequency));
                    ReverbModule.getHighCutText(this.panel).setText(text);
                    return;
                }
                case 6:
                    // Pre-delay is stored as the raw slider value and shown with a percent sign.
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel).put(ReverbModule.getKeyPreDelay(),
                            text);
                    ReverbModule.getPreDelayText(this.panel).setText(text + "%");
                    return;
                case 7: {
                    text = Integer.toString(value);
                    // Low shelf gain is shown through FormatUtils.appendLocalized with the level
                    // unit key.
                    ReverbModule.getParamStore(this.panel)
                            .put(ReverbModule.getKeyLowShelfGain(), text);
                    TextView view = ReverbModule.getLowShelfText(this.panel);
                    StringBuilder builder = new StringBuilder(text).append(" ");
                    FormatUtils.appendLocalized(ReverbModule.getHost(this.panel),
                            LocalizationManager.levelUnitKey, builder, view);
                    return;
                }
                // Any mode outside 0 to 7 lands here and sets the high shelf gain.
                default: {
                    text = Integer.toString(value);
                    ReverbModule.getParamStore(this.panel)
                            .put(ReverbModule.getKeyHighShelfGain(), text);
                    TextView view = ReverbModule.getHighShelfText(this.panel);
                    StringBuilder builder = new StringBuilder(text).append(" ");
                    FormatUtils.appendLocalized(ReverbModule.getHost(this.panel),
                            LocalizationManager.levelUnitKey, builder, view);
                    return;
                }
            }
    }

    /**
     * Fixed per instance by the constructor; picks the branch taken in onValueChanged.
     */
    public final int mode;
}
