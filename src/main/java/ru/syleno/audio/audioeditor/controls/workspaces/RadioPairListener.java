/*
 * Master toggle for the two scale radios: it enables or disables both, and while it is on it sets
 * the scale from the checked radio. Turning it off resets the scale to 1.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.CompoundButton;

import ru.syleno.audio.audioeditor.controls.std.MyRadioButton;

final class RadioPairListener implements CompoundButton.OnCheckedChangeListener {

	final EditorWorkspace owner;
	final MyRadioButton firstRadio;
	final MyRadioButton secondRadio;

	
	RadioPairListener(
			final EditorWorkspace owner,
			MyRadioButton firstRadio,
			MyRadioButton secondRadio) 
	{
		this.owner = owner;
		this.firstRadio = firstRadio;
		this.secondRadio = secondRadio;
	}
	
	@Override
	public final void onCheckedChanged(CompoundButton btn, boolean checked) {
		
		this.firstRadio.setEnabled(checked);
		this.secondRadio.setEnabled(checked);
		if (checked) {
			if(firstRadio.isChecked() == true)
			{
				// If both radios are checked, the second test runs last, so the scale ends at 3.
				EditorWorkspace.getEditState(this.owner).scale = 2;
			}
			if(secondRadio.isChecked() == true)
			{
				EditorWorkspace.getEditState(this.owner).scale = 3;
			}
			
			// When getSampleRate returns exactly 2, the second radio is disabled and the first is
			// forced on; above 2 the second radio follows the toggle, and below 2 it keeps the
			// state set at the top.
			if(EditorWorkspace.getAudioData(owner).getSampleRate() == 2)
			{
				secondRadio.setEnabled(false);
				firstRadio.setChecked(true);
			}	
			
			if(EditorWorkspace.getAudioData(owner).getSampleRate() > 2)
			{
				secondRadio.setEnabled(checked);
			}
		}
		
		else
		{
			EditorWorkspace.getEditState(this.owner).scale = 1;
		}	
	}
}
