/*
 * Field-free ApiConstants implementation that offers one shared DEFAULT instance.
 */
package app.auth;

import java.util.Arrays;

import common.ErrorCallback;
import gms.client.ApiConstants;

public final class DefaultOptions implements ApiConstants {
    public static final DefaultOptions DEFAULT = new DefaultOptions();

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof DefaultOptions)) {
            return false;
        }
        // Every argument is null, so the result is the same for any two DefaultOptions objects.
        return ErrorCallback.areEqual(null, null) && ErrorCallback.areEqual(null, null) && ErrorCallback.areEqual(null, null) && ErrorCallback.areEqual(null, null) && ErrorCallback.areEqual(null, null);
    }

    @Override
    public final int hashCode() {
        Boolean bool = Boolean.FALSE;
        // The array is fixed, so every instance gets the same hash.
        return Arrays.hashCode(new Object[]{bool, bool, null, bool, bool, null, null, null, null});
    }
}
