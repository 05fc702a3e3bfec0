package app.audio;

import enums.EnumSupport;

public enum AudioToolType {
	AUDIO_EDITOR,
	AUDIO_CONVERTER;
	
	static {
		EnumSupport.register(values());
	}
}
