/*
 * A server node. It is Serializable so it can travel in an Intent extra, where ResultHandler reads
 * it back.
 */
package app.ads;

import java.io.Serializable;

/**
 * One node of the server info.
 */
public class MediaVariant implements Serializable {
    public String address;
    public String password;
    public String countryCode;
    public int weight;
    public int[] ports;

    /**
     * One of the node's ports, chosen at random.
     */
    public int getSelectedValue() {
        // Each port is equally likely, e.g. {443, 8443} gives each one half the time; an empty
        // array makes nextInt throw.
        return ports[NetUtil.random.nextInt(ports.length)];
    }
}
