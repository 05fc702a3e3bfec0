/*
 * Builds the thread-count control from a switchable seek bar layout and fills it from the
 * converter's task manager. The check box turns the minimum label, count label and seek bar on or
 * off through CheckedChangeHandler. The bar runs from 2 to the core count and reports changes
 * through ThreadCountListener. The whole control is hidden on single-core devices, and the bar and
 * labels are hidden on dual-core ones. The task manager must already be attached to the workspace,
 * since its thread count is read here.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;
import android.widget.TextView;

import app.audio.WorkspaceManager;
import ru.syleno.audio.audioeditor.R;
import ru.syleno.audio.audioeditor.controls.std.MyCheckBox;
import ru.syleno.audio.audioeditor.controls.std.SeekBarHorizontal;

final class ThreadCountView {
    public View root;
    MyCheckBox enableCheckBox;
    TextView titleLabel;
    TextView minLabel;
    TextView countLabel;
    SeekBarHorizontal countSeekBar;

    public ThreadCountView(ConverterWorkspace converterWorkspace) {
        WorkspaceManager workspace = ConverterWorkspace.getNavigator(converterWorkspace);
        // Calling getClass() throws if the navigator is null, before the static inflate runs.
        workspace.getClass();
        View inflateLayout = WorkspaceManager.inflateLayout(R.layout.control_seekbar_switchable);
        this.root = inflateLayout;
        this.titleLabel = (TextView) inflateLayout.findViewById(R.id.label);
        this.enableCheckBox = (MyCheckBox) this.root.findViewById(R.id.enableCheckbox);
        this.minLabel = (TextView) this.root.findViewById(R.id.minLabel);
        this.countLabel = (TextView) this.root.findViewById(R.id.valueLabel);
        this.countSeekBar = (SeekBarHorizontal) this.root.findViewById(R.id.seekbar);
        this.titleLabel.setText(ConverterWorkspace.getLocalizer(converterWorkspace).localize(converterWorkspace, ConverterWorkspace.getTitleKey()));
        this.minLabel.setText(ConverterWorkspace.getLocalizer(converterWorkspace).localize(converterWorkspace, ConverterWorkspace.getMinLabelKey()));
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        this.enableCheckBox.setText(ConverterWorkspace.getLocalizer(converterWorkspace).getText(converterWorkspace, ConverterWorkspace.getEnableKey()));
        // 0 is View.VISIBLE and 8 is View.GONE, so the whole control shows only with more than one
        // core.
        this.root.setVisibility(availableProcessors > 1 ? 0 : 8);
        this.enableCheckBox.setCheckedChangeListener(new CheckedChangeHandler(this, converterWorkspace, 0));
        // The box is checked for a thread count above 1. For a count of exactly 1, the labels and
        // bar are turned off directly below.
        this.enableCheckBox.setChecked(ConverterWorkspace.getTaskManager(converterWorkspace).threadCount > 1);
        if (ConverterWorkspace.getTaskManager(converterWorkspace).threadCount == 1) {
            this.countLabel.setEnabled(false);
            this.minLabel.setEnabled(false);
            this.countSeekBar.setEnabled(false);
        }
        // With two cores or fewer the seek bar and its labels are hidden, the bar holding the core
        // count that a checked box applies. Otherwise the range runs from 2 to the core count, so
        // 8 cores give 2..8.
        if (availableProcessors <= 2) {
            this.countSeekBar.setValue(availableProcessors);
            this.countSeekBar.setVisibility(View.GONE);
            this.minLabel.setVisibility(View.GONE);
            this.countLabel.setVisibility(View.GONE);
        } else {
            this.countSeekBar.setVisibility(View.VISIBLE);
            this.minLabel.setVisibility(View.VISIBLE);
            this.countLabel.setVisibility(View.VISIBLE);
            this.countSeekBar.setMin(2);
            this.countSeekBar.setMax(availableProcessors);
            this.countSeekBar.setValue(ConverterWorkspace.getTaskManager(converterWorkspace).threadCount);
            this.countLabel.setText(Integer.toString(ConverterWorkspace.getTaskManager(converterWorkspace).threadCount));
            // Both callbacks get a ThreadCountListener, but only its value callback acts, writing
            // the new value into the count label.
            this.countSeekBar.setSeekListener(new ThreadCountListener(this));
            this.countSeekBar.setChangeListener(new ThreadCountListener(this));
        }
    }
}
