/*
 * Placeholder click listener; the handler has no effect, since TabTextView selects tabs in
 * performClick.
 */
package app.pager;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        if (TabTextView.DEFAULT_STYLE != 0) {
            return;
        }
    }
}
