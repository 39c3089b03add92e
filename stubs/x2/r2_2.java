/* Stand-in for the ad SDK's initialisation listener. */
package x2;

public class r2_2 {
    public final s2_2 manager;

    public r2_2(s2_2 manager) {
        this.manager = manager;
    }
}
