/*
 * Four typeface weights; EMPTY supplies a set answering null for each.
 */
package app.typeface;

import android.graphics.Typeface;

public interface TypefaceSet {

    /** Set that provides no typefaces */
    TypefaceSet EMPTY = new NullTypefaces();

    Typeface getMedium();
    Typeface getRegular();
    Typeface getBold();
    Typeface getLight();

}
