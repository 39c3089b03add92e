/*
 * Before each test, a new HttpSender.client is set whose interceptor records each requested host
 * in asked. open starts MainActivity against a cached answer, so set-up fetches nothing. idle and
 * idleFor drive the paused main looper. After each test, any backend started through host is
 * stopped.
 */
package rocket.service.superv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.ads.AdUtils;
import app.ads.HttpSender;

/**
 * Shared set-up: the hosts the app asks are recorded, and the code's *.example endpoints answer
 * 404 at once, so a fetch goes on to the API hosts setting without the back-off.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String DATA = "stubs/backend/server-info.json";
    public final Host host = new Host();
    /**
     * A CopyOnWriteArrayList is used because the interceptor may run on the app's background
     * thread while the test reads the list.
     */
    public final List<String> asked = new CopyOnWriteArrayList<>();
    public ActivityController<MainActivity> controller;

    @Before
    public void answerExampleHostsWith404() {
        HttpSender.client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            asked.add(request.url().host());
            if (!request.url().host().endsWith(".example")) {
                return chain.proceed(request);
            }
            // The empty 404 response is built by hand, so no connection is opened and the call
            // returns at once.
            return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(404).message("Not Found")
                    .body(ResponseBody.create("", (MediaType) null)).build();
        }).build();
    }

    @After
    public void stopBackend() {
        if (host.backend != null) {
            host.backend.stop();
        }
    }

    /** MainActivity of a user who agreed, with this server info cached a moment ago. */
    public MainActivity open(String answer) {
        // "1" under key "0" skips the agreement dialog, key "2" holds the answer, and a data-file
        // stamp of now makes that cache fresh. As a result the start asks no host at all.
        AdUtils.storeValue(host.app, "0", "1");
        AdUtils.storeValue(host.app, "2", answer);
        AdUtils.writeDataFile(host.app, "{\"1\":" + System.currentTimeMillis() + "}");
        // setup runs create, start, postCreate, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Robolectric lists the bind among the started services; a bind starts nothing.
        shadowOf(host.app).clearStartedServices();
        return controller.get();
    }

    public static String data() throws Exception {
        // The path is resolved against the working directory the tests run in.
        return new String(Files.readAllBytes(Paths.get(DATA)));
    }

    public static void idle() {
        // idle runs only tasks already due. idleFor also moves the looper clock forward, so
        // delayed posts such as ad retries run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public String text(int id, Object... args) {
        // The tests pass resource ids as raw numbers, and args fill the string's format
        // placeholders.
        return host.app.getString(id, args);
    }

    /** The texts of the message dialogs shown so far. */
    public static List<String> messageDialogs() {
        List<String> texts = new ArrayList<>();
        // Only android.app.AlertDialog instances count, so the loading dialog is skipped. Each
        // counted dialog's view is read as a TextView, so message dialogs must be built with a
        // TextView as their view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                texts.add(((TextView) shadowOf((AlertDialog) dialog).getView()).getText().toString());
            }
        }
        return texts;
    }
}
