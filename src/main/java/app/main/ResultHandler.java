package app.main;

import android.app.Activity;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import app.ads.MediaVariant;
import rocket.service.superv.MainActivity;

/**
 * The node picker's answer: a picked node is connected to.
 */
public class ResultHandler implements ActivityResultCallback<ActivityResult> {
    public final MainActivity activity;

    public ResultHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityResult(ActivityResult result) {
        // Only RESULT_OK with data counts; a cancelled picker or a missing Intent leaves the
        // connection as it is.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // The "node" extra is cast to MediaVariant, which is Serializable; if the extra is
            // absent, null is passed on.
            MainActivity.connectToNode(activity, (MediaVariant) result.getData().getSerializableExtra("node"));
        }
    }
}
