/*
 * Daemon thread named Okio Watchdog. It loops taking a value from b.a() under the AsyncTimeout
 * class lock and, outside that lock, calls timedOut on each non-null result. It exits when the
 * value equals the current head, clearing head first; interrupts are swallowed and the loop
 * continues.
 */
package okio;

final class c_2 extends Thread {
    public c_2() {
        super("Okio Watchdog");
        // As a daemon, this thread does not keep the JVM running.
        this.setDaemon(true);
    }

    @Override
    public final void run() {
        while (true) {
            try {
                AsyncTimeout timedOut;
                synchronized (AsyncTimeout.class) {
                    AsyncTimeout.Companion.getClass();
                    timedOut = b.a();
                    if (timedOut == AsyncTimeout.access$getHead$cp()) {
                        AsyncTimeout.access$setHead$cp((AsyncTimeout) null);
                        return;
                    }
                }

                // Runs after the synchronized block ends, so the callback does not hold the
                // AsyncTimeout.class lock.
                if (timedOut != null) {
                    timedOut.timedOut();
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
