/*
 * Enumerates the two audio tool kinds; the static block builds Kotlin enum entries from values().
 */
package app.audio;

import kotlin.enums.EnumEntriesKt;

public enum AudioToolType {
	AUDIO_EDITOR,
	AUDIO_CONVERTER;
	
	static {
		EnumEntriesKt.enumEntries(values());
	}
}
