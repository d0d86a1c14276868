// Stand-in for the forum server, which can't be had here. One JDK file:
//   java stubs/forum-server/ForumServer.java PORT DATAFILE
// Forums and users come from the properties file DATAFILE, avatars from avatars/ beside it; sign-in
// tokens are kept in memory. JSON out, form-encoded in.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class ForumServer {
    private final Properties data = new Properties();
    private final Map<String, String> users = new ConcurrentHashMap<>();  // token -> user name
    private Path avatars;

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
        System.out.println("Forum server stand-in on port " + args[0]);
    }

    /** Starts a server on the loopback address; port 0 takes a free one. */
    public static HttpServer start(int port, Path dataFile) throws IOException {
        ForumServer forum = new ForumServer();
        try (Reader in = Files.newBufferedReader(dataFile)) {
            forum.data.load(in);
        }
        forum.avatars = dataFile.toAbsolutePath().resolveSibling("avatars");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", forum::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String user = users.get(token);
        Path avatarFile = avatars.resolve(Paths.get(route).getFileName().toString());
        if (route.startsWith("GET /forums/")) {
            Map<String, String> forum = section("forum." + route.substring(12) + ".");
            send(exchange, forum.isEmpty() ? 404 : 200, json(forum));
        } else if (route.equals("POST /signin")) {
            Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String password = data.getProperty("user." + form.get("user") + ".password");
            if (password == null || !password.equals(form.get("password"))) {
                send(exchange, 401, "{}");
            } else {
                String newToken = UUID.randomUUID().toString();
                users.put(newToken, form.get("user"));
                send(exchange, 200, json(Map.of("token", newToken)));
            }
        } else if (route.equals("GET /account") || route.equals("POST /signout")) {
            if (user == null) {
                send(exchange, 401, "{}");
            } else if (route.equals("POST /signout")) {
                users.remove(token);
                send(exchange, 200, "{}");
            } else {
                Map<String, String> account = section("user." + user + ".");
                account.remove("password");
                String avatar = account.remove("avatar");
                String host = exchange.getRequestHeaders().getFirst("Host");
                account.put("avatarUrl", avatar == null ? "" : "http://" + host + "/avatars/" + avatar);
                send(exchange, 200, json(account));
            }
        } else if (route.startsWith("GET /avatars/") && Files.isRegularFile(avatarFile)) {
            send(exchange, 200, Files.readAllBytes(avatarFile));
        } else {
            send(exchange, 404, "{}");
        }
    }

    /** The properties under a prefix, without it. */
    private Map<String, String> section(String prefix) {
        Map<String, String> fields = new TreeMap<>();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                fields.put(key.substring(prefix.length()), data.getProperty(key));
            }
        }
        return fields;
    }

    private static Map<String, String> form(String body) {
        Map<String, String> fields = new TreeMap<>();
        for (String pair : body.split("&")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) {
                fields.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1], StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private static String json(Map<String, String> fields) {
        return fields.entrySet().stream()
                .map(field -> quote(field.getKey()) + ":" + quote(field.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
