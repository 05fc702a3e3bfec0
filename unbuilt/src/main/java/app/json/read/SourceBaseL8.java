/*
 * Abstract UnitSource base for the SourceHolder*8 classes, holding only a companion constant and
 * default resolver.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class SourceBaseL8 implements UnitSource {

    public static final CompanionN7 Companion = new CompanionN7(6, 0);

    private static final DefaultValue DEFAULT_RESOLVER = Resolvers.SOURCE_RESOLVE;
}
