// Stand-in for the support desk server (the maker's proxy in front of its Zendesk help desk), which
// is not part of this build: a plain HTTP server on this machine's loopback that keeps the tickets
// posted to /api/v2/tickets.json, answers each with its new id, and lists them back on a GET of the
// same path. Point the game at it with -Dsupport.proxy.url=<its url>.
// Standalone: java -cp target/classes supportdesk.SupportDesk [port]
package supportdesk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class SupportDesk {
    private final HttpServer server;
    private final List<String> tickets = new ArrayList<>();

    public SupportDesk(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/v2/tickets.json", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The tickets received, each the JSON body it was posted with. */
    public synchronized List<String> getTickets() {
        return new ArrayList<>(tickets);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status;
        synchronized (this) {
            if ("POST".equals(exchange.getRequestMethod())) {
                tickets.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                answer = "{\"ticket\":{\"id\":" + tickets.size() + "}}";
                status = 201;
            } else {
                answer = "{\"tickets\":[" + String.join(",", tickets) + "]}";
                status = 200;
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SupportDesk desk = new SupportDesk(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(desk.getUrl());
    }
}
