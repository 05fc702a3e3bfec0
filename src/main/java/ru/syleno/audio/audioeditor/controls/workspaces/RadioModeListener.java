/*
 * Checked-change handler for one of two scale radios. When its radio is checked it sets the edit
 * state's scale to 2 (mode 0) or 3 (any other mode) and unchecks the partner radio, so at most one
 * stays checked. Unchecking is ignored.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;

import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;

final class RadioModeListener implements CompoundButton.OnCheckedChangeListener {
	
	public final int mode;
	final EditorWorkspace owner;
	final MyRadioButton radio;
	
	public RadioModeListener(
			final EditorWorkspace owner, 
			final MyRadioButton radio, 
			int mode) 
	{
		this.mode = mode;
		this.owner = owner;
		this.radio = radio;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton button, boolean isChecked) {

		int buttonId = this.mode;
		// radio is the partner button given at construction, not the button that fired this event.
		MyRadioButton button_ = radio;
		EditorWorkspace owner = this.owner;
		switch(buttonId)
		{
		case 0:
			if (isChecked) {
				EditorWorkspace.getEditState(owner).scale = 2;
				button_.setChecked(false);
			}
			break;
		default:
			if (isChecked) {
				EditorWorkspace.getEditState(owner).scale = 3;
				button_.setChecked(false);
			}
			break;
		}
	}
}
