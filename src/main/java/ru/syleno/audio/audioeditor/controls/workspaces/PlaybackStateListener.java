/*
 * Reacts to the play/pause button of the editor workspace. On PAUSE it disables the five editing
 * buttons, cuts a short range from the audio at the peak editor's cursor into a temp session, and
 * starts an AnalysisTask both on a new thread and through a Debouncer. A ConversionCallback (kind
 * 0) reports its progress into a ProcessingDialog, and a WorkspaceClickListener (mode 0) serves as
 * that dialog's cancel action. On PLAY it cancels the timers that ConversionCallback created,
 * stops the analyzer and restores the buttons from the five flags given at construction.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.io.IOException;

import app.audio.AudioSession;
import app.audio.TimeRange;
import ui.controls.PlaybackListener;
import ui.controls.PlaybackState;
import ru.syleno.audio.audioeditor.controls.graph.SpectrumAnalyzer;
import ru.syleno.audio.audioeditor.controls.std.PlayPauseButton;
import processing.Debouncer;

final class PlaybackStateListener implements PlaybackListener {

	final EditorWorkspace owner;
	final SpectrumAnalyzer analyzer;
	final PlayPauseButton playButton;
	
	/**
	 * Enabled states restored to the play, stop, undo, redo and save buttons, in that order, when
	 * playback returns to PLAY or is cancelled.
	 */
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
			case PAUSE:
				{
					EditorWorkspace.getPlayButton(owner).setEnabled(false);
					EditorWorkspace.getStopButton(owner).setEnabled(false);
					EditorWorkspace.getUndoButton(owner).setEnabled(false);
					EditorWorkspace.getRedoButton(owner).setEnabled(false);
					EditorWorkspace.getSaveButton(owner).setEnabled(false);
					
					// The range runs from the cursor to cursor + channels * 20; with the cursor at
					// 1000 and 2 channels it spans 1000 to 1040.
					TimeRange timeRange = new TimeRange(
							EditorWorkspace.getPeakEditor(this.owner).getCursorPosition(), 
							EditorWorkspace.getPeakEditor(this.owner).getCursorPosition() + (EditorWorkspace.getAudioData(this.owner).getChannels() * 20)
					);
					
					// Clamps the end to the last position, so with a length of 1030 the end
					// becomes 1029.
					if (timeRange.getEnd() >= EditorWorkspace.getAudioData(this.owner).getLength()) {
						timeRange.setEnd(EditorWorkspace.getAudioData(this.owner).getLength() - 1);
					}
					
					// A range shorter than 10, as can happen near the end of the audio, only
					// resets the play button and starts nothing.
					if (timeRange.getLength() < 10) {
						this.playButton.reset();
					}
					else {
						this.analyzer.start(EditorWorkspace.getHost(this.owner).getSessionController());
						this.analyzer.setBarCount(EditorWorkspace.getAudioData(this.owner).getSampleRate());
						
						// Scale 2 (case 1) gives bar count 1 and scale 3 (case 2) gives 2; scale 1
						// keeps the count that was set from the sample rate on the line above.
						switch (EditorWorkspace.getEditState(this.owner).scale - 1)
						{
						case 1:
							this.analyzer.setBarCount(1);
							break;
						case 2:
							this.analyzer.setBarCount(2);
							break;
						}
						final AnalysisTask task = new AnalysisTask();
						EditorWorkspace.getOptionsMenu(owner).disableButtons();
						
						ProcessingDialog dialog = new ProcessingDialog(
								EditorWorkspace.getHost(owner), 
								false, 
								false);
						
						dialog.setMessage( 
								EditorWorkspace.getStrings(owner).getText(EditorWorkspace.getLocaleInfo(owner), ConverterWorkspace.getConvertingKey()));

						// The Debouncer runs on the host's handler with 300 as its delay argument;
						// the cancel listener flushes this same instance.
						Debouncer task_executor = new Debouncer(EditorWorkspace.getHost(owner).getHandler(), 300);
						dialog.setCancelListener(new WorkspaceClickListener(
								PlaybackStateListener.this, task, task_executor, 0)
						);
						EditorWorkspace.getHost(owner).setToolbarView(dialog.getView());

						try 
						{
							// Writes the range to the localized temp file "converter_prev.tmp"; if
							// this throws IOException, nothing has been started, and only a dialog
							// with the message and a stack trace follow.
							AudioSession dataframe = EditorWorkspace.getAudioData(this.owner).split(
									timeRange,
									EditorWorkspace.getHost(owner).localize("converter_prev.tmp") );
							Thread thread = new Thread(
									new WorkspaceTaskRunnable(
											PlaybackStateListener.this, task, dataframe, 1 ));
							thread.start();
							// ConversionCallback kind 0 receives this dialog and the split session
							// as its source, which its completion branch casts back to
							// AudioSession.
							task_executor.submit(
									task, new ConversionCallback(
											PlaybackStateListener.this, dialog, dataframe, 0));
						} 
						
						catch (IOException exception) {
							EditorWorkspace.getHost(owner).showDialog(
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

			case PLAY:
				// Resets the session, cancels both timers and stops the analyzer before the saved
				// button states are put back.
				EditorWorkspace.getHost(owner).getSessionController().reset();
				EditorWorkspace.getPollTimer(owner).cancel();
				EditorWorkspace.getProgressTimer(owner).cancel();
				analyzer.stop();
				EditorWorkspace.getPlayButton(owner).setEnabled(this.firstEnabled);
				EditorWorkspace.getStopButton(owner).setEnabled(this.secondEnabled);
				EditorWorkspace.getUndoButton(owner).setEnabled(this.thirdEnabled);
				EditorWorkspace.getRedoButton(owner).setEnabled(this.fourthEnabled);
				EditorWorkspace.getSaveButton(owner).setEnabled(this.fifthEnabled);
		}
	}
}
