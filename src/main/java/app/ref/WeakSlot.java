/*
 * An immutable pair of a weak reference and an int generation number; the reference may clear
 * while the generation stays as given.
 */
package app.ref;

import java.lang.ref.WeakReference;

final class WeakSlot {
    private final WeakReference ref;
    private final int generation;

    public WeakSlot(WeakReference ref, int generation) {
        this.ref = ref;
        this.generation = generation;
    }

    public final int getGeneration() {
        return generation;
    }

    public final WeakReference getRef() {
        return ref;
    }
}
