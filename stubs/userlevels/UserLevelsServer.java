// Stand-in for the user-levels server (the maker's host of the levels players make), which is not part
// of this build: a plain HTTP server on this machine's loopback that answers GET /levels with the
// levels kept in a plain JSON file (stubs/userlevels/levels.json: an array of {"key", "track": the
// track points x0, y0, x1, y1, ..., "stars": the star times, slowest first}), read at each request.
// Point the game at it with -Duserlevels.api.url=<its url>.
// Standalone: java -cp target/classes userlevels.UserLevelsServer [port] [levels file]
package userlevels;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UserLevelsServer {
    private final HttpServer server;
    private final Path levelsFile;

    public UserLevelsServer(int port, String levelsFile) throws IOException {
        this.levelsFile = Paths.get(levelsFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/levels", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] bytes = Files.readAllBytes(levelsFile);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        UserLevelsServer server = new UserLevelsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/userlevels/levels.json");
        System.out.println(server.getUrl());
    }
}
