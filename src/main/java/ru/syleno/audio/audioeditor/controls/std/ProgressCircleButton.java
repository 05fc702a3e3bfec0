package ru.syleno.audio.audioeditor.controls.std;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupMenu;

import java.util.List;

import ui.controls.ButtonGestureListener;
import ui.controls.ItemStatus;
import ui.controls.MenuItem;

/**
 * Status button of a playlist row (layout playlist_item_view). ICON draws three dots, PROGRESS a
 * ring filled to the progress percentage, SUCCESS a tick, FAILED a cross and STOPPED a square.
 * A tap clicks the button (ButtonGestureListener, any kind but 0); the click listener picks the
 * menu for the current status and hands it to setMenu, which pops it up under the button.
 */
public class ProgressCircleButton extends View {
    private ItemStatus status = ItemStatus.ICON;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final GestureDetector detector;

    public ProgressCircleButton(Context ctx, AttributeSet attr) {
        super(ctx, attr);
        detector = new GestureDetector(ctx, new ButtonGestureListener(this, 1));
    }

    public final ItemStatus state() {
        return status;
    }

    public final void setStatus(ItemStatus s) {
        status = s;
        invalidate();
    }

    /** Percent, kept within 0..100. */
    public final void setProgress(int value) {
        progress = Math.max(0, Math.min(100, value));
        invalidate();
    }

    /** Pops up the items under the button; picking one runs its onClick, if any. */
    public final void setMenu(List<MenuItem> items) {
        PopupMenu popup = new PopupMenu(getContext(), this);
        for (int i = 0; i < items.size(); i++) {
            popup.getMenu().add(0, i, i, items.get(i).getTitle());
        }
        popup.setOnMenuItemClickListener(picked -> {
            Runnable action = items.get(picked.getItemId()).getOnClick();
            if (action != null) action.run();
            return true;
        });
        popup.show();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float size = Math.min(w, h);
        float stroke = size / 12;
        bounds.set((w - size) / 2 + stroke, (h - size) / 2 + stroke, (w + size) / 2 - stroke, (h + size) / 2 - stroke);
        float cx = bounds.centerX(), cy = bounds.centerY(), r = size / 5;
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(isEnabled() ? Color.WHITE : Color.parseColor("#60ffffff"));
        switch (status) {
            case ICON:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(cx - r, cy, stroke * 0.8f, paint);
                canvas.drawCircle(cx, cy, stroke * 0.8f, paint);
                canvas.drawCircle(cx + r, cy, stroke * 0.8f, paint);
                break;
            case PROGRESS:
                paint.setStyle(Paint.Style.STROKE);
                paint.setAlpha(64);
                canvas.drawOval(bounds, paint);
                paint.setAlpha(255);
                // The ring starts at the top and runs clockwise.
                canvas.drawArc(bounds, -90, 360f * progress / 100, false, paint);
                break;
            case SUCCESS:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx - r, cy, cx - r / 3, cy + r * 0.7f, paint);
                canvas.drawLine(cx - r / 3, cy + r * 0.7f, cx + r, cy - r * 0.7f, paint);
                break;
            case FAILED:
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(cx - r, cy - r, cx + r, cy + r, paint);
                canvas.drawLine(cx - r, cy + r, cx + r, cy - r, paint);
                break;
            case STOPPED:
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(cx - r * 0.8f, cy - r * 0.8f, cx + r * 0.8f, cy + r * 0.8f, paint);
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return detector.onTouchEvent(event);
    }
}
