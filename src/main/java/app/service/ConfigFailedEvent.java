/*
 * A main-thread task that turns the result of a connection test into a single reportConnectionInfo
 * call to the service's callbacks.
 */
package app.service;

import rocket.service.superv.TrojanConfig;

/**
 * Posted on the main thread when a config test ends: a negative latency is a failure. The
 * tested URL is the config's remark.
 */
public class ConfigFailedEvent implements Runnable {
    public final TrojanService service;
    public final TrojanConfig config;
    public final float latency;

    public ConfigFailedEvent(TrojanService service, TrojanConfig config, float latency) {
        this.service = service;
        this.config = config;
        this.latency = latency;
    }

    @Override
    public void run() {
        // Any latency of zero or more counts as success with an empty message; -1, for example,
        // fails with host_unreachable.
        String message = latency >= 0 ? "" : service.getString(rocket.service.superv.R.string.host_unreachable);
        // The cast drops the fraction, so a latency of 12.7 is reported as 12.
        service.reportConnectionInfo(config.getRemoteServerRemark(), latency >= 0, (long) latency, message);
    }
}
