/* Stand-in for the ad SDK's flag set-up. */
package y3;

import android.content.Context;

public class nk {
    public static final yl N8 = new yl(false);
    public static boolean loaded;

    public static void a(Context context) {
        loaded = true;
    }
}
