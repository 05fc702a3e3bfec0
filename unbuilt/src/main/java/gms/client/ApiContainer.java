package gms.client;

import android.os.Looper;

/**
 * Holds the settings; the looper passed to the constructor is not kept.
 */
public final class ApiContainer {

	/**
	 * Built once at class initialization with the builder's defaults.
	 */
	public static final ApiContainer DEFAULT = new ClientBuilder().build();
	public final config.Channel settings;

	ApiContainer(config.Channel settings, Looper looper) {

		this.settings = settings;
	}
}
