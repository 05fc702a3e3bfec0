package ru.syleno.audio.audioeditor.controls.workspaces;

import android.view.View;

import ui.controls.PlaybackListener;
import app.help.ScreenContent;
import tasks.Debouncer;

/**
 * Cancel handler for the processing dialog. Mode 0 expects owner to be a PlaybackStateListener and
 * target an AnalysisTask; any other mode expects a WorkspaceListener and a ScreenContent, or the
 * casts throw.
 */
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
		// The session is stopped before it is released, and the task is cancelled before the
		// toolbar goes back to the empty view.
		case 0:
			((PlaybackStateListener)owner).owner.getUndoButton().getSessionController().stopSession();
			((PlaybackStateListener)owner).owner.getUndoButton().getSessionController().releaseSession();
			((AnalysisTask)target).cancel();
			((PlaybackStateListener)owner).owner.getUndoButton().setToolbarView(((PlaybackStateListener)owner).owner.getEmptyView());
			((PlaybackStateListener)owner).owner.getPresenter().reset();
			((PlaybackStateListener)owner).playButton.reset();
			// The poll timer may still be null here, so it is checked before cancelling.
			if (((PlaybackStateListener)owner).owner.getPollTimer() != null) {
				((PlaybackStateListener)owner).owner.getPollTimer().cancel();
			}
			// After the debouncer is flushed, the five buttons get back the enabled states
			// captured when the PlaybackStateListener was built.
			task.flush();
			((PlaybackStateListener)owner).owner.getPlayButton().setEnabled(((PlaybackStateListener)owner).firstEnabled);
			((PlaybackStateListener)owner).owner.getStopButton().setEnabled(((PlaybackStateListener)owner).secondEnabled);
			((PlaybackStateListener)owner).owner.getUndoButton2().setEnabled(((PlaybackStateListener)owner).thirdEnabled);
			((PlaybackStateListener)owner).owner.getRedoButton().setEnabled(((PlaybackStateListener)owner).fourthEnabled);
			((PlaybackStateListener)owner).owner.getSaveButton().setEnabled(((PlaybackStateListener)owner).fifthEnabled);
			break;
		default:
			((WorkspaceListener)owner).owner.getActivity().getSessionController().stopSession();
			((WorkspaceListener)owner).owner.getActivity().getSessionController().releaseSession();
			((WorkspaceListener)owner).owner.getPresetModel().clear();
			((WorkspaceListener)owner).owner.getActivity().setToolbarView(((WorkspaceListener)owner).owner.getContainer());
			((ScreenContent)target).getPresenter().reset();
			((WorkspaceListener)owner).owner.getPlayButton().reset();
			// The timer may still be null here, so it is checked before cancelling.
			if (((WorkspaceListener)owner).owner.getTimer() != null) {
				((WorkspaceListener)owner).owner.getTimer().cancel();
			}
			task.flush();
			break;	
		}
	}
}
