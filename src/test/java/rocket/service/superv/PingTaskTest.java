/*
 * Checks how PingTask turns a run of pings into statistics and a latency. The ScriptedPing shadow
 * replaces PingRunner.ping and hands out the times queued in script. RecordedStats captures the
 * arguments each PingStats is built with, then lets the real constructor run. run queues the
 * replies, runs a task on the test thread and reads the latency from the ConfigFailedEvent waiting
 * at the head of the main looper's queue. The shadows keep their state in static fields, so reset
 * clears it before every test.
 */
package rocket.service.superv;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.os.Looper;
import android.os.Message;

import java.net.InetAddress;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import app.ping.PingTarget;
import app.ping.PingTask;
import app.service.ConfigFailedEvent;
import app.service.TrojanService;
import app.trojan.ConfigFailureHandler;
import netping.PingOptions;
import netping.PingResult;
import netping.PingStats;
import pinger.PingRunner;

/** PingTask's rules, with the ping library's replies scripted: a negative time is a lost reply. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PingTaskTest.ScriptedPing.class, PingTaskTest.RecordedStats.class}, instrumentedPackages = {"pinger", "netping"})
public class PingTaskTest {
    // Reply times handed out oldest first; once the list is empty, every ping answers 1.
    static final List<Float> script = new LinkedList<>();
    // Counts every shadowed ping, so a test can prove that no ping happened or wait for a given
    // number of them.
    static final AtomicInteger calls = new AtomicInteger();
    // The arguments of the last PingStats built: pings, lost, total, min and max. reset does not
    // clear it, so it only means something after a run that built stats.
    static Object[] stats;
    final PingTarget target = new PingTarget();

    @Before
    public void reset() throws Exception {
        script.clear();
        calls.set(0);
        target.address = InetAddress.getLoopbackAddress();
    }

    float run(int count, Float... replies) {
        script.addAll(List.of(replies));
        target.count = count;
        TrojanService service = Robolectric.buildService(TrojanService.class).create().get();
        new PingTask(target, new ConfigFailureHandler(null, new TrojanService.ServiceHolder(service), new TrojanConfig())).run();
        // Reads the head message of the main looper's queue by reflection, so the event must be
        // the first message waiting there.
        Message posted = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
        return ((ConfigFailedEvent) posted.getCallback()).latency;
    }

    @Test
    public void lostRepliesCountWithoutTimeAndTheAverageRoundsHalfUp() {
        // Replies 1.0, lost, 1.5 give a total of 2.5 over 3 pings with 1 lost, and min and max
        // ignore the lost reply. The expected 1.3 is 2.5 over the 2 answered pings, 1.25, rounded
        // half up to one decimal.
        assertEquals(1.3f, run(3, 1.0f, -1f, 1.5f), 0f);
        assertArrayEquals(new Object[]{3L, 1L, 2.5f, 1.0f, 1.5f}, stats);
    }

    @Test
    public void unreachableTargetPostsMinus200() {
        // With every reply lost the total is 0, min and max stay at -1, and the posted latency is
        // -200.
        assertEquals(-200f, run(2, -1f, -1f), 0f);
        assertArrayEquals(new Object[]{2L, 2L, 0f, -1f, -1f}, stats);
    }

    @Test
    public void unknownHostReportsOnErrorWithoutPinging() {
        // With the address cleared the host name must be used; the test expects the failure value
        // -200 and no ping at all.
        target.address = null;
        target.hostName = "nowhere.example";
        assertEquals(-200f, run(1), 0f);
        assertEquals(0, calls.get());
    }

    @Test
    public void countZeroPingsUntilCancelled() throws Exception {
        target.count = 0;
        // No handler is given here; the test only counts pings and stops the loop through
        // cancelled.
        Thread pinging = new Thread(new PingTask(target, null));
        pinging.start();
        // Waiting for five pings shows that a count of 0 keeps pinging; with the script empty,
        // each reply is 1.
        while (calls.get() < 5) {
            Thread.sleep(5);
        }
        target.cancelled = true;
        // The bounded join keeps a loop that ignores cancelled from hanging the run, and isAlive
        // then fails the test.
        pinging.join(5000);
        assertFalse(pinging.isAlive());
        assertTrue(calls.get() >= 5);
    }

    @Implements(PingRunner.class)
    public static class ScriptedPing {
        @Implementation
        protected static PingResult ping(InetAddress address, PingOptions options) {
            calls.incrementAndGet();
            // A negative scripted time becomes a failed result with time 0 and the error text
            // lost.
            Float time = script.isEmpty() ? 1f : script.remove(0);
            PingResult result = new PingResult(address);
            result.success = time >= 0;
            result.timeTaken = Math.max(time, 0);
            result.error = time >= 0 ? null : "lost";
            return result;
        }
    }

    @Implements(PingStats.class)
    public static class RecordedStats {
        @RealObject
        PingStats real;

        @Implementation
        protected void __constructor__(InetAddress address, long pings, long lost, float total, float min, float max) {
            // The arguments are recorded first, and the real constructor still runs, so PingStats
            // behaves as usual.
            stats = new Object[]{pings, lost, total, min, max};
            Shadow.invokeConstructor(PingStats.class, real, from(InetAddress.class, address), from(long.class, pings),
                    from(long.class, lost), from(float.class, total), from(float.class, min), from(float.class, max));
        }
    }
}
