/*
 * Single-method callback that is passed a string item through onSelected.
 */
package app.help;

public interface SelectionCallback {
    void onSelected(String item);
}
