package task;

/**
 * Work for MainThreadHub's executor.
 */
public abstract class BackgroundTask implements Runnable {
}
