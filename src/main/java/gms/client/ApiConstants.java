/*
 * Holds one shared ReservedApiImpl, created when this interface is first initialized.
 */
package gms.client;

public interface ApiConstants {

	ReservedApiImpl INSTANCE = new ReservedApiImpl();
}
