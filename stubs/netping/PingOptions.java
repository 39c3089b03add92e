/* Stand-in for the ping library's options. */
package netping;

public class PingOptions {
    /** Milliseconds to wait for a reply. */
    public int timeout = 1000;
}
