/*
 * Holds one SourceDataH2 set at construction and read back through getSource, next to class-wide
 * default size and listener constants.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public final class PagerConstantsH2 implements UnitSource {

    public static final PagerSize DEFAULT_SIZE = new PagerSize(21, 0);

    private static final DefaultValue DEFAULT_LISTENER = ListenerFactories.LISTENER_C;

    private final SourceDataH2 source;

    public PagerConstantsH2(SourceDataH2 source) {
        this.source = source;
    }

    public final SourceDataH2 getSource() {
        return source;
    }
}
