/*
 * Lists the four vertical alignments, each paired with the lowercase string label it was built
 * with.
 */
package app.json.read;

import functions.Failure;

public enum VerticalAlignment {

    TOP("top"),

    CENTER("center"),

    BOTTOM("bottom"),

    BASELINE("baseline");

    public static final CompanionO2 Companion = new CompanionO2(21, 0);

    private static final Failure PARSER = ValueMatcher.VERTICAL_ALIGNMENT_PARSE;

    private final String label;

    private VerticalAlignment(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(VerticalAlignment receiver) {
        return receiver.label;
    }
}
