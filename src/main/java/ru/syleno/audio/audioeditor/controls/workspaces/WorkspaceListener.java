/*
 * Reacts to the preview play button and to drop-down selections for one PresetWorkspace. Stopping
 * playback resets the session controller and cancels the timer. Starting decodes a short stretch
 * of the selected range, starts analysis with the effect's current parameters, and swaps the
 * toolbar for a processing dialog. Selecting a preset applies its parameters to the effect and
 * enables remove only for stored user presets.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import java.util.Map;

import app.audio.ConfigurableModule;
import app.audio.TimeRange;
import app.audio2.AudioBuffer;
import ui.controls.PlaybackListener;
import ui.controls.PlaybackState;
import app.help.ScreenContent;
import app.selector.ItemSink;
import processing.Debouncer;
import app.audio.WorkspaceManager;

final class WorkspaceListener implements PlaybackListener, ItemSink {
    final PresetWorkspace owner;

    public WorkspaceListener(PresetWorkspace owner) {
        this.owner = owner;
    }

    @Override
    public final void onStateChanged(PlaybackState playbackState) {
        // Ordinal 0 stops, ordinal 1 starts the preview, and any other state is ignored.
        int ordinal = playbackState.ordinal();
        PresetWorkspace owner = this.owner;
        if (ordinal != 0) {
            if (ordinal == 1) {
                long rangeStart;
                if (PresetWorkspace.getCurrentRange(owner) != null) {
                    rangeStart = PresetWorkspace.getCurrentRange(owner).getStart();
                } else {
                    rangeStart = 0L;
                }
                // The preview length is ten times the channel count; with a range starting at 1000
                // with length 5 and 2 channels, previewLength 20 is capped to 5, so decoding
                // covers 1000 to 1004 inclusive.
                long previewLength = PresetWorkspace.getPresetSession(owner).getChannels() * 10;
                // The preview never runs past the end of the selected range
                long previewLimit = PresetWorkspace.getCurrentRange(owner) != null
                        && PresetWorkspace.getCurrentRange(owner).getLength() < previewLength
                        ? PresetWorkspace.getCurrentRange(owner).getLength() : previewLength;
                AudioBuffer decodedRange = PresetWorkspace.getPresetSession(owner)
                        .decodeRange(new TimeRange(rangeStart, previewLimit + rangeStart - 1L));
                PresetWorkspace.getActivity(owner).getSessionController().startAnalysis(decodedRange,
                        PresetWorkspace.getPresetModel(owner), PresetWorkspace.getPresetModel(owner).getDefaultParams2());
                PresetWorkspace.getActivity(owner).getSessionController().setCompletionCallback(null);
                PresetWorkspace.getActivity(owner).getClass();
                ScreenContent screen = WorkspaceManager.gc();
                PresetWorkspace.getToolbar(owner).disableButtons();
                ProcessingDialog dialog = new ProcessingDialog(PresetWorkspace.getActivity(owner), false, false);
                dialog.setTitle(PresetWorkspace.getResources(owner).getHeaderLabel(owner, PresetWorkspace.keyMessageValue()));
                // Work on the effect is debounced by 300 ms on the activity's handler, and the
                // cancel listener receives the same debouncer together with the screen captured
                // before the toolbar changed.
                Debouncer debouncer = new Debouncer(PresetWorkspace.getActivity(owner).getHandler(), 300L);
                dialog.setCancelListener(new WorkspaceClickListener(this, screen, debouncer, 1));
                PresetWorkspace.getActivity(owner).setToolbarView(dialog.getView());
                debouncer.schedule(PresetWorkspace.getPresetModel(owner), new ConversionCallback(this, dialog, screen, 1));
            }
        } else {
            PresetWorkspace.getActivity(owner).getSessionController().reset();
            if (PresetWorkspace.getTimer(owner) != null) {
                PresetWorkspace.getTimer(owner).cancel();
            }
        }
    }

    @Override
    public final void put2(Object valueSource, String valueKey) {
        PresetWorkspace owner = this.owner;
        // Remove is enabled only when the selected name resolves to a stored user preset; the
        // chosen item's value is then applied as the effect's parameter map.
        PresetWorkspace.getRemoveButton(owner).setEnabled(PresetWorkspace.getActivity(owner).getStorage()
                .getPreset((ConfigurableModule) PresetWorkspace.getPresetModel(owner),
                        PresetWorkspace.getPresetList(owner).getSelectedText()) != null);
        PresetWorkspace.getPresetModel(owner).setParams((Map) valueSource);
    }
}
