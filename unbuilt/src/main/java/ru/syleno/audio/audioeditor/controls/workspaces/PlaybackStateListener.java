package ru.syleno.audio.audioeditor.controls.workspaces;

import java.io.IOException;

import app.audio.AudioSession;
import app.audio.TimeRange;
import ui.controls.PlaybackListener;
import ui.controls.PlaybackState;
import ru.syleno.audio.audioeditor.controls.graph.SpectrumAnalyzer;
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton;
import tasks.Debouncer;

/**
 * Playing disables the five edit buttons and starts a preview conversion of a short window.
 * Stopped releases it all and restores the enabled flags captured at construction. Other states
 * are ignored.
 */
final class PlaybackStateListener implements PlaybackListener {

	final EditorWorkspace owner;
	final SpectrumAnalyzer analyzer;
	final PlayPauseButton playButton;
	
	final boolean firstEnabled;
	final boolean secondEnabled;
	final boolean thirdEnabled;
	final boolean fourthEnabled;
	final boolean fifthEnabled;

	PlaybackStateListener(
			final EditorWorkspace owner,
			final SpectrumAnalyzer analyzer,
			boolean firstEnabled,
			boolean secondEnabled,
			boolean thirdEnabled,
			boolean fourthEnabled,
			boolean fifthEnabled,
			PlayPauseButton playbutton) 
	{
		this.owner = owner;
		this.analyzer = analyzer;
		this.firstEnabled = firstEnabled;
		this.secondEnabled = secondEnabled;
		this.thirdEnabled = thirdEnabled;
		this.fourthEnabled = fourthEnabled;
		this.fifthEnabled = fifthEnabled;
		this.playButton = playbutton;
	}

	@Override
	public final void onStateChanged(PlaybackState state) {
		switch (state) {
			case Playing:
				{
					owner.getPlayButton().setEnabled(false);
					owner.getStopButton().setEnabled(false);
					owner.getUndoButton2().setEnabled(false);
					owner.getRedoButton().setEnabled(false);
					owner.getSaveButton().setEnabled(false);
					
					// Window starts at the editor position and spans channels * 20, e.g. position
					// 1000 with 2 channels gives 1000 to 1040.
					TimeRange timeRange = new TimeRange(
							this.owner.getPeakEditor().getPosition(), 
							this.owner.getPeakEditor().getPosition() + (this.owner.getAudioData().getChannels() * 20)
					);
					
					// The end is clamped to the last index so the window stays inside the audio.
					if (timeRange.getEnd() >= this.owner.getAudioData().getLength()) {
						timeRange.setEnd(this.owner.getAudioData().getLength() - 1);
					}
					
					// A window shorter than 10 is not previewed; only the play button is reset.
					if (timeRange.getLength() < 10) {
						this.playButton.reset();
					}
					else {
						this.analyzer.start(this.owner.getUndoButton().getSessionController());
						// Bar count starts as the sample rate and is replaced by 1 or 2 only when
						// the value derived from scale is 1 or 2.
						this.analyzer.setBarCount(this.owner.getAudioData().getSampleRate());
						
						switch (com.google.android.material.datepicker.y_2.a(this.owner.getEditState().scale))
						{
						case 1:
							this.analyzer.setBarCount(1);
							break;
						case 2:
							this.analyzer.setBarCount(2);
							break;
						}
						final AnalysisTask task = new AnalysisTask();
						owner.getOptionsMenu().hide();
						
						ProcessingDialog dialog = new ProcessingDialog(
								owner.getUndoButton(), 
								false, 
								false);
						
						dialog.setMessage( 
								owner.getStrings().lookup(owner.getStringKeys(), ConverterWorkspace.getConvertingKey()));

						// The cancel listener gets this same debouncer so it can flush pending
						// work.
						Debouncer task_executor = new Debouncer(owner.getUndoButton().getHandler(), 300);
						dialog.setCancelListener(new WorkspaceClickListener(
								PlaybackStateListener.this, task, task_executor, 0)
						);
						owner.getUndoButton().setToolbarView(dialog.getView());

						try 
						{
							// The window is split into converter_prev.tmp; an IOException is shown
							// in a dialog with its message.
							AudioSession dataframe = this.owner.getAudioData().split(
									timeRange,
									owner.getUndoButton().localize("converter_prev.tmp") );
							// The worker thread, the debounced submit and the cancel listener all
							// share the same AnalysisTask.
							Thread thread = new Thread(
									new WorkspaceTaskRunnable(
											PlaybackStateListener.this, task, dataframe, 1 ));
							thread.start();
							task_executor.submit(
									task, new ConversionCallback(
											PlaybackStateListener.this, dialog, dataframe, 0));
						} 
						
						catch (IOException exception) {
							owner.getUndoButton().showDialog(
									exception.getMessage(), 
									null, 
									3, 
									1, 
									null, 
									null );
							exception.printStackTrace();
						}
					}
				}
				break;

			case Stopped:
				// Release the session, cancel both timers and stop the analyzer before restoring
				// the button states.
				owner.getUndoButton().getSessionController().releaseSession();
				owner.getPollTimer().cancel();
				owner.getProgressTimer().cancel();
				analyzer.stop();
				owner.getPlayButton().setEnabled(this.firstEnabled);
				owner.getStopButton().setEnabled(this.secondEnabled);
				owner.getUndoButton2().setEnabled(this.thirdEnabled);
				owner.getRedoButton().setEnabled(this.fourthEnabled);
				owner.getSaveButton().setEnabled(this.fifthEnabled);
		}
	}
}
