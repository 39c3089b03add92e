/*
 * Dismisses the activity's loading dialog when run; if there is no dialog, run does nothing.
 */
package app.main;

import rocket.service.superv.MainActivity;

public class DialogDismisser implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public DialogDismisser(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
