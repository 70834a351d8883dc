package com.dorrevo.bikerace.duel;

import org.json.JSONObject;

import com.dorrevo.bikerace.duel.ghost.DuelListener;
import com.eldatec.libs.pomelo.client.MessageHandler;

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

    /**
     * handler gets the server's pushes on route until removeHandler(route).
     */
    void addHandler(String route, MessageHandler handler);

    void removeHandler(String route);

    void addListener(DuelListener listener);

    void removeListener(DuelListener listener);
}
