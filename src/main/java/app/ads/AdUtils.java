/*
 * Keeps string values in the private "store" preferences, and keeps the time of the last good
 * fetch in data.json in the app's files folder. A missing key and an unreadable file both read as
 * "". A failed file write is only logged by FileUtils.write, so callers are not told of it.
 */
package app.ads;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import app.util.FileUtils;

/**
 * Values stored on the device, and the data file that holds the time of the last good fetch.
 */
public class AdUtils {

    public static String readStoredValue(Context context, String key) {
        return context.getSharedPreferences("store", Context.MODE_PRIVATE).getString(key, "");
    }

    public static void storeValue(Context context, String key, String value) {
        // commit writes synchronously, so the value is on disk when the call returns.
        context.getSharedPreferences("store", Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public static String readDataFile(Context context) {
        try {
            return FileUtils.read(dataFilePath(context));
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeDataFile(Context context, String text) {
        FileUtils.write(text, dataFilePath(context));
    }

    private static String dataFilePath(Context context) {
        return new File(context.getFilesDir(), "data.json").getPath();
    }
}
