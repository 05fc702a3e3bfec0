/*
 * A Runnable posted by the TabStrip constructor that recomputes the tab bounds and redraws the
 * strip.
 */
package ru.syleno.audio.audioeditor.controls.std;

final class TabStripRefreshTask implements Runnable{
	final TabStrip strip;

	TabStripRefreshTask(TabStrip strip) {
		this.strip=strip;
	}

	@Override
	public final void run() {
		TabStrip.relayout(strip);
		strip.invalidate();
	}
}
