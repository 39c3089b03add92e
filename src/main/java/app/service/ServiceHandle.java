/*
 * Pairs one TrojanConfig with the PingTarget used to probe it; both references are fixed at
 * construction.
 */
package app.service;

import app.ping.PingTarget;
import rocket.service.superv.TrojanConfig;

public final class ServiceHandle {
    public final TrojanConfig config;

    public final PingTarget probe;

    public ServiceHandle(TrojanConfig serviceConfig, PingTarget serviceProbe) {
        this.config = serviceConfig;
        probe = serviceProbe;
    }
}
