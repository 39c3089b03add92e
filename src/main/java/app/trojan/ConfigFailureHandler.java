/*
 * A ping callback that reports a failed config to the running service. onError fetches the service
 * through the holder passed in and posts a ConfigFailedEvent to the main-thread handler. The event
 * carries the stored config and the fixed value -200.0F.
 */
package app.trojan;

import android.os.Handler;

import app.ping.PingTarget;
import app.service.ConfigFailedEvent;
import app.service.TrojanService;
import task.MainThreadHub;
import rocket.service.superv.TrojanConfig;

public class ConfigFailureHandler implements PingTarget.PingCallback {
    public final ConfigStore.SourceHolder listener;
    public final TrojanConfig config;

    public ConfigFailureHandler(TrojanConfigList config, ConfigStore.SourceHolder inRef, TrojanConfig inConfig) {
        this.listener = inRef;
        this.config = inConfig;
    }

    @Override
    public void onError(Exception error) {
        // The listener must be a TrojanService.ServiceHolder, or the cast below throws
        // ClassCastException. When its serviceRef yields null, the error is dropped and nothing is
        // posted.
        ConfigStore.SourceHolder holder = listener;
        TrojanConfig config = this.config;
        TrojanService service = ((TrojanService.ServiceHolder) holder).serviceRef.get();
        if (service != null) {
            MainThreadHub threadHub = MainThreadHub.ExecutorHolder.instance;
            ConfigFailedEvent event = new ConfigFailedEvent(service, config, -200.0F);
            final Handler handler = threadHub.handler;
            handler.post(event);
        }
    }

}
