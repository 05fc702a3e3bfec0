/*
 * Lists the two wrap modes, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum WrapMode {

    NO_WRAP("no_wrap"),

    WRAP("wrap");

    public static final CacheFactory Companion = new CacheFactory(18, 0);

    private static final Failure PARSER = ValueMatcher.WRAP_MODE_PARSE;

    private final String label;

    private WrapMode(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(WrapMode receiver) {
        return receiver.label;
    }
}
