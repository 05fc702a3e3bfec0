/*
 * Builds ApiContainer objects and fills unset settings and looper with defaults.
 */
package gms.client;

import android.os.Looper;

/**
 * Builder for {@link ApiContainer} objects.
 */
public final class ClientBuilder {

	private Looper looper;
	private config.Channel settings;

	public final ApiContainer build() {

		// Defaults are written back to the fields, so repeated build calls reuse the same settings
		// object.
		if (settings == null) {
			settings = new config.Channel();
		}
		if (looper == null) {
			looper = Looper.getMainLooper();
		}
		return new ApiContainer(settings, looper);
	}
}
