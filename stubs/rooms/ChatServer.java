// Stand-in for the groups' chat server (a pomelo server, the maker's, not part of this build): a plain
// TCP server on this machine's loopback speaking the pomelo packages PomeloClient sends (framing in
// pomelo.PomeloConnection). "connector.entryHandler.enter"
// {rid, uid} puts the connection in room rid and pushes it the room's kept messages; "chat.chatHandler.send"
// {rid, from, name, content, ts} keeps the message and pushes it on "onChat" to every connection in
// that room, the sender's included.
// Point the game at it with -Drooms.chat.host=127.0.0.1 -Drooms.chat.port=<its port>.
// Standalone: java -cp target/classes:<gson jar> rooms.ChatServer [port]
package rooms;

import com.google.gson.JsonObject;
import pomelo.PomeloConnection;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    private static final int KEPT_MESSAGES = 50;

    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> history = new HashMap<>();

    private class Connection extends PomeloConnection {
        volatile String roomId;

        Connection(Socket socket) {
            super(socket, 30);
        }

        @Override
        public void close() {
            connections.remove(this);
            super.close();
        }

        void run() {
            try {
                read();
            } catch (IOException e) {
                // The client went away.
            }
            close();
        }

        @Override
        protected void onMessage(int id, String route, JsonObject message) {
            if (route.equals("connector.entryHandler.enter")) {
                roomId = message.get("rid").getAsString();
                respond(id, "{\"code\":200}");
                List<String> kept;
                synchronized (history) {
                    kept = new ArrayList<>(history.getOrDefault(roomId, new ArrayList<>()));
                }
                for (String line : kept) {
                    push("onChat", line);
                }
            } else if (route.equals("chat.chatHandler.send")) {
                String rid = message.get("rid").getAsString();
                String line = message.toString();
                synchronized (history) {
                    List<String> kept = history.computeIfAbsent(rid, k -> new ArrayList<>());
                    kept.add(line);
                    if (kept.size() > KEPT_MESSAGES) {
                        kept.remove(0);
                    }
                }
                respond(id, "{\"code\":200}");
                for (Connection c : connections) {
                    if (rid.equals(c.roomId)) {
                        c.push("onChat", line);
                    }
                }
            } else {
                respond(id, "{\"code\":500,\"message\":\"unknown route\"}");
            }
        }
    }

    public ChatServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Connection connection = new Connection(serverSocket.accept());
                        connections.add(connection);
                        new Thread(connection::run).start();
                    } catch (IOException e) {
                        // Closed by stop.
                    }
                }
            }
        });
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Closes the server and every connection, as a server going down does. */
    public void stop() throws IOException {
        serverSocket.close();
        for (Connection c : connections) {
            c.close();
        }
    }

    public static void main(String[] args) throws IOException {
        ChatServer server = new ChatServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getPort());
    }
}
