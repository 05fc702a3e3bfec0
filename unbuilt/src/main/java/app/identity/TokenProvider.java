/*
 * Fetches a token through TokenClient and keeps each callback wrapper in a list. fetch wraps the
 * callback in a SeekListener, adds it to listeners while holding lock, then registers it on the
 * Task. The static accessors return that same lock and list, and code that touches the list should
 * hold the lock, as fetch does.
 */
package app.identity;

import android.content.Context;

import java.util.ArrayList;

import tokens.TokenClient;

import y.Task;

public final class TokenProvider implements TokenFetcher {
    private final Object lock = new Object();
    private final ArrayList listeners = new ArrayList();

    public static final ArrayList getListeners(TokenProvider provider) {
        return provider.listeners;
    }

    public static final Object getLock(TokenProvider provider) {
        return provider.lock;
    }

    @Override // app.identity.TokenFetcher
    public final void fetch(Context context, TokenCallback tokenCallback) {
        Task task = new TokenClient(context).requestToken();
        SeekListener seekListener = new SeekListener(this, tokenCallback);
        // The wrapper is added before task.c, so it is already listed when the task receives it.
        synchronized (this.lock) {
            this.listeners.add(seekListener);
        }
        task.c(seekListener);
    }
}
