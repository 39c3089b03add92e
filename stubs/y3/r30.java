/* Stand-in for the ad SDK's logger. */
package y3;

import android.util.Log;

public class r30 {
    public static void b(String message) {
        Log.i("Ads", message);
    }

    public static void h(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
