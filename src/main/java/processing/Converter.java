package processing;

/**
 * A long task whose state and progress are polled by its caller (progress dialog, effect runner,
 * player). One interface for the tasks that import it from several packages.
 */
public interface Converter {

    /**
     * @return current state of the task
     */
    ProcessState getState();

    /**
     * @return progress in percent (0..100)
     */
    int getProgress();

    /**
     * @return the error that ended the task, or null
     */
    Exception getError();

    /**
     * Requests the task to stop
     */
    void stop();

}
