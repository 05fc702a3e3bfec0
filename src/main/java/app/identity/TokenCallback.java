/*
 * Reports a fetched token with its TokenSource, or the error that stopped the fetch.
 */
package app.identity;

public interface TokenCallback {
    void onSuccess(String token, TokenSource source);

    void onError(Throwable error);
}
