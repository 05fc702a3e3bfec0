/*
 * Relays frame, seek and tick events from one GraphView to every other graph returned by
 * PeakEditor.getChannels, then to the editor, as zoom, cursor position and scroll position
 * respectively. The other graphs receive false as the second argument, and the source graph is
 * skipped by reference comparison.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.waveform.FrameListener;
import app.waveform.SeekListener;
import app.waveform.TickListener;

import java.util.ArrayList;

/**
 * Передаёт события одного графика остальным графикам редактора
 */
final class PeakHandleListener implements SeekListener, TickListener, FrameListener {

	final PeakEditor editor;
	final GraphView peak;

	public PeakHandleListener(PeakEditor _controller, GraphView _peak) {
		this.editor = _controller;
		this.peak = _peak;
	}

	@Override
	public final void onFrame(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			// The loop variable shadows the field of the same name, so the field is read through
			// this.
			if (peak != this.peak) {
				peak.setZoom(position, false);
			}
		}
		this.editor.setZoom(position);
	}

	@Override
	public final void onSeek(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			if (peak != this.peak) {
				peak.setCursorPosition(position, false);
			}
		}
		this.editor.setCursorPosition(position);
	}

	@Override
	public final void onTick(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			if (peak != this.peak) {
				peak.setPosition(position, false);
			}
		}
		this.editor.setScrollPosition(position);
	}

}
