/*
 * Searches the process's own memory map for known hook library names, and when run, kills its own
 * process if any name is found. The map text is lowercased, so the match ignores case.
 */
package app.ads;

import android.os.Process;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import app.util.FileUtils;

/**
 * Looks for hooking frameworks loaded into this process.
 */
public class TamperMonitor implements Runnable {
    public static final String[] HOOK_LIBRARIES = {"frida", "xposed", "substrate"};

    /**
     * The hook libraries named in /proc/self/maps, comma separated; "" when none.
     */
    public static String scanHookLibraries() {
        // Insertion order follows HOOK_LIBRARIES, e.g. "frida,xposed" when both names appear.
        Set<String> found = new LinkedHashSet<>();
        try {
            String maps = FileUtils.read("/proc/self/maps").toLowerCase(Locale.ROOT);
            for (String name : HOOK_LIBRARIES) {
                if (maps.contains(name)) {
                    found.add(name);
                }
            }
        } catch (IOException e) {
            // nothing to scan
        }
        // When the maps file cannot be read, the set stays empty and run does nothing.
        return String.join(",", found);
    }

    @Override
    public void run() {
        if (!scanHookLibraries().isEmpty()) {
            Process.killProcess(Process.myPid());
        }
    }
}
