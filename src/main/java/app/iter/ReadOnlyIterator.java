package app.iter;

import j$.util.Iterator$_CC;
import j$.util.function.Consumer;
import j$.util.function.Consumer$VivifiedWrapper;

import java.util.Iterator;

import f7.a_2;

/**
 * Subclasses supply nextInt(); next() boxes it, so each element comes back as an Integer.
 */
public abstract class ReadOnlyIterator implements Iterator, a_2, j$.util.Iterator {

    abstract public int nextInt();

    @Override
    public void forEachRemaining(Consumer consumer) {
        Iterator$_CC.$default$forEachRemaining(this, consumer);
    }

    @Override
    public void forEachRemaining(java.util.function.Consumer consumer) {
        // The platform Consumer is converted first so both overloads share one default
        // implementation.
        Iterator$_CC.$default$forEachRemaining(this, Consumer$VivifiedWrapper.convert(consumer));
    }

    @Override
    public void remove() {
        // Removal is never supported.
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public Object next() {
        return nextInt();
    }
}
