/*
 * Abstract base for the ValueHolderM7 and ValueHolderN7 wrappers that unwraps whichever one it is
 * into a plain Object.
 */
package app.json.read;

import functions.DefaultValue;
import app.parcel.ParcelPositionException;
import app.template.UnitSource;

public abstract class ValueSourceO7 implements UnitSource {

    public static final CompanionZ6 Companion = new CompanionZ6(14, 0);

    private static final DefaultValue DEFAULT_RESOLVER = Resolvers.VALUE_RESOLVE;

    // Returns the value wrapped by whichever known subclass this is.
    public final Object resolve() {
        // Tests run in order: a ValueHolderM7 yields its ValueDataM7, a ValueHolderN7 its
        // ValueDataN7.
        if (this instanceof ValueHolderM7) {
            return ((ValueHolderM7) this).getValue();
        }
        if (this instanceof ValueHolderN7) {
            return ((ValueHolderN7) this).getValue();
        }
        // Any other subclass falls through to here and gets ParcelPositionException.
        throw new ParcelPositionException();
    }
}
