/*
 * Builds two switches in code from the shared ConfigDefaults.config and is itself the listener of
 * both. Any change copies both switch states into that same object and saves it whole to
 * ConfigDefaults.configPath.
 */
package rocket.service.superv.settings.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import app.config.ConfigDefaults;
import app.util.FileUtils;
import rocket.service.superv.R;
import rocket.service.superv.TrojanConfig;

/**
 * Switches for the running config's certificate check and IPv6; each change is saved to the
 * config file, which MainActivity.onPostCreate reads back.
 */
public class SettingsActivity extends Activity implements CompoundButton.OnCheckedChangeListener {
    public Switch verifyCertSwitch;
    public Switch ipv6Switch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrojanConfig config = ConfigDefaults.config;
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // addSwitch calls setChecked before it attaches the listener, so building the screen
        // triggers no save. onCheckedChanged reads both fields, and the listener cannot fire while
        // ipv6Switch is still null.
        verifyCertSwitch = addSwitch(layout, R.string.verify_cert, config.getVerifyCert());
        ipv6Switch = addSwitch(layout, R.string.enable_ipv6, config.getEnableIpv6());
        setContentView(layout);
    }

    private Switch addSwitch(LinearLayout layout, int label, boolean checked) {
        Switch view = new Switch(this);
        view.setText(label);
        view.setChecked(checked);
        view.setOnCheckedChangeListener(this);
        layout.addView(view);
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        TrojanConfig config = ConfigDefaults.config;
        // Both switches are read, not just the one that changed, so the file always holds the pair
        // as shown. Every other config field is saved as it currently is in memory.
        config.setVerifyCert(verifyCertSwitch.isChecked());
        config.setEnableIpv6(ipv6Switch.isChecked());
        // Each toggle writes the file at once, on the main thread.
        FileUtils.saveConfig(config, ConfigDefaults.configPath());
    }
}
