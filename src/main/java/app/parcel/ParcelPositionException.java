/*
 * A runtime exception whose message adds the parcel's current data position and total data size to
 * the given text.
 */
package app.parcel;

import android.os.Parcel;

public final class ParcelPositionException extends RuntimeException {
    public ParcelPositionException(String s, Parcel parcel) {
        super(new StringBuilder(String.valueOf(s).length() + 41).append(s).append(" Parcel: pos=").append(parcel.dataPosition()).append(" size=").append(parcel.dataSize()).toString());
    }
}
