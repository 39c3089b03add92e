/* Stand-in for the ad SDK's full-screen (rewarded) ad. A load answers on the main looper: loaded
 * when the unit id is not blank, failed when it is. */
package a3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class a_2 {
    public static int requests;
    public final String adUnitId;
    public a6.v_2 callback;

    public a_2(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Load. */
    public static void b(Context context, String adUnitId, q2.e_2 request, b_2 loadCallback) {
        requests++;
        new Handler(Looper.getMainLooper()).post(() -> {
            // This stub decides only by whether the unit id is blank and fetches nothing, unlike
            // the real SDK's load.
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                loadCallback.m(new q2.k_2("no ad unit id"));
            } else {
                loadCallback.p(new a_2(adUnitId));
            }
        });
    }

    /** Sets the full-screen callback. */
    public void c(a6.v_2 fullScreenCallback) {
        callback = fullScreenCallback;
    }
}
