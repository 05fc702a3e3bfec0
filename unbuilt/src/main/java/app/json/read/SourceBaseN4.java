/*
 * Abstract UnitSource base whose only members are a public companion constant and a private
 * default resolver.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class SourceBaseN4 implements UnitSource {

    public static final CompanionW3 Companion = new CompanionW3(23, 0);

    private static final DefaultValue DEFAULT_RESOLVER = SourceBaseN4Functions.RESOLVE;
}
