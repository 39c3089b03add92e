/*
 * Starts the app once against a local BackendServer, accepts the agreement dialog and waits until
 * the node view shows text. It then runs the main looper for one more second, draws the decor view
 * into a bitmap with native graphics and writes it out as a PNG. Finally it walks the view tree
 * and prints the text of every visible TextView.
 */
package rocket.service.superv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the app as a new user sees it, against the backend stand-in. It agrees to
 * the terms, waits for the server info, saves target/start-screen.png and prints the screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host().backend("stubs/backend/server-info.json").bindService();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The agreement is the first dialog shown on setup, so it is the latest one here.
        Dialog agreement = ShadowDialog.getLatestDialog();
        System.out.println("Dialog: " + ((TextView) agreement.findViewById(android.R.id.message)).getText());
        ((AlertDialog) agreement).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        System.out.println("Agreed; waiting for the server info (the primary endpoint is tried first)");
        Host.await(() -> activity.nodeView.getText().length() > 0);
        // Gives delayed UI work a second to finish, so the screenshot shows the settled screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so this step relies on setup having laid
        // the view out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start-screen.png");
        printTexts(root);
        host.backend.stop();
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with all its children, so hidden texts
        // are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("On screen: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
