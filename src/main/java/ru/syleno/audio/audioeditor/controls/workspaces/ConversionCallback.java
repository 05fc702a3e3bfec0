/*
 * Progress listener for a background conversion: it forwards each percentage to a ProcessingDialog
 * and, on completion, hands control back to the screen that started it. With kind 0 the parent
 * must be a PlaybackStateListener and source an AudioSession; the editor then gets its toolbar and
 * buttons back, and two Timers drive position updates through PositionTimerTask. With any other
 * kind the parent must be a WorkspaceListener and source a ScreenContent; the preset workspace is
 * restored and one StatusPollTask is scheduled. The timers are stored on the owning workspace so
 * WorkspaceClickListener and the PLAY state can cancel them later.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.Timer;

import app.audio.AudioSession;
import app.audio.EffectFactory;
import app.audio.EffectPair;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import ui.controls.PlaybackListener;
import app.help.ScreenContent;
import processing.ProgressListener;

final class ConversionCallback implements ProgressListener {

	public final int kind;
	final PlaybackListener parent;
	final ProcessingDialog dialog;
	final Object source;
	
	public ConversionCallback(PlaybackListener parent, ProcessingDialog dialog, Object source, int kind) {
		this.kind = kind;
		this.parent = parent;
		this.dialog = dialog;
		this.source = source;
	}
	
	@Override
	public final void onStart() {
	}

	@Override
	public final void onProgress(int percent) {

		// Every kind forwards the same percentage to the dialog.
		switch (kind){
		case 0:
			this.dialog.setProgress(percent);
			break;
		default:
			this.dialog.setProgress(percent);
			break;
		}
	}

	@Override
	public final void onComplete() 
	{	
		AudioSession prevData;
		int threadTimerRevCount;
		switch (kind)
		{
		case 0:
			prevData = (AudioSession)source;
			// Delay in ms for the one-shot poll, computed as (1000 / channels) * length and
			// truncated; with 2 channels and a length of 4 it is 2000 ms.
			threadTimerRevCount = (int)(1000.0 / prevData.getChannels() * prevData.getLength());

			// Starts the follow-up work on its own thread before the UI is switched back, so the
			// handler-thread calls below are not held up by it.
			Thread thread = new Thread(new WorkspaceTask(2, this));
			thread.start();
			WorkspaceManager uiElem = EditorWorkspace.getHost(((PlaybackStateListener)this.parent).owner);
			
			uiElem.setToolbarView(((PlaybackStateListener)this.parent).owner.getEmptyView());
			((PlaybackStateListener)this.parent).owner.getPresenter().enableButtons();
			// A fresh Timer is stored because a cancelled java.util.Timer cannot take new tasks,
			// and the PLAY branch of PlaybackStateListener cancels this one.
			EditorWorkspace.setPollTimer(((PlaybackStateListener)this.parent).owner, new Timer());
			
			EditorWorkspace.getPollTimer(((PlaybackStateListener)this.parent).owner).schedule(
					new PositionTimerTask(this, 0), 
					threadTimerRevCount); 

			EditorWorkspace.setProgressTimer(((PlaybackStateListener)this.parent).owner, new Timer());
			// Repeating PositionTimerTask with kind 1, starting at once and firing every 100 ms
			// until the progress timer is cancelled.
			EditorWorkspace.getProgressTimer(((PlaybackStateListener)this.parent).owner).scheduleAtFixedRate(
					new PositionTimerTask(this, 1), 
					0, 100);
			break;
		default:
			EffectFactory model = PresetWorkspace.getPresetModel(((WorkspaceListener)this.parent).owner);
			// Builds an effect pair over the range 0 to 9999 with the model's default parameters;
			// only its secondEffect is used, as the length of the wait.
			EffectPair result = model.create(new TimeRange(0, 9999), PresetWorkspace.getPresetModel(((WorkspaceListener)this.parent).owner).getDefaultParams2());
			TimeRange resetRange = null;
			if (result != null){
				resetRange = result.secondEffect;
			}
			
			// Fallback wait of 10000 ms, used when create returns null or the pair has no
			// secondEffect.
			long lengthTimer = 10000L;
			if (resetRange != null) 
			{
				lengthTimer = resetRange.getLength();
			}
			
			PresetWorkspace.getActivity(((WorkspaceListener)this.parent).owner).setToolbarView(((WorkspaceListener)this.parent).owner.getContainer());
			((ScreenContent)this.source).getPresenter().enableButtons();
			PresetWorkspace.setTimer(((WorkspaceListener)this.parent).owner, new Timer());
			// One-shot StatusPollTask after lengthTimer ms; the Cancel path in
			// WorkspaceClickListener cancels this timer.
			PresetWorkspace.getTimer(((WorkspaceListener)this.parent).owner).schedule(
					new StatusPollTask(1, this),
					lengthTimer);
			break;
		}
	}

	@Override
	public final void onError(Exception exception) {

	}
}
