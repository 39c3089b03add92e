/*
 * Drives MainActivity and the screens it opens through clicks and menu items, as a user would.
 * Each test then checks the visible text, the activity started next, or what was written to
 * preferences and files. Several tests open a second MainActivity to prove that a value survives a
 * restart, which means it is read from storage on create rather than kept in memory.
 */
package rocket.service.superv;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import app.config.ConfigDefaults;
import app.trojan.TrojanConfigList;
import app.util.FileUtils;
import rocket.service.superv.settings.activity.SettingsActivity;

public class ScreensTest extends AppTest {

    @Test
    public void clashToggleFlipsAndIsRightAfterARestart() throws Exception {
        MainActivity a = open(data());
        assertEquals(text(2131755158), a.clashToggle.getText().toString());
        a.clashToggle.performClick();
        assertEquals(text(2131755157), a.clashToggle.getText().toString());
        // The default true means that a toggle which wrote nothing would fail this check.
        assertFalse(PreferencesProvider.getBoolean(a.getContentResolver(), Uri.parse("content://rocket.service.super/preferences"), "enable_clash", true));
        // A fresh activity must show the toggled label, so the label has to come from the stored
        // preference.
        assertEquals(text(2131755157), open(data()).clashToggle.getText().toString());
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        MainActivity a = open(data());
        // The about screen is reached both through this view and through the menu item, and both
        // must start the same component.
        a.findViewById(2131296504).performClick();
        Intent about = shadowOf(a).getNextStartedActivity();
        a.onOptionsItemSelected(new RoboMenuItem(2131296307));
        assertEquals(about.getComponent(), shadowOf(a).getNextStartedActivity().getComponent());
        // Builds the about screen from the intent that was actually started, so any extras the
        // click added reach the screen.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("VPN Client 3.5.1", ((TextView) shadowOf(screen).getContentView()).getText().toString());
    }

    @Test
    public void settingsAreSavedAndReadBackOnCreate() throws Exception {
        MainActivity a = open(data());
        a.onOptionsItemSelected(new RoboMenuItem(2131296337));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // Keeps the starting values so the checks hold whatever the defaults are.
        boolean verify = ConfigDefaults.config.getVerifyCert();
        boolean ipv6 = ConfigDefaults.config.getEnableIpv6();
        settings.verifyCertSwitch.performClick();
        settings.ipv6Switch.performClick();
        TrojanConfig saved = FileUtils.readConfig(ConfigDefaults.configPath());
        assertEquals(!verify, saved.getVerifyCert());
        assertEquals(!ipv6, saved.getEnableIpv6());
        // Puts the in-memory config back to the old values, so the open that follows must read the
        // flipped values from the file.
        ConfigDefaults.config.setVerifyCert(verify);
        ConfigDefaults.config.setEnableIpv6(ipv6);
        open(data());
        assertEquals(!verify, ConfigDefaults.config.getVerifyCert());
        assertEquals(!ipv6, ConfigDefaults.config.getEnableIpv6());
    }

    @Test
    public void saveConfigReplacesByIdentifierElseAppends() throws Exception {
        MainActivity a = open(data());
        // With an empty password the save shows this message and writes no list file.
        ConfigDefaults.config.setPassword("");
        a.onOptionsItemSelected(new RoboMenuItem(2131296332));
        assertEquals(text(2131755162), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(ConfigDefaults.configListPath()).exists());
        // Node 1 is saved twice and node 2 once, yet the expected list has two entries: a save
        // with the same identifier replaces its entry, and a new one is appended.
        for (int node : new int[]{1, 1, 2}) {
            MainActivity.connectToNode(a, a.serverInfo.nodes.get(node));
            a.onOptionsItemSelected(new RoboMenuItem(2131296332));
            Host.await(() -> true);
        }
        assertEquals(text(R.string.config_saved), ShadowToast.getTextOfLatestToast());
        List<String> saved = new TrojanConfigList(ConfigDefaults.configListPath(), false, "", 0L).load().stream()
                .map(TrojanConfig::getRemoteAddr).collect(Collectors.toList());
        assertEquals(List.of("dallas.nodes.example", "frankfurt.nodes.example"), saved);
    }

    @Test
    public void backGoesToTheDispatcher() throws Exception {
        MainActivity a = open(data());
        boolean[] handled = {false};
        a.getOnBackPressedDispatcher().addCallback(new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                handled[0] = true;
            }
        });
        // onBackPressed must go through the dispatcher for the registered callback to run.
        a.onBackPressed();
        assertTrue(handled[0]);
    }
}
