/* Stand-in for the ad SDK's boolean flags; all are off, so set-up runs on the calling thread. */
package y3;

public class yl {
    public static final yl a = new yl(false);
    public static final yl b = new yl(false);
    public final Boolean value;

    public yl(boolean value) {
        this.value = value;
    }

    public Object e() {
        return value;
    }
}
