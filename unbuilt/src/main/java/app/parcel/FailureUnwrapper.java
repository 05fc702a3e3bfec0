/*
 * Returns the exception carried by an EventMarker, or null for any other object, including null.
 */
package app.parcel;

import java.io.Serializable;

public abstract class FailureUnwrapper implements Serializable {
    public static final Throwable getThrowable(Object o) {
        return o instanceof EventMarker ? ((EventMarker) o).exception : null;
    }
}
