/*
 * Runnable for a delayed rewarded-ad retry. The callback is read from activity.rewardedLoader when
 * run() executes, not when the task is built, so the current callback and its adUnitId go to
 * a3.a_2.b along with a new request.
 */
package main;

import rocket.service.superv.MainActivity;

/**
 * Requests the rewarded ad again, keeping the callback's attempt count.
 */
public class RewardedAdInitTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public RewardedAdInitTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity.RewardedLoadCallback callback = activity.rewardedLoader.callback;
        a3.a_2.b(activity.currentActivity, callback.adUnitId, new q2.e_2(new q2.e_2.a_2()), callback);
    }
}
