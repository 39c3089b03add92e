package app.iter;

import java.util.Iterator;

import k7.d_2;

/**
 * Exposes any raw Iterable as d_2; iterator() goes straight to the wrapped iterable.
 */
final public class IterableWrapper implements d_2<Object> {
    final public Iterable iterable;


    public IterableWrapper(Iterable iterable) {
        this.iterable = iterable;
    }

    @Override
    public Iterator<Object> iterator() {
        return iterable.iterator();
    }
}
