/*
 * Provider that returns one fixed non-null object on every get; of rejects null with
 * NullPointerException.
 */
package inject;

import lazy.LazyValue;

public final class InstanceFactory implements BaseFactory, LazyValue {
    private final Object instance;

    private InstanceFactory(Object instance) {
        this.instance = instance;
    }

    public static InstanceFactory of(Object instance) {
        if (instance == null) throw new NullPointerException("instance cannot be null");
        return new InstanceFactory(instance);
    }

    @Override
    public Object get() {
        return instance;
    }
}
