/*
 * Draws a filled, antialiased triangle pointing one of four ways, with its base along one edge of
 * the canvas and its tip 66% of the height inward. The int direction is turned into a case through
 * ArrowDirectionMap.CASES at index direction - 1. Every constructor starts from the default
 * direction in opaque black, and setDirection stores a new value and redraws.
 */
package ru.syleno.audio.audioconverter.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ArrowView extends View {
    private int direction;
    private int color;

    public ArrowView(Context context) {
        super(context);
        this.direction = ArrowConstants.DEFAULT_DIRECTION;
        // -16777216 is 0xFF000000 in ARGB, opaque black.
        this.color = -16777216;
    }

    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.direction = ArrowConstants.DEFAULT_DIRECTION;
        this.color = -16777216;
    }

    public ArrowView(final Context context, final AttributeSet set, final int defStyleAttr) {
        super(context, set, defStyleAttr);
        this.direction = ArrowConstants.DEFAULT_DIRECTION;
        this.color = -16777216;
    }

    public ArrowView(final Context context, final AttributeSet set, final int defStyleAttr, final int defStyleRes) {
        super(context, set, defStyleAttr, defStyleRes);
        this.direction = ArrowConstants.DEFAULT_DIRECTION;
        this.color = -16777216;
    }

    /**
     * No range check: the value must be at least 1 and within ArrowDirectionMap.CASES, or onDraw
     * throws an index exception.
     */
    public final void setDirection(final int direction) {
        this.direction = direction;
        this.invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final Path path = new Path();
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(this.color);
        paint.setStrokeWidth(0.0f);
        // Filled triangle; its tip length is 66% of the view's height
        switch (ArrowDirectionMap.CASES[this.direction - 1]) {
            case 1: {
                // Base on the right edge, tip pointing left; for a 100 × 30 canvas the tip is at
                // (100 - 19.8, 15) = (80.2, 15).
                path.moveTo((float) canvas.getWidth(), 0.0f);
                path.lineTo((float) canvas.getWidth(), (float) canvas.getHeight());
                path.lineTo(canvas.getWidth() - canvas.getHeight() * 0.66f, ((float) canvas.getHeight()) / 2.0f);
                path.lineTo((float) canvas.getWidth(), 0.0f);
                canvas.drawPath(path, paint);
                break;
            }
            case 2: {
                // With no moveTo the path starts at (0, 0), so the base runs down the left edge
                // and the tip points right at x = 0.66 × height.
                path.lineTo(0.0f, (float) canvas.getHeight());
                path.lineTo((float) canvas.getHeight() * 0.66f, ((float) canvas.getHeight()) / 2.0f);
                path.lineTo(0.0f, 0.0f);
                canvas.drawPath(path, paint);
                break;
            }
            case 3: {
                // Base runs across at y = 0.34 × height with the tip at the bottom centre,
                // pointing down; a height of 30 puts the base at y = 10.2.
                path.moveTo(0.0f, canvas.getHeight() - canvas.getHeight() * 0.66f);
                path.lineTo((float) canvas.getWidth(), canvas.getHeight() - canvas.getHeight() * 0.66f);
                path.lineTo(((float) canvas.getWidth()) / 2.0f, (float) canvas.getHeight());
                path.lineTo(0.0f, canvas.getHeight() - canvas.getHeight() * 0.66f);
                canvas.drawPath(path, paint);
                break;
            }
            case 4: {
                // Base runs across at y = 0.66 × height with the tip at the top centre, pointing
                // up.
                path.moveTo(0.0f, (float) canvas.getHeight() * 0.66f);
                path.lineTo((float) canvas.getWidth(), (float) canvas.getHeight() * 0.66f);
                path.lineTo(((float) canvas.getWidth()) / 2.0f, 0.0f);
                path.lineTo(0.0f, (float) canvas.getHeight() * 0.66f);
                canvas.drawPath(path, paint);
                break;
            }
            // A case outside 1–4 leaves the arrow undrawn.
            default:
                break;
        }
    }
}
