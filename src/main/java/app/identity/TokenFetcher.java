/*
 * Starts a token fetch for a Context; the outcome arrives through the given TokenCallback.
 */
package app.identity;

import android.content.Context;

public interface TokenFetcher {
    void fetch(Context context, TokenCallback tokenCallback);
}
