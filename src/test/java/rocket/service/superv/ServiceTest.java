/*
 * Runs the VPN service end to end under Robolectric. The activity asks for consent, the host
 * starts the services it requested, and the tests wait on the activity's connectionState or on the
 * callbacks the service sends. Recorder turns each callback into a line of text, so a whole
 * sequence can be compared at once. call sends raw parcels to a binder to check transaction codes
 * and interface tokens on both sides. ShadowVpnBuilder's disallowed list shows which packages the
 * service left out of the VPN.
 */
package rocket.service.superv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Parcel;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.config.ConfigDefaults;
import app.ipc.TrojanService.TrojanServiceStub;
import app.ipc.TrojanServiceCallback.TrojanServiceCallbackStub;
import app.service.TrojanService;
import app.util.FileUtils;
import rocket.service.superv.exempt.activity.ExemptAppActivity;
import util.Util;

public class ServiceTest extends AppTest {

    /** Connects through the explanation dialog and the consent, as a user does. */
    MainActivity connect() throws Exception {
        host.bindService();
        MainActivity a = open(data());
        a.vpnButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the posted work so the consent request is started before its result is fed back.
        idle();
        // Answers the system's consent request with RESULT_OK, as if the user had accepted.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals(text(2131755125), a.loadingDialog.messageView.getText().toString());
        // Robolectric only records the start request; startRequestedServices then actually starts
        // the service.
        Host.await(() -> shadowOf(host.app).peekNextStartedService() != null);
        host.startRequestedServices();
        // State 1 is where the connect flow ends; the tests below treat 3 as the state after
        // stopping.
        Host.await(() -> a.connectionState == 1);
        return a;
    }

    @Test
    public void connectThenDisconnect() throws Exception {
        MainActivity a = connect();
        // The button's drawable resource tells the two states apart. While connected, the connect
        // button is also unclickable and drawn at half alpha.
        assertEquals(2131230930, shadowOf(a.vpnButton.getDrawable()).getCreatedFromResId());
        assertFalse(a.connectButton.isClickable());
        assertEquals(0.5f, a.connectButton.getAlpha(), 0f);
        assertFalse(a.loadingDialog.isShowing());
        // The running service must point Util at the same config file the app writes.
        assertEquals(ConfigDefaults.configPath(), Util.configPath);
        // A second click while connected stops the service. The stop also arrives as a service
        // start request, so startRequestedServices is needed again.
        a.vpnButton.performClick();
        host.startRequestedServices();
        Host.await(() -> a.connectionState == 3);
        assertEquals(2131230929, shadowOf(a.vpnButton.getDrawable()).getCreatedFromResId());
        assertTrue(a.connectButton.isClickable());
        assertFalse(Util.isRunning());
    }

    @Test
    public void refusedOrCancelledConsentShowsTheToast() throws Exception {
        MainActivity a = open(data());
        a.vpnButton.performClick();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the explanation and cancelling the system consent must both end in the same
        // toast.
        explanation.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(text(2131755027), ShadowToast.getTextOfLatestToast());
        // The reset makes the second check prove that a new toast was shown, not the first one
        // read again.
        ShadowToast.reset();
        a.vpnButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(text(2131755027), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exemptAppsAreLeftOutOfTheVpn() throws Exception {
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        // Installs a package so the exempt screen has an entry to pick.
        shadowOf(host.app.getPackageManager()).installPackage(browser);
        MainActivity a = open(data());
        a.onOptionsItemSelected(new RoboMenuItem(2131296321));
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        ExemptAppActivity exempt = Robolectric.buildActivity(ExemptAppActivity.class, intent).setup().get();
        // Picks the package by its position in the screen's own list, and the click marks it
        // exempt.
        exempt.list.performItemClick(null, exempt.packages.indexOf("org.example.browser"), 0);
        // Cleared just before connecting, so only this connection's builder calls are seen.
        ShadowVpnBuilder.disallowed.clear();
        connect();
        assertEquals(List.of("org.example.browser"), ShadowVpnBuilder.disallowed);
    }

    @Test
    public void debugInfoLogsThroughTheProxyCore() throws Exception {
        host.bindService();
        MainActivity a = open(data());
        a.onOptionsItemSelected(new RoboMenuItem(2131296339));
        // The debug menu item must reach the proxy core, which logs under the tag ProxyCore.
        assertTrue(ShadowLog.getLogsForTag("ProxyCore").stream().anyMatch(log -> log.msg.startsWith("routines")));
    }

    @Test
    public void connectionTestReportsTimeOrReason() throws Exception {
        MainActivity unbound = open(data());
        // Without a bound service the connection test fails at once, and the toast names the
        // default URL and a reason.
        unbound.onOptionsItemSelected(new RoboMenuItem(2131296343));
        assertEquals(text(2131755153, "https://www.google.com", text(2131755333)), ShadowToast.getTextOfLatestToast());
        host.bindService();
        MainActivity a = open(data());
        // setServer on the binder starts a test of that URL, and each outcome comes back to the
        // activity as a toast.
        a.serviceBinder.setServer("http://localhost/");
        Host.await(() -> ShadowToast.getTextOfLatestToast().startsWith("http://localhost/ answered in"));
        a.serviceBinder.setServer("http://nowhere.example/");
        // An unreachable host gives the host_unreachable reason, in the same message format as the
        // unbound case.
        Host.await(() -> text(2131755153, "http://nowhere.example/", text(R.string.host_unreachable)).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void invalidConfigEndsStoppedAndStopWhileStoppedStaysStopped() throws Exception {
        MainActivity a = open(data());
        host.bindService();
        List<String> states = new ArrayList<>();
        // Registering on the binder directly records every state the service reports, together
        // with its message.
        host.service.get().binder.registerCallback(new Recorder(states));
        // With an empty JSON object as the config the start fails: state 0 is reported first, then
        // 3 with an error message.
        FileUtils.write("{}", ConfigDefaults.configPath());
        host.service.startCommand(0, 1);
        assertEquals(List.of("0 null", "3 " + text(2131755162)), states);
        states.clear();
        // Stopping a service that is already stopped still reports 2 and then 3, and leaves Util
        // not running.
        TrojanService.stop(a);
        host.startRequestedServices();
        assertEquals(List.of("2 null", "3 null"), states);
        assertFalse(Util.isRunning());
    }

    @Test
    public void binderCodesAgreeAcrossTransact() throws Exception {
        host.bindService();
        TrojanService service = host.service.get();
        // The proxy packs each call into a parcel and transacts on the service binder, so the
        // proxy's codes must match what the stub dispatches.
        app.ipc.TrojanService proxy = new TrojanServiceStub.TrojanServiceProxy(service.binder);
        List<String> seen = new ArrayList<>();
        Recorder callback = new Recorder(seen);
        proxy.registerCallback(callback);
        assertEquals(1, service.callbacks.getRegisteredCallbackCount());
        // -1 and 0 are what a service that was never started answers.
        assertEquals(-1, proxy.getState());
        assertEquals(0L, proxy.getTraffic());
        proxy.dumpDebugInfo();
        assertFalse(ShadowLog.getLogsForTag("ProxyCore").isEmpty());
        // setServer answers later through onConnectionInfo, with the URL as tag, success false,
        // delay -200 and the reason.
        proxy.setServer("http://nowhere.example/");
        Host.await(() -> !seen.isEmpty());
        assertEquals("info http://nowhere.example/ false -200 " + text(R.string.host_unreachable), seen.get(0));
        // Code 4 is sent raw with the interface token, and the service answers with the string
        // 127.0.0.1.
        assertEquals("127.0.0.1", call(service.binder, 4, "rocket.service.superv.proxy.aidl.ITrojanService"));
        // INTERFACE_TRANSACTION needs no token, and both binders answer it with their descriptor.
        assertEquals("rocket.service.superv.proxy.aidl.ITrojanService", call(service.binder, IBinder.INTERFACE_TRANSACTION, null));
        assertEquals("rocket.service.superv.proxy.aidl.ITrojanServiceCallback", call(callback, IBinder.INTERFACE_TRANSACTION, null));
        proxy.unregisterCallback(callback);
        assertEquals(0, service.callbacks.getRegisteredCallbackCount());
        // Calls also go the other way: a callback proxy over the Recorder's own binder must
        // deliver into the same list.
        TrojanServiceCallbackStub.TrojanServiceCallbackProxy back = new TrojanServiceCallbackStub.TrojanServiceCallbackProxy(callback);
        back.onStateChanged(1, "up");
        back.onConnectionInfo("u", true, 42L, "ok");
        // The first entry comes from the setServer check, so the two new lines sit at indexes 1
        // and 2.
        assertEquals(List.of("1 up", "info u true 42 ok"), seen.subList(1, 3));
    }

    /**
     * Sends one transaction, with an interface token if one is given, and returns the reply's
     * string. With a token the reply starts with the exception header, which readException
     * consumes and rethrows if set. An INTERFACE_TRANSACTION reply carries only the descriptor, so
     * no header is read.
     */
    static String call(IBinder binder, int code, String token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        if (token != null) {
            data.writeInterfaceToken(token);
        }
        binder.transact(code, data, reply, 0);
        reply.setDataPosition(0);
        if (token != null) {
            reply.readException();
        }
        return reply.readString();
    }

    /**
     * Writes each state change as its state and message, and each connection report as info
     * followed by its fields.
     */
    static class Recorder extends TrojanServiceCallbackStub {
        final List<String> seen;

        Recorder(List<String> seen) {
            this.seen = seen;
        }

        @Override
        public void onStateChanged(int state, String message) {
            seen.add(state + " " + message);
        }

        @Override
        public void onConnectionInfo(String tag, boolean success, long delay, String message) {
            seen.add("info " + tag + " " + success + " " + delay + " " + message);
        }
    }
}
