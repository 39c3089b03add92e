/*
 * A dialog button listener that hands the stored VPN consent intent to the activity's
 * vpnPrepareLauncher. The button pressed is ignored, and the consent result goes to the callback
 * that launcher was registered with.
 */
package app.main;

import android.content.DialogInterface;
import android.content.Intent;

import rocket.service.superv.MainActivity;

/**
 * Launches the VPN consent intent.
 */
public class IntentLauncherListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final Intent intent;

    public IntentLauncherListener(MainActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.vpnPrepareLauncher.launch(intent);
    }
}
