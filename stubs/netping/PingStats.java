/* Stand-in for the ping library's session statistics: the average counts only the replies
 * without an error, and the target is reachable when any reply came back. */
package netping;

import java.net.InetAddress;

public class PingStats {
    public final InetAddress address;
    public final long noPings;
    public final long packetsLost;
    public final float minTime;
    public final float maxTime;
    public final float averageTime;
    public final boolean reachable;

    public PingStats(InetAddress address, long noPings, long packetsLost, float totalTime, float minTime, float maxTime) {
        this.address = address;
        this.noPings = noPings;
        this.packetsLost = packetsLost;
        this.minTime = minTime;
        this.maxTime = maxTime;
        long replies = noPings - packetsLost;
        this.averageTime = replies > 0 ? totalTime / replies : 0F;
        this.reachable = replies > 0;
    }
}
