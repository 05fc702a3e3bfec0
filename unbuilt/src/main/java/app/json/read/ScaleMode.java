/*
 * Lists the two scale modes, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum ScaleMode {

    NONE("none"),

    SINGLE("single");

    public static final CompanionW3 Companion = new CompanionW3(10, 0);

    private static final Failure PARSER = SimpleEnumParsers.SCALE_MODE_PARSE;

    private final String label;

    private ScaleMode(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(ScaleMode receiver) {
        return receiver.label;
    }
}
