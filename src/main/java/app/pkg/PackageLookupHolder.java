/*
 * Lazily builds one shared PackageLookup, guarded by a lock on the holder instance.
 */
package app.pkg;

import android.content.Context;

public final class PackageLookupHolder {
	private static PackageLookupHolder INSTANCE = new PackageLookupHolder();

	public static PackageLookup getLookup(final Context context) {
		final PackageLookupHolder instance = INSTANCE;
		synchronized (instance) {
			// The first caller's context wins; contexts passed later are ignored.
			if (instance.lookup == null) {
				// Falls back to the given context when no application context is returned.
				final Context c = context.getApplicationContext() != null
						? context.getApplicationContext()
						: context;
				instance.lookup = new PackageLookup(c);
			}
			return instance.lookup;
		}
	}

	private PackageLookup lookup = null;
}
