/*
 * Abstract UnitSource base whose only members are a shared default size constant and a default
 * listener.
 */
package app.json.read;

import functions.DefaultValue;
import app.template.UnitSource;

public abstract class PagerConstantsD0 implements UnitSource {

    public static final CompanionO2 DEFAULT_SIZE = new CompanionO2(18, 0);

    private static final DefaultValue DEFAULT_LISTENER = ConversionResult.LISTENER;
}
