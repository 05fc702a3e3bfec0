/*
 * Touch listener for a dialog's window. Touches inside the content bounds return false and are
 * handled normally. Any other touch is sent to the dialog as a modified copy, after the view's
 * click is performed. The content view's position is offset by the left and top of the rect given
 * at construction, and only that offset is kept from the rect.
 */
package ui.dialog;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogOutsideTouchListener implements View.OnTouchListener {
    private final Dialog dialog;
    private final int left;
    private final int top;
    private final int touchSlop;

    public DialogOutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(View view, MotionEvent ev) {
        View dialogView = view.findViewById(16908290);
        // For example, content at left 10 and top 20, a rect offset of 30 and 40, and a size of
        // 200 by 100 give bounds from (40, 60) to (240, 160).
        RectF dialogBounds = new RectF((float) (dialogView.getLeft() + this.left), (float) (dialogView.getTop() + this.top), (float) (dialogView.getLeft() + this.left + dialogView.getWidth()), (float) (dialogView.getTop() + this.top + dialogView.getHeight()));
        if (dialogBounds.contains(ev.getX(), ev.getY())) {
            return false;
        }
        // The copy is changed instead of the original, so the event seen by other handlers stays
        // intact.
        MotionEvent copyEvent = MotionEvent.obtain(ev);
        if (ev.getAction() == 1) {
            copyEvent.setAction(4);
        }
        // Below API 28 the copy gets a fixed action and is moved to (-slop-1, -slop-1), for
        // example (-17, -17) for a slop of 16, which lies past the window slop beyond its top-left
        // corner.
        if (Build.VERSION.SDK_INT < 28) {
            copyEvent.setAction(0);
            int i = this.touchSlop;
            copyEvent.setLocation((float) (-i - 1), (float) (-i - 1));
        }
        view.performClick();
        return this.dialog.onTouchEvent(copyEvent);
    }
}
