/* Stand-in for the ad SDK's flag registry: each flag answers its own value. */
package x2;

public final class r_2 {
    public static final r_2 d = new r_2();
    public final r_2 c = this;

    public Object a(y3.yl flag) {
        return flag.e();
    }
}
