/*
 * Editing state shared by the editor listeners: the ordered effect list (items), the scale, which
 * is 1 by default and 2 or 3 from the radio listeners, and the selected range, which is null when
 * none.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.ArrayList;
import java.util.List;

import app.audio.TimeRange;
import app.audio.effect.EffectWorker;

public final class WorkspaceState {

	public List items;
	public int scale;
	public TimeRange range;

	
	public WorkspaceState() {
		this.items = new ArrayList<>();
		this.scale = 1;
	}

	@Override
	protected final WorkspaceState clone() {

		List srcFilters = this.items;
		WorkspaceState copy = new WorkspaceState();
		copy.items = new ArrayList<>(srcFilters.size());
		// Shallow copy: the new list holds the same EffectWorker objects, range is not carried
		// over and stays null, and scale is set back to 1. Each element must be an EffectWorker or
		// the loop throws ClassCastException.
		for (EffectWorker filter : (List<EffectWorker>) srcFilters) {
			copy.items.add(filter);
		}
		copy.scale = 1;
		return copy;
	}
	
	public WorkspaceState(ArrayList items, TimeRange range) {
		this.items = new ArrayList<>();
		// The caller's list is stored as is, not copied, so later changes through either reference
		// show in both.
		this.items = items;
		this.range = range;
		this.scale = 1;
	}
}
