/*
 * Abstract UnitSource base holding only a shared default size constant and a private default
 * listener.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class PagerConstantsE1 implements UnitSource {

    public static final CacheFactory DEFAULT_SIZE = new CacheFactory(13, 0);

    private static final DefaultValue DEFAULT_LISTENER = ToggleListener.LISTENER;
}
