/*
 * Wraps a TaskAction as a Task whose getDelay runs the action on every call and returns -1; two
 * constructor arguments are accepted but not kept.
 */
package app.task;

import action.TaskAction;

public final class ActionTask extends Task {
    public final TaskAction action;

    public ActionTask(final TaskAction action, final String ignoredName, final boolean ignoredFlag, final String name, final boolean periodic) {
        super(name, periodic);
        this.action = action;
    }

    @Override
    public long getDelay() {
        this.action.run();
        return -1L;
    }
}
