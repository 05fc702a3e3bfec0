package processing;

/**
 * Told by a Debouncer, on the thread of its handler, how a polled Converter goes on
 */
public interface ProgressListener {

    void onStart();

    void onProgress(int progress);

    void onError(Exception exception);

    void onComplete();
}
