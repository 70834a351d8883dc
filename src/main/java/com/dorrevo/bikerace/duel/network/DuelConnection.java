/*
 * Wraps a pomelo client for the duel. The constructor registers the connection's own server-push
 * handlers, then connects, and the connection listener passes each state change out to three
 * listener lists: activity events, screen callbacks and race listeners. On connect it publishes
 * itself and the client through DuelManager's static fields and loads stats; after a drop it
 * retries every 3 seconds while it is still DuelManager.current. Screens add route handlers
 * through addHandler, which chains them in front of the connection's own. With a null host no
 * client exists and the send and handler methods return without doing anything.
 */
package com.dorrevo.bikerace.duel.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dorrevo.bikerace.duel.DuelClient;
import com.dorrevo.bikerace.duel.DuelEventListener;
import com.dorrevo.bikerace.duel.DuelManager;
import com.dorrevo.bikerace.duel.DuelManager2;
import com.dorrevo.bikerace.duel.DuelSession;
import com.dorrevo.bikerace.duel.event.DuelEvent;
import com.dorrevo.bikerace.duel.match.DuelMatchResult;
import com.dorrevo.bikerace.duel.model.DuelResult;
import com.dorrevo.bikerace.duel.ghost.DuelListener;
import com.eldatec.libs.pomelo.client.MessageHandler;
import com.eldatec.libs.pomelo.client.PomeloClient;
import com.eldatec.libs.pomelo.protocol.PomeloMessage;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The duel activity's connection to the duel server (pomelo over TCP). It tells the activity and
 * the shown screen how the connection goes, and the race how the match goes. With no host set
 * it stays offline.
 */
public class DuelConnection implements DuelClient {

    /**
     * Guards the retry: set before each connect, cleared when the link drops or disconnect() is
     * called.
     */
    public boolean running;
    /**
     * Whether the current loss has already been reported; reset on each successful connect.
     */
    private boolean lost;
    private final PomeloClient client;
    private final List<DuelEventListener> eventListeners = new ArrayList<DuelEventListener>();
    private final List<DuelManager2.DuelFragmentListener> fragmentListeners = new ArrayList<DuelManager2.DuelFragmentListener>();
    private final List<DuelListener> raceListeners = new ArrayList<DuelListener>();
    // The connection's own handlers; a screen's handler on the same route runs before it.
    private final Map<String, MessageHandler> ownHandlers = new HashMap<String, MessageHandler>();

    public DuelConnection(String host, int port, Context context) {
        client = host != null ? new PomeloClient(host, port) : null;
        // Registered as current even offline, so DuelManager.current names this instance whether
        // or not it has a client.
        DuelManager.current = this;
        if (client == null) {
            return;
        }
        running = true;
        // Own handlers are registered before connecting so they are in place for the first push;
        // every listener list is copied before looping so a listener may add or remove itself
        // during its callback.
        addOwnHandler("onMaintenance", new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                for (DuelEventListener l : new ArrayList<DuelEventListener>(eventListeners)) l.onMaintenance();
                for (DuelManager2.DuelFragmentListener l : new ArrayList<DuelManager2.DuelFragmentListener>(fragmentListeners)) l.onMaintenance();
            }
        });
        addOwnHandler("onMatchTimeout", new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                for (DuelListener l : new ArrayList<DuelListener>(raceListeners)) l.onTimeout(message.getBodyJson().optDouble("endTime"));
            }
        });
        // The end of a match: what it won waits for the main screen, and the race hears the result.
        addOwnHandler("onMatchFinished", new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                // A push whose roomId is not DuelManager's current room is dropped before anything
                // changes.
                if (!DuelManager.getInstance().isCurrentRoom(message.getBodyJson().optString("roomId"))) return;
                DuelMatchResult match = new DuelMatchResult(message.getBodyJson());
                // The prize and trophy change wait in DuelSession for the main screen, with
                // pendingRefresh set for it to act on.
                DuelSession.getInstance().pendingEvent = new DuelEvent(match.getCoinPrize(), match.getTrophyDelta());
                DuelSession.getInstance().pendingRefresh = true;
                // Opponent name, league rank, trophies, prize, outcome and delta come from the
                // push, the level from the current match; the remaining slots are null or 0.
                DuelResult result = new DuelResult(match.getOpponentName(), null, null, 0, match.getLeagueRank(), match.getPlayerTrophies(),
                        match.getCoinPrize(), null, match.getResult(), match.getTrophyDelta(), 0, 0,
                        DuelManager.getInstance().getCurrentMatch().getLevel());
                result.setMatchResult(match);
                for (DuelListener l : new ArrayList<DuelListener>(raceListeners)) l.onResult(result);
            }
        });
        client.connect(new PomeloClient.ConnectionListener() {
            @Override
            public void onConnected() {
                DuelManager manager = DuelManager.getInstance();
                // Clearing lost lets the next drop be reported again.
                lost = false;
                manager.pomeloClient = client;
                DuelManager.client = DuelConnection.this;
                DuelManager.connection = DuelConnection.this;
                // Order: listeners hear the link is up, screens enter loading, stats are
                // requested, then screens leave loading.
                for (DuelEventListener l : new ArrayList<DuelEventListener>(eventListeners)) l.onConnectionStabilized();
                for (DuelManager2.DuelFragmentListener l : new ArrayList<DuelManager2.DuelFragmentListener>(fragmentListeners)) l.onLoadingStarted();
                manager.loadStats();
                for (DuelManager2.DuelFragmentListener l : new ArrayList<DuelManager2.DuelFragmentListener>(fragmentListeners)) l.onLoadingFinished();
            }

            @Override
            public void onDisconnected() {
                // Cleared first so the delayed retry sees the link as down.
                running = false;
                // A lost connection is tried again while it is still the duel's connection.
                final PomeloClient.ConnectionListener listener = this;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if disconnect() or a newer connection has taken
                        // DuelManager.current, or if an attempt is already under way; the same
                        // listener is reused so later drops retry again.
                        if (DuelManager.current == DuelConnection.this && !running) {
                            running = true;
                            client.connect(listener);
                        }
                    }
                }, 3000);
                // The loss is told once, not at each failed try.
                if (lost) return;
                lost = true;
                for (DuelListener l : new ArrayList<DuelListener>(raceListeners)) l.onDisconnect();
                for (DuelEventListener l : new ArrayList<DuelEventListener>(eventListeners)) l.onConnectionLost();
                for (DuelManager2.DuelFragmentListener l : new ArrayList<DuelManager2.DuelFragmentListener>(fragmentListeners)) l.showNoInternetError();
            }

            @Override
            public void onOutdated() {
                for (DuelEventListener l : new ArrayList<DuelEventListener>(eventListeners)) l.onOutdated();
                // An outdated client closes the duel screens and schedules no retry.
                for (DuelManager2.DuelFragmentListener l : new ArrayList<DuelManager2.DuelFragmentListener>(fragmentListeners)) l.closeDuel();
            }
        });
    }

    public void addEventListener(DuelEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeEventListener(DuelEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addFragmentListener(DuelManager2.DuelFragmentListener listener) {
        if (listener != null) fragmentListeners.add(listener);
    }

    public void removeFragmentListener(DuelManager2.DuelFragmentListener listener) {
        fragmentListeners.remove(listener);
    }

    public void disconnect() {
        running = false;
        // Static references are cleared only while they still point here, so a newer connection's
        // registration survives.
        if (DuelManager.current == this) DuelManager.current = null;
        if (DuelManager.client == this) DuelManager.client = null;
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void send(String route, JSONObject message) {
        // Sent as a notify; no reply is awaited.
        if (client != null) client.notify(route, message);
    }

    @Override
    public void send(String type, String route, JSONObject message, final ResponseListener listener) {
        if (client == null) return;
        // Without a listener the message goes as a notify; otherwise as a request whose reply body
        // is handed to the listener.
        if (listener == null) {
            client.notify(route, message);
            return;
        }
        client.request(route, message, new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage reply) {
                listener.onResponse(reply.getBodyJson());
            }
        });
    }

    private void addOwnHandler(String route, MessageHandler handler) {
        // Recorded first so addHandler and removeHandler can find the connection's own handler for
        // the route.
        ownHandlers.put(route, handler);
        client.addHandler(route, handler);
    }

    @Override
    public void addHandler(String route, final MessageHandler handler) {
        if (client == null) return;
        final MessageHandler own = ownHandlers.get(route);
        // When the connection owns the route, the screen's handler runs first, then the
        // connection's; otherwise the screen's handler is registered alone.
        client.addHandler(route, own == null ? handler : new MessageHandler() {
            @Override
            public void onMessage(PomeloMessage message) {
                handler.onMessage(message);
                own.onMessage(message);
            }
        });
    }

    @Override
    public void removeHandler(String route) {
        if (client == null) return;
        // Removing a route the connection owns puts its own handler back instead of leaving the
        // route without one.
        if (ownHandlers.containsKey(route)) client.addHandler(route, ownHandlers.get(route));
        else client.removeHandler(route);
    }

    @Override
    public void addListener(DuelListener listener) {
        raceListeners.add(listener);
    }

    @Override
    public void removeListener(DuelListener listener) {
        raceListeners.remove(listener);
    }
}
