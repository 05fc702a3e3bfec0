package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import ui.controls.ButtonGestureListener;
import ui.controls.ControlListener;
import ui.controls.PlayState;

/**
 * Play button of a playlist row (layout playlist_item_view). It draws the track's artwork, or a
 * dark disc when there is none, under a play or pause glyph. The state says what the row does:
 * PLAY while its track plays (the pause glyph is shown), PAUSE while it does not (the play glyph).
 * A tap toggles the state and hands the new one to the listener (ButtonGestureListener, kind 0).
 */
public class PlaylistPlayButton extends View {
    private PlayState state = PlayState.PAUSE;
    private ControlListener listener;
    private Bitmap artwork;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path glyph = new Path();
    private final RectF bounds = new RectF();
    private final GestureDetector detector;

    public PlaylistPlayButton(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        detector = new GestureDetector(ctx, new ButtonGestureListener(this, 0));
    }

    public static PlayState getState(PlaylistPlayButton button) {
        return button.state;
    }

    public static void setState(PlaylistPlayButton button, PlayState state) {
        button.state = state;
    }

    public final ControlListener stateListener() {
        return listener;
    }

    /** Sets the listener told of every state a tap switches to. */
    public final void setMenu(ControlListener l) {
        listener = l;
    }

    /** Shows the row as playing, without telling the listener. */
    public final void press() {
        state = PlayState.PLAY;
        invalidate();
    }

    /** Shows the row as not playing, without telling the listener. */
    public final void release() {
        state = PlayState.PAUSE;
        invalidate();
    }

    /** A null bitmap brings back the plain disc. */
    public final void setArtwork(Bitmap bitmap) {
        artwork = bitmap;
        invalidate();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float size = Math.min(w, h);
        bounds.set((w - size) / 2, (h - size) / 2, (w + size) / 2, (h + size) / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);
        if (artwork != null) {
            canvas.drawBitmap(artwork, null, bounds, paint);
        } else {
            paint.setColor(Color.parseColor("#40000000"));
            canvas.drawOval(bounds, paint);
        }
        // The glyph sits in the middle half of the square; a disabled button draws it faded.
        paint.setColor(isEnabled() ? Color.WHITE : Color.parseColor("#60ffffff"));
        float cx = bounds.centerX(), cy = bounds.centerY(), r = size / 4;
        glyph.reset();
        if (state == PlayState.PLAY) {
            float bar = r * 0.6f;
            canvas.drawRect(cx - r * 0.8f, cy - r, cx - r * 0.8f + bar, cy + r, paint);
            canvas.drawRect(cx + r * 0.8f - bar, cy - r, cx + r * 0.8f, cy + r, paint);
        } else {
            glyph.moveTo(cx - r * 0.7f, cy - r);
            glyph.lineTo(cx + r, cy);
            glyph.lineTo(cx - r * 0.7f, cy + r);
            glyph.close();
            canvas.drawPath(glyph, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled button takes no touches, so they pass to the row.
        if (!isEnabled()) return false;
        return detector.onTouchEvent(event);
    }
}
