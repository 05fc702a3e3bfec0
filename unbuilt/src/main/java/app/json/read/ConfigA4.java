/*
 * Holds one expression as its source and exposes a single shared default configuration, created
 * once when the class loads.
 */
package app.json.read;

import expressions.Expression;
import app.template.UnitSource;

public final class ConfigA4 implements UnitSource {

    public final Expression source;

    private static final ConfigA4Default DEFAULT_CONFIG = new ConfigA4Default(17);

    public ConfigA4(Expression source) {
        this.source = source;
    }

    public static final ConfigA4Default getDefaultConfig() {
        return DEFAULT_CONFIG;
    }
}
