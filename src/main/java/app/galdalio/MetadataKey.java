/*
 * Tag fields a track can carry; AudioTagAccess maps each one to a library field key.
 */
package app.galdalio;

public enum MetadataKey {
    ARTIST,
    TITLE,
    ALBUM,
    ALBUM_ARTIST,
    DATE,
    COMMENT,
    TRACK,
    TRACK_COUNT,
    DISC,
    DISC_COUNT,
    PUBLISHER,
    GENRE,
    COMPOSER
}
