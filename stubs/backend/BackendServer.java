/* Stand-in for the app's backend (the server-info endpoint that fetchServerConfig asks): a small
 * HTTP server on this machine. It reads header "k" (Base64 of the device JSON) and answers the
 * server info from its data file; a request it cannot read gets errorCode 1, a device that reports
 * hook libraries errorCode 2, and an app version other than the data's latestVersion the update
 * message. */
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

public class BackendServer {
    public final String dataFile;
    public final HttpServer server;
    public volatile String lastDevice;

    /** Starts on a free port of the loopback address. */
    public BackendServer(String dataFile) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/api/main";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = answer(exchange.getRequestHeaders().getFirst("k")).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public String answer(String header) throws IOException {
        JsonObject device;
        try {
            device = JsonParser.parseString(new String(Base64.getDecoder().decode(header), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return "{\"errorCode\":1}";
        }
        lastDevice = device.toString();
        if (!device.has("n")) {
            return "{\"errorCode\":1}";
        }
        if (device.has("xlb") && !device.get("xlb").getAsString().isEmpty()) {
            return "{\"errorCode\":2}";
        }
        JsonObject info = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (info.has("latestVersion") && info.get("latestVersion").getAsString().equals(device.get("n").getAsString())) {
            info.remove("updateMessage");
        }
        info.remove("latestVersion");
        info.addProperty("errorCode", 0);
        return info.toString();
    }

    /** Runs the server on its own: java backend.BackendServer data-file */
    public static void main(String[] args) throws IOException {
        System.out.println(new BackendServer(args[0]).url());
    }
}
