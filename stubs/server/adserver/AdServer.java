// Stand-in for the ad server, which is an ad service and not rebuilt here. A JDK HttpServer on
// 127.0.0.1 that serves {"ads":[...]} for GET /adx from a data file (lines "adSize ad-json" or
// "adSize/adId ad-json", "{HOST}" standing for this server), solid PNGs for /img/RRGGBB.png, the
// ad-directed package list (the data file's "apps" line) for /ad/adDirectionApp.txt, and 200 to
// everything else. Every request is printed, so monitor pings and POSTs can be watched.
// The SDK's fixed hosts reach it through the JVM's http.proxyHost/http.proxyPort.
// Run: java stubs/server/adserver/AdServer.java PORT stubs/server/adserver/ads.txt
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class AdServer {

    /** Every request seen, as "METHOD path?query[ body]". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, List<String>> ads = new HashMap<>();
    private String apps = "[]";
    private final HttpServer server;

    public AdServer(int port, String dataFile) throws IOException {
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] keyAndJson = line.trim().split(" ", 2);
            if (keyAndJson.length < 2 || keyAndJson[0].startsWith("#")) {
                continue;
            }
            if (keyAndJson[0].equals("apps")) {
                apps = keyAndJson[1];
            } else {
                ads.computeIfAbsent(keyAndJson[0], k -> new ArrayList<>()).add(keyAndJson[1]);
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String seen = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        requests.add(seen);
        System.out.println("adserver: " + seen);
        byte[] out = new byte[0];
        if (path.equals("/adx")) {
            out = ads(query).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/ad/adDirectionApp.txt")) {
            out = apps.getBytes(StandardCharsets.UTF_8);
        } else if (path.matches("/img/[0-9a-fA-F]{6}\\.png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = new Color(Integer.parseInt(path.substring(5, 11), 16)).getRGB();
            for (int y = 0; y < 64; y++) {
                for (int x = 0; x < 64; x++) {
                    image.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            out = png.toByteArray();
        }
        exchange.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    /** The ads for adId within adSize, else adSize's own, at most adNumber of them. */
    private String ads(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String adSize = params.getOrDefault("adSize", "");
        List<String> found = ads.get(adSize + "/" + params.getOrDefault("adId", ""));
        if (found == null) {
            found = ads.getOrDefault(adSize, Collections.<String>emptyList());
        }
        int number = Integer.parseInt(params.getOrDefault("adNumber", "1"));
        String joined = String.join(",", found.subList(0, Math.min(number, found.size())));
        return "{\"ads\":[" + joined.replace("{HOST}", url()) + "]}";
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("adserver: listening on " + server.url());
    }
}
