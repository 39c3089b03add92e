/* Stand-in for the ad SDK's banner listener: b failed, d loaded, e closed, R clicked. */
package q2;

public abstract class c_2 {
    public void b(k_2 error) {
    }

    public void d() {
    }

    public void e() {
    }

    public void R() {
    }
}
