/*
 * Shows vpn_refused as a long toast when the button is pressed, whichever button it is. The
 * activity serves as the toast's context.
 */
package app.main;

import android.content.DialogInterface;
import android.widget.Toast;

import rocket.service.superv.MainActivity;
import rocket.service.superv.R;

/**
 * Cancel on the VPN explanation: the VPN was not allowed.
 */
public class ToastOnClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ToastOnClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Toast.makeText(activity, R.string.vpn_refused, Toast.LENGTH_LONG).show();
    }
}
