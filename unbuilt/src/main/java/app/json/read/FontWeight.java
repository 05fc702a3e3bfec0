/*
 * Four font weights, each holding a fixed lowercase label that the static labelOf returns.
 */
package app.json.read;

import functions.Failure;

public enum FontWeight {
    LIGHT("light"),
    MEDIUM("medium"),
    REGULAR("regular"),
    BOLD("bold");

    public static final WeightFactory FACTORY = new WeightFactory(5, 0);

    /**
     * Set once per constant by the constructor and never reassigned, so each label stays constant.
     */
    private final String label;

    private static final Failure LABEL_SOURCE = ReminderFactory.DEFAULT;

    FontWeight(String label) {
        this.label = label;
    }

    /**
     * Reads the field directly, so a null value throws NullPointerException.
     */
    public static String labelOf(FontWeight value) {
        return value.label;
    }
}
