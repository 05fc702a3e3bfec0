/*
 * Iterable whose every iterator() call invokes the provider for a fresh Iterator and wraps it in
 * MappingIterator.
 */
package collect;

import java.util.Iterator;

import functions.Function0;
import markers.ImmutableListMarker;

public final class SequenceIterable implements Iterable, ImmutableListMarker {
    private final Function0 provider;

    public SequenceIterable(Function0 function0) {
        this.provider = function0;
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        return new MappingIterator((Iterator) this.provider.invoke());
    }
}
