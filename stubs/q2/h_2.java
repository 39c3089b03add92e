/* Stand-in for the ad SDK's banner view (see j_2). */
package q2;

import android.content.Context;

public class h_2 extends j_2 {
    public h_2(Context context) {
        super(context);
    }
}
