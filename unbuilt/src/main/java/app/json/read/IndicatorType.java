/*
 * Lists the three indicator types, each paired with the lowercase string label given at
 * construction.
 */
package app.json.read;

import functions.Failure;

public enum IndicatorType {

    SCALE("scale"),

    WORM("worm"),

    SLIDER("slider");

    public static final CompanionS2 Companion = new CompanionS2(20, 0);

    private static final Failure PARSER = TypeParsers.INDICATOR_TYPE_PARSE;

    private final String label;

    private IndicatorType(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(IndicatorType receiver) {
        return receiver.label;
    }
}
