// Stand-in part shared by the pomelo stand-in servers (duel.DuelServer, rooms.ChatServer): one client's
// connection over TCP speaking the packages PomeloClient sends (handshake, heartbeat, data; requests
// answered by id, pushes by route). A server's connection extends it with its own routes and state.
package pomelo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public abstract class PomeloConnection {
    private static final int HANDSHAKE = 1, HEARTBEAT = 3, DATA = 4;
    private static final int REQUEST = 0, RESPONSE = 2, PUSH = 3;

    private final Socket socket;
    private final String handshake;
    private OutputStream out;

    /** heartbeat: the seconds the handshake's reply asks the client to beat at (0: none). */
    protected PomeloConnection(Socket socket, int heartbeat) {
        this.socket = socket;
        this.handshake = "{\"code\":200,\"sys\":{\"heartbeat\":" + heartbeat + ",\"dict\":{}}}";
    }

    /** A message from the client: id is the request's, 0 for a notify. */
    protected abstract void onMessage(int id, String route, JsonObject body);

    /** Reads the client's packages until it goes away (or a message's handling throws). */
    protected void read() throws IOException {
        out = socket.getOutputStream();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        while (true) {
            int type = in.readUnsignedByte();
            int length = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
            byte[] body = new byte[length];
            in.readFully(body);
            if (type == HANDSHAKE) {
                send(HANDSHAKE, handshake.getBytes(StandardCharsets.UTF_8));
            } else if (type == HEARTBEAT) {
                send(HEARTBEAT, new byte[0]);
            } else if (type == DATA) {
                onData(body);
            }
        }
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
        String text = new String(data, offset, data.length - offset, StandardCharsets.UTF_8);
        onMessage(id, route, text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject());
    }

    protected void respond(int id, String body) {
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

    protected void push(String route, String body) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(PUSH << 1);
        byte[] name = route.getBytes(StandardCharsets.UTF_8);
        buffer.write(name.length);
        buffer.writeBytes(name);
        buffer.writeBytes(body.getBytes(StandardCharsets.UTF_8));
        send(DATA, buffer.toByteArray());
    }

    private synchronized void send(int type, byte[] body) {
        if (out == null) return;
        try {
            out.write(new byte[]{(byte) type, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            out.flush();
        } catch (IOException e) {
            close();
        }
    }

    public void close() {
        try {
            socket.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
