package app.task;

/**
 * What a Task is scheduled by.
 */
public interface Owner {
}
