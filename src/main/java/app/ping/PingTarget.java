/*
 * Holds what one ping session needs: a host name or resolved address, ping options, a repeat count
 * where zero means no limit, and a volatile cancel flag another thread may set.
 */
package app.ping;

import java.net.InetAddress;

import netping.PingOptions;

public class PingTarget {
    public String hostName = null;
    public InetAddress address;
    public final PingOptions options = new PingOptions();
    public int count = 1;
    public volatile boolean cancelled = false;

    public interface PingCallback {
        void onError(Exception error);
    }
}
