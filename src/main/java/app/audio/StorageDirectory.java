/*
 * Eight named storage locations, from the app's external files directory to the shared documents
 * directory.
 */
package app.audio;

import kotlin.enums.EnumEntriesKt;

public enum StorageDirectory {
    EXTERNAL_FILES_DIR,
    MUSIC_DIR,
    DCIM_DIR,
    PICTURES_DIR,
    MOVIES_DIR,
    RINGTONES_DIR,
    DOWNLOADS_DIR,
    DOCUMENTS_DIR;

    static {
        EnumEntriesKt.enumEntries(values());
    }
}
