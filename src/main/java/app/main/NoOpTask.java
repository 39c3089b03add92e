/*
 * A task whose run has no effect; it only keeps the activity it was given.
 */
package app.main;

import rocket.service.superv.MainActivity;

public class NoOpTask implements Runnable {
    public final MainActivity activity;

    public NoOpTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
    }
}
