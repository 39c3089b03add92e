/* Stand-in for the ping library's result of one ping. */
package netping;

import java.net.InetAddress;

public class PingResult {
    public final InetAddress address;
    public boolean success;
    public String error;
    /** Milliseconds. */
    public float timeTaken;

    public PingResult(InetAddress address) {
        this.address = address;
    }
}
