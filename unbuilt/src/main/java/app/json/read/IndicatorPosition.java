/*
 * Lists the four indicator positions, each paired with the lowercase string label it was built
 * with.
 */
package app.json.read;

import functions.Failure;

public enum IndicatorPosition {

    LEFT("left"),

    TOP("top"),

    RIGHT("right"),

    BOTTOM("bottom");

    public static final CompanionW5 Companion = new CompanionW5(14, 0);

    private static final Failure PARSER = EnumParsers.INDICATOR_POSITION_PARSE;

    private final String label;

    private IndicatorPosition(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(IndicatorPosition receiver) {
        return receiver.label;
    }
}
