/*
 * Builds one effect control panel: an inflated layout with a title, a value label, a range label,
 * a check box and a slider. Checking the box enables or disables the labels and the slider through
 * CheckChangeListener, and slider changes go to SeekLabelListener. The static accessors expose the
 * private views to those listeners and to ViewBinder. getValue and setValue convert between the
 * slider position and a long scaled by 100000000.
 */
package app.audio;

import android.view.View;
import android.widget.TextView;

import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

final class EffectControlsView {
    private WorkspaceManager host;
    View view;
    private TextView titleView;
    private TextView valueView;
    private TextView rangeView;
    private MyCheckBox checkBox;
    private SeekBarHorizontal seekBar;

    public EffectControlsView() {
        host = WorkspaceManager.getInstance();
        view = host.inflateLayout(R.layout.effect_controls_vertical);
        titleView = (TextView) view.findViewById(R.id.TextEffectControlsTitle);
        valueView = (TextView) view.findViewById(R.id.TextEffectValue);
        rangeView = (TextView) view.findViewById(R.id.TextEffectControlsRange);
        checkBox = (MyCheckBox) view.findViewById(R.id.CheckEffectControls);
        seekBar = (SeekBarHorizontal) view.findViewById(R.id.SeekBarEffect);
        checkBox.setCheckedChangeListener(new CheckChangeListener(this));
        // Limits the slider to positions 2 through 20, and setValue rounds its input onto this
        // scale.
        seekBar.setMin(2);
        seekBar.setMax(20);
        seekBar.setChangeListener(new SeekLabelListener(this));
    }

    static MyCheckBox getCheckBox(EffectControlsView controls) {
        return controls.checkBox;
    }

    static SeekBarHorizontal getSeekBar(EffectControlsView controls) {
        return controls.seekBar;
    }

    static TextView getValueView(EffectControlsView controls) {
        return controls.valueView;
    }

    static TextView getRangeView(EffectControlsView controls) {
        return controls.rangeView;
    }

    static TextView getTitleView(EffectControlsView controls) {
        return controls.titleView;
    }

    static WorkspaceManager getHost(EffectControlsView controls) {
        return controls.host;
    }

    /**
     * Scales the slider position up by 100000000, so position 5 gives 500000000.
     */
    public final long getValue() {
        return seekBar.getValue() * 100000000;
    }

    public final boolean isChecked() {
        return checkBox.isChecked();
    }

    public final void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    /**
     * Inverse of getValue, rounding to the nearest position: 250000000 becomes 2.5, which
     * Math.round turns into 3.
     */
    public final void setValue(long value) {
        seekBar.setValue((int) Math.round(value / 1.0E8d));
    }
}
