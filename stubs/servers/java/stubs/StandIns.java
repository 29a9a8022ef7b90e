/*
 * The stand-in servers, started together in one process: the wallpaper back end (WallpaperServer),
 * and the others registered below. The code's host names resolve to this machine through the hosts
 * file named by -Djdk.net.hosts.file, and every server binds to the address those names resolve
 * to. Each request is recorded; GET /stubs/log on port 80 returns the record, one request a line
 * ("METHOD host uri"), and GET /stubs/reset clears it and restores every server's data.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class StandIns {
    static final File DATA = new File(System.getProperty("stubs.data", "stubs/servers/data"));
    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
    private static final List<Runnable> RESETS = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        InetAddress address = InetAddress.getByName("api.server.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 50);
        http.createContext("/stubs/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/stubs/reset")) {
                LOG.clear();
                for (Runnable reset : RESETS)
                    reset.run();
                send(exchange, 200, "text/plain", new byte[0]);
            } else {
                synchronized (LOG) {
                    send(exchange, 200, "text/plain", String.join("\n", LOG).getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        WallpaperServer wallpapers = new WallpaperServer();
        wallpapers.register(http);
        RESETS.add(wallpapers::reset);
        PromoServer.start();
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        System.out.println("stand-ins ready on " + address.getHostAddress());
    }

    /** Records a request in the log that /stubs/log returns. */
    static void record(HttpExchange exchange) {
        LOG.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Host") + " "
                + exchange.getRequestURI());
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
