/*
 * Runnable that carries out one of eleven workspace actions chosen by an integer code, casting the
 * target to the type that action expects. The actions are: opening the editor for a file entry,
 * running the converter queue, starting and ending editor playback, and finishing a converter run
 * with its notification and wake lock. The rest reset a preset play button, delete a preset,
 * dismiss a processing dialog, cap settings button widths and reset the config. A target of the
 * wrong type for the code fails with ClassCastException.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import android.widget.LinearLayout;

import java.io.File;

import app.audio.AudioSession;
import app.audio.ConfigurableModule;
import app.audio.ParamStore;
import app.audio.SoundPlayer;
import app.audio.TimeRange;
import app.audio.WorkspaceManager;
import app.selector.ChipGroup;
import ru.syleno.audio.audioeditor.controls.graph.PeakEditor;
import processing.ProcessState;

// Runs one of several workspace actions, chosen by {@code action}.
final class WorkspaceTask implements Runnable {
    public final int action;
    /**
     * Its type depends on action: ProcessStartTask for 0, ActionCallback for 1, ConversionCallback
     * for 2, PositionTimerTask for 3 and 4, ConverterTaskRunnable for 5, StatusPollTask for 6,
     * ClickHandler for 7, ProcessingDialog for 8, LocaleSettingsWorkspace for 9, and
     * SettingsClickHandler otherwise.
     */
    final Object target;

    public WorkspaceTask(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                ProcessStartTask processStartTask = (ProcessStartTask) this.target;
                WorkspaceState workspaceState = processStartTask.item.editState;
                // An entry with no saved edit state opens the editor with a null range and a null
                // state. A saved state restores its range.
                TimeRange timeRange = workspaceState != null ? workspaceState.range : null;
                ConverterWorkspace converterWorkspace = processStartTask.owner;
                EditorWorkspace editorWorkspace = new EditorWorkspace(ConverterWorkspace.getNavigator(converterWorkspace), converterWorkspace, ConverterWorkspace.getNavigator(converterWorkspace).getPresetManager().getLangSource(), timeRange, processStartTask.item.editState);
                // ControlClickListener's confirm casts this listener's owner to WorkspaceTask and
                // its target to ProcessStartTask to find the entry, so the listener has to hold
                // this task.
                editorWorkspace.setListener(new DetailActionTask(1, this));
                ConverterWorkspace.getNavigator(converterWorkspace).showWorkspace(editorWorkspace);
                return;
            case 1:
                ConverterWorkspace.getTaskManager(((ActionCallback) this.target).workspace).runQueue();
                return;
            case 2:
                ConversionCallback conversionCallback = (ConversionCallback) this.target;
                SoundPlayer player = EditorWorkspace.getHost(((PlaybackStateListener) conversionCallback.parent).owner).getSessionController();
                AudioSession audioSession = (AudioSession) conversionCallback.source;
                player.getClass();
                player.playPlaylist(audioSession, new TimeRange(0L, audioSession.getLength() - 1), 8192);
                return;
            case 3:
                ((PlaybackStateListener) ((PositionTimerTask) this.target).owner.parent).playButton.reset();
                PositionTimerTask positionTimerTask = (PositionTimerTask) this.target;
                PlaybackStateListener playbackStateListener = (PlaybackStateListener) positionTimerTask.owner.parent;
                playbackStateListener.analyzer.stop();
                EditorWorkspace editorWorkspace2 = playbackStateListener.owner;
                EditorWorkspace.getProgressTimer(editorWorkspace2).cancel();
                EditorWorkspace.getPlayButton(editorWorkspace2).setEnabled(playbackStateListener.firstEnabled);
                EditorWorkspace.getStopButton(editorWorkspace2).setEnabled(playbackStateListener.secondEnabled);
                EditorWorkspace.getUndoButton(editorWorkspace2).setEnabled(playbackStateListener.thirdEnabled);
                EditorWorkspace.getRedoButton(editorWorkspace2).setEnabled(playbackStateListener.fourthEnabled);
                EditorWorkspace.getSaveButton(editorWorkspace2).setEnabled(playbackStateListener.fifthEnabled);
                return;
            case 4:
                PositionTimerTask positionTimerTask2 = (PositionTimerTask) this.target;
                PeakEditor peakEditor = EditorWorkspace.getPeakEditor(((PlaybackStateListener) positionTimerTask2.owner.parent).owner);
                ConversionCallback conversionCallback2 = positionTimerTask2.owner;
                // Each tick moves the cursor forward by the session's getChannels() value divided
                // by 10 in integer division. A value of 44100 moves it 4410 per tick, and anything
                // under 10 moves it 0.
                peakEditor.setCursorPosition(EditorWorkspace.getPeakEditor(((PlaybackStateListener) conversionCallback2.parent).owner).getCursorPosition() + ((AudioSession) conversionCallback2.source).getChannels() / 10);
                return;
            case 5:
                ConverterTaskRunnable converterTaskRunnable = (ConverterTaskRunnable) this.target;
                // Sets progress to 100 and shows one notification. Paused is checked first; after
                // that, any state other than STOPPED or STOPPING shows finished, and those two
                // show stopped.
                ConverterMode.TaskManager.setProgress(converterTaskRunnable.manager, 100);
                ConverterMode.TaskManager converterMode$TaskManager = converterTaskRunnable.manager;
                if (ConverterMode.TaskManager.isPaused(converterMode$TaskManager)) {
                    ConverterMode.TaskManager.getNotifier(converterMode$TaskManager).showPaused();
                } else if (ConverterMode.TaskManager.getState(converterMode$TaskManager) != ProcessState.STOPPED && ConverterMode.TaskManager.getState(converterMode$TaskManager) != ProcessState.STOPPING) {
                    ConverterMode.TaskManager.getNotifier(converterMode$TaskManager).showFinished();
                } else {
                    ConverterMode.TaskManager.getNotifier(converterMode$TaskManager).showStopped();
                }
                // Passing false to stopForeground drops foreground status but keeps the
                // notification just shown.
                converterMode$TaskManager.stopForeground(false);
                // If the state is still IN_PROCESS, processing is started again.
                if (ConverterMode.TaskManager.getState(converterMode$TaskManager) == ProcessState.IN_PROCESS) {
                    ConverterMode.TaskManager.startProcessing(converterMode$TaskManager);
                }
                // Releasing a reference-counted Android wake lock that is not held throws, hence
                // the isHeld check.
                if (ConverterMode.TaskManager.getWakeLock(converterMode$TaskManager).isHeld()) {
                    ConverterMode.TaskManager.getWakeLock(converterMode$TaskManager).release();
                    return;
                }
                return;
            case 6:
                // The poll task's target is a ConversionCallback whose parent is a
                // WorkspaceListener, and that listener owner's play button is reset.
                PresetWorkspace.getPlayButton(((WorkspaceListener) ((ConversionCallback) ((StatusPollTask) this.target).target).parent).owner).reset();
                return;
            case 7:
                ClickHandler clickHandler = (ClickHandler) this.target;
                ParamStore paramStore = PresetWorkspace.getActivity((PresetWorkspace) clickHandler.target).getStorage();
                PresetWorkspace presetWorkspace = (PresetWorkspace) clickHandler.target;
                // Removes only when a stored preset exists under the selected name; otherwise
                // nothing changes.
                if (paramStore.getPreset((ConfigurableModule) PresetWorkspace.getPresetModel(presetWorkspace), PresetWorkspace.getPresetList(presetWorkspace).getSelectedText()) != null) {
                    PresetWorkspace.getActivity(presetWorkspace).getStorage().removePreset((ConfigurableModule) PresetWorkspace.getPresetModel(presetWorkspace), PresetWorkspace.getPresetList(presetWorkspace).getSelectedText());
                    PresetWorkspace.getPresetList(presetWorkspace).getAdapter().removeItem(PresetWorkspace.getPresetList(presetWorkspace).getSelectedText());
                    return;
                }
                return;
            case 8:
                // getInstance().getClass() only null-checks the singleton; the current panel comes
                // from a static call.
                WorkspaceManager.getInstance().getClass();
                Object activeDialog = WorkspaceManager.getCurrentPanel();
                ProcessingDialog processingDialog = (ProcessingDialog) this.target;
                // The dialog is dismissed only while it is still the current panel, so a dialog
                // that has been replaced is left alone.
                if (activeDialog == processingDialog) {
                    processingDialog.dismiss();
                    return;
                }
                return;
            case 9:
                LocaleSettingsWorkspace localeSettings = (LocaleSettingsWorkspace) this.target;
                // Caps both buttons at 400dp on wide screens.
                if (LocaleSettingsWorkspace.getApplyButton(localeSettings).getWidth() > LocaleSettingsWorkspace.getDensity(localeSettings) * 400.0f) {
                    ((LinearLayout.LayoutParams) LocaleSettingsWorkspace.getApplyButton(localeSettings).getLayoutParams()).weight = 0.0f;
                    ((LinearLayout.LayoutParams) LocaleSettingsWorkspace.getCancelButton(localeSettings).getLayoutParams()).weight = 0.0f;
                    // Both weights are cleared first so the fixed width applies in the
                    // LinearLayout. At density 2.0 the cap is Math.round(800.0) = 800 px, set only
                    // when apply is wider.
                    LocaleSettingsWorkspace.getApplyButton(localeSettings).getLayoutParams().width = Math.round(LocaleSettingsWorkspace.getDensity(localeSettings) * 400.0f);
                    LocaleSettingsWorkspace.getCancelButton(localeSettings).getLayoutParams().width = Math.round(LocaleSettingsWorkspace.getDensity(localeSettings) * 400.0f);
                    LocaleSettingsWorkspace.getCancelButton(localeSettings).requestLayout();
                    LocaleSettingsWorkspace.getApplyButton(localeSettings).requestLayout();
                    return;
                }
                return;
            default:
                SettingsClickHandler resetHandler = (SettingsClickHandler) this.target;
                // getClass() null-checks the host; the files directory path comes from a static
                // call.
                LocaleSettingsWorkspace.getHost(resetHandler.settings).getClass();
                // The delete result is ignored, so a missing file does not stop the reset. The
                // file is deleted before reload() so the old config file is no longer there when
                // reload() runs.
                String str = WorkspaceManager.getFilesDirPath() + "/config.json";
                File file = new File(str);
                file.delete();
                LocaleSettingsWorkspace settingsWorkspace = resetHandler.settings;
                LocaleSettingsWorkspace.getHost(settingsWorkspace).getStorage().reload();
                // The locale is written after reload(), so the locale selected here is what storage
                // holds.
                LocaleSettingsWorkspace.getHost(settingsWorkspace).getStorage().setLanguage(LocaleSettingsWorkspace.getSelectedLocale(settingsWorkspace));
                // When the panel on screen is a ConfigurableModule, its defaults are restored too,
                // before the host refreshes its views.
                if (WorkspaceManager.getCurrentPanel() instanceof ConfigurableModule) {
                    ((ConfigurableModule) WorkspaceManager.getCurrentPanel()).restoreDefaults();
                }
                LocaleSettingsWorkspace.getHost(settingsWorkspace).refreshViews();
                return;
        }
    }
}
