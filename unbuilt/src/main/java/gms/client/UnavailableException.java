/*
 * ApiException subtype that only gms.client code can create, since the class is final and its
 * constructor protected.
 */
package gms.client;

public final class UnavailableException extends ApiException {

	protected UnavailableException() {

		super(null);
	}
}
