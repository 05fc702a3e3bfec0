/*
 * Factory that returns a new LazyObject on each get; one shared instance comes from
 * SingletonHolder.
 */
package app.provider;

import inject.BaseFactory;

@SuppressWarnings("rawtypes")
public final class ProviderFactory implements BaseFactory {

	public static ProviderFactory getInstance() {
		return SingletonHolder.INSTANCE;
	}

	@Override
	public final Object get() {
		return new LazyObject();
	}

}
