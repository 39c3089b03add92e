package app.main;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.AdUtils;
import rocket.service.superv.MainActivity;

/**
 * Runs on the main thread after a fetch. A good answer is cached: stored value "2" holds it and
 * the data file's "1" the time. The content is set up either way, so a failure shows its dialog.
 */
public class SessionSaveTask implements Runnable {
    public final MainActivity activity;
    public final String text;

    public SessionSaveTask(MainActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    public void run() {
        // errorCode 0 marks a good answer; any other code, such as the -1 of an unreadable answer,
        // leaves the old cache in place.
        if (activity.serverInfo.errorCode == 0) {
            AdUtils.storeValue(activity, "2", text);
            // Locking on AdUtils.class keeps this write from overlapping any other code that holds
            // the same lock.
            synchronized (AdUtils.class) {
                try {
                    // The time is stored in milliseconds since the epoch.
                    AdUtils.writeDataFile(activity, new JSONObject().put("1", System.currentTimeMillis()).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the caching step, so the content is built from serverInfo whether or not the
        // answer was saved.
        activity.setupContent();
    }
}
