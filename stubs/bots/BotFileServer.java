// Stand-in for the bots file host (the static S3-style hosting BotDownloader names), which is not
// part of this build: a plain HTTP server on this machine's loopback that serves the files of one
// folder by their names (GET <any path>/<name>): bots.json ({"bots": [{"<name>": "<id>"}, ...]}) and
// <world>_<level>.json ({"races": [{"time", "data": Base64 of the FrameCodec samples}]}), with their
// Last-Modified date; a request whose If-Modified-Since is not older than the file gets 304.
// The folder stubs/bots/files holds a small set: three bots and three races of each level of world 1.
// Point the game at it with -Dbikerace.bots.url=<its url>/ .
// Standalone: java -cp target/classes bots.BotFileServer [port] [folder]
package bots;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BotFileServer {
    private final HttpServer server;
    private final File folder;

    public BotFileServer(int port, String folder) throws IOException {
        this.folder = new File(folder);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static SimpleDateFormat httpDate() {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // HTTP dates have whole seconds.
        long modified = file.lastModified() / 1000 * 1000;
        String since = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        try {
            if (since != null && httpDate().parse(since).getTime() >= modified) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
        } catch (java.text.ParseException e) {
            // An unreadable date asks for the whole file.
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.getResponseHeaders().set("Last-Modified", httpDate().format(new Date(modified)));
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18091;
        String folder = args.length > 1 ? args[1] : "stubs/bots/files";
        System.out.println("Bot files at " + new BotFileServer(port, folder).getUrl());
    }
}
