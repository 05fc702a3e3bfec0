/*
 * Wraps a provider so that its first result is cached and returned on every later get, using
 * double-checked locking on volatile fields. A private sentinel marks the not-yet-computed state,
 * so a null result is cached too.
 */
package inject;

import lazy.LazyValue;
import di.DivViewCreator;

import java.util.Objects;

public final class DoubleCheck implements DivViewCreator, LazyValue {
    private static final Object UNINITIALIZED = new Object();

    private volatile DivViewCreator delegate;
    private volatile Object instance = UNINITIALIZED;

    private DoubleCheck(DivViewCreator divViewCreator) {
        this.delegate = divViewCreator;
    }

    /**
     * Returns the argument unchanged if it is already lazy; otherwise it wraps it, and a null
     * argument throws NullPointerException.
     */
    public static LazyValue asLazy(DivViewCreator divViewCreator) {
        return (divViewCreator instanceof LazyValue)
                ? (LazyValue) divViewCreator
                : new DoubleCheck(Objects.requireNonNull(divViewCreator));
    }

    /**
     * Returns an existing DoubleCheck as it is, so it is never wrapped twice.
     */
    public static DivViewCreator asProvider(DivViewCreator delegate) {
        return (delegate instanceof DoubleCheck)
                ? delegate
                : new DoubleCheck(delegate);
    }

    @Override
    public Object get() {
        Object result = instance;
        if (result == UNINITIALIZED) {
            synchronized (this) {
                result = instance;
                if (result == UNINITIALIZED) {
                    result = delegate.get();
                    // A recursive call from inside delegate.get on the same thread can already
                    // have stored a value; the same object is accepted, and a different one
                    // throws.
                    Object currentInstance = instance;
                    if (currentInstance != UNINITIALIZED && currentInstance != result) {
                        throw new IllegalStateException(
                                "Scoped provider was invoked recursively returning different results: "
                                        + currentInstance
                                        + " & "
                                        + result
                                        + ". This is likely due to a circular dependency.");
                    }
                    instance = result;
                    // Once the value is stored the delegate is no longer needed, so the reference
                    // to it is dropped.
                    delegate = null;
                }
            }
        }
        return result;
    }
}
