package processing;

/**
 * State of a Converter
 */
public enum ProcessState {
    NOT_STARTED,
    IN_PROCESS,
    STOPPING,
    STOPPED,
    DONE,
    ERROR
}
