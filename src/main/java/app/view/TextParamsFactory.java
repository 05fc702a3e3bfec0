/*
 * Creates a PrecomputedText.Params builder seeded with the given paint, for the caller to
 * configure further.
 */
package app.view;

import android.text.PrecomputedText;
import android.text.TextPaint;

public abstract class TextParamsFactory {
    public static PrecomputedText.Params.Builder createParamsBuilder(TextPaint paint) {
        return new PrecomputedText.Params.Builder(paint);
    }
}
