package com.dorrevo.bikerace.duel;

import org.json.JSONObject;

import com.dorrevo.bikerace.duel.ghost.DuelListener;

/**
 * The duel game server connection the race and the matchmaking send through. Routes have the
 * "server.handler.method" form (game.gameHandler.finishRace). DuelManager holds it in its static
 * fields, which stay null until a connection is made.
 */
public interface DuelClient {

    /**
     * A reply to one request.
     */
    interface ResponseListener {
        void onResponse(JSONObject body);
    }

    void send(String route, JSONObject message);

    /**
     * Sends message on route. listener gets the reply, and may be null when no reply is awaited.
     */
    void send(String type, String route, JSONObject message, ResponseListener listener);

    void addListener(DuelListener listener);

    void removeListener(DuelListener listener);
}
