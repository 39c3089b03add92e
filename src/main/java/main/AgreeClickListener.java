/*
 * Positive-button handler of the agreement dialog. It writes "1" under key "0" before calling
 * refreshServer, so the flag is already stored whatever the load then does.
 */
package main;

import android.content.DialogInterface;

import app.ads.AdUtils;
import rocket.service.superv.MainActivity;

/**
 * The agreement is accepted: "0" is stored, so it is not asked again, and the server info loads.
 */
public class AgreeClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public AgreeClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AdUtils.storeValue(activity, "0", "1");
        activity.refreshServer();
    }
}
