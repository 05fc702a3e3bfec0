package processing;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Watches running Converters: polls each one on the handler every period and reports its
 * progress, its error or its end to its listener. A stopped converter is dropped without a report;
 * flush drops all that are still watched.
 */
public final class Debouncer {

    private final Handler handler;

    private final long period;

    /**
     * The polls waiting on the handler
     */
    private final ArrayList<Runnable> polls = new ArrayList<>();

    public Debouncer(Handler handler, long period) {
        this.handler = handler;
        this.period = period;
    }

    /**
     * Starts watching the given converter
     * @param task- the converter, already started or about to start
     * @param listener- told of the start, the progress, the error or the end
     */
    public void schedule(final Converter task, final ProgressListener listener) {
        listener.onStart();
        Runnable poll = new Runnable() {
            @Override
            public void run() {
                switch (task.getState()) {
                    case DONE:
                        polls.remove(this);
                        listener.onComplete();
                        break;
                    case ERROR:
                        polls.remove(this);
                        listener.onError(task.getError());
                        break;
                    case STOPPED:
                        polls.remove(this);
                        break;
                    default:
                        listener.onProgress(task.getProgress());
                        handler.postDelayed(this, period);
                        break;
                }
            }
        };
        polls.add(poll);
        handler.postDelayed(poll, period);
    }

    public void submit(Converter task, ProgressListener listener) {
        schedule(task, listener);
    }

    /**
     * Stops watching every converter still watched
     */
    public void flush() {
        for (Runnable poll : polls) {
            handler.removeCallbacks(poll);
        }
        polls.clear();
    }
}
