/*
 * Binds to TrojanService and hands its IPC interface to a Callback. connect stores the Callback
 * before binding, because the binding events and the service's state and connection events all go
 * to it. Service events arrive on binder threads and are posted to the main thread handler. With
 * registerCallback set, the callback stub is registered when the service connects and unregistered
 * in disconnect.
 */
package connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.ipc.TrojanService;
import app.ipc.TrojanServiceCallback;
import task.MainThreadHub;

/**
 * Binds the proxy service and, when asked, registers a callback whose state changes and
 * connection infos reach the Callback on the main thread.
 */
public class ServiceConnector implements ServiceConnection {
    public final boolean registerCallback;
    /**
     * Set by connect, and it must be set before the service connects, because onServiceConnected
     * calls it without a null check.
     */
    public Callback callback;
    public TrojanService service;
    /**
     * These methods run on a binder thread, so each event is posted to the main thread before the
     * Callback sees it.
     */
    public final TrojanServiceCallback.TrojanServiceCallbackStub serviceCallback = new TrojanServiceCallback.TrojanServiceCallbackStub() {
        @Override
        public void onConnectionInfo(String tag, boolean success, long delay, String message) {
            MainThreadHub.ExecutorHolder.instance.handler.post(() -> callback.onConnectionInfo(tag, success, delay, message));
        }

        @Override
        public void onStateChanged(int state, String message) {
            MainThreadHub.ExecutorHolder.instance.handler.post(() -> callback.onStateChanged(state, message));
        }
    };

    public ServiceConnector(boolean registerCallback) {
        this.registerCallback = registerCallback;
    }

    public void connect(Context context, Callback callback) {
        this.callback = callback;
        context.bindService(new Intent(context, app.service.TrojanService.class), this, Context.BIND_AUTO_CREATE);
    }

    public void disconnect(Context context) {
        // Unregistering needs the live interface, so it happens before service is cleared;
        // unbindService runs even when there was no interface.
        if (service != null && registerCallback) {
            try {
                service.unregisterCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        service = null;
        context.unbindService(this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // The Callback is told of the connection even when the interface is null.
        service = TrojanService.TrojanServiceStub.asInterface(binder);
        if (service != null && registerCallback) {
            try {
                service.registerCallback(serviceCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        callback.onServiceConnected(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The reference is dropped when the service's process goes away, so no calls go to a dead
        // binder.
        service = null;
        callback.onServiceDisconnected();
    }

    public interface Callback {
        void onServiceConnected(TrojanService service);

        void onServiceDisconnected();

        void onStateChanged(int state, String message);

        void onConnectionInfo(String tag, boolean success, long delay, String message);
    }
}
