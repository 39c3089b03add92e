/* Stand-in for the proxy core library: it holds the running state and logs; it moves no traffic. */
package util;

import android.util.Log;

public class Util {
    public static volatile String configPath;
    public static volatile int tunFd = -1;

    public static synchronized void startClient(String path, int fd) {
        configPath = path;
        tunFd = fd;
        Log.i("ProxyCore", "started with " + path + " on fd " + fd);
    }

    public static synchronized void stopClient() {
        if (configPath != null) {
            Log.i("ProxyCore", "stopped");
        }
        configPath = null;
        tunFd = -1;
    }

    public static boolean isRunning() {
        return configPath != null;
    }

    /** Bytes moved: none. */
    public static long getTraffic() {
        return 0L;
    }

    public static void logGoRoutineCount() {
        Log.i("ProxyCore", "routines: " + (isRunning() ? 1 : 0));
    }

    public static void logGoroutineStackTrace() {
        Log.i("ProxyCore", "running: " + isRunning() + ", config: " + configPath + ", fd: " + tunFd);
    }
}
