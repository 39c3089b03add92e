/* Stand-in for the ad SDK's full-screen content callback: q shown, n failed to show, o impression,
 * l dismissed, k clicked. */
package a6;

public abstract class v_2 {
    public void q() {
    }

    public void n(q2.a_2 error) {
    }

    public void o() {
    }

    public void l() {
    }

    public void k() {
    }
}
