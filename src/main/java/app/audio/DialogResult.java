/*
 * Keys for the actions a dialog button can trigger, looked up in DialogButtonListener's map.
 */
package app.audio;

public enum DialogResult {
    OK,
    YES,
    NO,
    CANCEL
}
