/*
 * Static helpers: encode turns text into Base64, and init can be called at start without any
 * effect.
 */
package rocket.service.superv;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class JNIHelper {
    /**
     * Base64 of the UTF-8 text with android.util.Base64 flags (2 = NO_WRAP, 3 = NO_WRAP | NO_PADDING).
     */
    public static String encode(String text, int flags) {
        // The text becomes UTF-8 bytes first, so non-ASCII characters encode the same on every
        // device.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), flags);
    }

    /**
     * There is no native library to load.
     */
    public static void init() {
    }
}
