/*
 * Toggle for range selection in the editor. It enables or disables the start and end sliders and
 * the step buttons, and sets the two labels and both time texts to full or half alpha. On uncheck
 * it saves the peak editor's selection and clears it; on check it restores the saved range. The
 * edit state's range then mirrors the editor's selection, or is null while the toggle is off.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;
import android.widget.TextView;

import app.audio.TimeRange;
import ru.syleno.audio.audioeditor.controls.audio.PositionSliderHorizontal;

final class SelectionToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final EditorWorkspace owner;
	/**
	 * Stays null until the first uncheck, so checking before any uncheck passes null to
	 * setSelection.
	 */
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
			EditorWorkspace.getStepBackButton(owner).setEnabled(checked);
			EditorWorkspace.getStepForwardButton(owner).setEnabled(checked);

	        if (checked) {
	            this.startLabel.setAlpha(1.0f);
	            EditorWorkspace.getCurrentTimeText(this.owner).setAlpha(1.0f);
	            this.endLabel.setAlpha(1.0f);
	            EditorWorkspace.getTotalTimeText(this.owner).setAlpha(1.0f);
	            EditorWorkspace.getPeakEditor(this.owner).setSelection(savedRange);
	        } else {
	            this.startLabel.setAlpha(0.5f);
	            EditorWorkspace.getCurrentTimeText(this.owner).setAlpha(0.5f);
	            this.endLabel.setAlpha(0.5f);
	            EditorWorkspace.getTotalTimeText(this.owner).setAlpha(0.5f);
	            // Saved before the selection is cleared on the next line; the reverse order would
	            // save null.
	            this.savedRange = EditorWorkspace.getPeakEditor(this.owner).getSelection();
	            EditorWorkspace.getPeakEditor(this.owner).setSelection(null);
	        }
	        
			if (checked) {
				// Read back from the editor after the restore, so the stored range is whatever the
				// editor reports for the restored selection.
				EditorWorkspace.getEditState(this.owner).range = EditorWorkspace.getPeakEditor(this.owner).getSelection();
			}
			
			else {
				EditorWorkspace.getEditState(this.owner).range = null;
			}
	}
}
