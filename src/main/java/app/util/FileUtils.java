/*
 * File helpers for UTF-8 text and for proxy configs stored as JSON. write creates the parent
 * folder first and logs failures instead of throwing, while read throws IOException for callers to
 * handle.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;

import rocket.service.superv.TrojanConfig;

public class FileUtils {

    /**
     * Null when the file is missing or does not hold a config.
     */
    public static TrojanConfig readConfig(String path) {
        try {
            TrojanConfig config = new TrojanConfig();
            // A missing file fails in read and bad JSON fails in fromJSON, and both give null; any
            // other exception still propagates.
            config.fromJSON(read(path));
            return config;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    public static void saveConfig(TrojanConfig config, String path) {
        write(config.generateTrojanConfigJSON(), path);
    }

    /**
     * Makes the folder that holds path.
     */
    public static void ensureDir(String path) {
        File parent = new File(path).getParentFile();
        // A bare file name has no parent, so nothing is created.
        if (parent != null) {
            parent.mkdirs();
        }
    }

    public static void write(String text, String path) {
        ensureDir(path);
        try {
            // Creates the file or replaces its content; a failure is only logged, so callers
            // cannot tell that the write did not happen.
            Files.write(new File(path).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static String read(String path) throws IOException {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The file's non-blank lines; none when it is missing.
     */
    public static Set<String> readLines(String path) {
        // A set, so duplicate lines count once and their order is lost; trimming also removes the
        // "\r" of "\r\n" line ends.
        Set<String> lines = new HashSet<>();
        try {
            for (String line : read(path).split("\n")) {
                if (!line.trim().isEmpty()) {
                    lines.add(line.trim());
                }
            }
        } catch (IOException e) {
            // no file, no lines
        }
        return lines;
    }
}
