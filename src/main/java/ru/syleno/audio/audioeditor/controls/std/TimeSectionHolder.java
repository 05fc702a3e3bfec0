/*
 * Holds the TimeSectionSelector it was created for.
 */
package ru.syleno.audio.audioeditor.controls.std;

public final class TimeSectionHolder {

	final TimeSectionSelector selector;

	TimeSectionHolder(TimeSectionSelector selector) {
		this.selector = selector;
	}
}
