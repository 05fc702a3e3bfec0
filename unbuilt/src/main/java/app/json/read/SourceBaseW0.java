/*
 * Abstract UnitSource base for the SourceHolder*0 classes, holding only a companion constant and
 * default resolver.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class SourceBaseW0 implements UnitSource {

    public static final CompanionO2 Companion = new CompanionO2(28, 0);

    private static final DefaultValue DEFAULT_RESOLVER = ToggleListener.RESOLVE;
}
