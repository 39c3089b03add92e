/*
 * Gathers build constants, two system property reads and three caller-set fields into one
 * JSONObject under short keys, which toString turns into text. Callers set rootStatus, androidId
 * and simOperator before calling toJson; until then they go out as -1 and null.
 */
package app.ads;

import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public int rootStatus = -1;
    public String androidId;
    public String simOperator;

    public DeviceInfo() {
    }

    // Reads a property value through reflection; returns null on failure
    public final String readProperty(String key) {
        try {
            // Loads a class whose name is kept Base64-encoded and calls its static get(String) by
            // reflection, passing the class itself as the unused receiver; a missing class or
            // method, or any other failure, gives null.
            final Class clazz = Class.forName(NetUtil.decodeBase64("YW5kcm9pZC5vcy5TeXN0ZW1Qcm9wZXJ0aWVz"));
            return (String) clazz.getMethod("get", String.class).invoke(clazz, key);
        } catch (final Exception ignored) {
            return null;
        }
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        // One try covers every put, so a JSONException from any key skips all later keys and
        // returns a partial object; a null value, such as an unset field or a failed property
        // read, drops its key instead of storing it.
        try {
            obj.put("a", Build.TYPE);
            obj.put("b", Build.BRAND);
            obj.put("c", 351);
            obj.put("d", Build.TAGS);
            obj.put("e", readProperty("ro.debuggable"));
            obj.put("f", readProperty("ro.secure"));
            obj.put("g", rootStatus);
            obj.put("i", androidId);
            obj.put("l", Locale.getDefault().getLanguage());
            obj.put("m", Build.MODEL);
            obj.put("n", "3.5.1");
            obj.put("o", Build.VERSION.RELEASE);
            obj.put("s", simOperator);
            obj.put("FP", Build.FINGERPRINT);
            obj.put("HS", Build.HOST);
            obj.put("HW", Build.HARDWARE);
            obj.put("UR", Build.USER);
        } catch (JSONException ignore) {
        }
        return obj;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
