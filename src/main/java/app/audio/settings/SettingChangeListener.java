/*
 * Turns changes from encoder setting controls into updates on an OpusEncoder panel: each change
 * refreshes the matching value label and writes the new value, as a string, into the panel's
 * parameter map. The kind field, fixed at construction, picks which setting a change applies to.
 */
package app.audio.settings;


import app.audio.LocalizationManager;
import app.help.FormatUtils;
import app.selector.ItemSink;
import ui.controls.IntValueListener;

// Updates the value labels and the settings map when an encoder setting changes
final class SettingChangeListener implements IntValueListener, ItemSink {

	// Selects which setting this listener handles
	public final int kind;

	final OpusEncoder panel;

	public SettingChangeListener(OpusEncoder panel, int kind) {
		this.kind = kind;
		this.panel = panel;
	}

	@Override
	public final void onValueChanged(int value) {
		final OpusEncoder panel = this.panel;
		// Kind 0 is bitrate and kind 1 is complexity; any other kind, including those used by
		// put2, is treated as frame size here.
		switch (kind) {
			case 0: {
				final String v = Integer.toString(value);
				
				// The label gets the localized bitrate label plus the value and a trailing space,
				// while the map gets the bare value.
				FormatUtils.setTextWithLabel(OpusEncoder.getLocalizer(panel), LocalizationManager.bitrateLabelKey,
				new StringBuilder().append(v).append(" "), OpusEncoder.getBitrateValueText(panel));
				
				OpusEncoder.getParamsMap(panel).put(OpusEncoder.bitrateKey, v);
				break;
			}
			case 1: {
				final String v = Integer.toString(value);
				OpusEncoder.getComplexityValueText(panel).setText(v);
				OpusEncoder.getParamsMap(panel).put(OpusEncoder.complexityKey, v);
				break;
			}
			default: {
				// Maps the selector index to a frame size in milliseconds
				String frameSize;
				switch (value) {
					// For example, index 3 yields "20"; any index outside 0 to 5 leaves frameSize
					// null.
					case 0: frameSize = "2.5";  break;
					case 1: frameSize = "5";   break;
					case 2: frameSize = "10";  break;
					case 3: frameSize = "20";  break;
					case 4: frameSize = "40";  break;
					case 5: frameSize = "60";  break;
					default: frameSize = null; break;
				}
				
				FormatUtils.setTextWithLabel(OpusEncoder.getLocalizer(panel), LocalizationManager.frameSizeLabelKey,
				new StringBuilder().append(frameSize).append(" "), OpusEncoder.getModeValueText(panel));
				
				OpusEncoder.getParamsMap(panel).put(OpusEncoder.frameSizeKey, frameSize);
				break;
			}
		}
	}

	@Override
	public final void put2(Object idBox, String value) {
		final OpusEncoder owner = this.panel;
		switch (kind) {
			// Kind 3 writes the selected id under the channels key; every other kind writes it
			// under the mode key. The id is cast to String, so a non-String id throws
			// ClassCastException.
			case 3:
				OpusEncoder.getParamsMap(owner).put(OpusEncoder.channelsKey, (String) idBox);
				break;
			default:
				OpusEncoder.getParamsMap(owner).put(OpusEncoder.modeKey, (String) idBox);
		}
	}
}
