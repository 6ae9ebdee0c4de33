package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in: the ping page that the app's connection check reads
 * (https://ping.webservices.example/Ping.html) to tell whether the internet is reachable. It
 * serves stubs/data/Ping.html, the page with the marker the check looks for.
 */
public final class PingService {
    static final String HOST = "ping.webservices.example";

    private PingService() {
    }

    public static void start() {
        StandIns.route(HOST, "/Ping.html", PingService::page);
    }

    private static void page(HttpExchange exchange) throws IOException {
        StandIns.send(exchange, 200, "text/html; charset=utf-8",
                Files.readAllBytes(StandIns.data("Ping.html").toPath()));
    }
}
