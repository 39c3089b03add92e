/*
 * Tests the helpers beneath the screens, each one on its own input and with no service running.
 * Most tests go through a single TrojanConfigList on list.json in the files directory. saved
 * renders what is stored as identifier, password and remark, so a whole file can be compared in
 * one assertion. The remaining tests check plain objects through what they return.
 */
package rocket.service.superv;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.sequences.SequencesKt;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ads.ConfigModel;
import app.ads.CountryResources;
import app.ads.DeviceInfo;
import app.ads.JsonBean;
import app.config.ConfigDefaults;
import app.iter.IterableWrapper;
import app.iter.PairMaps;
import app.iter.ReadOnlyIterator;
import app.task.ActionTask;
import app.trojan.TrojanConfigList;
import app.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    /**
     * The missing-file test relies on this file not existing when a test starts.
     */
    final String path = RuntimeEnvironment.getApplication().getFilesDir() + "/list.json";
    final TrojanConfigList list = new TrojanConfigList(path, false, "", 0L);

    static TrojanConfig config(String address, String password) {
        TrojanConfig config = new TrojanConfig();
        config.setRemoteAddr(address);
        config.setPassword(password);
        return config;
    }

    List<String> saved() {
        List<String> rows = new ArrayList<>();
        for (TrojanConfig c : list.load()) {
            rows.add(c.getIdentifier() + " " + c.getPassword() + " " + c.getRemoteServerRemark());
        }
        return rows;
    }

    @Test
    public void loadOfAMissingFileIsEmptyAndABadFileIsKept() throws Exception {
        // A missing file loads as an empty list, but an unreadable one loads as null, and
        // importing into it leaves the file untouched.
        assertTrue(list.load().isEmpty());
        FileUtils.write("{bad", path);
        assertNull(list.load());
        list.importUrls("trojan://p@a.example:443");
        assertEquals("{bad", FileUtils.read(path));
    }

    @Test
    public void saveWritesAllOrNothing() throws Exception {
        list.save(new ArrayList<>());
        assertEquals("[]", FileUtils.read(path));
        // The second config's JSON cannot be parsed, so the whole save is dropped and the earlier
        // [] stays.
        list.save(List.of(config("a.example", "p"), new TrojanConfig() {
            @Override
            public String generateTrojanConfigJSON() {
                return "oops";
            }
        }));
        assertEquals("[]", FileUtils.read(path));
    }

    @Test
    public void importUrlsReplacesInPlaceCollapsesAndAppendsDescending() {
        // The expected list shows this running config's remark on an imported config that has no
        // remark of its own.
        ConfigDefaults.config.setRemoteServerRemark("running");
        list.save(List.of(config("b.example", "old"), config("z.example", "z")));
        // The input repeats b.example with a remark, then has a blank line, a non-trojan URL,
        // a.example, and c.example twice. b's entry is replaced in place, with its new password
        // and a remark read as Home. The two c entries collapse into the later one, p4 with C2.
        // New entries are appended with c.example ahead of a.example.
        list.importUrls("trojan://p1@b.example:443#Home%E2%98%85%07\r\n\r\nhttp://x.example/\n"
                + "trojan://p2@a.example:443\ntrojan://p3@c.example:443#C1\ntrojan://p4@c.example:443#C2");
        assertEquals(List.of("b.example:443 p1 Home", "z.example:443 z null", "c.example:443 p4 C2", "a.example:443 p2 running"), saved());
    }

    @Test
    public void toJsonExportsTheConfigs() throws Exception {
        list.save(List.of(config("a.example", "p")));
        // The export wraps the configs in a configs array and names the address field server.
        JSONObject item = new JSONObject(list.toJson()).getJSONArray("configs").getJSONObject(0);
        assertEquals("a.example", item.getString("server"));
        assertEquals("p", item.getString("password"));
        // readStream decodes the bytes as UTF-8, so the accented character survives.
        assertEquals("héllo", list.readStream(new ByteArrayInputStream("héllo".getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void pairMapsKeepOrderAndTheLaterDuplicate() {
        assertTrue(PairMaps.toMap(List.of()).isEmpty());
        assertEquals(Map.of("a", 1), PairMaps.toMap(List.of(new Pair<>("a", 1))));
        // With b given twice, the later value 3 wins while b keeps its first position, ahead of a.
        Map<?, ?> map = PairMaps.toMap(List.of(new Pair<>("b", 1), new Pair<>("a", 2), new Pair<>("b", 3)));
        assertEquals(List.of("b", "a"), new ArrayList<>(map.keySet()));
        assertEquals(3, map.get("b"));
    }

    @Test
    public void iteratorsAndActionTask() {
        assertEquals(List.of(1, 2), SequencesKt.toList(new IterableWrapper(List.of(1, 2))));
        // Only hasNext and nextInt are given; next, remove and forEachRemaining come from
        // ReadOnlyIterator, with next boxing nextInt and remove refused.
        ReadOnlyIterator counter = new ReadOnlyIterator() {
            int last;

            @Override
            public boolean hasNext() {
                return last < 3;
            }

            @Override
            public int nextInt() {
                return ++last;
            }
        };
        assertEquals(1, counter.next());
        assertThrows(UnsupportedOperationException.class, counter::remove);
        List<Object> rest = new ArrayList<>();
        counter.forEachRemaining(rest::add);
        assertEquals(List.of(2, 3), rest);
        int[] runs = {0};
        // After the task is built and asked for its delay, the action has run exactly once, and
        // the delay is -1.
        assertEquals(-1L, new ActionTask(() -> runs[0]++, "", false, "task", true).getDelay());
        assertEquals(1, runs[0]);
    }

    @Test
    public void deviceJsonLeavesUnsetValuesOut() throws Exception {
        DeviceInfo device = new DeviceInfo();
        JSONObject json = device.toJson();
        // These keys are written even on a fresh DeviceInfo, while e, f, i and s appear only once
        // their value is set, as androidId shows for i.
        for (String key : "a b c d g l m n o FP HS HW UR".split(" ")) {
            assertTrue(key, json.has(key));
        }
        for (String key : "e f i s".split(" ")) {
            assertFalse(key, json.has(key));
        }
        device.androidId = "id";
        assertEquals("id", device.toJson().getString("i"));
    }

    @Test
    public void shortJsonKeysAndCountryMaps() {
        // A fresh ConfigModel prints its defaults under the short keys a, b and c, and an empty
        // JsonBean prints no keys.
        assertEquals("{\"a\":200,\"b\":0,\"c\":\"\"}", new ConfigModel().toString());
        assertEquals("{}", new JsonBean().toString());
        // Every country with a flag must also have a name, and every country with a name must have
        // a flag.
        assertEquals(CountryResources.flagByCountry.keySet(), CountryResources.nameResByCountry.keySet());
    }
}
