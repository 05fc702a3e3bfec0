/*
 * Runnable that starts work for one converter file entry, chosen by action. Action 0 takes a
 * waveform builder from the preset manager's language source and runs a DeferredAction on a new
 * thread. It then shows a progress dialog that holds WorkspaceTask action 0, which opens the
 * editor for this entry. Any other action loads the entry's source URI and metadata into the play
 * panel.
 */
package ru.syleno.audio.audioeditor.controls.workspaces;

import app.audio.WaveformBuilder;
import app.obneza.PlayPanel;

final class ProcessStartTask implements Runnable {
    public final int action;
    final ConverterWorkspace owner;
    final FileEntry item;

    public ProcessStartTask(ConverterWorkspace converterWorkspace, FileEntry fileEntry, int i) {
        this.action = i;
        this.owner = converterWorkspace;
        this.item = fileEntry;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ConverterWorkspace converterWorkspace = this.owner;
        switch (this.action) {
            case 0:
                WaveformBuilder waveform = ConverterWorkspace.getNavigator(converterWorkspace).getPresetManager().getLangSource().getWaveform();
                new Thread(new DeferredAction(4, this, waveform)).start();
                ConverterWorkspace.getNavigator(converterWorkspace).showProgressDialog(waveform, ConverterWorkspace.getLocalizer(converterWorkspace).translate(converterWorkspace, ConverterWorkspace.getSourceKey()), new WorkspaceTask(0, this), false, null);
                return;
            default:
                PlayPanel playPanel = ConverterWorkspace.getPlayPanel(converterWorkspace);
                FileEntry fileEntry = this.item;
                playPanel.setSource(fileEntry.sourceUri, fileEntry.sourceMetadata);
                return;
        }
    }
}
