// Stand-in for the groups' chat server (a pomelo server, the maker's, not part of this build): a plain
// TCP server on this machine's loopback speaking the pomelo packages PomeloClient sends (handshake,
// handshake ack, heartbeat, data; requests answered by id, pushes by route). "connector.entryHandler.enter"
// {rid} puts the connection in room rid and pushes it the room's kept messages; "chat.chatHandler.send"
// {rid, from, name, content, ts} keeps the message and pushes it on "onChat" to every connection in
// that room, the sender's included.
// Point the game at it with -Drooms.chat.host=127.0.0.1 -Drooms.chat.port=<its port>.
// Standalone: java -cp target/classes:<gson jar> rooms.ChatServer [port]
package rooms;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ChatServer {
    private static final int HANDSHAKE = 1, HEARTBEAT = 3, DATA = 4;
    private static final int REQUEST = 0, RESPONSE = 2, PUSH = 3;
    private static final int KEPT_MESSAGES = 50;

    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> history = new HashMap<>();

    private class Connection {
        final Socket socket;
        final OutputStream out;
        volatile String roomId;

        Connection(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        synchronized void send(int type, byte[] body) {
            try {
                out.write(new byte[]{(byte) type, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
                out.write(body);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void reply(int id, String body) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(RESPONSE << 1);
            do {
                int b = id & 0x7f;
                id >>>= 7;
                buffer.write(id != 0 ? b | 0x80 : b);
            } while (id != 0);
            buffer.writeBytes(body.getBytes(StandardCharsets.UTF_8));
            send(DATA, buffer.toByteArray());
        }

        void push(String route, String body) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            buffer.write(PUSH << 1);
            byte[] name = route.getBytes(StandardCharsets.UTF_8);
            buffer.write(name.length);
            buffer.writeBytes(name);
            buffer.writeBytes(body.getBytes(StandardCharsets.UTF_8));
            send(DATA, buffer.toByteArray());
        }

        void close() {
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
                // Already closed.
            }
        }

        void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    int type = in.readUnsignedByte();
                    int length = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
                    byte[] body = new byte[length];
                    in.readFully(body);
                    if (type == HANDSHAKE) {
                        send(HANDSHAKE, "{\"code\":200,\"sys\":{\"heartbeat\":30,\"dict\":{}}}".getBytes(StandardCharsets.UTF_8));
                    } else if (type == HEARTBEAT) {
                        send(HEARTBEAT, new byte[0]);
                    } else if (type == DATA) {
                        onData(body);
                    }
                }
            } catch (IOException e) {
                // The client went away.
            }
            close();
        }

        private void onData(byte[] data) {
            int offset = 0;
            int flag = data[offset++] & 0xff;
            int id = 0;
            if (((flag >> 1) & 0x7) == REQUEST) {
                int shift = 0, b;
                do {
                    b = data[offset++] & 0xff;
                    id |= (b & 0x7f) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
            }
            int length = data[offset++] & 0xff;
            String route = new String(data, offset, length, StandardCharsets.UTF_8);
            offset += length;
            JsonObject message = JsonParser.parseString(new String(data, offset, data.length - offset, StandardCharsets.UTF_8)).getAsJsonObject();
            if (route.equals("connector.entryHandler.enter")) {
                roomId = message.get("rid").getAsString();
                reply(id, "{\"code\":200}");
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
                reply(id, "{\"code\":200}");
                for (Connection c : connections) {
                    if (rid.equals(c.roomId)) {
                        c.push("onChat", line);
                    }
                }
            } else {
                reply(id, "{\"code\":500,\"message\":\"unknown route\"}");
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
