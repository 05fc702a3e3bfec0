/*
 * Typeface set whose four getters all return null, backing TypefaceSet.EMPTY for callers that have
 * no fonts.
 */
package app.typeface;

import android.graphics.Typeface;

final class NullTypefaces implements TypefaceSet {
    @Override
    public Typeface getMedium() { return null; }

    @Override
    public Typeface getRegular() { return null; }

    @Override
    public Typeface getBold() { return null; }

    @Override
    public Typeface getLight() { return null; }
}
