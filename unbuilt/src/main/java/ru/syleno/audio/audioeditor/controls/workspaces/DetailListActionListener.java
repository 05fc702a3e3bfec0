package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import app.audio.effect.EffectWorker;
import ru.syleno.audio.audioeditor.controls.tools.DetailList;

/**
 * Edit, remove and move actions on the filter list; the edit state's items must stay index-aligned
 * with the list rows.
 */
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
				PresetWorkspace editWorkspace = new PresetWorkspace(
						owner.getUndoButton(),
						(EffectWorker) owner.getEditState().items.get(list.getSelectedIndex()),
						owner.getAudioData(),
						owner.getSession());
				editWorkspace.setCallback(new DetailActionTask(3, this));
				owner.getUndoButton().showWorkspace(editWorkspace);
				break;
				
			// Remove
			case 1:
				// The item is removed before the row, so both use the selected index from before
				// removal.
				owner.getEditState().items.remove(list.getSelectedIndex());
				list.removeRow(list.getSelectedIndex());
				// Two buttons need at least one row and the other two at least two, each with a
				// row selected.
				owner.getUndoButton2().setEnabled(list.getRowCount() > 0 && list.getSelectedIndex() >= 0);
				owner.getStopButton().setEnabled(list.getRowCount() > 0 && list.getSelectedIndex() >= 0);
				owner.getSaveButton().setEnabled(list.getRowCount() > 1 && list.getSelectedIndex() >= 0);
				owner.getRedoButton().setEnabled(list.getRowCount() > 1 && list.getSelectedIndex() >= 0);
				list.renumberRows();
				break;
				
			// Up
			case 2:
				int ua = list.getSelectedIndex();
				if(ua > 0) 
				{
					list.moveRowUp();
					// Removal is by equality and takes the first match. Both go back at ua - 1,
					// filter_1 last, so they swap: [A,B,C] with ua 2 becomes [A,C,B].
					EffectWorker filter_1 = (EffectWorker)owner.getEditState().items.get(ua - 0);
					EffectWorker filter_2 = (EffectWorker)owner.getEditState().items.get(ua - 1);
					owner.getEditState().items.remove(filter_1);
					owner.getEditState().items.remove(filter_2);
					owner.getEditState().items.add(ua - 1, filter_2);
					owner.getEditState().items.add(ua - 1, filter_1);
					// Redo is enabled when the selection is not at the top, Save when it is not at
					// the bottom.
					owner.getRedoButton().setEnabled(list.getSelectedIndex() > 0);
					owner.getSaveButton().setEnabled(list.getSelectedIndex() < list.getRowCount() - 1);
					
					list.renumberRows();
				}
				break;
				
			// Down
			default:
				int da = list.getSelectedIndex();
				if(da < list.getRowCount() - 1)
				{
					list.moveRowDown();
					// Same swap downward: [A,B,C] with da 0 becomes [B,A,C].
					EffectWorker filter_1 = (EffectWorker)owner.getEditState().items.get(da + 0);
					EffectWorker filter_2 = (EffectWorker)owner.getEditState().items.get(da + 1);
					owner.getEditState().items.remove(filter_1);
					owner.getEditState().items.remove(filter_2);
					owner.getEditState().items.add(da, filter_1);
					owner.getEditState().items.add(da, filter_2);
					owner.getRedoButton().setEnabled(list.getSelectedIndex() > 0);
					owner.getSaveButton().setEnabled(list.getSelectedIndex() < list.getRowCount() - 1);
					
					list.renumberRows();
				}
				break;

		}
	}
}
