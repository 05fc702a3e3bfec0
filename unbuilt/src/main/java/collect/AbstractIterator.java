/*
 * Lazy iterator driven by a state flag: hasNext calls computeNext only when no value is waiting,
 * and the subclass reports a value through setNext or the end through endOfData.
 */
package collect;

import app.json.read.Node;

import java.util.Iterator;
import java.util.NoSuchElementException;

import markers.ImmutableListMarker;

public abstract class AbstractIterator implements Iterator, ImmutableListMarker {
    private Object value;
    private IterState state = IterState.NotReady;

    protected final void endOfData() {
        this.state = IterState.Done;
    }

    protected final void setNext(Node node) {
        this.value = node;
        this.state = IterState.Ready;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        // Failed is left behind when an earlier computeNext threw or reported neither a value nor
        // the end, and any later hasNext call then throws.
        boolean notFailed = this.state != IterState.Failed;
        if (!notFailed) {
            throw new IllegalArgumentException("Failed requirement.".toString());
        }
        // Ordinal 0 is Ready and 2 is Done, so this order must match the IterState declaration.
        int ordinal = this.state.ordinal();
        if (ordinal != 0) {
            if (ordinal == 2) {
                return false;
            }
            // Failed is set before computeNext so that it only stays Failed if computeNext neither
            // calls setNext nor calls endOfData.
            this.state = IterState.Failed;
            computeNext();
            return this.state == IterState.Ready;
        }
        return true;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (hasNext()) {
            // Going back to NotReady makes the next hasNext compute a fresh value; the returned
            // value stays stored until setNext replaces it.
            this.state = IterState.NotReady;
            Object obj = this.value;
            return obj;
        }
        throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    protected abstract void computeNext();
}
