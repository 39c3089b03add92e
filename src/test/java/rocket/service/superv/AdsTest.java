/*
 * Robolectric tests of the ad flow on a MainActivity opened from the bundled server-info file. An
 * ad unit id is removed from the data with replace so that its loads fail. idleFor advances the
 * main looper's clock so that delayed retries run.
 */
package rocket.service.superv;

import static org.junit.Assert.*;

import android.widget.RelativeLayout;

import org.junit.Test;

import app.ads.AdUtils;
import app.ads.ConfigModel;
import app.ads.NetUtil;

public class AdsTest extends AppTest {

    @Test
    public void bannerLoadsBelowTheNoticeAndFollowsTheLifecycle() throws Exception {
        MainActivity a = open(data());
        q2.h_2 banner = a.bannerListener.adView;
        // The banner's RelativeLayout params must carry a BELOW rule naming the given view id.
        assertEquals(2131296778, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.BELOW]);
        assertTrue(a.bannerListener.loaded);
        controller.pause().stop();
        assertTrue(banner.paused);
        controller.start().resume();
        assertFalse(banner.paused);
        controller.pause().stop().destroy();
        assertTrue(banner.destroyed);
    }

    @Test
    public void failedBannerRetriesEverySecondUpToFiveFailures() throws Exception {
        MainActivity a = open(data().replace("banner-main", ""));
        // Ten seconds let the retries from the first start run out, so the counts below start from
        // a settled banner.
        idleFor(10000);
        q2.h_2 banner = a.bannerListener.adView;
        int loads = banner.loads;
        // Worked count: the manual load adds 1 at once. One more load follows a second later,
        // giving loads + 2. Ten seconds later the total is loads + 5 and no more come, because
        // five failures end the retries.
        a.bannerListener.loadBanner();
        idle();
        assertEquals(loads + 1, banner.loads);
        idleFor(1000);
        assertEquals(loads + 2, banner.loads);
        idleFor(10000);
        assertEquals(loads + 5, banner.loads);
        assertFalse(a.bannerListener.loaded);
        // A pause and resume asks for the banner again even after the retries have stopped.
        controller.pause().resume();
        assertEquals(loads + 6, banner.loads);
    }

    @Test
    public void rewardedAdLoadsOnceAndReloadsAfterDismissal() throws Exception {
        int requests = a3.a_2.requests;
        MainActivity a = open(data());
        a3.a_2 ad = a.rewardedAdType1;
        assertEquals("rewarded-main", ad.adUnitId);
        a.loadRewardedAd();
        // Counted from before open, the start and this explicit loadRewardedAd make a single
        // request between them.
        assertEquals(requests + 1, a3.a_2.requests);
        // l() on the callback acts as the dismissal. The first one leaves a different ad object in
        // rewardedAdType1.
        ad.callback.l();
        idle();
        assertNotNull(a.rewardedAdType1);
        assertNotSame(ad, a.rewardedAdType1);
        // With interstitialReload at 0, the next dismissal leaves rewardedAdType1 null, and the
        // whole test ends at two requests.
        a.serverInfo.interstitialReload = 0;
        a.rewardedAdType1.callback.l();
        idle();
        assertNull(a.rewardedAdType1);
        assertEquals(requests + 2, a3.a_2.requests);
    }

    @Test
    public void failedRewardedAdRetriesUntilMaxRetries() throws Exception {
        int requests = a3.a_2.requests;
        MainActivity a = open(data().replace("rewarded-main", ""));
        idleFor(10000);
        // With the unit id removed, the requests stop at three in ten seconds and no ad is kept.
        assertEquals(requests + 3, a3.a_2.requests);
        assertNull(a.rewardedAdType1);
    }

    @Test
    public void adTapsCountPerDayUntilTheLimitTakesTheAdsDown() throws Exception {
        MainActivity a = open(data());
        // Seeds key "7" with a record whose day is long past, encoded with flags 3. After one tap
        // the count is 1 and the day is today, so a new day starts counting afresh.
        AdUtils.storeValue(a, "7", JNIHelper.encode("{\"a\":2,\"b\":5,\"c\":\"2000-01-01\"}", 3));
        assertFalse(NetUtil.isCacheValid(a, "ads"));
        a.bannerListener.adView.performClick();
        ConfigModel record = NetUtil.loadCachedConfig(a);
        assertEquals(1, record.retries);
        // formatDate takes seconds, hence the division of the millisecond clock.
        assertEquals(NetUtil.formatDate(System.currentTimeMillis() / 1000L), record.label);
        assertFalse(NetUtil.isCacheValid(a, "ads"));
        // The rewarded callback's k() counts as the next tap. The shutdown runs in background
        // work, so the test waits until the banner is destroyed.
        a.rewardedAdType1.callback.k();
        Host.await(() -> a.bannerListener.adView.destroyed);
        assertNull(a.rewardedAdType1);
        assertTrue(NetUtil.isCacheValid(a, "ads"));
        // After the shutdown, setupContent leaves the banner and interstitial unit ids empty.
        a.setupContent();
        assertEquals("", a.bannerListener.adView.adUnitId);
        assertEquals("", a.serverInfo.interstitialAdUnitId);
    }
}
