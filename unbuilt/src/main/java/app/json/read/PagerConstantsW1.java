/*
 * Stateless holder of pager size constants: a public small size plus active and inactive size
 * specs, each created once at class load and shared by every caller of its getter.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public final class PagerConstantsW1 implements UnitSource {

    public static final PagerSize SMALL_SIZE = new PagerSize(11, 0);

    private static final PagerSizeSpec ACTIVE_SIZE = new PagerSizeSpec(9);

    private static final PagerSizeSpec INACTIVE_SIZE = new PagerSizeSpec(10);

    private static final DefaultValue DEFAULT_LISTENER = ListenerFactories.LISTENER_A;

    public static final PagerSizeSpec getActiveSize() {
        return ACTIVE_SIZE;
    }

    public static final PagerSizeSpec getInactiveSize() {
        return INACTIVE_SIZE;
    }
}
