// Stand-in for the app's story server (not to be had here), on 127.0.0.1, for the tests and the
// start. It serves the files of a folder (GET and HEAD, 404 for a missing file), registers clients
// (POST /register answers a new {"key", "token"} pair, which it remembers) and checks tokens
// (GET /me with "Authorization: Bearer <token>" answers 200 for a token it issued, 404 otherwise).
// registerMillis makes /register answer as slowly as over a slow network.
package storyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StoryServer {
    private final HttpServer server;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    public volatile long registerMillis;

    /** Starts serving the folder on the given port of 127.0.0.1; port 0 takes a free one. */
    public StoryServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (!file.isFile()) {
                answer(exchange, 404, new byte[0]);
            } else if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            } else {
                answer(exchange, 200, Files.readAllBytes(file.toPath()));
            }
        });
        server.createContext("/register", exchange -> {
            try {
                Thread.sleep(registerMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            String key = UUID.randomUUID().toString().substring(0, 8);
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            String json = "{\"key\": \"" + key + "\", \"token\": \"" + token + "\"}";
            answer(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/me", exchange -> {
            String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
            answer(exchange, tokens.contains(authorization.replace("Bearer ", "")) ? 200 : 404, new byte[0]);
        });
        server.start();
    }

    /** The address of a path on this server, e.g. url("main.json"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
