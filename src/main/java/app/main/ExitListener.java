/*
 * Kills the app's own process on any dialog button. The listener holds no state, so one shared
 * instance serves every dialog.
 */
package app.main;

import android.content.DialogInterface;
import android.os.Process;

/**
 * Ends the app.
 */
public class ExitListener implements DialogInterface.OnClickListener {
    public static final ExitListener instance = new ExitListener();

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Process.killProcess(Process.myPid());
    }
}
