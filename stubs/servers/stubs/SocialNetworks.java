/*
 * Stand-in for the sign-in pages and APIs of the four social networks the app shares to
 * (Facebook, VKontakte, Dropbox, Flickr), which can't be reached from here. One process serves
 * every host by its Host header, on port 80 and, with the certificate made at build time, on 443;
 * a hosts file points the networks' names at this machine. It does the work for real: it hands out
 * tokens, keeps albums and the files uploaded, and answers in the forms that the sessions parse.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the sign-in redirects and API calls of Facebook, VKontakte, Dropbox and Flickr from one
 * handler on ports 80 and 443, and picks the network by the Host header. Tokens it hands out stay
 * in one shared map until the process ends. Uploads are recorded in received by file name only,
 * under the network and album they went to.
 */
public class SocialNetworks {
    /** What a network received: album name to file names, and the wall (album "wall"). */
    public final Map<String, Map<String, List<String>>> received = Collections.synchronizedMap(new HashMap<>());
    /** Each request, as "host path", and those of them that came over plain http. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> plainRequests = Collections.synchronizedList(new ArrayList<>());

    private final Map<String, String> tokens = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> albumNames = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, String> pending = Collections.synchronizedMap(new HashMap<>());
    private HttpServer http;
    private HttpsServer https;

    public void start(String keyStore) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", this::handle);
        http.start();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** An album the user already has on a network. */
    public String addAlbum(String network, String name) {
        String id = "a" + albumNames.size();
        albumNames.put(id, name);
        albums(network).put(name, new ArrayList<>());
        return id;
    }

    private Map<String, List<String>> albums(String network) {
        return received.computeIfAbsent(network, n -> Collections.synchronizedMap(new LinkedHashMap<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = ex.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        if (!host.matches(".*(facebook|vk|dropbox|flickr)\\.com")) {
            send(ex, 404, "not a network of this stand-in");
            return;
        }
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Map<String, Part> form = form(ex);
        requests.add(host + " " + path);
        if (!(ex instanceof com.sun.net.httpserver.HttpsExchange)) {
            plainRequests.add(host + " " + path);
        }
        String network = host.contains("facebook") ? "facebook" : host.contains("vk.com") ? "vkontakte"
                : host.contains("dropbox") ? "dropbox" : "flickr";
        try {
            if (path.endsWith("/oauth") || path.endsWith("/oauth/authorize") || path.endsWith("/authorize")) {
                signIn(ex, network, q);
                return;
            }
            String token = q.containsKey("access_token") ? q.get("access_token")
                    : form.containsKey("access_token") ? form.get("access_token").text()
                    : q.containsKey("oauth_token") ? q.get("oauth_token") : null;
            String reply;
            switch (network) {
            case "facebook":
                reply = facebook(path, token, form);
                break;
            case "vkontakte":
                reply = vkontakte(path, token, q, form);
                break;
            default:
                reply = oauth10(network, path, q, form);
            }
            if (reply == null) {
                send(ex, 401, "{\"error\":\"refused\"}");
            } else {
                send(ex, 200, reply);
            }
        } catch (RuntimeException e) {

            send(ex, 400, "{\"error\":\"" + e + "\"}");
        }
    }

    /** The step the user's browser does: signs in and redirects to the app's address. */
    private void signIn(HttpExchange ex, String network, Map<String, String> q) throws IOException {
        String location;
        if (q.containsKey("response_type")) {
            String token = "t" + UUID.randomUUID();
            tokens.put(token, network);
            // The user id is fixed at 42 and expires_in is always 86400. Nothing here ever expires
            // a token. The real networks give each user their own id.
            location = q.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400&user_id=42";
        } else {
            String request = q.get("oauth_token");
            if (!"request".equals(tokens.get(request))) {
                send(ex, 401, "unknown request token");
                return;
            }
            // Any known request token is approved without a user or a consent step. The verifier
            // is just "v" followed by the token, so it can be worked out from the token.
            location = q.get("oauth_callback") + "?oauth_token=" + request + "&oauth_verifier=v" + request;
        }
        ex.getResponseHeaders().add("Location", location);
        ex.sendResponseHeaders(302, -1);
        ex.close();
    }

    private boolean valid(String token, String network) {
        return token != null && network.equals(tokens.get(token));
    }

    private String facebook(String path, String token, Map<String, Part> form) {
        if (!valid(token, "facebook")) {
            return null;
        }
        if (path.equals("/me/albums") && form.isEmpty()) {
            return "{\"data\":[" + albumList("facebook", "id", "name") + "]}";
        }
        if (path.equals("/me/albums")) {
            if (form.get("name").text().isEmpty()) {
                throw new IllegalArgumentException("an album needs a name");
            }
            return "{\"id\":\"" + addAlbum("facebook", form.get("name").text()) + "\"}";
        }
        String album = path.equals("/me/photos") ? "wall" : albumNames.get(path.split("/")[1]);
        return store("facebook", album, form.get("picture"));
    }

    /** A network's albums as JSON objects, under the network's names for id and name. */
    private String albumList(String network, String id, String name) {
        StringBuilder data = new StringBuilder();
        for (Map.Entry<String, String> a : albumNames.entrySet()) {
            if (albums(network).containsKey(a.getValue())) {
                data.append(data.length() == 0 ? "" : ",").append("{\"" + id + "\":\"").append(a.getKey())
                        .append("\",\"" + name + "\":\"").append(a.getValue()).append("\"}");
            }
        }
        return data.toString();
    }

    private String store(String network, String album, Part file) {
        if (album == null || file == null || file.filename == null) {
            throw new IllegalArgumentException("no album or file");
        }
        albums(network).computeIfAbsent(album, a -> new ArrayList<>()).add(file.filename);
        return "{\"id\":\"" + file.filename + "\"}";
    }

    private String vkontakte(String path, String token, Map<String, String> q, Map<String, Part> form) {
        if (path.startsWith("/upload/")) {
            Part file = form.values().iterator().next();
            String key = "p" + pending.size();
            pending.put(key, file.filename);
            return "{\"server\":\"1\",\"hash\":\"h\",\"photos_list\":\"" + key + "\",\"photo\":\"" + key
                    + "\",\"audio\":\"" + key + "\",\"audio_hash\":\"h\"}";
        }
        if (!valid(token, "vkontakte")) {
            return null;
        }
        String method = path.substring(path.lastIndexOf('/') + 1);
        switch (method) {
        case "photos.getAlbums":
            return "{\"response\":[" + albumList("vkontakte", "aid", "title") + "]}";
        case "photos.createAlbum":
            return "{\"response\":{\"aid\":\"" + addAlbum("vkontakte", form.get("title").text()) + "\"}}";
        case "photos.getUploadServer":
        case "photos.getWallUploadServer":
        case "audio.getUploadServer":
            return "{\"response\":{\"upload_url\":\"http://api.vk.com/upload/" + method + "\"}}";
        case "photos.save":
            albums("vkontakte").get(albumNames.get(q.get("aid"))).add(pending.remove(form.get("photos_list").text()));
            return "{\"response\":[{\"id\":\"1\"}]}";
        case "photos.saveWallPhoto":
            pending.put("wall", pending.remove(form.get("photo").text()));
            return "{\"response\":[{\"id\":\"photo42_1\"}]}";
        case "wall.post":
            if (!"42".equals(q.get("owner_id"))) {
                return "{\"error\":{\"error_msg\":\"owner_id\"}}";
            }
            albums("vkontakte").computeIfAbsent("wall", a -> new ArrayList<>()).add(pending.remove("wall"));
            return "{\"response\":{\"post_id\":1}}";
        case "audio.save":
            albums("vkontakte").computeIfAbsent("audio", a -> new ArrayList<>()).add(pending.remove(form.get("audio").text()));
            return "{\"response\":{\"aid\":1}}";
        default:
            return null;
        }
    }

    private String oauth10(String network, String path, Map<String, String> q, Map<String, Part> form) {
        if (path.endsWith("/request_token")) {
            String token = "r" + UUID.randomUUID();
            tokens.put(token, "request");
            String secret = "oauth_token_secret=s&oauth_token=" + token;
            return network.equals("flickr") ? "oauth_callback_confirmed=true&oauth_token=" + token
                    + "&oauth_token_secret=s" : secret;
        }
        if (path.endsWith("/access_token")) {
            // Neither the oauth_verifier nor the request signature is checked. OAuth 1.0a
            // providers reject an access token request whose verifier or signature does not match.
            if (!"request".equals(tokens.remove(q.get("oauth_token")))) {
                return null;
            }
            String token = "t" + UUID.randomUUID();
            tokens.put(token, network);
            return network.equals("flickr") ? "fullname=User&oauth_token=" + token + "&oauth_token_secret=s2"
                    : "oauth_token_secret=s2&oauth_token=" + token;
        }
        // Only the token is checked here, and the signature is not. The uploaded file's bytes are
        // dropped, because store keeps nothing but its file name.
        if (!valid(q.get("oauth_token"), network)) {
            return null;
        }
        return store(network, "files", form.get(network.equals("flickr") ? "photo" : "file"));
    }

    private static void send(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** A part of a multipart form: its file name, if it is a file, and its bytes. */
    static class Part {
        String filename;
        byte[] body;

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, Part> form(HttpExchange ex) throws IOException {
        Map<String, Part> parts = new HashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : all.split(java.util.regex.Pattern.quote(boundary))) {
            int head = section.indexOf("\r\n\r\n");
            if (head < 0) {
                continue;
            }
            String headers = section.substring(0, head);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Part part = new Part();
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.filename = file.find() ? file.group(1) : null;
            String content = section.substring(head + 4, section.length() - 2);
            part.body = content.getBytes(StandardCharsets.ISO_8859_1);
            parts.put(name.group(1), part);
        }
        return parts;
    }
}
