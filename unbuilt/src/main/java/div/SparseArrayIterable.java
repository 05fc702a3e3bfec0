/*
 * Iterable over a SparseArrayCompat; every iterator call returns a new BindingCallback built on
 * the wrapped array.
 */
package div;

import androidx.collection.SparseArrayCompat;

import java.util.Iterator;

import markers.ImmutableListMarker;

public final class SparseArrayIterable implements Iterable, ImmutableListMarker {

    private final SparseArrayCompat sparse;

    public SparseArrayIterable(SparseArrayCompat sparse) {
        this.sparse = sparse;
    }

    @Override
    public final Iterator iterator() {
        return new BindingCallback(sparse);
    }
}
