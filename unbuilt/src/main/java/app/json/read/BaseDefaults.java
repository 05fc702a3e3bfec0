/*
 * Abstract UnitSource base whose subclasses share a CacheFactory built from arguments 27 and 0.
 */
package app.json.read;

import app.template.UnitSource;

public abstract class BaseDefaults implements UnitSource {
    public static final CacheFactory DEFAULT_SIZE =
            new CacheFactory(27, 0);

    private static final function.Transform DEFAULT_STYLE = ToggleListener.PASS_THROUGH;
}
