/*
 * Keeps the semitone and ratio sliders in step. Each change updates the moved slider's label,
 * stores its value in the module's defaults and sets the mode to that slider. It then moves the
 * other slider to the matching value, using the mapping apply uses: a twelfth of the ratio per
 * semitone up and a twenty-fourth per semitone down.
 */
package audio.effects;

import java.util.Locale;

import pager.listener.PageSelectionListener;

final class PitchSliderListener implements PageSelectionListener {

    /**
     * 0 selects the semitone branch; any other value selects the ratio branch.
     */
    public final int kind;

    final PitchShifterModule owner;

    public PitchSliderListener(PitchShifterModule owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * The argument is ignored; the value is read back from the slider.
     */
    @Override
    public final void onPageSelected(int i) {
        PitchShifterModule pitchShifterModule = owner;
        switch (kind) {
            case 0: {
                int value = PitchShifterModule.getSemitonesSlider(pitchShifterModule).getValue();
                String num = Integer.toString(value);
                PitchShifterModule.getSemitonesValue(pitchShifterModule).setText(num);
                // Only the semitones entry is written and the stored ratio is left as it was; mode
                // 1 makes apply prefer the semitones.
                PitchShifterModule.getDefaults(pitchShifterModule).put(PitchShifterModule.semitonesKey, num);
                PitchShifterModule.setMode(pitchShifterModule, 1);
                if (value > 0) {
                    // Steps of 100/12 percent: +6 gives 150, shown as 1.50, and +12 gives 200.
                    int ratioPercent = Math.round(value * 8.333333F + 100.0F);
                    PitchShifterModule.getRatioSlider(pitchShifterModule).setValue(ratioPercent);
                    PitchShifterModule.getRatioValue(pitchShifterModule).setText(String.format(Locale.US, "%.2f", Float.valueOf(ratioPercent / 100.0F)));
                } else if (value < 0) {
                    // Steps of 100/24 percent: -6 gives 75, shown as 0.75, and -12 gives 50.
                    int ratioPercent = Math.round(100.0F - Math.abs(value) * 4.1666665F);
                    PitchShifterModule.getRatioSlider(pitchShifterModule).setValue(ratioPercent);
                    PitchShifterModule.getRatioValue(pitchShifterModule).setText(String.format(Locale.US, "%.2f", Float.valueOf(ratioPercent / 100.0F)));
                } else if (value == 0) {
                    PitchShifterModule.getRatioSlider(pitchShifterModule).setValue(100);
                    PitchShifterModule.getRatioValue(pitchShifterModule).setText("1.00");
                }
                return;
            }
            default: {
                float ratio = PitchShifterModule.getRatioSlider(pitchShifterModule).getValue() / 100.0F;
                String str = String.format(Locale.US, "%.2f", Float.valueOf(ratio));
                PitchShifterModule.getRatioValue(pitchShifterModule).setText(str);
                PitchShifterModule.getDefaults(pitchShifterModule).put(PitchShifterModule.ratioKey, str);
                // Removing the semitones entry leaves the ratio alone in the defaults, so apply
                // uses it whatever the mode.
                PitchShifterModule.getDefaults(pitchShifterModule).remove(PitchShifterModule.semitonesKey);
                PitchShifterModule.setMode(pitchShifterModule, 2);
                if (ratio > 1.0F) {
                    // 1.50 gives 6. A ratio near 1, such as 1.04, rounds to 0 semitones while the
                    // ratio itself stays off 1.
                    int semitones = Math.round((ratio - 1.0F) * 12.0F);
                    PitchShifterModule.getSemitonesSlider(pitchShifterModule).setValue(semitones);
                    PitchShifterModule.getSemitonesValue(pitchShifterModule).setText(Integer.toString(semitones));
                } else if (ratio < 1.0F) {
                    // Equal to (ratio - 1) times 24: 0.75 gives -6 and 0.50 gives -12.
                    int semitones = Math.round((ratio - 0.5F) * 24.0F + -12.0F);
                    PitchShifterModule.getSemitonesSlider(pitchShifterModule).setValue(semitones);
                    PitchShifterModule.getSemitonesValue(pitchShifterModule).setText(Integer.toString(semitones));
                } else if (ratio == 1.0F) {
                    PitchShifterModule.getSemitonesSlider(pitchShifterModule).setValue(0);
                    PitchShifterModule.getSemitonesValue(pitchShifterModule).setText("0");
                }
                return;
            }
        }
    }
}
