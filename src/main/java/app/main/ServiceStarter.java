package app.main;

import android.content.Intent;

import app.service.TrojanService;
import rocket.service.superv.MainActivity;

/**
 * Starts the proxy service, which reads the saved config.
 */
public class ServiceStarter implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ServiceStarter(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        // An intent with no action makes TrojanService.onStartCommand call startProxy, which
        // restarts the core if it is already running.
        activity.startService(new Intent(activity, TrojanService.class));
    }
}
