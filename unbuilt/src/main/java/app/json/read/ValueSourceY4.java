/*
 * Abstract base for the ValueHolderW4 and ValueHolderX4 wrappers that unwraps whichever one it is
 * into a plain Object.
 */
package app.json.read;

import functions.DefaultValue;
import app.parcel.ParcelPositionException;
import app.template.UnitSource;

public abstract class ValueSourceY4 implements UnitSource {

    public static final ValueSourceY4Companion Companion = new ValueSourceY4Companion(13, 0);

    private static final DefaultValue DEFAULT_RESOLVER = ValueSourceY4Functions.RESOLVE;

    // Returns the value wrapped by whichever known subclass this is.
    public final Object resolve() {
        // Tests run in order: a ValueHolderW4 yields its ValueDataW4, a ValueHolderX4 its
        // ValueDataX4.
        if (this instanceof ValueHolderW4) {
            return ((ValueHolderW4) this).getValue();
        }
        if (this instanceof ValueHolderX4) {
            return ((ValueHolderX4) this).getValue();
        }
        // Any other subclass falls through to here and gets ParcelPositionException.
        throw new ParcelPositionException();
    }
}
