/*
 * Abstract UnitSource base whose only members are a public companion constant and a private
 * default resolver.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class SourceBaseI3 implements UnitSource {

    public static final CompanionS2 Companion = new CompanionS2(22, 0);

    private static final DefaultValue DEFAULT_RESOLVER = ResolverFunctions.RESOLVE_I3;
}
