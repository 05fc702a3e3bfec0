/*
 * Unsupported-operation exception that carries the missing Feature and builds its message on
 * demand.
 */
package gms.client;

import com.google.android.gms.common.Feature;

/**
 * Raised when requiring a feature which is not available.
 */

public final class MissingFeatureException extends UnsupportedOperationException {

	private final Feature feature;

	public MissingFeatureException(Feature feature) {

		this.feature = feature;
	}

	@Override
	public final String getMessage() {

		// String.valueOf turns a null feature into "null", so the message becomes "Missing null"
		// instead of throwing.
		String feature = String.valueOf(this.feature);
		// The capacity of 8 is the length of the "Missing " prefix.
		StringBuilder sb = new StringBuilder(8 + feature.length());
		sb.append("Missing ");
		sb.append(feature);
		return sb.toString();
	}
}
