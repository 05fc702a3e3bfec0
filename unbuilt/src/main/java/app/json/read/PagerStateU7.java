/*
 * Pairs an id expression with a PagerStateConfig, both fixed at construction, and exposes one
 * default state object created once at class load.
 */
package app.json.read;

import expressions.Expression;
import functions.DefaultValue;
import app.template.UnitSource;

public final class PagerStateU7 implements UnitSource {

    public final Expression id;

    public final PagerStateConfig config;

    public static final CompanionZ6 Companion = new CompanionZ6(18, 0);

    private static final PagerStateDefault DEFAULT_STATE = new PagerStateDefault(29);

    private static final DefaultValue DEFAULT_RESOLVER = Resolvers.STATE_RESOLVE;

    public PagerStateU7(
            Expression id,
            PagerStateConfig config) {
        this.id = id;
        this.config = config;
    }

    /**
     * Returns the same shared instance on every call rather than building a new one.
     */
    public static final PagerStateDefault getDefaultState() {
        return DEFAULT_STATE;
    }
}
