/*
 * Holds one shared ProviderKind for each index from 0 through 4, each created once when this class
 * is initialized.
 */
package app.ref;

abstract class ProviderKinds {
    static final ProviderKind first = new ProviderKind(0);

    static final ProviderKind second = new ProviderKind(1);

    static final ProviderKind third = new ProviderKind(2);

    static final ProviderKind fourth = new ProviderKind(3);

    static final ProviderKind fifth = new ProviderKind(4);
}
