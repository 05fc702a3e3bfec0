/*
 * Pair of argument-free cancel and confirm callbacks.
 */
package app.ui;

public interface Callbacks {
    void onCancel();
    void onConfirm();
}
