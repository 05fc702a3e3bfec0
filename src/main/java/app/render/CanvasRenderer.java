/*
 * Declares two canvas drawing calls: drawSegment at a point with a DivUtils value, index, item and
 * threshold, and drawBackground within a RectF.
 */
package app.render;

import app.pkg.DivUtils;

import android.graphics.Canvas;
import android.graphics.RectF;

public interface CanvasRenderer {
    void drawSegment(Canvas canvas, float posX, float posY, DivUtils effect, int index, float item, int threshold);

    void drawBackground(Canvas canvas, RectF bounds);
}
