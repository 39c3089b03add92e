package rocket.service.superv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.text.Html;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdResponse;
import app.ads.AdUtils;
import app.ads.MediaVariant;
import app.ads.NetUtil;
import app.config.ConfigDefaults;
import app.service.TrojanService;
import app.util.FileUtils;
import dialog.LoadingDialog;

public class MainActivityTest extends AppTest {
    /**
     * Three nodes with weights 5, 2 and 9. With nothing saved, DE with the lowest weight is
     * chosen. All three share one password and the envelope's sni.
     */
    static final String NODES = "{\"errorCode\":0,\"sni\":\"s.example\",\"nodes\":["
            + "{\"countryCode\":\"US\",\"address\":\"u.example\",\"ports\":[443],\"password\":\"p\",\"weight\":5},"
            + "{\"countryCode\":\"DE\",\"address\":\"d.example\",\"ports\":[443],\"password\":\"p\",\"weight\":2},"
            + "{\"countryCode\":\"JP\",\"address\":\"j.example\",\"ports\":[443],\"password\":\"p\",\"weight\":9}]}";

    @Test
    public void firstStartAgreementLoadsServerInfoFromTheBackend() throws Exception {
        // The backend starts before the activity, so the first fetch after the agreement can reach
        // it.
        host.backend(DATA);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is compared after Html parsing, because the agreement text is shown from
        // HTML.
        assertEquals(Html.fromHtml(text(2131755327)).toString(), ((TextView) agreement.findViewById(android.R.id.message)).getText().toString());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("1", AdUtils.readStoredValue(a, "0"));
        // The load runs on the background executor, so await is needed. The extra second lets
        // delayed main-thread work finish before the checks.
        Host.await(() -> a.nodeView.getText().length() > 0);
        idleFor(1000);
        assertEquals("Japan", a.nodeView.getText().toString());
        assertEquals(2131230827, shadowOf(a.connectButton.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, a.messageView.getVisibility());
        assertTrue(a.messageView.getText().toString().startsWith("Welcome!"));
        assertFalse(a.loadingDialog.isShowing());
        // primary.example is asked first and gets AppTest's 404, so the fetch moves on to the
        // backend on 127.0.0.1.
        assertEquals(Arrays.asList("primary.example", "127.0.0.1"), asked);
        JSONObject device = new JSONObject(host.backend.lastDevice);
        // The device record the backend received must carry these keys.
        assertTrue(device.has("h") && device.has("xlb") && device.has("n"));
        assertFalse(NetUtil.parseEnvelope(AdUtils.readStoredValue(a, "2")).nodes.isEmpty());
        // After the fetch, the nodes are cached under key "2", the data file holds a positive time
        // under "1", and the cached config's timeout is 10.
        assertTrue(new JSONObject(AdUtils.readDataFile(a)).getLong("1") > 0);
        assertEquals(10, NetUtil.loadCachedConfig(a).timeout);
    }

    @Test
    public void disagreeEndsTheApp() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // Disagreeing kills the app's own process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void laterStartAsksNothingAndLoadsAtOnce() throws Exception {
        host.backend(DATA);
        AdUtils.storeValue(host.app, "0", "1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag already set, the first dialog is the loading one, not the agreement.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        Host.await(() -> a.nodeView.getText().length() > 0);
    }

    @Test
    public void freshCacheIsReusedWithoutRequestAndAgesOut() throws Exception {
        MainActivity a = open(data());
        assertEquals("Japan", a.nodeView.getText().toString());
        assertTrue(asked.isEmpty());
        long now = System.currentTimeMillis();
        // Worked stamps: one second ago is fresh, while 61 seconds ago, zero and 100 seconds in
        // the future are all stale. Only the first makes refreshIfStale(false) return true.
        long[] stored = {now - 1000, now - 61000, 0, now + 100000};
        boolean[] fresh = {true, false, false, false};
        for (int i = 0; i < stored.length; i++) {
            AdUtils.writeDataFile(a, "{\"1\":" + stored[i] + "}");
            assertEquals(fresh[i], a.refreshIfStale(false));
        }
    }

    @Test
    public void endpointsAreAskedInOrderAndA4xxMovesOn() throws Exception {
        host.backend(DATA);
        // Two endpoints, one per line. After the built-in primary.example, first.example gets a
        // 404 and the backend after it answers.
        AdUtils.storeValue(host.app, "api_hosts", "http://first.example/api\n" + host.backend.url());
        MainActivity a = open(data());
        asked.clear();
        // fetchServerConfig is called directly and returns the raw answer text.
        assertTrue(MainActivity.fetchServerConfig(a).contains("tokyo.nodes.example"));
        assertEquals(Arrays.asList("primary.example", "first.example", "127.0.0.1"), asked);
    }

    @Test
    public void setupContentShowsErrorUpdateAndNoNodeDialogs() throws Exception {
        MainActivity a = open(data());
        // Codes 1, 2 and 7 each have their own message. Code 0 without nodes shows the same text
        // as the empty picker. An updateMessage is shown as given.
        String[][] cases = {{"{\"errorCode\":1}", text(2131755077)}, {"{\"errorCode\":2}", text(2131755076)},
                {"{\"errorCode\":7}", text(2131755078)}, {"{\"errorCode\":0}", text(2131755138)},
                {"{\"errorCode\":0,\"updateMessage\":\"Update now\"}", "Update now"}};
        for (String[] c : cases) {
            a.serverInfo = NetUtil.parseEnvelope(c[0]);
            a.setupContent();
            // messageDialogs gathers every dialog shown so far, so each case only needs its text
            // among them, not as the latest.
            assertTrue(c[1], messageDialogs().contains(c[1]));
        }
    }

    @Test
    public void nodeChoiceKeepsTheSavedNodeWhenListedElseLowestWeight() {
        MainActivity a = open(NODES);
        // Nothing is saved yet, so DE, with the lowest weight of 2, is chosen.
        assertEquals("Germany", a.nodeView.getText().toString());
        MediaVariant saved = a.serverInfo.nodes.get(2);
        // connectToNode saves the JP node. setupContent keeps it while it is still listed, and
        // falls back to the lowest weight once it is removed.
        MainActivity.connectToNode(a, saved);
        a.setupContent();
        idle();
        assertEquals("Japan", a.nodeView.getText().toString());
        a.serverInfo.nodes.remove(2);
        a.setupContent();
        idle();
        assertEquals("Germany", a.nodeView.getText().toString());
    }

    @Test
    public void parseEnvelopeOfBlankOrBadTextIsAnError() {
        // Blank text, broken JSON and a top-level array all give errorCode -1 and no nodes.
        for (String text : new String[]{"", "  ", "{oops", "[1,2]"}) {
            AdResponse response = NetUtil.parseEnvelope(text);
            assertEquals(-1, response.errorCode);
            assertTrue(response.nodes.isEmpty());
        }
    }

    @Test
    public void pickedNodeIsConnectedTo() {
        MainActivity a = open(NODES);
        a.nodeView.performClick();
        // The node name starts the picker for a result. The test runs the picker itself and hands
        // its result back to the activity.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(SelectNodeActivity.class.getName(), pick.getComponent().getClassName());
        SelectNodeActivity picker = Robolectric.buildActivity(SelectNodeActivity.class, pick).setup().get();
        ListView list = (ListView) shadowOf(picker).getContentView();
        assertEquals("United States", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        idle();
        // The chosen node is written to the config file by address, and the envelope's sni reaches
        // ConfigDefaults.config.
        assertEquals("u.example", FileUtils.readConfig(ConfigDefaults.configPath()).getRemoteAddr());
        assertEquals("s.example", ConfigDefaults.config.getSNI());
        assertEquals("u.example", a.loadSavedNode().address);
        assertEquals("United States", a.nodeView.getText().toString());
        // Connecting asks for TrojanService to start.
        assertEquals(TrojanService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());
        MediaVariant invalid = a.serverInfo.nodes.get(1);
        // A node with an empty password makes connectToNode show a toast.
        invalid.password = "";
        MainActivity.connectToNode(a, invalid);
        assertEquals(text(2131755162), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickerWithoutCachedNodesSaysSo() {
        // Nothing is cached in this test's app, so the picker shows only its empty text.
        SelectNodeActivity picker = Robolectric.buildActivity(SelectNodeActivity.class).setup().get();
        assertEquals(text(2131755138), ((TextView) shadowOf(picker).getContentView()).getText().toString());
    }

    @Test
    public void connectedStateIsSavedAndRestored() {
        MainActivity a = open(NODES);
        // connectionState 1 outlives recreate and decides the button drawable. With 0, the node
        // name still comes back after the next recreate.
        a.connectionState = 1;
        controller.recreate();
        idle();
        MainActivity restored = controller.get();
        assertNotEquals(a, restored);
        assertEquals("Germany", restored.nodeView.getText().toString());
        assertEquals(2131230930, shadowOf(restored.vpnButton.getDrawable()).getCreatedFromResId());
        restored.connectionState = 0;
        controller.recreate();
        idle();
        assertEquals("Germany", controller.get().nodeView.getText().toString());
    }
}
