/*
 * Lists four image scale types, each paired with the lowercase string label it was built with.
 */
package app.json.read;

import functions.Failure;

public enum ImageScaleType {

    FILL("fill"),

    NO_SCALE("no_scale"),

    FIT("fit"),

    STRETCH("stretch");

    public static final CompanionS2 Companion = new CompanionS2(18, 0);

    private static final Failure PARSER = TypeParsers.IMAGE_SCALE_TYPE_PARSE;

    private final String label;

    private ImageScaleType(String label) {
        this.label = label;
    }

    /**
     * Static form of the label accessor; a null receiver throws NullPointerException on the field
     * read.
     */
    public static final String getLabel(ImageScaleType receiver) {
        return receiver.label;
    }
}
