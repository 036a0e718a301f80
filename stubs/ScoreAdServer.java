/*
 * Stand-in for the game's two servers, which can't be had here: the global score table
 * (score_CB_240.php) and the ad server (clientRequestHtmlAd). Java SE only; start it as
 *   java stubs/ScoreAdServer.java PORT [--no-ad]
 * and point the emulator's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT, so
 * every request the game makes arrives here with its full URL. Scores are kept in memory only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ScoreAdServer {
    private static final List<String[]> scores = new ArrayList<>();
    private static boolean noAd;

    public static void main(String[] args) throws Exception {
        noAd = args.length > 1 && args[1].equals("--no-ad");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ScoreAdServer::handle);
        server.start();
        System.out.println("listening on " + args[0] + (noAd ? " (no ad)" : ""));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        try {
            if (path.endsWith("/score_CB_240.php")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reply(exchange, "text/plain", postScore(form(body)).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/clientRequestHtmlAd")) {
                reply(exchange, "text/html", adPage(uri).getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/banner.png") && !noAd) {
                reply(exchange, "image/png", banner());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(400, -1);
        }
        exchange.close();
    }

    /**
     * Adds the posted score and answers the 30 best as name|score| pairs, empty where there are
     * fewer, then the poster's rank.
     */
    static synchronized String postScore(Map<String, String> fields) {
        String[] entry = {fields.get("fname"), String.valueOf(Integer.parseInt(fields.get("score")))};
        int rank = 0;
        while (rank < scores.size() && Integer.parseInt(scores.get(rank)[1]) >= Integer.parseInt(entry[1])) {
            rank++;
        }
        scores.add(rank, entry);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            String[] s = i < scores.size() ? scores.get(i) : new String[] {"", ""};
            out.append(s[0]).append('|').append(s[1]).append('|');
        }
        return out.append(rank + 1).append('|').toString();
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * A banner for the asking app, linked to its click-through page, or "No Ad".
     */
    private static String adPage(URI uri) {
        if (noAd) {
            return "No Ad";
        }
        Map<String, String> query = form(uri.getRawQuery() == null ? "" : uri.getRawQuery());
        String base = "http://" + uri.getHost() + "/simpleM2M/";
        return "<html><body><a href=\"" + base + "click?aid=" + query.get("aid") + "&amp;po=" + query.get("po")
                + "\"><img src=\"" + base + "banner.png\"></a></body></html>";
    }

    /**
     * A blank placeholder banner of the size the game asks for, 128 by 160.
     */
    private static byte[] banner() throws IOException {
        BufferedImage image = new BufferedImage(128, 160, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(0, 120, 200));
        g.fillRect(0, 0, 128, 160);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
