/*
 * Holds one drop-down entry: a public label, plus a value and an optional action that are read
 * only through package-level static getters.
 */
package editor.ui;

public final class ListEntry {
    public String label;
    private String value;
    private EntryAction action;
    public ListEntry(String label, String value, EntryAction action) {
        this.label = label;
        this.value = value;
        this.action = action;
    }

    static String getValue(ListEntry entry) {
        return entry.value;
    }

    static EntryAction getAction(ListEntry entry) {
        return entry.action;
    }
}
