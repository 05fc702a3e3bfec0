/*
 * Final ApiConstants implementation whose package-private constructor limits creation to
 * gms.client.
 */
package gms.client;

public final class ReservedApiImpl implements ApiConstants {

	ReservedApiImpl() {}
}
