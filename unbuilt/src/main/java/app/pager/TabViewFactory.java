/*
 * Gives a ViewSource consumer a fresh default-style TabTextView on each call, each bound to the
 * context given at construction.
 */
package app.pager;

import android.content.Context;
import android.view.View;

import layout.precreate.ViewSource;

public final class TabViewFactory implements ViewSource {
    private final Context context;

    public TabViewFactory(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final View getView() {
        return new TabTextView(context);
    }
}
