/*
 * Three visibility states, each holding a fixed lowercase label that the static labelOf returns.
 */
package app.json.read;

import functions.Failure;

public enum Visibility {
    VISIBLE("visible"),
    INVISIBLE("invisible"),
    GONE("gone");

    public static final EnumFactory FACTORY = new EnumFactory(13, 0);

    /**
     * Assigned only in the constructor and final, so each constant's label never changes.
     */
    private final String label;

    private static final Failure LABEL_SOURCE = Labels.DEFAULT;

    Visibility(String label) {
        this.label = label;
    }

    /**
     * Reads the field directly, so a null value throws NullPointerException.
     */
    public static String labelOf(Visibility value) {
        return value.label;
    }
}
