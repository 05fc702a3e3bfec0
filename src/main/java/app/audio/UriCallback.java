package app.audio;

import android.net.Uri;

public interface UriCallback {
    /**
     * Handles picking file(s).
     *
     * @param uri URIs of the picked files
     */
    void onUrisPicked(Uri[] uri);
}
