package app.main;

import app.ads.CountryResources;
import rocket.service.superv.MainActivity;

/**
 * Shows a node: its flag on connectButton and its country name on nodeView.
 */
public class UpdateViewTask implements Runnable {
    public final MainActivity activity;
    public final String countryCode;
    public final String countryName;

    public UpdateViewTask(MainActivity activity, String countryCode, String countryName) {
        this.activity = activity;
        this.countryCode = countryCode;
        this.countryName = countryName;
    }

    @Override
    public void run() {
        // A code missing from flagByCountry gives null, so the button keeps its old image while
        // the country name is still set.
        Integer flag = CountryResources.flagByCountry.get(countryCode);
        if (flag != null) {
            activity.connectButton.setImageResource(flag);
        }
        activity.nodeView.setText(countryName);
    }
}
