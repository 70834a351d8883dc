/*
 * Keeps one chat connection for one room at a time and passes its events to two listener lists.
 * join drops any earlier client, clears the history and the unread count, registers the push
 * handler and connects. After connecting it sends the enter request, and only the reply to that
 * request reports onConnected. Each push is added to the history, counted as unread and handed to
 * the message listeners. sendMessage reports each message as sent or failed. Both listener lists
 * are copy-on-write, so a listener can add or remove itself while an event is being delivered.
 */
package com.dorrevo.bikerace.multiplayer.rooms.chat;

import com.dorrevo.bikerace.ErrorReporter;
import com.dorrevo.bikerace.multiplayer.rooms.RoomManager;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.client.PomeloClient;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The chat of the room on screen, over the pomelo chat server. Its host and port come from the
 * system properties "rooms.chat.host" and "rooms.chat.port"; without a host the chat is not supported.
 * Routes: "connector.entryHandler.enter" {rid, uid} joins, "chat.chatHandler.send" sends, and the
 * server pushes each room message on "onChat".
 */
public class ChatRoom {
    /**
     * Connection events. onConnectionClosed comes only from disconnect dropping a client.
     * onDisconnected comes from the client itself, and onError gets 501 when the client reports
     * onOutdated.
     */
    public interface ChatRoomListener {
        void onError(int error);

        void onConnected();

        void onDisconnected();

        void onConnectionClosed();
    }

    /**
     * The defaults let a listener implement only onMessageReceived.
     */
    public interface ChatMessageListener {
        default void onMessageSent(ChatMessage message, String roomId) {
        }

        void onMessageReceived(ChatMessage message, String roomId);

        default void onMessageFailed(ChatMessage message, String reason) {
        }
    }

    private static final String ENTER_ROUTE = "connector.entryHandler.enter";
    private static final String SEND_ROUTE = "chat.chatHandler.send";
    private static final String PUSH_ROUTE = "onChat";

    /**
     * Created lazily, and getInstance is synchronized so only one instance is made.
     */
    private static ChatRoom instance = null;

    private final List<ChatRoomListener> roomListeners = new CopyOnWriteArrayList<ChatRoomListener>();
    private final List<ChatMessageListener> messageListeners = new CopyOnWriteArrayList<ChatMessageListener>();
    /**
     * Guarded by its own monitor because received adds to it without holding the ChatRoom lock.
     */
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * Replaced by each join and set to null by disconnect. sendMessage reads it only once.
     */
    private PomeloClient client;
    private String roomId;
    /**
     * Counts pushes received since the last join or markMessagesAsRead.
     */
    private int unreadCount;

    public static synchronized ChatRoom getInstance() {
        if (instance == null) {
            instance = new ChatRoom();
        }
        return instance;
    }

    public boolean isSupported() {
        // Only the host is checked, because join falls back to port 3010 when no port is set.
        return System.getProperty("rooms.chat.host") != null;
    }

    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    /**
     * Leaves any other room's chat and connects to this one; the history starts empty.
     */
    public synchronized void join(final String roomId) {
        // Runs first so that any previous client is dropped and the room listeners hear
        // onConnectionClosed before the new room's state is set up.
        disconnect();
        this.roomId = roomId;
        synchronized (messages) {
            messages.clear();
        }
        unreadCount = 0;
        // A port property that is not a number makes parseInt throw NumberFormatException out of
        // join.
        final PomeloClient pomelo = new PomeloClient(System.getProperty("rooms.chat.host"),
                Integer.parseInt(System.getProperty("rooms.chat.port", "3010")));
        // Stored before connect so isConnected and sendMessage see the new client. The callbacks
        // use the local pomelo, not the field.
        client = pomelo;
        pomelo.addHandler(PUSH_ROUTE, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                JSONObject body = message.getBodyJson();
                // A push without a JSON body is ignored.
                if (body != null) {
                    received(ChatMessage.fromJson(body));
                }
            }
        });
        pomelo.connect(new PomeloClient.ConnectionListener() {
            @Override
            public void onConnected() {
                try {
                    // The roomId here is join's parameter, which hides the field. The reply body
                    // is never read, so any reply counts as connected.
                    pomelo.request(ENTER_ROUTE, new JSONObject().put("rid", roomId)
                            .put("uid", RoomManager.getInstance().getPlayer().getId()), new MessageHandler() {
                        @Override
                        public void onMessage(PomeloMessage message) {
                            for (ChatRoomListener l : roomListeners) {
                                l.onConnected();
                            }
                        }
                    });
                } catch (Exception e) {
                    // If building or sending the enter request fails, the error is reported and no
                    // room listener is told.
                    ErrorReporter.getInstance().reportError(e);
                }
            }

            @Override
            public void onDisconnected() {
                for (ChatRoomListener l : roomListeners) {
                    l.onDisconnected();
                }
            }

            @Override
            public void onOutdated() {
                for (ChatRoomListener l : roomListeners) {
                    l.onError(501);
                }
            }
        });
    }

    /**
     * Does nothing when there is no client, so listeners hear onConnectionClosed only when a
     * client was actually dropped.
     */
    public synchronized void disconnect() {
        if (client != null) {
            client.disconnect();
            client = null;
            for (ChatRoomListener l : roomListeners) {
                l.onConnectionClosed();
            }
        }
    }

    public void sendMessage(final ChatMessage message) {
        // Both fields are copied once, so a join or disconnect running at the same time cannot
        // change the client or the room id partway through. rid is the room reported to
        // onMessageSent.
        PomeloClient pomelo = client;
        final String rid = roomId;
        try {
            if (pomelo == null || !pomelo.isConnected()) {
                // Thrown only so that the not-connected case takes the same failure path as a JSON
                // or request error, with the reason "not connected".
                throw new IllegalStateException("not connected");
            }
            // The local history grows only from pushes on "onChat", never from sending.
            pomelo.request(SEND_ROUTE, message.toJson(rid), new MessageHandler() {
                @Override
                public void onMessage(PomeloMessage reply) {
                    for (ChatMessageListener l : messageListeners) {
                        l.onMessageSent(message, rid);
                    }
                }
            });
        } catch (Exception e) {
            for (ChatMessageListener l : messageListeners) {
                l.onMessageFailed(message, e.getMessage());
            }
        }
    }

    /**
     * roomId is read when the push is delivered, so listeners receive the room that is current at
     * that moment.
     */
    private void received(ChatMessage message) {
        synchronized (messages) {
            messages.add(message);
        }
        unreadCount++;
        for (ChatMessageListener l : messageListeners) {
            l.onMessageReceived(message, roomId);
        }
    }

    public List<ChatMessage> getMessages() {
        synchronized (messages) {
            // Returns a copy made under the lock, so callers can walk the list while new pushes
            // arrive.
            return new ArrayList<ChatMessage>(messages);
        }
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void markMessagesAsRead() {
        unreadCount = 0;
    }

    public void addListener(ChatMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeListener(ChatMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void addRoomListener(ChatRoomListener listener) {
        roomListeners.add(listener);
    }

    public void removeRoomListener(ChatRoomListener listener) {
        roomListeners.remove(listener);
    }
}
