/*
 * Relays frame, seek and tick events raised by one SpectrogramView to every other GraphView
 * returned by PeakEditor.getChannels, then applies the same value to the editor. A frame becomes a
 * zoom, a seek becomes a cursor position and a tick becomes a scroll position. The other graphs
 * receive false as the second argument.
 */
package ru.syleno.audio.audioeditor.controls.graph;

import app.waveform.FrameListener;
import app.waveform.SeekListener;
import app.waveform.SpectrogramView;
import app.waveform.TickListener;

import java.util.ArrayList;

/**
 * Передаёт события одного графика остальным графикам редактора
 */
final class ControlHandleListener implements SeekListener, TickListener, FrameListener {

	final PeakEditor editor;
	final SpectrogramView control;

	public ControlHandleListener(PeakEditor _controller, SpectrogramView _control) {
		this.editor = _controller;
		this.control = _control;
	}

	@Override
	public final void onFrame(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			// The source control is skipped by reference comparison, not by equals.
			if (peak != this.control) {
				peak.setZoom(position, false);
			}
		}
		// The editor is updated only after all other graphs.
		this.editor.setZoom(position);
	}

	@Override
	public final void onSeek(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			if (peak != this.control) {
				peak.setCursorPosition(position, false);
			}
		}
		this.editor.setCursorPosition(position);
	}

	@Override
	public final void onTick(long position) {
		final ArrayList<GraphView> _peaks = PeakEditor.getChannels(this.editor);
		for (final GraphView peak : _peaks) {
			if (peak != this.control) {
				peak.setPosition(position, false);
			}
		}
		this.editor.setScrollPosition(position);
	}

}
