/*
 * Lists the three overlap modes, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum Overlap {

    VERTICAL("vertical"),

    HORIZONTAL("horizontal"),

    OVERLAP("overlap");

    public static final CacheFactory Companion = new CacheFactory(19, 0);

    private static final Failure PARSER = ValueMatcher.OVERLAP_PARSE;

    private final String label;

    private Overlap(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(Overlap receiver) {
        return receiver.label;
    }
}
