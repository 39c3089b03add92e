/*
 * A plain dialog built in code: a progress spinner next to a text view that callers fill through
 * messageView.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress spinner with a line of text.
 */
public class LoadingDialog extends Dialog {
    public final TextView messageView;

    public LoadingDialog(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        // Padding is given in pixels, so its size on screen depends on the display density.
        layout.setPadding(40, 40, 40, 40);
        // A LinearLayout is horizontal by default, so the spinner sits to the left of the text.
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        layout.addView(messageView);
        setContentView(layout);
    }
}
