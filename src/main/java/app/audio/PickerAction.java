/*
 * Two values that distinguish no picker action from opening a file.
 */
package app.audio;

public enum PickerAction {
    NONE,
    OPEN_FILE
}
