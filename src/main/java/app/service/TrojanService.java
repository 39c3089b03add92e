/*
 * Runs the tunnel and the proxy core as a VpnService and reports to clients bound over its IPC
 * interface. onStartCommand picks startProxy or stopProxy from the intent's action, and onRevoke
 * also stops. Every state change goes through setState, which stores the state and broadcasts it
 * to the registered callbacks. Connection tests started by setServer run on the shared executor
 * and report back through reportConnectionInfo.
 */
package app.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.IOException;

import app.config.ConfigDefaults;
import app.ipc.TrojanService.TrojanServiceStub;
import app.ipc.TrojanServiceCallback;
import app.ping.PingTarget;
import app.ping.PingTask;
import app.trojan.ConfigFailureHandler;
import app.trojan.ConfigStore;
import app.util.FileUtils;
import rocket.service.superv.R;
import rocket.service.superv.TrojanConfig;
import task.MainThreadHub;
import util.Util;

/**
 * The proxy service. States: -1 none, 0 starting, 1 started, 2 stopping, 3 stopped. A start
 * builds the VPN from the saved config, leaving the exempt apps out, and starts the proxy core.
 */
public class TrojanService extends VpnService {
    public static final String ACTION_STOP = "rocket.service.superv.STOP";
    public int state = -1;
    /**
     * Open only while the proxy runs; closeProxy closes it and sets it back to null.
     */
    public ParcelFileDescriptor vpnInterface;
    public final RemoteCallbackList<TrojanServiceCallback> callbacks = new RemoteCallbackList<>();
    public final TrojanServiceStub binder = new TrojanServiceStub() {
        @Override
        public void dumpDebugInfo() {
            Util.logGoRoutineCount();
            Util.logGoroutineStackTrace();
        }

        @Override
        public int getState() {
            return state;
        }

        @Override
        public long getTraffic() {
            return Util.getTraffic();
        }

        @Override
        public void registerCallback(TrojanServiceCallback callback) {
            callbacks.register(callback);
        }

        @Override
        public void unregisterCallback(TrojanServiceCallback callback) {
            callbacks.unregister(callback);
        }

        /**
         * Tests the connection to the url's host; the result reaches the callbacks.
         */
        @Override
        public void setServer(String url) {
            TrojanConfig target = new TrojanConfig();
            // The URL is kept as the remark, so the result can be reported against the URL the
            // client asked about.
            target.setRemoteServerRemark(url);
            PingTarget ping = new PingTarget();
            // Only the host is pinged; a URL without a host gives a null hostName.
            ping.hostName = Uri.parse(url).getHost();
            ConfigFailureHandler handler = new ConfigFailureHandler(null, new ServiceHolder(TrojanService.this), target);
            MainThreadHub.ExecutorHolder.instance.executor.execute(new PingTask(ping, handler));
        }
    };

    /**
     * Asks the running service to stop.
     */
    public static void stop(Context context) {
        context.startService(new Intent(context, TrojanService.class).setAction(ACTION_STOP));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system binds with SERVICE_INTERFACE and needs VpnService's own binder; every other
        // bind gets the app's IPC binder.
        if (SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopProxy();
        } else {
            startProxy();
        }
        // Not sticky, so if the process is killed the service is not restarted with a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onRevoke() {
        stopProxy();
    }

    public void startProxy() {
        // A start while the proxy runs first stops the old core and closes the old interface, so
        // only one proxy runs at a time.
        if (state == 1) {
            closeProxy();
        }
        setState(0, null);
        TrojanConfig config = FileUtils.readConfig(ConfigDefaults.configPath());
        if (config == null || !config.isValidRunningConfig()) {
            setState(3, getString(R.string.invalid_config));
            return;
        }
        Builder builder = new Builder()
                .setSession(getString(R.string.app_name))
                .setMtu(1500)
                .addAddress("172.19.0.1", 30)
                .addRoute("0.0.0.0", 0)
                .addDnsServer("8.8.8.8");
        if (config.getEnableIpv6()) {
            builder.addAddress("fdfe:dcba:9876::1", 126).addRoute("::", 0);
        }
        // Exempt apps bypass the tunnel. A package that is not installed throws
        // NameNotFoundException and is skipped, so one stale entry cannot block the start.
        for (String app : FileUtils.readLines(ConfigDefaults.exemptAppListPath())) {
            try {
                builder.addDisallowedApplication(app);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // establish returns null when the VPN has not been prepared, e.g. when consent was refused
        // or revoked, and the start then ends in state 3.
        vpnInterface = builder.establish();
        if (vpnInterface == null) {
            setState(3, getString(R.string.vpn_refused));
            return;
        }
        // The core gets the config path and the tunnel's file descriptor; state 1 is set only
        // after the core has started.
        Util.startClient(ConfigDefaults.configPath(), vpnInterface.getFd());
        setState(1, null);
    }

    public void stopProxy() {
        // The order 2, close, 3 lets clients see the stopping step before the final stopped state;
        // stopSelf then ends the service.
        setState(2, null);
        closeProxy();
        setState(3, null);
        stopSelf();
    }

    private void closeProxy() {
        // The core is stopped before the tunnel it reads from is closed.
        Util.stopClient();
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            vpnInterface = null;
        }
    }

    public void setState(int state, String message) {
        this.state = state;
        broadcast(callback -> callback.onStateChanged(state, message));
    }

    public void reportConnectionInfo(String url, boolean success, long delay, String message) {
        broadcast(callback -> callback.onConnectionInfo(url, success, delay, message));
    }

    private void broadcast(CallbackCall call) {
        // beginBroadcast must always be paired with finishBroadcast. A RemoteException from one
        // callback, such as a dead client, is logged, and the other callbacks still get the call.
        int count = callbacks.beginBroadcast();
        for (int i = 0; i < count; i++) {
            try {
                call.call(callbacks.getBroadcastItem(i));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callbacks.finishBroadcast();
    }

    interface CallbackCall {
        void call(TrojanServiceCallback callback) throws RemoteException;
    }

    /**
     * Holds the service weakly while a config test runs.
     */
    public static class ServiceHolder implements ConfigStore.SourceHolder {
        /**
         * A weak reference, so a pending test does not keep a stopped service in memory.
         */
        public final java.lang.ref.WeakReference<TrojanService> serviceRef;

        public ServiceHolder(TrojanService service) {
            serviceRef = new java.lang.ref.WeakReference<>(service);
        }
    }
}
