/*
 * Base for named work items: subclasses supply getDelay, and each task carries a periodic flag, a
 * mutable owner and a lastRun time starting at -1.
 */
package app.task;

import kotlin.jvm.internal.Intrinsics;

public abstract class Task {
    public final String name;
    public final boolean periodic;
    public Owner owner;
    public long lastRun;

    public Task(final String name, final boolean periodic) {
        // A null name throws NullPointerException here, at construction, rather than later in
        // toString.
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
        this.periodic = periodic;
        this.lastRun = -1L;
    }

    @Override
    public String toString() {
        return this.name;
    }

    public abstract long getDelay();
}
