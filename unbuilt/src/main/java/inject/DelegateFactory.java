/*
 * Forwards get to a delegate that is set once after construction; calling get before it is set, or
 * setting it a second time, throws IllegalStateException.
 */
package inject;

import di.DivViewCreator;

public final class DelegateFactory implements BaseFactory {

    private DivViewCreator delegate;

    /**
     * The first argument must be a DelegateFactory, or the cast throws ClassCastException.
     */
    public static void setDelegate(DivViewCreator delegateFactory, DivViewCreator delegate) {
        DelegateFactory factory = (DelegateFactory) delegateFactory;

        if (factory.delegate != null) {
            throw new IllegalStateException();
        }

        factory.delegate = delegate;
    }

    @Override
    public final Object get() {
        DivViewCreator localDelegate = this.delegate;

        if (localDelegate != null) {
            Object result = localDelegate.get();
            return result;
        }

        throw new IllegalStateException();
    }
}
