/*
 * Concrete BaseFrameView subclass whose constructor only passes the context upward.
 */
package app.views;

import android.content.Context;

public final class PlaceholderView extends BaseFrameView {
    protected PlaceholderView(Context context) {
        super(context);
    }
}
