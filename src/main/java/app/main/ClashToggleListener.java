/*
 * On each click, reads "enable_clash" through the app's preferences content provider, stores the
 * opposite value and shows the matching label. The read defaults to true, so the first click on a
 * fresh install stores false and shows clash_off.
 */
package app.main;

import android.net.Uri;
import android.view.View;

import rocket.service.superv.MainActivity;
import rocket.service.superv.PreferencesProvider;
import rocket.service.superv.R;

/**
 * Flips "enable_clash" and the toggle's label.
 */
public class ClashToggleListener implements View.OnClickListener {
    public final MainActivity activity;

    public ClashToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Uri uri = Uri.parse("content://rocket.service.super/preferences");
        boolean enabled = !PreferencesProvider.getBoolean(activity.getContentResolver(), uri, "enable_clash", true);
        PreferencesProvider.putBoolean(activity.getContentResolver(), uri, "enable_clash", enabled);
        activity.clashToggle.setText(enabled ? R.string.clash_on : R.string.clash_off);
    }
}
