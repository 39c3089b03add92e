/*
 * Shows a short toast on run: config_saved when saved is true, otherwise invalid_config. Toast
 * needs a thread with a Looper, such as the main thread.
 */
package app.main;

import android.widget.Toast;

import rocket.service.superv.MainActivity;
import rocket.service.superv.R;

public class ToastTask implements Runnable {
    public final MainActivity activity;
    public final boolean saved;

    public ToastTask(MainActivity activity, boolean saved) {
        this.activity = activity;
        this.saved = saved;
    }

    @Override
    public void run() {
        Toast.makeText(activity, saved ? R.string.config_saved : R.string.invalid_config, Toast.LENGTH_SHORT).show();
    }
}
