package ui.controls;

/**
 * State of a playlist row: its icon, a running task with progress, or how the task ended.
 */
public enum ItemStatus {
    ICON,
    PROGRESS,
    SUCCESS,
    FAILED,
    STOPPED
}
