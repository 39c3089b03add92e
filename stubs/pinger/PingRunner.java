/* Stand-in for the ping library's runner: one system ping, its reply time read from the output.
 * Without a ping binary it throws IOException, and the caller falls back to isReachable. */
package pinger;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import netping.PingOptions;
import netping.PingResult;

public class PingRunner {
    private static final Pattern TIME = Pattern.compile("time=([0-9.]+)");

    public static PingResult ping(InetAddress address, PingOptions options) throws IOException, InterruptedException {
        String seconds = String.valueOf(Math.max(1, options.timeout / 1000));
        Process process = new ProcessBuilder("ping", "-c", "1", "-W", seconds, address.getHostAddress()).redirectErrorStream(true).start();
        String output;
        try (InputStream in = process.getInputStream()) {
            output = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        process.waitFor();
        PingResult result = new PingResult(address);
        Matcher matcher = TIME.matcher(output);
        result.success = matcher.find();
        if (result.success) {
            result.timeTaken = Float.parseFloat(matcher.group(1));
        } else {
            result.error = "Timed Out";
        }
        return result;
    }
}
