package app.main;

import java.util.Comparator;
import java.util.List;

import app.ads.EntryMatcher;
import app.ads.MediaVariant;
import app.ads.WeightReader;
import rocket.service.superv.MainActivity;
import task.MainThreadHub;

/**
 * Runs on the executor once VPN consent is given: server info over 60 s old is fetched again,
 * then the main thread connects to the node setupContent would show (the saved one when listed,
 * else the one of lowest weight). With no node the progress dialog just goes away.
 */
public class StatusCheckTask implements Runnable {
    public final MainActivity activity;

    public StatusCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Info fetched at most 60000 ms ago is reused, so info 30 s old skips the fetch; a fetch
        // runs on this executor thread.
        if (System.currentTimeMillis() - activity.lastUpdateTime > 60000L) {
            MainActivity.fetchServerConfig(activity);
        }
        List<MediaVariant> nodes = activity.serverInfo.nodes;
        MediaVariant saved = activity.loadSavedNode();
        // The saved node is looked up by address in the current list, so a node that has left the
        // list is not used.
        MediaVariant node = saved == null ? null : nodes.stream().filter(new EntryMatcher(saved)).findFirst().orElse(null);
        if (node == null) {
            // Fallback: the lowest weight wins, e.g. weights 3, 1, 2 pick the node of weight 1; an
            // empty list gives null.
            node = nodes.stream().min(Comparator.comparingInt(WeightReader.INSTANCE)).orElse(null);
        }
        // A final copy, because the lambda below needs an effectively final variable.
        MediaVariant picked = node;
        if (picked == null) {
            activity.dismissProgressLater(0L);
        } else {
            // connectToNode is posted so that it runs on the main thread.
            MainThreadHub.ExecutorHolder.instance.handler.post(() -> MainActivity.connectToNode(activity, picked));
        }
    }
}
