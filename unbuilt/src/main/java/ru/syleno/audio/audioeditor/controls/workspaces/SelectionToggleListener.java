package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.audio.TimeRange;
import ru.syleno.audio.audioeditor.controls.audio.PositionSliderHorizontal;

/**
 * Turns selection editing on and off. While it is off, the editor's range is kept in savedRange
 * and restored when it is turned back on.
 */
final class SelectionToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final EditorWorkspace owner;
	private TimeRange savedRange;
	final PositionSliderHorizontal endSlider;
	final PositionSliderHorizontal startSlider;
	final TextView startLabel;
	final TextView endLabel;
	

	SelectionToggleListener(
			final EditorWorkspace owner,
			PositionSliderHorizontal start,
			PositionSliderHorizontal end,
			TextView startLabel,
			TextView endLabel) 
		{
			this.owner = owner;
			this.startSlider = start;
			this.endSlider = end;
			this.startLabel = startLabel;
			this.endLabel = endLabel;
		}
	
	@Override
	public final void onCheckedChanged(CompoundButton btn, boolean checked) {

			this.startSlider.setEnabled(checked);
			this.endSlider.setEnabled(checked);
			owner.getStepBackButton().setEnabled(checked);
			owner.getStepForwardButton().setEnabled(checked);

	        if (checked) {
	            this.startLabel.setAlpha(1.0f);
	            this.owner.getCurrentTimeText().setAlpha(1.0f);
	            this.endLabel.setAlpha(1.0f);
	            this.owner.getTotalTimeText().setAlpha(1.0f);
	            // On the first switch-on this restores null, since savedRange is only set when
	            // switching off.
	            this.owner.getPeakEditor().setRange(savedRange);
	        } else {
	            this.startLabel.setAlpha(0.5f);
	            this.owner.getCurrentTimeText().setAlpha(0.5f);
	            this.endLabel.setAlpha(0.5f);
	            this.owner.getTotalTimeText().setAlpha(0.5f);
	            // The range must be read before setRange(null) clears it.
	            this.savedRange = this.owner.getPeakEditor().getRange();
	            this.owner.getPeakEditor().setRange(null);
	        }
	        
			// Edit state follows the editor range after the restore, or is null while off.
			if (checked) {
				this.owner.getEditState().range = this.owner.getPeakEditor().getRange();
			}
			
			else {
				this.owner.getEditState().range = null;
			}
	}
}
