/*
 * Shows the file list as a vertical LinearLayout inside a scroll view, with rows kept in a
 * parallel list that also holds the selected index. Removal and clearing update that list at once,
 * but the row views leave the layout only when their fade or slide animation ends. As a result,
 * the layout may briefly hold more children than the list. The processing flag locks every
 * existing row and each row added later. Scroll direction is reported to the callback.
 */
package playlist;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;

import app.ui.Callbacks;
import app.ui.ClearContainerListener;
import app.ui.PlaylistItemView;
import app.ui.RemoveViewAtListener;
import app.ui.ViewClickListener;

/**
 * The converter's file list: one PlaylistItemView row per file, in the order of the task list.
 * Rows slide out when removed or cleared. Scrolling down the list calls the callback's onCancel,
 * scrolling up its onConfirm.
 */
public final class PlaylistView extends ScrollView {
    private final LinearLayout root;
    private final ArrayList<PlaylistItemView> items = new ArrayList<>();
    private Callbacks callback;
    private boolean processing;
    /**
     * -1 means no row is selected.
     */
    private int selectedIndex = -1;
    private Animator clearAnimator;

    public PlaylistView(Context context) {
        super(context);
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static ViewGroup getRoot(PlaylistView view) {
        return view.root;
    }

    /** A tap on a row selects it. */
    public static void onItemClick(PlaylistView view, PlaylistItemView item, View clicked) {
        // Taps are ignored while the view is disabled. A row that is not in the list sets the
        // selection to -1.
        if (view.isEnabled()) {
            view.selectedIndex = view.items.indexOf(item);
        }
    }

    public void setItemCallback(Callbacks callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        Callbacks cb = callback;
        if (cb != null) {
            // y grows when the content scrolls down.
            if (y > oldY) {
                cb.onCancel();
            } else if (y < oldY) {
                cb.onConfirm();
            }
        }
    }

    public void add(PlaylistItemView item) {
        // A running clear animation is ended first, so its end listeners, including the alpha
        // restore, run before the new row is added. Otherwise the new row would appear in a faded
        // container.
        if (clearAnimator != null && clearAnimator.isStarted()) {
            clearAnimator.end();
        }
        items.add(item);
        item.setContentClickListener(new ViewClickListener(this, item));
        // A row added while processing is locked at once, like the existing rows.
        item.setLocked(processing);
        root.addView(item.getRootView());
    }

    public void removeItem(PlaylistItemView item) {
        int index = items.indexOf(item);
        if (index < 0) {
            return;
        }
        // The selection follows the rows. With 5 rows and row 3 selected, removing row 1 selects
        // index 2. With row 4 selected, removing row 4 leaves 4 rows, so the selection becomes 3.
        // Removing the only row gives -1.
        items.remove(index);
        if (index < selectedIndex) {
            selectedIndex--;
        } else if (selectedIndex >= items.size()) {
            selectedIndex = items.size() - 1;
        }
        // The row slides out to the right; the listener removes its view at the end.
        final View row = item.getRootView();
        // The row slides right by its own width over 200 ms, starting from its current offset.
        ObjectAnimator animator = ObjectAnimator.ofFloat(row, "translationX", row.getTranslationX(), row.getWidth());
        animator.setDuration(200L);
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                root.removeView(row);
            }
        });
        animator.start();
    }

    public void clearItems() {
        // The list and selection are cleared before the fade, so counts and indexes already read
        // as empty while the old rows are still visible.
        items.clear();
        selectedIndex = -1;
        if (root.getChildCount() == 0) {
            return;
        }
        Animator animator = ObjectAnimator.ofFloat(root, "alpha", 1f, 0f);
        animator.setDuration(200L);
        animator.addListener(new ClearContainerListener(this));
        animator.addListener(new RestoreAlpha());
        clearAnimator = animator;
        animator.start();
    }

    private final class RestoreAlpha extends android.animation.AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            root.setAlpha(1f);
        }
    }

    public PlaylistItemView getItem(int index) {
        return items.get(index);
    }

    public int indexOf(PlaylistItemView item) {
        return items.indexOf(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public int getCount() {
        return items.size();
    }

    public int size() {
        return items.size();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    /** Redraws the row at the given position. */
    public void notifyChanged(int index) {
        // Out-of-range indexes are ignored instead of throwing.
        if (index >= 0 && index < items.size()) {
            items.get(index).getRootView().invalidate();
        }
    }

    /** Drops the selection; every row's play button is released. */
    public void clearSelection() {
        selectedIndex = -1;
        for (PlaylistItemView item : items) {
            item.releasePlayButton();
        }
    }

    public boolean isProcessing() {
        return processing;
    }

    /** While processing, every row is locked. */
    public void setProcessing(boolean processing) {
        // The flag is kept so that add locks rows that arrive later.
        this.processing = processing;
        for (PlaylistItemView item : items) {
            item.setLocked(processing);
        }
    }
}
