/*
 * Holds the shared ProviderFactory, created when this class initializes.
 */
package app.provider;

abstract class SingletonHolder {
	static final ProviderFactory INSTANCE = new ProviderFactory();
}
