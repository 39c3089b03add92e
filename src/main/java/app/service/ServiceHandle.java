package app.service;

import proxy.ProxyConfig;
import proxy.ProxyProbe;

/**
 * Pairs a proxy config with its probe. Both references are fixed at construction.
 */
public final class ServiceHandle {
    public final ProxyConfig config;

    public final ProxyProbe probe;

    public ServiceHandle(ProxyConfig serviceConfig, ProxyProbe serviceProbe) {
        this.config = serviceConfig;
        probe = serviceProbe;
    }
}
