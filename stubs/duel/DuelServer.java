// Stand-in for the duel game server (the maker's pomelo server behind DuelActivity's host), which
// is not part of this build: pomelo over TCP (the hybrid connector's packages) on this machine,
// port 3114 as DuelActivity names it; point the game at it with -Dduel.host=127.0.0.1. It keeps the
// players and the finished races they send in memory, matches a player against a recorded race of
// the level the phone asks for (the opponent's ghost frames; with none of that level the match is
// raced against no one and seeds that level), decides a match from the two times and applies the
// rewards the client shows (coins, trophies, chests, upgrade timers). It also answers the
// registration the duel makes through the tournaments API (POST /players) on an HTTP port, for
// -Dfest.api.url.
// Standalone: java -cp target/classes:<gson jar> duel.DuelServer [port] [http port]
// (a line "maintenance" on its standard input tells every player of a maintenance).
package duel;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import pomelo.PomeloConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class DuelServer {
    // Leagues: id, name, trophies to enter, coins a win adds.
    private static final Object[][] LEAGUES = {{1, "Baby", 0, 0}, {2, "Biker", 100, 5}, {3, "Twisted", 300, 10},
            {4, "Hot Rider", 600, 15}, {5, "Little Monster", 1000, 20}, {6, "Insane", 1500, 25}, {7, "Elite", 2200, 30},
            {8, "Inhuman", 3000, 40}};
    private static final int[] GEM_PACKS = {50, 120, 300, 700, 1500};
    private static final int WIN_TROPHIES = 30, LOSS_TROPHIES = 20, VICTORIES_MAX = 3, RANKING_WINS = 3;
    private static final double START_DELAY = 3, MAX_MATCH_TIME = 120, SECONDS_PER_GEM = 60;
    private static final long FREE_CHEST_SECONDS = 4 * 3600, VICTORY_CHEST_SECONDS = 3600;

    static class Player {
        String id, name, country = "us", facebookId;
        int coins = 50, rubies = 20, trophies, level, wins, losses, victories;
        long upgradeEnd = -1, freeChest, victoryChest;
        String lastOpponentId = "";
        double lastDuration;
        int lastResult, lastLevel;
    }

    /** One finished run: the level, who rode it and its frames. */
    static class Race {
        int world, phase, bikeLevel, trophies;
        String playerId, name, country;
        double time;
        JsonArray frames;
    }

    static class Match {
        String roomId;
        Player player;
        Race opponent;
        int world, phase;
        double startTime;
        boolean started, finished;
        ScheduledFuture<?> timeout;
        JsonObject replay;
        String outcome;
    }

    private final ServerSocket socket;
    private final HttpServer http;
    private final long startedAt = System.nanoTime();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final List<Race> races = new ArrayList<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final List<Session> sessions = new ArrayList<>();
    private int nextRoom = 1;

    public DuelServer(int port, int httpPort) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        http.createContext("/players", this::register);
        http.start();
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Session session = new Session(socket.accept());
                    synchronized (this) {
                        sessions.add(session);
                    }
                    new Thread(session::run).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public static void main(String[] args) throws Exception {
        DuelServer server = new DuelServer(args.length > 0 ? Integer.parseInt(args[0]) : 3114,
                args.length > 1 ? Integer.parseInt(args[1]) : 3115);
        System.out.println("duel server on 127.0.0.1:" + server.socket.getLocalPort() + ", registration at " + server.getRegistrationUrl());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().equals("maintenance")) server.maintenance();
        }
        Thread.currentThread().join();
    }

    public String getRegistrationUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() throws IOException {
        socket.close();
        http.stop(0);
        timer.shutdownNow();
        synchronized (this) {
            for (Session s : sessions) s.close();
        }
    }

    /** Tells every connected player that the server goes into maintenance. */
    public synchronized void maintenance() {
        for (Session s : sessions) s.push("onMaintenance", new JsonObject());
    }

    // Registration, as the tournaments API takes it: {game_id, facebook_id, token}.
    private void register(HttpExchange exchange) throws IOException {
        JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        String id = body.get("game_id").getAsString();
        int status;
        JsonObject reply = new JsonObject();
        synchronized (this) {
            status = players.containsKey(id) ? 409 : 201;
            Player p = player(id);
            if (body.has("facebook_id") && !body.get("facebook_id").isJsonNull()) p.facebookId = body.get("facebook_id").getAsString();
        }
        reply.addProperty("id", id);
        reply.addProperty("token", Long.toHexString(id.hashCode() * 31L + 7));
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Player player(String id) {
        Player p = players.get(id);
        if (p == null) {
            p = new Player();
            p.id = id;
            p.name = "Rider " + (players.size() + 1);
            players.put(id, p);
        }
        return p;
    }

    private double uptime() {
        return (System.nanoTime() - startedAt) / 1e9;
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(millis));
    }

    // The player's figures by level: speed, pot size, the upgrade's coins and seconds.
    private static int velocity(int level) {
        return 100 + 10 * level;
    }

    private static int maxCoins(int level) {
        return 100 + 50 * level;
    }

    private static int upgradeCost(int level) {
        return 50 + 25 * level;
    }

    private static int upgradeSeconds(int level) {
        return 60 * (level + 1);
    }

    private static int league(int trophies) {
        int league = 0;
        for (int i = 0; i < LEAGUES.length; i++) if (trophies >= (Integer) LEAGUES[i][2]) league = i;
        return league;
    }

    private int rank(Player p, boolean country) {
        int rank = 1;
        for (Player o : players.values()) if (o != p && o.trophies > p.trophies && (!country || o.country.equals(p.country))) rank++;
        return rank;
    }

    private JsonObject playerJson(Player p) {
        long now = System.currentTimeMillis();
        JsonObject j = new JsonObject();
        j.addProperty("id", p.id);
        j.addProperty("name", p.name);
        j.addProperty("countryCode", p.country);
        j.addProperty("coins", p.coins);
        j.addProperty("rubies", p.rubies);
        j.addProperty("trophies", p.trophies);
        j.addProperty("level", p.level);
        j.addProperty("velocity", velocity(p.level));
        j.addProperty("maxCoins", maxCoins(p.level));
        JsonArray velocities = new JsonArray();
        for (int i = 0; i <= p.level + 1; i++) velocities.add(velocity(i));
        j.add("velocities", velocities);
        j.addProperty("countryRank", rank(p, true));
        j.addProperty("globalRank", rank(p, false));
        j.addProperty("league", (Integer) LEAGUES[league(p.trophies)][0]);
        int next = Math.min(league(p.trophies) + 1, LEAGUES.length - 1);
        j.addProperty("trophyTarget", (Integer) LEAGUES[next][2]);
        j.addProperty("requiredCount", Math.max(0, RANKING_WINS - p.wins));
        j.addProperty("potAmount", p.coins);
        j.addProperty("potCapacity", maxCoins(p.level));
        j.addProperty("potFillCost", potFillCost(p));
        j.addProperty("wins", p.wins);
        j.addProperty("losses", p.losses);
        j.addProperty("levelData", p.level);
        j.addProperty("lastOpponentId", p.lastOpponentId);
        j.addProperty("lastDuration", p.lastDuration);
        j.addProperty("lastResult", p.lastResult);
        j.addProperty("lastLevelId", p.lastLevel);
        j.addProperty("serverDate", date(now));
        JsonObject timer = new JsonObject();
        timer.addProperty("upgradeEndDate", p.upgradeEnd < 0 ? "null" : date(p.upgradeEnd));
        timer.addProperty("coinsPotAfterUpgrade", maxCoins(p.level + 1));
        timer.addProperty("coinsToUpgrade", upgradeCost(p.level));
        timer.addProperty("upgradeTotalTime", upgradeSeconds(p.level));
        timer.addProperty("secondsPerGemConstant", SECONDS_PER_GEM);
        j.add("upgradeTimer", timer);
        JsonObject free = new JsonObject();
        free.addProperty("dateFirstChestToBeAvailable", date(p.freeChest));
        free.addProperty("dateSecondChestToBeAvailable", date(Math.max(p.freeChest, now) + FREE_CHEST_SECONDS * 1000));
        free.addProperty("totalTime", FREE_CHEST_SECONDS);
        free.addProperty("type", "free");
        JsonObject victory = new JsonObject();
        victory.addProperty("dateToBeAvailable", date(p.victoryChest));
        victory.addProperty("type", "victory");
        victory.addProperty("victoriesCount", p.victories);
        victory.addProperty("victoriesMax", VICTORIES_MAX);
        victory.addProperty("totalTime", VICTORY_CHEST_SECONDS);
        JsonObject chests = new JsonObject();
        chests.add("freeChest", free);
        chests.add("victoryChest", victory);
        j.add("chests", chests);
        return j;
    }

    private static int potFillCost(Player p) {
        return Math.max(1, (maxCoins(p.level) - p.coins + 9) / 10);
    }

    private static JsonObject code(int code) {
        JsonObject j = new JsonObject();
        j.addProperty("code", code);
        return j;
    }

    private static JsonObject racer(String name, int trophies, String country, double time) {
        JsonObject j = new JsonObject();
        j.addProperty("name", name);
        j.addProperty("trophies", trophies);
        j.addProperty("score", trophies);
        j.addProperty("country", country);
        j.addProperty("time", time);
        return j;
    }

    /** One connected phone: its pomelo packages, and the player it bound with getPlayer. */
    class Session extends PomeloConnection {
        private Player player;
        private Match match;
        private ScheduledFuture<?> search;

        Session(Socket client) {
            super(client, 0);
        }

        void run() {
            try {
                read();
            } catch (Exception e) {
                // the phone left
                if (System.getProperty("duel.log") != null) e.printStackTrace();
            }
            synchronized (DuelServer.this) {
                sessions.remove(this);
                if (search != null) search.cancel(false);
            }
            close();
        }

        @Override
        protected void onMessage(int id, String route, JsonObject body) {
            JsonObject reply;
            synchronized (DuelServer.this) {
                reply = handle(route, body);
                if (System.getProperty("duel.log") != null) System.err.println(route + " " + body + " -> " + reply);
            }
            if (id != 0) respond(id, (reply == null ? code(200) : reply).toString());
        }

        private JsonObject handle(String route, JsonObject body) {
            if (route.equals("game.playerHandler.getPlayer")) {
                if (body.has("uid")) player = player(body.get("uid").getAsString());
                if (player == null) return code(401);
                JsonObject reply = code(200);
                reply.add("player", playerJson(player));
                JsonArray leagues = new JsonArray();
                for (Object[] l : LEAGUES) {
                    JsonObject j = new JsonObject();
                    j.addProperty("id", (Integer) l[0]);
                    j.addProperty("name", (String) l[1]);
                    j.addProperty("minTrophies", (Integer) l[2]);
                    j.addProperty("bonus", (Integer) l[3]);
                    leagues.add(j);
                }
                reply.add("leagues", leagues);
                JsonObject packs = new JsonObject();
                for (int i = 0; i < GEM_PACKS.length; i++) packs.addProperty("gempack" + (i + 1), GEM_PACKS[i]);
                reply.add("gemPacks", packs);
                return reply;
            }
            if (route.equals("game.playerHandler.recover")) {
                String facebookId = body.has("facebookId") && !body.get("facebookId").isJsonNull() ? body.get("facebookId").getAsString() : null;
                for (Player p : players.values()) {
                    if (facebookId != null && facebookId.equals(p.facebookId)) {
                        JsonObject reply = code(200);
                        reply.addProperty("playerId", p.id);
                        reply.addProperty("email", "");
                        reply.addProperty("firstname", p.name);
                        reply.addProperty("lastname", "");
                        return reply;
                    }
                }
                return code(404);
            }
            if (route.equals("game.rankingHandler.getRanking")) {
                List<Player> sorted = new ArrayList<>(players.values());
                sorted.sort((a, b) -> b.trophies - a.trophies);
                JsonArray global = new JsonArray(), country = new JsonArray();
                for (Player p : sorted) {
                    JsonObject e = new JsonObject();
                    e.addProperty("id", p.id);
                    e.addProperty("name", p.name);
                    e.addProperty("countryCode", p.country);
                    e.addProperty("trophies", p.trophies);
                    e.addProperty("position", global.size() + 1);
                    global.add(e);
                    if (player != null && p.country.equals(player.country)) country.add(e);
                }
                JsonObject reply = code(200);
                reply.add("global", global);
                reply.add("country", country);
                reply.add("friends", new JsonArray());
                return reply;
            }
            if (player == null) return code(401);
            long now = System.currentTimeMillis();
            Player p = player;
            switch (route) {
                case "game.playerHandler.setName":
                    p.name = body.get("name").getAsString();
                    return code(200);
                case "game.playerHandler.openChest": {
                    boolean free = "free".equals(body.get("type").getAsString());
                    if (free ? p.freeChest > now : p.victoryChest > now || p.victories < VICTORIES_MAX) return code(400);
                    if (p.coins >= maxCoins(p.level)) return code(403);
                    p.coins = Math.min(maxCoins(p.level), p.coins + (free ? 20 : 50) + 5 * p.level);
                    if (free) p.freeChest = now + FREE_CHEST_SECONDS * 1000;
                    else {
                        p.victories = 0;
                        p.victoryChest = now + VICTORY_CHEST_SECONDS * 1000;
                    }
                    return code(200);
                }
                case "game.playerHandler.fillPot":
                    if (p.rubies < potFillCost(p)) return code(402);
                    p.rubies -= potFillCost(p);
                    p.coins = maxCoins(p.level);
                    return code(200);
                case "game.playerHandler.startUpgrade":
                    if (p.upgradeEnd >= 0 || p.coins < upgradeCost(p.level)) return code(402);
                    p.coins -= upgradeCost(p.level);
                    p.upgradeEnd = now + upgradeSeconds(p.level) * 1000L;
                    return code(200);
                case "game.playerHandler.speedUpUpgrade": {
                    if (p.upgradeEnd < 0) return code(400);
                    int gems = (int) Math.max(1, Math.ceil((p.upgradeEnd - now) / 1000.0 / SECONDS_PER_GEM));
                    if (p.rubies < gems) return code(402);
                    p.rubies -= gems;
                    p.upgradeEnd = now;
                    return code(200);
                }
                case "game.playerHandler.finishUpgrade":
                    if (p.upgradeEnd < 0 || p.upgradeEnd > now) return code(400);
                    p.level++;
                    p.upgradeEnd = -1;
                    return code(200);
                case "game.gameHandler.findMatch":
                    return findMatch(body.get("levelId").getAsInt(), body.get("levelVariant").getAsInt());
                case "game.gameHandler.cancelMatch":
                    if (search != null) search.cancel(false);
                    search = null;
                    if (match != null && !match.started) match = null;
                    return null;
                case "game.gameHandler.playerReady":
                    if (match != null && match.roomId.equals(body.get("roomId").getAsString())) {
                        JsonObject sync = new JsonObject();
                        sync.addProperty("roomId", match.roomId);
                        sync.addProperty("uptime", uptime());
                        push("onSyncUpTime", sync);
                    }
                    return null;
                case "game.gameHandler.syncUptime":
                    if (match != null && !match.started && match.roomId.equals(body.get("roomId").getAsString())) startMatch(body.get("uUpTime").getAsDouble());
                    return null;
                case "game.gameHandler.finishRace":
                    if (match != null && match.started && !match.finished) finish(match, body);
                    return null;
                case "game.gameHandler.getHistory": {
                    JsonArray list = new JsonArray();
                    List<Match> all = new ArrayList<>(matches.values());
                    for (int i = all.size() - 1; i >= 0; i--) {
                        Match m = all.get(i);
                        if (m.player != p || !m.finished) continue;
                        JsonObject e = new JsonObject();
                        e.addProperty("matchId", m.roomId);
                        e.addProperty("opponentName", m.opponent.name);
                        e.addProperty("outcome", m.outcome);
                        list.add(e);
                    }
                    JsonObject reply = code(200);
                    reply.add("matches", list);
                    return reply;
                }
                case "game.gameHandler.getReplay": {
                    Match m = matches.get(body.get("matchId").getAsString());
                    if (m == null || m.player != p || m.replay == null) return code(404);
                    JsonObject reply = code(200);
                    reply.add("replay", m.replay);
                    return reply;
                }
                default:
                    return code(404);
            }
        }

        // The match is raced on the level the phone asks for. The opponent is the latest recorded
        // race of that level by another player, else the player's own; with none yet, no one (the
        // race seeds that level).
        private JsonObject findMatch(int world, int phase) {
            if (match != null && match.started && !match.finished) return code(403);
            Race opponent = null;
            for (Race r : races) if (r.world == world && r.phase == phase && (!r.playerId.equals(player.id) || opponent == null || opponent.playerId.equals(player.id))) opponent = r;
            if (opponent == null) {
                opponent = new Race();
                opponent.world = world;
                opponent.phase = phase;
                opponent.playerId = "";
                opponent.name = "No one";
                opponent.country = "us";
                opponent.time = -1;
                opponent.frames = new JsonArray();
            }
            final Match m = new Match();
            m.roomId = "room-" + nextRoom++;
            m.player = player;
            m.opponent = opponent;
            m.world = opponent.world;
            m.phase = opponent.phase;
            match = m;
            matches.put(m.roomId, m);
            // Other players waiting on the duel screens hear that someone is looking for a match.
            for (Session s : sessions) {
                if (s != this && s.player != null && s.match == null) {
                    JsonObject note = new JsonObject();
                    note.addProperty("msg", player.name + " is looking for a match!");
                    s.push("onNotification", note);
                }
            }
            search = timer.schedule(() -> {
                synchronized (DuelServer.this) {
                    if (match != m) return;
                    JsonObject found = code(200);
                    found.addProperty("roomId", m.roomId);
                    found.addProperty("levelId", m.world);
                    found.addProperty("levelVariant", m.phase);
                    found.addProperty("physicsVersion", m.opponent.bikeLevel);
                    found.add("player", racer(player.name, player.trophies, player.country, -1));
                    JsonObject other = racer(m.opponent.name, m.opponent.trophies, m.opponent.country, m.opponent.time);
                    other.add("frames", m.opponent.frames);
                    found.add("opponent", other);
                    push("matchFound", found);
                    // A found match nobody readies is called off and the search goes on.
                    m.timeout = timer.schedule(() -> {
                        synchronized (DuelServer.this) {
                            if (match == m && !m.started) {
                                match = null;
                                push("onMatchCanceled", new JsonObject());
                            }
                        }
                    }, 15, TimeUnit.SECONDS);
                }
            }, 1500, TimeUnit.MILLISECONDS);
            JsonObject reply = code(200);
            reply.addProperty("estimatedTime", 3);
            return reply;
        }

        // startTime is on the phone's clock (its uptime in seconds), as syncUptime gave it.
        private void startMatch(double phoneUptime) {
            final Match m = match;
            if (m.timeout != null) m.timeout.cancel(false);
            m.started = true;
            m.startTime = phoneUptime + START_DELAY;
            JsonObject started = new JsonObject();
            started.addProperty("roomId", m.roomId);
            started.addProperty("startTime", m.startTime);
            started.addProperty("maxMatchTime", MAX_MATCH_TIME);
            push("onMatchStarted", started);
            // Past the longest race the phone is told to stop; a race it never sends is a fail.
            m.timeout = timer.schedule(() -> {
                synchronized (DuelServer.this) {
                    if (m.finished) return;
                    JsonObject timeout = new JsonObject();
                    timeout.addProperty("roomId", m.roomId);
                    timeout.addProperty("endTime", m.startTime + MAX_MATCH_TIME);
                    push("onMatchTimeout", timeout);
                    timer.schedule(() -> {
                        synchronized (DuelServer.this) {
                            if (!m.finished) finish(m, new JsonObject());
                        }
                    }, 5, TimeUnit.SECONDS);
                }
            }, (long) ((START_DELAY + MAX_MATCH_TIME) * 1000), TimeUnit.MILLISECONDS);
        }

        private void finish(Match m, JsonObject body) {
            m.finished = true;
            if (m.timeout != null) m.timeout.cancel(false);
            Player p = m.player;
            double time = body.has("finalTime") ? body.get("finalTime").getAsDouble() : -1;
            double other = m.opponent.time;
            String outcome;
            if (time >= 0 && (other < 0 || time < other)) outcome = "WON";
            else if (other >= 0 && (time < 0 || time > other)) outcome = "LOST";
            else outcome = "DRAW";
            int trophyDelta = 0, coinPrize = 0, leagueBonus = 0;
            if (outcome.equals("WON")) {
                trophyDelta = WIN_TROPHIES;
                leagueBonus = (Integer) LEAGUES[league(p.trophies)][3];
                coinPrize = Math.max(0, Math.min(maxCoins(p.level) - p.coins, 25 + 5 * p.level + leagueBonus));
                p.coins += coinPrize;
                p.wins++;
                p.victories = Math.min(VICTORIES_MAX, p.victories + 1);
            } else if (outcome.equals("LOST")) {
                trophyDelta = -Math.min(LOSS_TROPHIES, p.trophies);
                p.losses++;
            }
            p.trophies += trophyDelta;
            p.lastOpponentId = m.opponent.playerId;
            p.lastDuration = body.has("elapsedTime") ? body.get("elapsedTime").getAsDouble() : MAX_MATCH_TIME;
            p.lastResult = outcome.equals("WON") ? 1 : outcome.equals("LOST") ? -1 : 0;
            p.lastLevel = m.world;
            m.outcome = outcome;
            JsonArray frames = body.has("frames") && body.get("frames").isJsonArray() ? body.getAsJsonArray("frames") : new JsonArray();
            // A finished run is kept as a race later players are matched against; a crash is not.
            Race race = new Race();
            race.world = m.world;
            race.phase = m.phase;
            race.playerId = p.id;
            race.name = p.name;
            race.country = p.country;
            race.trophies = p.trophies;
            race.time = time;
            race.bikeLevel = body.has("bikeLevel") ? body.get("bikeLevel").getAsInt() : p.level;
            race.frames = frames;
            if (time >= 0 && frames.size() > 0) races.add(race);
            JsonObject replay = new JsonObject();
            replay.add("player", racer(p.name, p.trophies, p.country, time));
            replay.add("opponent", racer(m.opponent.name, m.opponent.trophies, m.opponent.country, other));
            replay.addProperty("levelId", m.world);
            replay.addProperty("levelVariant", m.phase);
            replay.add("playerFrames", frames);
            replay.add("opponentFrames", m.opponent.frames);
            replay.addProperty("playerBestTime", time);
            replay.addProperty("opponentBestTime", other);
            replay.addProperty("playerRecord", time);
            replay.addProperty("opponentRecord", other);
            replay.addProperty("outcome", outcome);
            replay.addProperty("opponentId", m.opponent.playerId);
            replay.addProperty("physicsVersion", m.opponent.bikeLevel);
            replay.addProperty("playerPhysicsVersion", race.bikeLevel);
            replay.addProperty("playerStartTime", 0);
            replay.addProperty("opponentStartTime", 0);
            m.replay = replay;
            JsonObject result = new JsonObject();
            result.addProperty("roomId", m.roomId);
            result.addProperty("result", outcome);
            result.addProperty("trophyDelta", trophyDelta);
            result.addProperty("coinPrize", coinPrize);
            result.addProperty("leagueBonus", leagueBonus);
            result.addProperty("leagueRank", league(p.trophies) + 1);
            result.add("player", racer(p.name, p.trophies, p.country, time));
            result.add("opponent", racer(m.opponent.name, m.opponent.trophies, m.opponent.country, other));
            if (match == m) match = null;
            push("onMatchFinished", result);
        }

        void push(String route, JsonElement body) {
            push(route, body.toString());
        }
    }
}
