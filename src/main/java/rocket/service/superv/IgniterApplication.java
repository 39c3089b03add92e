/*
 * Process-wide start-up that runs before any activity. It points ConfigDefaults.dataDir at the
 * app's files directory and fills the shared deviceInfo with the Android ID and the SIM operator.
 */
package rocket.service.superv;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.ads.DeviceInfo;
import app.config.ConfigDefaults;

public class IgniterApplication extends Application {
    public static final DeviceInfo deviceInfo = new DeviceInfo();

    @Override
    public void onCreate() {
        super.onCreate();
        ConfigDefaults.dataDir = getFilesDir().getPath();
        deviceInfo.androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The telephony service can be absent, and then simOperator stays null.
        deviceInfo.simOperator = telephony == null ? null : telephony.getSimOperator();
    }
}
