/*
 * Four media availability states; the static block only calls enumEntries on the values.
 */
package app.audio;

import kotlin.enums.EnumEntriesKt;

public enum MediaState {
    NOT_AVAILABLE,
    MOUNTED_RO,
    MOUNTED_RW,
    MOUNTED_WMO;

    static {
        EnumEntriesKt.enumEntries(values());
    }
}
