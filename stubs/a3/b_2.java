/* Stand-in for the ad SDK's full-screen ad load callback: p loaded, m failed. */
package a3;

public abstract class b_2 {
    public void p(Object ad) {
    }

    public void m(q2.k_2 error) {
    }
}
