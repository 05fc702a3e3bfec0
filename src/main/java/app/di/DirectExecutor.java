package app.di;

import java.util.concurrent.Executor;

/**
 * Callers must not wait on submitted work, because execute() returns without running it.
 */
public final class DirectExecutor implements Executor {

    // Submitted tasks are dropped without being run.
    @Override
    public final void execute(final Runnable runnable) {
    }

}
