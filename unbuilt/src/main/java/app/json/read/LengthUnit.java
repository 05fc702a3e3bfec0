/*
 * Lists the three length units, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum LengthUnit {

    DP("dp"),

    SP("sp"),

    PX("px");

    public static final CompanionW5 Companion = new CompanionW5(12, 0);

    private static final Failure PARSER = EnumParsers.LENGTH_UNIT_PARSE;

    private final String label;

    private LengthUnit(String label) {
        this.label = label;
    }

    /**
     * Static label accessor; a null receiver throws NullPointerException on the field read.
     */
    public static final String getLabel(LengthUnit receiver) {
        return receiver.label;
    }
}
