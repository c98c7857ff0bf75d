package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the player-profile web API, which can't be reached from here. Started with a port
 * (0 takes a free one) and an accounts file of "name uuid" lines, it answers
 * GET /users/profiles/minecraft/name with {"id":"uuid without dashes","name":"name"} for a listed
 * name, in any case, and with 204 and no body for any other.
 */
public final class ProfileApi {

    private static final String PATH = "/users/profiles/minecraft/";

    public static void main(String[] args) throws IOException {
        Map<String, String> accounts = new HashMap<>();
        for (String line : Files.readAllLines(Path.of(args[1]))) {
            String[] account = line.trim().split("\\s+");
            if (account.length == 2) {
                accounts.put(account[0].toLowerCase(Locale.ROOT),
                        "{\"id\":\"" + account[1].replace("-", "") + "\",\"name\":\"" + account[0] + "\"}");
            }
        }
        // Serves plain HTTP on the loopback address only, where the real profile service is
        // reached over HTTPS.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext(PATH, exchange -> {
            String name = exchange.getRequestURI().getPath().substring(PATH.length());
            String profile = accounts.get(name.toLowerCase(Locale.ROOT));
            if (profile == null) {
                exchange.sendResponseHeaders(204, -1);
            } else {
                byte[] body = profile.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.out.println("Profile API stand-in on http://127.0.0.1:" + server.getAddress().getPort());
    }
}
