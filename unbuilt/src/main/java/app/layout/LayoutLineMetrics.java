/*
 * Base for per-line painters on an Android text Layout. Its helpers give a line's top and bottom
 * without the layout's outer padding or the added line spacing.
 */
package app.layout;

import android.graphics.Canvas;
import android.text.Layout;

import app.json.read.PagerStateU7;
import app.json.read.ValueHolderS7;

public abstract class LayoutLineMetrics {
    protected static int getLineBottomAdjusted(Layout layout, int i) {
        int spacingFlags;
        int lineBottom = layout.getLineBottom(i);
        boolean isLastLine = true;
        if (i != layout.getLineCount() - 1) {
            isLastLine = false;
        }
        float spacingAdd = layout.getSpacingAdd();
        float spacingMultiplier = layout.getSpacingMultiplier();
        if (spacingAdd != 0.0f) {
            spacingFlags = 8;
        } else {
            spacingFlags = 7;
        }
        if (spacingMultiplier != 1.0f) {
            spacingFlags <<= 1;
        }
        // (spacingFlags & 12) is 4 only when spacingAdd is 0 and spacingMultiplier is 1
        if ((spacingFlags & 12) != 4 && !isLastLine) {
            // Spacing is taken off only when some is set and the line is not the last. With a
            // multiplier, the extra is recomputed from the line height: height 30, add 0 and
            // multiplier 1.5 give 30 - 20 = 10 pixels removed.
            if (Float.compare(spacingMultiplier, 1.0f) != 0) {
                float lineTop = layout.getLineTop(i + 1) - layout.getLineTop(i);
                spacingAdd = lineTop - ((lineTop - spacingAdd) / spacingMultiplier);
            }
            lineBottom = (int) (lineBottom - spacingAdd);
        }
        // The last line also loses the bottom padding.
        return i == layout.getLineCount() - 1 ? lineBottom - layout.getBottomPadding() : lineBottom;
    }

    protected static int getLineTopAdjusted(Layout layout, int i) {
        int lineTop = layout.getLineTop(i);
        // Only the first line carries the top padding.
        return i == 0 ? lineTop - layout.getTopPadding() : lineTop;
    }

    public abstract void draw(Canvas canvas, Layout layout, int i, int i2, int i3, int i4, PagerStateU7 pagerStateU7, ValueHolderS7 valueHolderS7);
}
