/* Stand-in for the ad SDK's settings manager: the set-up steps only record that they ran. */
package x2;

import android.content.Context;
import android.os.RemoteException;

public class s2_2 {
    private static final s2_2 instance = new s2_2();
    public final Object a = new Object();
    public final Object e = new Object();
    /** Started, initialised. */
    public boolean c;
    public boolean d;
    public boolean configured;
    public final Settings f = new Settings();
    public final Object g = new Object();

    public static s2_2 b() {
        return instance;
    }

    public void a(Context context) {
        configured = true;
    }

    public void d(Context context) {
        d = true;
    }

    public static class Settings {
        public r2_2 listener;
        public y3.lu adapter;

        public void U1(r2_2 initListener) throws RemoteException {
            listener = initListener;
        }

        public void N0(y3.lu adapterCreator) throws RemoteException {
            adapter = adapterCreator;
        }
    }
}
