package app.iter;

import java.util.Iterator;

import kotlin.sequences.Sequence;

/**
 * Exposes any raw Iterable as a Sequence; iterator() goes straight to the wrapped iterable.
 */
final public class IterableWrapper implements Sequence<Object> {
    final public Iterable iterable;


    public IterableWrapper(Iterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator<Object> iterator() {
        return iterable.iterator();
    }
}
