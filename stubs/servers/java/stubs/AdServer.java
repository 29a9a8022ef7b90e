/*
 * Stand-in for the banner-ad service of the bundled ad SDK (api.airpush.com), which is not rebuilt:
 * a plain server that lets the SDK run. Over HTTPS (port 443, key store -Dstubs.keystore) it answers
 * the banner call POST /inappads/inappadcall.php with the replies of data/ads/ in turn: an image
 * banner, a text banner, a VAST video delivered for download and the same video streamed. It
 * serves the files those replies name (/ads/<file>: image, video, pages, a VPAID script) and
 * answers with 200 the statistics (/events) and beacon (/beacons/...) requests they point at it.
 * Every body goes out gzipped. GET /stubs/ads/next/<name> picks the next reply: one of the above
 * (image, text, video, stream), "vpaid" (a VPAID creative), "broken" (an image banner whose
 * image is missing) or anything else for no fill (204). It also accepts TCP connections on port
 * 53, the SDK's connectivity check (-Dairpush.ping.address).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class AdServer {
    private static final File ADS = new File(StandIns.DATA, "ads");
    private static final String[] IN_TURN = {"image", "text", "video", "stream"};
    private int turn;
    private String next;

    AdServer() throws Exception {
        InetAddress address = InetAddress.getByName("api.airpush.com");
        char[] password = "stubs-tls".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        ServerSocket ping = new ServerSocket(53, 50, address);
        Thread pings = new Thread(() -> {
            while (true) {
                try {
                    ping.accept().close();
                } catch (IOException ignored) {
                }
            }
        });
        pings.setDaemon(true);
        pings.start();
    }

    synchronized void reset() {
        turn = 0;
        next = null;
    }

    private synchronized String nextReply() {
        String name = next != null ? next : IN_TURN[turn++ % IN_TURN.length];
        next = null;
        return name;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // one exchange per TLS connection: a kept-alive connection at times went unanswered
        exchange.getResponseHeaders().set("Connection", "close");
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/stubs/ads/next/")) {
            synchronized (this) {
                next = path.substring("/stubs/ads/next/".length());
            }
            StandIns.send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        StandIns.record(exchange);
        File file = new File(ADS, path.substring(path.lastIndexOf('/') + 1));
        if (path.equals("/inappads/inappadcall.php")) {
            byte[] reply = reply(nextReply());
            if (reply == null)
                StandIns.send(exchange, 204, "text/plain", new byte[0]);
            else
                sendGzipped(exchange, reply[0] == '{' ? "application/json" : "text/xml", reply);
        } else if (path.equals("/events") || path.startsWith("/beacons/")) {
            sendGzipped(exchange, "text/plain", new byte[0]);
        } else if (path.startsWith("/ads/") && file.isFile()) {
            sendGzipped(exchange, Files.probeContentType(file.toPath()), Files.readAllBytes(file.toPath()));
        } else {
            StandIns.send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private byte[] reply(String name) throws IOException {
        switch (name) {
            case "image":
            case "text":
                return read(name + ".json").getBytes(StandardCharsets.UTF_8);
            case "broken":
                return read("image.json").replace("banner.png", "missing.png").getBytes(StandardCharsets.UTF_8);
            case "video":
                return video("progressive", "video/mp4", "ad.mp4");
            case "stream":
                return video("streaming", "video/mp4", "ad.mp4");
            case "vpaid":
                return video("streaming", "application/javascript", "vpaid.js");
            default:
                return null;
        }
    }

    private byte[] video(String delivery, String type, String file) throws IOException {
        return read("video.xml").replace("{delivery}", delivery).replace("{type}", type).replace("{file}", file)
                .getBytes(StandardCharsets.UTF_8);
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(ADS, name).toPath()), StandardCharsets.UTF_8);
    }

    private static void sendGzipped(HttpExchange exchange, String type, byte[] body) throws IOException {
        ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (OutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(body);
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        StandIns.send(exchange, 200, type == null ? "application/octet-stream" : type, gzipped.toByteArray());
    }
}
