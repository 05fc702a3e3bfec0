/*
 * Holds one track's tag values as text keyed by MetadataKey, plus optional artwork bytes with
 * their MIME type and an optional image URI that AudioTagAccess prefers over the bytes when
 * writing.
 */
package app.galdalio;

import app.audio.SerializablePair;

import android.net.Uri;

import java.util.HashMap;
import java.util.Set;

public final class TrackInfo {
    public SerializablePair artwork;
    public Uri uri;
    private HashMap values = new HashMap();

    /**
     * The URI is shared and the value strings are reused; deepCopy only decides whether the
     * artwork byte array is cloned or shared with the source.
     */
    public final TrackInfo copy(boolean deepCopy) {
        TrackInfo trackInfo = new TrackInfo();
        trackInfo.uri = this.uri;
        SerializablePair serializablePair = this.artwork;
        // Artwork whose byte array is null is not carried over, so the copy then has no artwork at
        // all.
        if (serializablePair != null) {
            byte[] data = (byte[]) serializablePair.first;
            if (data != null) {
                if (deepCopy) {
                    data = data.clone();
                }
                trackInfo.artwork = new SerializablePair(data, (String) this.artwork.second);
            }
        }
        for (MetadataKey metadataKey : (Set<MetadataKey>) this.values.keySet()) {
            trackInfo.values.put(metadataKey, (String) this.values.get(metadataKey));
        }
        return trackInfo;
    }

    public final boolean has(MetadataKey metadataKey) {
        return this.values.containsKey(metadataKey);
    }

    public final int size() {
        HashMap map = this.values;
        if (map != null) {
            return map.size();
        }
        return 0;
    }

    public final String get(MetadataKey metadataKey) {
        return (String) this.values.get(metadataKey);
    }

    /**
     * Returns the map's live key set view, so removing a key from it also removes that value.
     */
    public final Set<MetadataKey> keys() {
        return (Set<MetadataKey>) this.values.keySet();
    }

    public final void put(MetadataKey metadataKey, String str) {
        this.values.put(metadataKey, str);
    }
}
