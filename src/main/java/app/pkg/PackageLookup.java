/*
 * Wraps PackageManager queries by package name, using the context supplied at construction. Each
 * call fetches the manager afresh and lets NameNotFoundException propagate when the package is not
 * installed.
 */
package app.pkg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class PackageLookup {
	protected final Context context;

	public PackageLookup(Context context) {
		super();
		this.context = context;
	}

	/**
	 * Flags pass straight through as PackageManager flag bits, though the argument order is
	 * reversed relative to the framework call.
	 */
	public final ApplicationInfo getApplicationInfo2(final int flags, final String packageName) throws PackageManager.NameNotFoundException {
		final ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, flags);
		return applicationInfo;
	}

	public final CharSequence getApplicationLabel2(final String packageName) throws PackageManager.NameNotFoundException {
		// Fetches ApplicationInfo with no flags, then has the manager resolve its display label.
		return context.getPackageManager().getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
	}

	public final PackageInfo getPackageInfo2(final String packageName) throws PackageManager.NameNotFoundException {
		// Flags of zero request only the basic package fields.
		final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		return packageInfo;
	}
}
