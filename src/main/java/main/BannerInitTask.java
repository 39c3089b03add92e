/*
 * Runnable for a delayed banner retry. Each run builds a new q2.e_2 from a new q2.e_2.a_2 and
 * passes it to the listener's adView.b.
 */
package main;

import rocket.service.superv.MainActivity;

/**
 * Requests the banner again, keeping the listener's failure count.
 */
public class BannerInitTask implements Runnable {
    public final MainActivity.BannerAdListener listener;

    public BannerInitTask(MainActivity.BannerAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.adView.b(new q2.e_2(new q2.e_2.a_2()));
    }
}
