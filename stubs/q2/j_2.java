/* Stand-in for the ad SDK's base banner view: a plain placeholder that shows. A load answers on the
 * main looper: loaded when the unit id is not blank, failed when it is. A tap reports a click. */
package q2;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class j_2 extends TextView {
    public String adUnitId;
    public c_2 listener;
    public f_2 adSize;
    public int loads;
    public boolean paused;
    public boolean destroyed;

    public j_2(Context context) {
        super(context);
        setText("Ad");
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setPadding(0, 16, 0, 16);
        setOnClickListener(view -> listener.R());
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdSize(f_2 size) {
        adSize = size;
    }

    public void setAdListener(c_2 adListener) {
        listener = adListener;
    }

    /** Load. */
    public void b(e_2 request) {
        loads++;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                listener.b(new k_2("no ad unit id"));
            } else {
                listener.d();
            }
        });
    }

    /** Destroy. */
    public void a() {
        destroyed = true;
        setVisibility(GONE);
    }

    /** Pause. */
    public void c() {
        paused = true;
    }

    /** Resume. */
    public void d() {
        paused = false;
    }
}
