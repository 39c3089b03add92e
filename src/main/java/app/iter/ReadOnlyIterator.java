/*
 * Base for read-only iterators over ints: subclasses supply nextInt(), next() returns that value
 * boxed as an Integer, and remove() always throws UnsupportedOperationException.
 */
package app.iter;

import java.util.Iterator;

import kotlin.jvm.internal.markers.KMappedMarker;

public abstract class ReadOnlyIterator implements Iterator, KMappedMarker {

    abstract public int nextInt();

    @Override
    public void forEachRemaining(java.util.function.Consumer consumer) {
        Iterator.super.forEachRemaining(consumer);
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public Object next() {
        return nextInt();
    }
}
