/*
 * Creates a Loader for a key from the Host given at construction and a new ConversionResult that
 * wraps the given Failure; each create call builds new instances.
 */
package app.factory;

import result.Failure;

import loading.Host;
import loading.Key;
import loading.Loader;

import hosts.HostImpl;

public final class ProviderFactory {

    private final Host host;

    public ProviderFactory(HostImpl host) {
        this.host = host;
    }

    public final Loader create(Key key, Failure failure) {
        ConversionResult ins = new ConversionResult(failure);
        return new Loader(key, this.host, ins);
    }
}
