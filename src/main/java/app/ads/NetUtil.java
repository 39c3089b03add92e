/*
 * Static helpers for the ad and config code: parsing server info, reading the cached daily record
 * and the host list, and small text, file and signature helpers. Stored values come through
 * AdUtils, so a missing key reads as "" and is treated as blank. Parse failures fall back to fresh
 * objects instead of throwing.
 */
package app.ads;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import app.util.FileUtils;

public class NetUtil {
    /**
     * One generator shared by all callers, such as MediaVariant.getSelectedValue when it picks a
     * port.
     */
    public static final Random random = new Random();

    public static boolean isBlank(String text) {
        // trim makes whitespace-only text count as blank, e.g. "  \n" is blank while " a " is not.
        return text == null || text.trim().isEmpty();
    }

    /**
     * Copies a raw resource to path; an existing file is kept unless overwrite is set.
     */
    public static void copyRawResource(Context context, int id, String path, boolean overwrite) {
        File file = new File(path);
        // With overwrite false an existing file is left as it is, so repeated calls copy only
        // once.
        if (file.exists() && !overwrite) {
            return;
        }
        FileUtils.ensureDir(path);
        try (InputStream in = context.getResources().openRawResource(id)) {
            // REPLACE_EXISTING is needed for the overwrite case, where the file already exists; a
            // failed copy is only logged.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blank or unreadable text gives errorCode -1 and no nodes.
     */
    public static AdResponse parseEnvelope(String text) {
        AdResponse response = null;
        try {
            response = new Gson().fromJson(text, AdResponse.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (response == null) {
            response = new AdResponse();
            response.errorCode = -1;
        }
        // Gson sets a field to null when the JSON holds an explicit null, so this check keeps
        // nodes non-null for callers that stream it.
        if (response.nodes == null) {
            response.nodes = new ArrayList<>();
        }
        return response;
    }

    /**
     * The record stored under "7", or a new one when there is none.
     */
    public static ConfigModel loadCachedConfig(Context context) {
        String stored = AdUtils.readStoredValue(context, "7");
        try {
            // A bad Base64 value or bad JSON throws a RuntimeException here and ends in a fresh
            // ConfigModel, as does a null parse result.
            String json = new String(Base64.decode(stored, Base64.NO_WRAP), StandardCharsets.UTF_8);
            ConfigModel model = new Gson().fromJson(json, ConfigModel.class);
            if (model != null) {
                return model;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return new ConfigModel();
    }

    public static String formatDate(long seconds) {
        // Seconds are turned into milliseconds for Date, and the format uses the device's default
        // time zone, so the day changes at local midnight.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(seconds * 1000L));
    }

    /**
     * SHA-256 of the signing certificate in hex; "" when the app has none.
     */
    public static String getSigningHash(Context context) {
        try {
            Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder hex = new StringBuilder();
            // Only the first signature is hashed; each byte becomes two lowercase hex digits,
            // giving 64 characters.
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signatures[0].toByteArray())) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The API hosts setting: one URL a line, stored on the device under "api_hosts".
     */
    public static ArrayList<String> getHostList(Context context) {
        ArrayList<String> hosts = new ArrayList<>();
        // An unset value reads as "", which splits into one blank line and so gives an empty list;
        // trimming also makes "\r\n" line ends work.
        for (String line : AdUtils.readStoredValue(context, "api_hosts").split("\n")) {
            if (!isBlank(line)) {
                hosts.add(line.trim());
            }
        }
        return hosts;
    }

    /**
     * True once today's record has reached its limit, so no more ads are to be shown today.
     */
    public static boolean isCacheValid(Context context, String key) {
        ConfigModel model = loadCachedConfig(context);
        // Both conditions must hold: the record's label equals today's date as formatDate gives
        // it, and its retries have reached its timeout. A record from an earlier day gives false.
        return model.label.equals(formatDate(System.currentTimeMillis() / 1000L)) && model.retries >= model.timeout;
    }

    /**
     * A text for logs; never throws.
     */
    public static String describeNull(Object object) {
        return object == null ? "null" : object.getClass().getName();
    }

    /**
     * Hidden strings stay hidden: the text is returned as it is.
     */
    public static String decodeBase64(String text) {
        return text;
    }
}
