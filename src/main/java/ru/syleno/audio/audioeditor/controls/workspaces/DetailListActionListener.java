/*
 * Click handler shared by the edit, remove, up and down buttons beside a DetailList, chosen by
 * action: 0 edits, 1 removes, 2 moves up and any other value moves down. Each branch changes both
 * the visible rows and the edit state's items at the same index, so row n and item n keep meaning
 * the same effect. The branches then set the enabled state of the undo, stop, save and redo
 * buttons from the row count and the selection, and renumber the rows.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import app.audio.effect.EffectWorker;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;

final class DetailListActionListener implements View.OnClickListener {

	public final int action;
	final EditorWorkspace owner;
	final DetailList list;
	
	
	public DetailListActionListener(final EditorWorkspace owner, DetailList list, int buttonId) {
		this.action = buttonId;
		this.owner = owner;
		this.list = list;
	}
	
	@Override
	public final void onClick(View v) {
		
		switch(this.action){

			// Edit
			case 0:
				// Opens a PresetWorkspace on the item under the selected row, so a row must be
				// selected; DetailActionTask(3) is the callback run when that workspace reports
				// back.
				PresetWorkspace editWorkspace = new PresetWorkspace(
						EditorWorkspace.getHost(owner),
						(EffectWorker) EditorWorkspace.getEditState(owner).items.get(list.getSelectedIndex()),
						EditorWorkspace.getAudioData(owner),
						EditorWorkspace.getSession(owner));
				editWorkspace.setCallback(new DetailActionTask(3, this));
				EditorWorkspace.getHost(owner).showWorkspace(editWorkspace);
				break;
				
			// Remove
			case 1:
				// The index is read again after the item is removed, which works because removing
				// the item does not change the list's selection.
				EditorWorkspace.getEditState(owner).items.remove(list.getSelectedIndex());
				list.removeRow(list.getSelectedIndex());
				// Undo and stop need at least one row and a selection; save and redo need at least
				// two rows.
				EditorWorkspace.getUndoButton(owner).setEnabled(list.getRowCount() > 0 && list.getSelectedIndex() >= 0);
				EditorWorkspace.getStopButton(owner).setEnabled(list.getRowCount() > 0 && list.getSelectedIndex() >= 0);
				EditorWorkspace.getSaveButton(owner).setEnabled(list.getRowCount() > 1 && list.getSelectedIndex() >= 0);
				EditorWorkspace.getRedoButton(owner).setEnabled(list.getRowCount() > 1 && list.getSelectedIndex() >= 0);
				list.renumberRows();
				break;
				
			// Up
			case 2:
				int ua = list.getSelectedIndex();
				if(ua > 0) 
				{
					list.moveRowUp();
					// Swaps the selected item with the one above it. With items [A,B,C] and ua =
					// 2, filter_1 is C and filter_2 is B; after both are removed the list is [A];
					// add(1,B) gives [A,B], and add(1,C) gives [A,C,B].
					EffectWorker filter_1 = (EffectWorker)EditorWorkspace.getEditState(owner).items.get(ua - 0);
					EffectWorker filter_2 = (EffectWorker)EditorWorkspace.getEditState(owner).items.get(ua - 1);
					EditorWorkspace.getEditState(owner).items.remove(filter_1);
					EditorWorkspace.getEditState(owner).items.remove(filter_2);
					EditorWorkspace.getEditState(owner).items.add(ua - 1, filter_2);
					EditorWorkspace.getEditState(owner).items.add(ua - 1, filter_1);
					// Redo is enabled only when the selection is not on the first row, and save
					// only when it is not on the last.
					EditorWorkspace.getRedoButton(owner).setEnabled(list.getSelectedIndex() > 0);
					EditorWorkspace.getSaveButton(owner).setEnabled(list.getSelectedIndex() < list.getRowCount() - 1);
					
					list.renumberRows();
				}
				break;
				
			// Down
			default:
				int da = list.getSelectedIndex();
				if(da < list.getRowCount() - 1)
				{
					// Mirror of the up case. With [A,B,C] and da = 0, removing A and B leaves [C];
					// add(0,A) gives [A,C], and add(0,B) gives [B,A,C].
					list.moveRowDown();
					EffectWorker filter_1 = (EffectWorker)EditorWorkspace.getEditState(owner).items.get(da + 0);
					EffectWorker filter_2 = (EffectWorker)EditorWorkspace.getEditState(owner).items.get(da + 1);
					EditorWorkspace.getEditState(owner).items.remove(filter_1);
					EditorWorkspace.getEditState(owner).items.remove(filter_2);
					EditorWorkspace.getEditState(owner).items.add(da, filter_1);
					EditorWorkspace.getEditState(owner).items.add(da, filter_2);
					EditorWorkspace.getRedoButton(owner).setEnabled(list.getSelectedIndex() > 0);
					EditorWorkspace.getSaveButton(owner).setEnabled(list.getSelectedIndex() < list.getRowCount() - 1);
					
					list.renumberRows();
				}
				break;

		}
	}
}
