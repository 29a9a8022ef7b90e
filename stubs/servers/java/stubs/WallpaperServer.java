/*
 * Stand-in for the app's own wallpaper back end, which cannot be had: a small working replacement.
 * It reads the wallpapers of data/wallpapers.tsv and their image files under data/wallpapers/, and
 * serves the requests that the app's url_* strings, RatingUpAsyncTask, the promo check and the
 * privacy dialog make: category feeds in three sorted sections, paged; search by tag; per-user
 * like toggles and favourites; download counts; a wallpaper by id; the widget list; the images.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class WallpaperServer {
    static final int PAGE_SIZE = 10;
    static final String IMAGE_HOST = "img.wallpapers.example";
    private static final int WIDGET_SIZE = 20;

    static class Wallpaper {
        long id;
        int category, license, likes, downloads, order;
        String file, author;
        List<String> tags;

        String json() {
            return "{\"id\":" + id + ",\"url\":\"" + IMAGE_HOST + "/wallpapers/" + category + "/\",\"file\":\"" + file
                    + "\",\"author\":\"" + author + "\",\"license\":" + license + ",\"likes\":" + likes
                    + ",\"downloads\":" + downloads + ",\"tags\":[\"" + String.join("\",\"", tags) + "\"]}";
        }
    }

    private final Map<Long, Wallpaper> wallpapers = new HashMap<>();
    private final Map<String, Set<Long>> likesByUser = new HashMap<>();

    WallpaperServer() {
        reset();
    }

    synchronized void reset() {
        wallpapers.clear();
        likesByUser.clear();
        try {
            for (String line : Files.readAllLines(new File(StandIns.DATA, "wallpapers.tsv").toPath())) {
                if (line.startsWith("#") || line.trim().isEmpty())
                    continue;
                String[] f = line.split("\t");
                Wallpaper w = new Wallpaper();
                w.id = Long.parseLong(f[0]);
                w.category = Integer.parseInt(f[1]);
                w.file = f[2];
                w.author = f[3];
                w.license = Integer.parseInt(f[4]);
                w.likes = Integer.parseInt(f[5]);
                w.downloads = Integer.parseInt(f[6]);
                w.tags = Arrays.asList(f[7].split(","));
                w.order = Integer.parseInt(f[8]);
                wallpapers.put(w.id, w);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void register(HttpServer http) {
        http.createContext("/", this::handle);
    }

    private void handle(HttpExchange exchange) throws IOException {
        StandIns.record(exchange);
        String path = exchange.getRequestURI().getRawPath();
        String[] p = path.substring(1).split("/", -1);
        try {
            synchronized (this) {
                if (path.startsWith("/api/v1/wallpapers/all/")) {
                    json(exchange, feed(w -> true, Integer.parseInt(p[4])));
                } else if (path.startsWith("/api/v1/wallpapers/category/")) {
                    int category = Integer.parseInt(p[4]);
                    json(exchange, feed(w -> w.category == category, Integer.parseInt(p[5])));
                } else if (path.startsWith("/api/v1/search/")) {
                    String tag = URLDecoder.decode(p[3], "UTF-8");
                    List<Wallpaper> found = sorted(w -> w.tags.stream().anyMatch(t -> t.equalsIgnoreCase(tag)),
                            Comparator.comparingInt(w -> -w.order));
                    json(exchange, array(page(found, Integer.parseInt(p[4]))));
                } else if (path.startsWith("/api/v1/like/")) {
                    json(exchange, like(Long.parseLong(p[3]), user(p, 4)));
                } else if (path.startsWith("/api/v1/favorites/")) {
                    List<Wallpaper> liked = new ArrayList<>(); // newest like first
                    for (long id : likesByUser.getOrDefault(user(p, 3), new LinkedHashSet<>()))
                        liked.add(0, wallpapers.get(id));
                    json(exchange, array(liked));
                } else if (path.startsWith("/api/v1/wallpaper/") && wallpapers.containsKey(Long.parseLong(p[3]))) {
                    json(exchange, wallpapers.get(Long.parseLong(p[3])).json());
                } else if ((path.startsWith("/api/v1/up/") || path.startsWith("/api/v2/wallpapers/up/"))
                        && wallpapers.containsKey(Long.parseLong(p[p.length - 1]))) {
                    Wallpaper w = wallpapers.get(Long.parseLong(p[p.length - 1]));
                    w.downloads++;
                    json(exchange, "{\"downloads\":" + w.downloads + "}");
                } else if (path.equals("/api/v1/widget")) {
                    json(exchange, widget());
                } else if (path.equals("/wall_promo.txt")) {
                    StandIns.send(exchange, 200, "text/plain", Files.readAllBytes(new File(StandIns.DATA, "wall_promo.txt").toPath()));
                } else if (path.equals("/policy.html")) {
                    StandIns.send(exchange, 200, "text/html", Files.readAllBytes(new File(StandIns.DATA, "policy.html").toPath()));
                } else if (path.startsWith("/wallpapers/")) {
                    image(exchange, p);
                } else {
                    StandIns.send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            StandIns.send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user id is the rest of the path; it may be empty. */
    private static String user(String[] p, int from) throws IOException {
        return URLDecoder.decode(String.join("/", Arrays.copyOfRange(p, from, p.length)), "UTF-8");
    }

    private String feed(Predicate<Wallpaper> filter, int page) {
        return "{\"recent\":" + array(page(sorted(filter, Comparator.comparingInt(w -> -w.order)), page))
                + ",\"mostliked\":" + array(page(sorted(filter, Comparator.comparingInt(w -> -w.likes)), page))
                + ",\"mostdownloaded\":" + array(page(sorted(filter, Comparator.comparingInt(w -> -w.downloads)), page))
                + "}";
    }

    private List<Wallpaper> sorted(Predicate<Wallpaper> filter, Comparator<Wallpaper> order) {
        return wallpapers.values().stream().filter(filter)
                .sorted(order.thenComparing(w -> -w.id)).collect(Collectors.toList());
    }

    private static List<Wallpaper> page(List<Wallpaper> all, int page) {
        int from = Math.min(all.size(), Math.max(0, (page - 1) * PAGE_SIZE));
        return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
    }

    private static String array(List<Wallpaper> list) {
        return list.stream().map(Wallpaper::json).collect(Collectors.joining(",", "[", "]"));
    }

    /** Toggles the like of one user and counts it on the wallpaper. */
    private String like(long id, String user) {
        Wallpaper w = wallpapers.get(id);
        if (w == null)
            throw new IllegalArgumentException("no wallpaper " + id);
        Set<Long> liked = likesByUser.computeIfAbsent(user, u -> new LinkedHashSet<>());
        boolean nowLiked = liked.add(id);
        if (!nowLiked)
            liked.remove(id);
        w.likes += nowLiked ? 1 : -1;
        return "{\"id\":" + id + ",\"liked\":" + nowLiked + ",\"likes\":" + w.likes + "}";
    }

    private String widget() {
        return sorted(w -> true, Comparator.comparingInt(w -> -w.order)).stream().limit(WIDGET_SIZE)
                .map(w -> "{\"id\":\"" + w.id + "\",\"url\":\"" + IMAGE_HOST + "/wallpapers/" + w.category
                        + "/\",\"file\":\"" + w.file + "\"}")
                .collect(Collectors.joining(",", "[", "]"));
    }

    /** /wallpapers/{category}/{hd|big|med|thumbs}/{file}, or /wallpapers/{category}/{file} for the hd form. */
    private void image(HttpExchange exchange, String[] p) throws IOException {
        File file = p.length == 4 ? new File(StandIns.DATA, "wallpapers/" + p[1] + "/" + p[2] + "/" + p[3])
                : new File(StandIns.DATA, "wallpapers/" + p[1] + "/hd/" + p[p.length - 1]);
        if (file.isFile() && !Arrays.asList(p).contains(".."))
            StandIns.send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
        else
            StandIns.send(exchange, 404, "text/plain", "no image".getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, String body) throws IOException {
        StandIns.send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }
}
