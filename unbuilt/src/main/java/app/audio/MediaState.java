package app.audio;

import app.enums.EnumSupport;

public enum MediaState {
    NOT_AVAILABLE,
    MOUNTED_RO,
    MOUNTED_RW,
    MOUNTED_WMO;

    static {
        EnumSupport.entriesOf(values());
    }
}
