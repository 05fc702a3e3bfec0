/*
 * Builds a new object on each get() call, choosing one of five types by the index fixed at
 * construction. The static accessors return the shared instances for indexes 0 to 4 held in
 * ProviderKinds instead of creating new ones.
 */
package app.ref;

import inject.BaseFactory;

public final class ProviderKind implements BaseFactory {

    public final int index;

    public ProviderKind(int index) {
        this.index = index;
    }

    /**
     * Returns the shared index-0 instance, so repeated calls give the same ProviderKind.
     */
    public static ProviderKind first() {
        return ProviderKinds.first;
    }

    public static ProviderKind second() {
        return ProviderKinds.second;
    }

    public static ProviderKind third() {
        return ProviderKinds.third;
    }

    public static ProviderKind fourth() {
        return ProviderKinds.fourth;
    }

    public static ProviderKind fifth() {
        return ProviderKinds.fifth;
    }

    @Override
    public final Object get() {
        // Index 0 gives ActionClickListener, 1 ViewIdMap, 2 RadioCheckListener and 3
        // PatternDialogOkListener.
        switch (index) {
            case 0:
                return new ActionClickListener();
            case 1:
                return new ViewIdMap();
            case 2:
                return new RadioCheckListener();
            case 3:
                return new PatternDialogOkListener();
            // Any index other than 0 to 3, including 4, builds an WorkspaceManager.
            default:
                return new WorkspaceManager();
        }
    }
}
