/*
 * Stand-in for the ad server (an ad service, not rebuilt): answers the SDK's banner requests with
 * the JSON that BannerParser reads, made from the request: as many banners as it was given, each an
 * HTML block naming the space and size asked for, with the display and refresh times it was given.
 * It also serves what banners link to. The hosts file points the server's name at this machine's
 * 127.0.0.2; it listens on port 80 there.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdServer {
    /** The query of each request, by parameter. */
    public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

    /** The banners' contents, as HTML with %s for the space id; none answers no content. */
    public final List<String> banners = Collections.synchronizedList(new ArrayList<>());

    public volatile int refreshSeconds = 30;

    public volatile long durationMillis = 2000;

    private HttpServer server;

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.2", 80), 0);
        server.createContext("/mob", exchange -> {
            Map<String, String> q = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            requests.add(q);
            if (banners.isEmpty()) {
                exchange.sendResponseHeaders(204, -1);
                exchange.close();
                return;
            }
            StringBuilder json = new StringBuilder("{\"spaceid\":1,\"refresh_time\":" + refreshSeconds + ",\"banners\":[");
            synchronized (banners) {
                for (int i = 0; i < banners.size(); i++) {
                    String html = String.format(banners.get(i), q.get("p"))
                            + "<p>" + q.get("w") + "x" + q.get("h") + "</p>";
                    json.append(i == 0 ? "" : ",").append("{\"source_type\":\"div\",\"duration_time\":")
                            .append(durationMillis).append(",\"src\":\"").append(html.replace("\"", "\\\""))
                            .append("\"}");
                }
            }
            byte[] body = json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        // the pictures, clips and pages that banners link to
        server.createContext("/creative/", exchange -> {
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? picture()
                    : ("creative " + exchange.getRequestURI().getPath()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, "HEAD".equals(exchange.getRequestMethod()) ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (!"HEAD".equals(exchange.getRequestMethod())) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** A small picture, as a PNG. */
    private static byte[] picture() throws IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    public void stop() {
        server.stop(0);
    }
}
