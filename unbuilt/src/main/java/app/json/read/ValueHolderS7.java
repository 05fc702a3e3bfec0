/*
 * Implements UnitSource directly and wraps one ValueDataS7, next to a shared companion and default
 * resolver constant.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public final class ValueHolderS7 implements UnitSource {

    private final ValueDataS7 value;

    public static final CompanionZ6 Companion = new CompanionZ6(16, 0);

    private static final DefaultValue DEFAULT_RESOLVER = Resolvers.VALUE_RESOLVE_S;

    public ValueHolderS7(ValueDataS7 value) {
        this.value = value;
    }

    /**
     * Declared to return Object, so callers must cast to use ValueDataS7 members.
     */
    public final Object getValue() {
        return value;
    }
}
