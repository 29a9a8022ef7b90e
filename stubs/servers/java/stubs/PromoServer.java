/*
 * Stand-in for the cross-promotion ad service of com.welnora.crosspromo.CrossPromo, which cannot be
 * had: a plain stand-in, over HTTPS on crosspromo.example:82 (key store -Dstubs.keystore).
 * GET /getBanners/{appId}/{lang} answers with the JSON array of data/promo/banners-{appId}.json (the
 * language is not used); /setBannerShow/... and /setBannerClick/... are accepted and kept in the
 * request record; the images that the banners name are served from data/promo/{dir}/{imageId}.png.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

class PromoServer {
    static final String HOST = "crosspromo.example";
    static final int PORT = 82;

    static void start() throws Exception {
        char[] password = "stubs-tls".toCharArray();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(KeyStore.getInstance(new File(System.getProperty("stubs.keystore")), password), password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(HOST), PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", PromoServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        // one exchange per TLS connection, as in AdServer: a kept-alive one at times went unanswered
        exchange.getResponseHeaders().set("Connection", "close");
        StandIns.record(exchange);
        String path = exchange.getRequestURI().getPath();
        String[] p = path.substring(1).split("/", -1);
        File promo = new File(StandIns.DATA, "promo");
        File banners = new File(promo, "banners-" + (p.length > 1 ? p[1] : "") + ".json");
        File image = new File(promo, path);
        if (p[0].equals("getBanners") && p.length == 3 && banners.isFile()) {
            StandIns.send(exchange, 200, "application/json", Files.readAllBytes(banners.toPath()));
        } else if ((p[0].equals("setBannerShow") || p[0].equals("setBannerClick")) && p.length == 5) {
            StandIns.send(exchange, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        } else if (p.length == 2 && p[1].endsWith(".png") && !path.contains("..") && image.isFile()) {
            StandIns.send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
        } else {
            StandIns.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}
