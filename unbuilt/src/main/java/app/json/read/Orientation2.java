/*
 * Two orientations, each holding a fixed lowercase label that the static labelOf returns.
 */
package app.json.read;

import functions.Failure;

public enum Orientation2 {
    VERTICAL("vertical"),
    HORIZONTAL("horizontal");

    /**
     * Created once when the enum class initializes and shared by all callers.
     */
    public static final OrientationFactory FACTORY = new OrientationFactory(1, 0);

    private final String label;

    private static final Failure LABEL_SOURCE = LabelSources.DEFAULT;

    Orientation2(String label) {
        this.label = label;
    }

    /**
     * Reads the field directly, so a null value throws NullPointerException.
     */
    public static String labelOf(Orientation2 value) {
        return value.label;
    }
}
