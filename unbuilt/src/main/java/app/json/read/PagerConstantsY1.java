/*
 * Wraps one PagerAdapter given at construction and exposed through getAdapter, alongside
 * class-wide default size and listener constants shared by every instance.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public final class PagerConstantsY1 implements UnitSource {

    public static final PagerSize DEFAULT_SIZE = new PagerSize(13, 0);

    private static final DefaultValue DEFAULT_LISTENER = ListenerFactories.LISTENER_B;

    private final PagerAdapter adapter;

    public PagerConstantsY1(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public final PagerAdapter getAdapter() {
        return adapter;
    }
}
