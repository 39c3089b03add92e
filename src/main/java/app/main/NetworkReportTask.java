package app.main;

import app.ads.NetUtil;
import rocket.service.superv.MainActivity;
import task.MainThreadHub;

/**
 * Runs on the executor after an ad click is counted. Once the day's count reaches the stored
 * limit, the main thread takes the ads down.
 */
public class NetworkReportTask implements Runnable {
    public final MainActivity activity;
    public final int adType;
    public final int total;

    public NetworkReportTask(MainActivity activity, int adType, int total) {
        this.activity = activity;
        this.adType = adType;
        this.total = total;
    }

    @Override
    public void run() {
        // total is compared with the cached record's timeout. For example, with timeout 5 a total
        // of 4 returns here, while a total of 5 or more takes the ads down.
        if (total < NetUtil.loadCachedConfig(activity).timeout) {
            return;
        }
        // Views may only be changed on the main thread, so the removal is posted there.
        MainThreadHub.ExecutorHolder.instance.handler.post(() -> {
            if (activity.bannerListener != null) {
                activity.bannerListener.adView.a();
            }
            for (int type = 1; type <= 3; type++) {
                // Clears the rewarded ad of each type from 1 to 3.
                MainActivity.setRewardedAd(activity, type, null);
            }
        });
    }
}
