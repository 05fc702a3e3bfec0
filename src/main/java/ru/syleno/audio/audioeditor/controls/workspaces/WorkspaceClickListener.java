/*
 * Cancel handler for a running conversion dialog. Mode 0 serves the editor: owner must be a
 * PlaybackStateListener and target an AnalysisTask. Any other mode serves the preset workspace:
 * owner must be a WorkspaceListener and target a ScreenContent. Both paths stop and reset the
 * session controller, stop the processing, restore the toolbar and buttons, reset the play button,
 * cancel the workspace's timer if one exists and flush the Debouncer that ran the task.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import ui.controls.PlaybackListener;
import app.help.ScreenContent;
import processing.Debouncer;

final class WorkspaceClickListener implements View.OnClickListener {

	public final int mode;
	final Object target;
	final PlaybackListener owner;
	final Debouncer task;
	
	public WorkspaceClickListener(PlaybackListener owner, Object target, Debouncer task, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.target = target;
		this.task = task;
	}
	
	@Override
	public final void onClick(View v) {
		int buttonId = mode; 
		Debouncer task = this.task;
		Object target = this.target;
		PlaybackListener owner = this.owner;
		switch(buttonId){
		case 0:
			EditorWorkspace.getHost(((PlaybackStateListener)owner).owner).getSessionController().stop();
			EditorWorkspace.getHost(((PlaybackStateListener)owner).owner).getSessionController().reset();
			((AnalysisTask)target).stop();
			EditorWorkspace.getHost(((PlaybackStateListener)owner).owner).setToolbarView(((PlaybackStateListener)owner).owner.getEmptyView());
			((PlaybackStateListener)owner).owner.getPresenter().enableButtons();
			((PlaybackStateListener)owner).playButton.reset();
			// The poll timer is only created by ConversionCallback.onComplete, so a cancel pressed
			// during conversion can find none.
			if (EditorWorkspace.getPollTimer(((PlaybackStateListener)owner).owner) != null) {
				EditorWorkspace.getPollTimer(((PlaybackStateListener)owner).owner).cancel();
			}
			// Flushes the same Debouncer the task was submitted to, after the timer has been
			// cancelled.
			task.flush();
			// Restores the five button states from PlaybackStateListener's flags, as its PLAY
			// branch does.
			EditorWorkspace.getPlayButton(((PlaybackStateListener)owner).owner).setEnabled(((PlaybackStateListener)owner).firstEnabled);
			EditorWorkspace.getStopButton(((PlaybackStateListener)owner).owner).setEnabled(((PlaybackStateListener)owner).secondEnabled);
			EditorWorkspace.getUndoButton(((PlaybackStateListener)owner).owner).setEnabled(((PlaybackStateListener)owner).thirdEnabled);
			EditorWorkspace.getRedoButton(((PlaybackStateListener)owner).owner).setEnabled(((PlaybackStateListener)owner).fourthEnabled);
			EditorWorkspace.getSaveButton(((PlaybackStateListener)owner).owner).setEnabled(((PlaybackStateListener)owner).fifthEnabled);
			break;
		default:
			PresetWorkspace.getActivity(((WorkspaceListener)owner).owner).getSessionController().stop();
			PresetWorkspace.getActivity(((WorkspaceListener)owner).owner).getSessionController().reset();
			PresetWorkspace.getPresetModel(((WorkspaceListener)owner).owner).stop();
			PresetWorkspace.getActivity(((WorkspaceListener)owner).owner).setToolbarView(((WorkspaceListener)owner).owner.getContainer());
			((ScreenContent)target).getPresenter().enableButtons();
			PresetWorkspace.getPlayButton(((WorkspaceListener)owner).owner).reset();
			// This is the timer set by ConversionCallback's non-zero branch, so it is null if
			// conversion never completed.
			if (PresetWorkspace.getTimer(((WorkspaceListener)owner).owner) != null) {
				PresetWorkspace.getTimer(((WorkspaceListener)owner).owner).cancel();
			}
			task.flush();
			break;	
		}
	}
}
