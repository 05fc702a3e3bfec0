/*
 * Lists the two orientations, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum Orientation {

    HORIZONTAL("horizontal"),

    VERTICAL("vertical");

    public static final CompanionW3 Companion = new CompanionW3(22, 0);

    private static final Failure PARSER = SimpleEnumParsers.ORIENTATION_PARSE;

    private final String label;

    private Orientation(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(Orientation receiver) {
        return receiver.label;
    }
}
