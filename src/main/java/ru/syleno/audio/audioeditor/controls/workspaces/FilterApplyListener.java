/*
 * Click handler that turns the chip selected in a ChipGroup into an effect and opens it for
 * editing. The chip's value is used as an EffectWorker class, and AnalysisTask.isSupported decides
 * from the audio's sample rate whether it may be used. If it may, the class is built by reflection
 * through its constructor that takes a WorkspaceManager, wrapped in a PresetWorkspace with a
 * FilterResultCallback, and shown by the host. Otherwise a dialog shows the localized filter-error
 * text.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import java.lang.reflect.InvocationTargetException;

import app.audio.WorkspaceManager;
import app.audio.effect.EffectWorker;
import ru.syleno.audio.audioeditor.controls.std.dropdownlist.DropDownList;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;
import app.selector.ChipGroup;

final class FilterApplyListener implements View.OnClickListener {
	
	final EditorWorkspace owner;
	final ChipGroup source;
	final DropDownList dropDown;
	final DetailList detailList;
	
	@SuppressWarnings("rawtypes")
	FilterApplyListener(
			final EditorWorkspace owner, 
			ChipGroup source, 
			DropDownList dropDown, 
			DetailList detailList) 
	{
		this.owner = owner;
	    this.source = source;
	    this.dropDown = dropDown;
	    this.detailList = detailList;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onClick(View view) 
	{
		// Unchecked cast: every chip value must be a Class whose type extends EffectWorker, and it
		// needs a constructor taking only a WorkspaceManager.
		Class<EffectWorker> filterClass = (Class<EffectWorker>)this.source.getValue(this.source.getSelectedIndex());
		if (AnalysisTask.isSupported(filterClass, EditorWorkspace.getAudioData(this.owner).getSampleRate()))
		{
			try 
			{
				EffectWorker filter;
				// getDeclaredConstructor also finds non-public constructors, but newInstance on an
				// inaccessible one fails with IllegalAccessException.
				filter = filterClass
						.getDeclaredConstructor(WorkspaceManager.class)
						.newInstance(EditorWorkspace.getHost(this.owner));
				
				PresetWorkspace workspace = new PresetWorkspace(
						EditorWorkspace.getHost(this.owner), 
						filter, 
						EditorWorkspace.getAudioData(this.owner), 
						EditorWorkspace.getSession(this.owner));
				workspace.setCallback(new FilterResultCallback(FilterApplyListener.this, filter));
				EditorWorkspace.getHost(this.owner).showWorkspace(workspace);
			}
			
			catch (InstantiationException e) {
				e.printStackTrace();
			} 
			
			catch (IllegalAccessException e) {
				e.printStackTrace();
			}
			
			catch (InvocationTargetException e) {
				e.printStackTrace();
			}
			
			catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		else
		{
			// The title is a fixed literal, while the message is looked up in the workspace's
			// strings for its current locale.
			EditorWorkspace.getHost(this.owner).showDialog(
					"Filter error",
					EditorWorkspace.getStrings(this.owner)
						.getText(EditorWorkspace.getLocaleInfo(owner), ConverterWorkspace.getFilterErrorKey()),
					1,
					1,
					null,
					null );
		}
	}
}
