/*
 * Each test gets one Host tied to Robolectric's application, and backend and bindService return
 * this so the calls can chain. backend must be called before the activity fetches.
 * startRequestedServices needs the service controller that bindService creates. await is the usual
 * way to wait for the app's background work.
 */
package rocket.service.superv;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import app.ads.AdUtils;
import app.service.TrojanService;
import backend.BackendServer;
import task.MainThreadHub;

/**
 * The host's part for the start and the tests: the backend stand-in, the bound proxy service,
 * the services the app asks to start, and waiting for the app's background work.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public BackendServer backend;
    public ServiceController<TrojanService> service;

    /** Starts the backend stand-in and points the API hosts setting at it. */
    public Host backend(String dataFile) throws Exception {
        backend = new BackendServer(dataFile);
        // This overwrites api_hosts with the backend alone. A test that wants more hosts stores
        // the setting again after this call.
        AdUtils.storeValue(app, "api_hosts", backend.url());
        return this;
    }

    /** Creates the proxy service and gives its binder to bindService. */
    public Host bindService() {
        service = Robolectric.buildService(TrojanService.class).create();
        // Every bind to TrojanService gets this one binder, so the test and the activity work on
        // the same service object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TrojanService.class), service.get().onBind(new Intent()));
        return this;
    }

    /** Hands the service every intent the app started it with. */
    public void startRequestedServices() {
        Intent intent;
        // Each getNextStartedService call removes one intent, so the intents arrive in the order
        // the app sent them. Each is started with flags 0 and startId 1.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Runs the main looper and the executor until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // One-minute wall-clock limit. Between rounds the loop sleeps 20 ms.
        long end = System.currentTimeMillis() + 60000L;
        while (true) {
            CountDownLatch done = new CountDownLatch(1);
            // A latch task queued on the single-thread executor runs only after every earlier
            // task. Once it counts down, the background work queued so far is done, and the looper
            // idle then runs the main-thread posts that work made.
            MainThreadHub.ExecutorHolder.instance.executor.execute(done::countDown);
            done.await();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
