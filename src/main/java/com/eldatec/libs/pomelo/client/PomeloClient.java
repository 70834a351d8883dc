/*
 * Speaks pomelo's package framing over a plain socket: each package is a type byte and a
 * three-byte big-endian length, then the body. connect opens the socket on a new thread and sends
 * the handshake. That thread then runs readLoop until the socket fails, the server kicks, or the
 * handshake is refused, and close reports the end. The handshake reply supplies the route
 * dictionary, used to compress routes both ways, and the heartbeat interval. request stores a
 * callback under a fresh id that onData looks up when the response comes; pushes go by route to
 * the added handlers. The object's lock guards the maps and serialises writes in sendPackage.
 */
package com.eldatec.libs.pomelo.client;

import com.eldatec.libs.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A pomelo client over TCP (the hybrid connector's packages: handshake, heartbeat, data, kick).
 * Requests get their reply through a MessageHandler; pushes go to the handler added for their route.
 */
public class PomeloClient {

    /**
     * The connection's state changes, called on the client's own thread.
     */
    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        /**
         * The server refused the handshake because the client is too old.
         */
        void onOutdated();
    }

    /**
     * Package types of the framing; readLoop reads any other type and ignores it.
     */
    private static final int HANDSHAKE = 1, HANDSHAKE_ACK = 2, HEARTBEAT = 3, DATA = 4, KICK = 5;
    /**
     * Message types, carried in bits 1 to 3 of a data message's flag byte.
     */
    private static final int REQUEST = 0, NOTIFY = 1, RESPONSE = 2, PUSH = 3;
    /**
     * Handshake reply codes: 200 accepts, and 501 makes readLoop call onOutdated.
     */
    private static final int CODE_OK = 200, CODE_OLD_CLIENT = 501;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final String host;
    private final int port;
    private Socket socket;
    private OutputStream out;
    private ConnectionListener listener;
    /**
     * Volatile because the socket thread, the heartbeat timer and callers read and write it
     * without the lock.
     */
    private volatile boolean connected;
    private Timer heartbeatTimer;
    /**
     * Guarded by this. Ids start at 1, since pushes carry id 0.
     */
    private int nextId = 1;
    private final Map<String, MessageHandler> handlers = new HashMap<String, MessageHandler>();
    /**
     * Request callbacks and their routes are stored by id and removed together when the response
     * arrives, because responses carry no route.
     */
    private final Map<Integer, MessageHandler> callbacks = new HashMap<Integer, MessageHandler>();
    private final Map<Integer, String> requestRoutes = new HashMap<Integer, String>();
    /**
     * Route dictionary from the handshake, in both directions. It stays empty until the handshake
     * succeeds, so messages sent before then carry the full route name.
     */
    private final Map<String, Integer> routeCodes = new HashMap<String, Integer>();
    private final Map<Integer, String> routeNames = new HashMap<Integer, String>();

    public PomeloClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Connects and shakes hands on a new thread; listener hears the outcome.
     */
    public void connect(ConnectionListener connectionListener) {
        this.listener = connectionListener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = new Socket();
                    // Ten-second connect timeout; a failure skips to close() below.
                    socket.connect(new InetSocketAddress(host, port), 10000);
                    out = socket.getOutputStream();
                    JSONObject handshake = new JSONObject().put("sys", new JSONObject().put("type", "java").put("version", "0.1")).put("user", new JSONObject());
                    sendPackage(HANDSHAKE, handshake.toString().getBytes(UTF8));
                    // Blocks this thread until the connection ends.
                    readLoop(new DataInputStream(socket.getInputStream()));
                } catch (Exception e) {
                    // Falls through to the disconnection below.
                }
                // Runs whether readLoop returned or threw, so a listener that is still set hears
                // onDisconnected once the socket exists.
                close();
            }
        }).start();
    }

    /**
     * The id is taken and the callback stored under the lock before sending, so a quick reply
     * finds its callback in onData.
     */
    public void request(String route, JSONObject message, MessageHandler callback) {
        int id;
        synchronized (this) {
            id = nextId++;
            callbacks.put(id, callback);
            requestRoutes.put(id, route);
        }
        sendMessage(REQUEST, id, route, message);
    }

    /**
     * Sent with id 0 and with no callback stored, so nothing is delivered back for it.
     */
    public void notify(String route, JSONObject message) {
        sendMessage(NOTIFY, 0, route, message);
    }

    public synchronized void addHandler(String route, MessageHandler handler) {
        handlers.put(route, handler);
    }

    public synchronized void removeHandler(String route) {
        handlers.remove(route);
    }

    /**
     * The listener is cleared first, so a disconnect the caller asked for does not call
     * onDisconnected.
     */
    public void disconnect() {
        listener = null;
        close();
    }

    private void close() {
        boolean wasConnected = connected;
        connected = false;
        if (heartbeatTimer != null) {
            heartbeatTimer.cancel();
            heartbeatTimer = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // Already closed.
        }
        // Taking and clearing the listener means only the first of the read thread and
        // disconnect() can notify it.
        ConnectionListener l = listener;
        listener = null;
        if (l != null && (wasConnected || socket != null)) {
            l.onDisconnected();
        }
    }

    private void readLoop(DataInputStream in) throws Exception {
        while (true) {
            int type = in.readUnsignedByte();
            // The length is three big-endian bytes, up to 16777215; bytes 00 01 2C give 300.
            int length = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
            byte[] body = new byte[length];
            in.readFully(body);
            if (type == HANDSHAKE) {
                JSONObject reply = new JSONObject(new String(body, UTF8));
                // A reply without a code reads as 0, which is not CODE_OK, so the loop ends as a
                // refusal.
                int code = reply.optInt("code");
                if (code != CODE_OK) {
                    ConnectionListener l = listener;
                    if (code == CODE_OLD_CLIENT && l != null) {
                        l.onOutdated();
                    }
                    return;
                }
                JSONObject sys = reply.optJSONObject("sys");
                JSONObject dict = sys != null ? sys.optJSONObject("dict") : null;
                if (dict != null) {
                    for (Iterator<String> keys = dict.keys(); keys.hasNext(); ) {
                        String route = keys.next();
                        // The dict maps route names to numeric codes; the reverse map decodes
                        // compressed routes in incoming messages.
                        routeCodes.put(route, dict.getInt(route));
                        routeNames.put(dict.getInt(route), route);
                    }
                }
                // The ack completes the handshake; connected is set and onConnected is called only
                // after it.
                sendPackage(HANDSHAKE_ACK, new byte[0]);
                int heartbeat = sys != null ? sys.optInt("heartbeat") : 0;
                if (heartbeat > 0) {
                    // A daemon timer sends an empty heartbeat every interval: 10 gives one every
                    // 10000 ms, starting 10 s after the handshake. A missing or zero interval
                    // sends none.
                    heartbeatTimer = new Timer(true);
                    heartbeatTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            sendPackage(HEARTBEAT, new byte[0]);
                        }
                    }, heartbeat * 1000L, heartbeat * 1000L);
                }
                connected = true;
                ConnectionListener l = listener;
                if (l != null) {
                    l.onConnected();
                }
            } else if (type == DATA) {
                onData(body);
            } else if (type == KICK) {
                // A kick ends the loop like a refused handshake, and connect's thread then closes.
                return;
            }
        }
    }

    private void onData(byte[] data) {
        int offset = 0;
        // In the flag byte, bit 0 says the route is a dictionary code and bits 1 to 3 give the
        // message type.
        int flag = data[offset++] & 0xff;
        int messageType = (flag >> 1) & 0x7;
        int id = 0;
        if (messageType == REQUEST || messageType == RESPONSE) {
            // The id is a base-128 varint, low seven bits first, with the high bit marking that
            // more bytes follow: bytes 0x96 0x01 give 22 + 1*128 = 150.
            int shift = 0, b;
            do {
                b = data[offset++] & 0xff;
                id |= (b & 0x7f) << shift;
                shift += 7;
            } while ((b & 0x80) != 0);
        }
        String route = null;
        // Responses carry no route; it is recovered from requestRoutes below.
        if (messageType != RESPONSE) {
            if ((flag & 1) != 0) {
                // A compressed route is two big-endian bytes looked up in routeNames; an unknown
                // code gives a null route, so no handler is found.
                route = routeNames.get(((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff));
                offset += 2;
            } else {
                // Otherwise the route is a one-byte length followed by that many UTF-8 bytes of
                // name.
                int length = data[offset++] & 0xff;
                route = new String(data, offset, length, UTF8);
                offset += length;
            }
        }
        String body = new String(data, offset, data.length - offset, UTF8);
        MessageHandler handler;
        synchronized (this) {
            if (messageType == RESPONSE) {
                handler = callbacks.remove(id);
                route = requestRoutes.remove(id);
            } else {
                handler = handlers.get(route);
            }
        }
        if (handler != null) {
            // Handlers run on the read thread, outside the lock, so they may call request or
            // addHandler.
            handler.onMessage(new PomeloMessage(id, route, body));
        }
    }

    private void sendMessage(int messageType, int id, String route, JSONObject message) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        Integer code = routeCodes.get(route);
        // Flag byte: the message type shifted left one, with bit 0 set when the route has a
        // dictionary code. A request on a coded route writes 0x01; a notify on an uncoded one
        // writes 0x02.
        buffer.write((messageType << 1) | (code != null ? 1 : 0));
        if (messageType == REQUEST) {
            // Only requests carry the id, as the varint onData decodes: 300 is written as 0xAC
            // 0x02.
            do {
                int b = id & 0x7f;
                id >>>= 7;
                buffer.write(id != 0 ? b | 0x80 : b);
            } while (id != 0);
        }
        if (code != null) {
            buffer.write(code >> 8);
            buffer.write(code & 0xff);
        } else {
            byte[] name = route.getBytes(UTF8);
            buffer.write(name.length);
            buffer.write(name, 0, name.length);
        }
        // A null message is sent as an empty JSON object.
        byte[] body = (message != null ? message : new JSONObject()).toString().getBytes(UTF8);
        buffer.write(body, 0, body.length);
        sendPackage(DATA, buffer.toByteArray());
    }

    /**
     * Synchronized, so the heartbeat timer, callers and the read thread never interleave bytes of
     * two packages. Until connect has set the stream, sends are dropped.
     */
    private synchronized void sendPackage(int type, byte[] body) {
        if (out == null) {
            return;
        }
        try {
            out.write(new byte[]{(byte) type, (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
            out.write(body);
            out.flush();
        } catch (IOException e) {
            // Only the socket is closed here, not close(); the listener is notified from the read
            // thread.
            connected = false;
            try {
                socket.close();
            } catch (IOException ignored) {
                // Already closed; the read loop ends and reports the disconnection.
            }
        }
    }
}
