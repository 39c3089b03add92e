/*
 * Opens AboutActivity on a click, using the activity both as the Intent's context and to start the
 * new screen.
 */
package main;

import android.content.Intent;
import android.view.View;

import rocket.service.superv.AboutActivity;
import rocket.service.superv.MainActivity;

public class AboutClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public AboutClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }
}
