/*
 * Holds one chat line that cannot change after it is built, and converts it to and from the JSON
 * the chat server uses. toJson adds the room id under "rid" when a message is sent. fromJson reads
 * a pushed message from the keys "from", "name", "content" and "ts". Two messages are equal when
 * their sender id, text and timestamp match.
 */
package com.dorrevo.bikerace.multiplayer.rooms.chat;

import com.dorrevo.bikerace.multiplayer.MultiplayerManager;
import com.dorrevo.bikerace.multiplayer.rooms.Player;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One line of a room's chat: who sent it, its text and when.
 */
public class ChatMessage {
    private final String senderId;
    private final String senderName;
    private final String text;
    private final long timestamp;

    /** A player who has not signed in writes under the name the game gives him ("Guest"). */
    public ChatMessage(Player sender, String text) {
        // When the sender has no name, the name comes from MultiplayerManager instead. The
        // timestamp is the device clock in milliseconds at the moment the message is created.
        this(sender.getId(), sender.getName() != null ? sender.getName() : MultiplayerManager.getInstance().getPlayerName(),
                text, System.currentTimeMillis());
    }

    /**
     * Package-private, so code outside this package can only create a message through the Player
     * constructor or fromJson.
     */
    ChatMessage(String senderId, String senderName, String text, long timestamp) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.text = text;
        this.timestamp = timestamp;
    }

    static ChatMessage fromJson(JSONObject json) {
        // optString gives an empty string and optLong gives 0 for a missing key instead of
        // throwing, so a message read here never has a null id or text for equals and hashCode to
        // trip over.
        return new ChatMessage(json.optString("from"), json.optString("name"), json.optString("content"), json.optLong("ts"));
    }

    JSONObject toJson(String roomId) throws JSONException {
        return new JSONObject().put("rid", roomId).put("from", senderId).put("name", senderName)
                .put("content", text).put("ts", timestamp);
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Avatars are looked up by the sender's id.
     */
    public String getAvatarUrl() {
        return senderId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChatMessage)) {
            return false;
        }
        ChatMessage other = (ChatMessage) o;
        // The sender's name is left out, so the same id, text and time under two names still
        // counts as one message.
        return timestamp == other.timestamp && senderId.equals(other.senderId) && text.equals(other.text);
    }

    @Override
    public int hashCode() {
        // The cast keeps only the low 32 bits of the timestamp. It uses only the fields equals
        // compares, so equal messages hash alike.
        return senderId.hashCode() * 31 + text.hashCode() + (int) timestamp;
    }
}
