// Stand-in for the groups (rooms) REST API the game's rooms/ApiClient speaks, which is the maker's
// server and not part of this build: a plain HTTP server on this machine's loopback that keeps
// players, rooms, memberships, seasons, turns, attempts and ghosts in memory. Each room runs seasons
// of NUMBER_OF_TURNS turns; each turn is a track ("world_level") drawn from the track list, and its
// ranking is computed from the times posted to its attempts (fastest first; points by place), the
// season's from the points of its turns. The player is the X-Oauth-User header, who must have
// registered (POST /players), or the answer is 401.
// Point the game at it with -Drooms.api.url=<its url>.
// Standalone: java -cp target/classes:<gson jar> rooms.RoomsServer [port] [turn seconds] [tracks, e.g. 1_1,1_2]
// [playable window seconds]
package rooms;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

public class RoomsServer {
    static final int NUMBER_OF_TURNS = 7;
    static final int MAX_PARTICIPANTS = 20, MAX_ROOMS = 20, MAX_NAME = 25;
    /** A session: the playable window opens at its start, and the next session only after it ends. */
    static final long SESSION_MS = 30 * 60 * 1000L;
    private final long windowMs;
    static final int EXTENDS_ON_ADS = 1;
    static final int[] POINTS = {10, 8, 6, 5, 4, 3, 2, 1};

    static class Player { String id, name; }
    static class Membership { String id, roomId, playerId; int type; long lastAttemptAt; int playCount; }
    static class Attempt {
        String id, turnId, membershipId; long sessionEnd, windowEnd; int extendsLeft = EXTENDS_ON_ADS, count;
        double bestTime = -1, lastTime = -1;
    }
    static class Ghost { String playerId; int bike; double time; String frames; }
    static class Turn {
        String id, track; long startsAt, endsAt; int count;
        final Map<String, Attempt> attempts = new LinkedHashMap<>(); // by player id
        final Map<String, Ghost> ghosts = new LinkedHashMap<>(); // each player's fastest run
    }
    static class Season { String id; int count; long startsAt, endsAt; final List<Turn> turns = new ArrayList<>(); }
    static class Room {
        String id, name, ownerId; boolean showVideoAds = true;
        final List<Membership> members = new ArrayList<>(); final List<Season> seasons = new ArrayList<>();
    }

    private final HttpServer server;
    private final long turnMs;
    private final String[] tracks;
    private final Random random = new Random();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<String, Room> rooms = new LinkedHashMap<>();
    private int nextId = 1;

    public RoomsServer(int port, long turnSeconds, String[] tracks) throws IOException {
        this(port, turnSeconds, tracks, 3 * 60);
    }

    public RoomsServer(int port, long turnSeconds, String[] tracks, long windowSeconds) throws IOException {
        this.windowMs = windowSeconds * 1000L;
        this.turnMs = turnSeconds * 1000L;
        this.tracks = tracks;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static class Reply extends RuntimeException {
        final int status; final JsonObject body;
        Reply(int status, JsonObject body) { this.status = status; this.body = body; }
    }

    private static Reply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JsonObject body;
        try {
            String text;
            try (InputStream in = exchange.getRequestBody()) {
                text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JsonObject request = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            String path = exchange.getRequestURI().getPath().replaceFirst("^/api", "");
            synchronized (this) {
                throw route(exchange.getRequestMethod(), path.split("/"), request,
                        exchange.getRequestHeaders().getFirst("X-Oauth-User"));
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (RuntimeException e) {
            status = 400;
            body = error(400, "Bad request: " + e).body;
        }
        byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Reply ok(int status, String key, JsonElement value) {
        JsonObject body = null;
        if (key != null) {
            body = new JsonObject();
            body.add(key, value);
        }
        return new Reply(status, body);
    }

    /** Answers a request by throwing its reply. p[0] is empty: "/rooms/1" gives ["", "rooms", "1"]. */
    private Reply route(String method, String[] p, JsonObject request, String userId) {
        long now = System.currentTimeMillis();
        if (p.length == 2 && p[1].equals("players") && method.equals("POST")) {
            JsonObject json = request.getAsJsonObject("player");
            Player player = players.computeIfAbsent(json.get("id").getAsString(), id -> new Player());
            player.id = json.get("id").getAsString();
            if (json.has("name")) {
                player.name = json.get("name").getAsString();
            } else if (player.name == null) {
                // A player with no name of his own keeps the one he was invited with, else his id.
                player.name = player.id;
            }
            return ok(201, null, null);
        }
        if (p.length == 3 && p[1].equals("players") && p[2].equals("migrate") && method.equals("POST")) {
            // The old id's memberships and runs pass to the new id (the X-Oauth-User).
            JsonObject json = request.getAsJsonObject("player");
            String oldId = json.get("id").getAsString();
            Player player = players.computeIfAbsent(userId, id -> new Player());
            player.id = userId;
            player.name = json.has("name") ? json.get("name").getAsString() : userId;
            players.remove(oldId);
            for (Room room : rooms.values()) {
                if (oldId.equals(room.ownerId)) room.ownerId = userId;
                for (Membership m : room.members) if (m.playerId.equals(oldId)) m.playerId = userId;
                for (Season season : room.seasons) for (Turn turn : season.turns) {
                    Attempt attempt = turn.attempts.remove(oldId);
                    if (attempt != null) turn.attempts.put(userId, attempt);
                    Ghost ghost = turn.ghosts.remove(oldId);
                    if (ghost != null) { ghost.playerId = userId; turn.ghosts.put(userId, ghost); }
                }
            }
            return ok(201, null, null);
        }
        Player me = userId == null ? null : players.get(userId);
        if (me == null) throw error(401, "Unknown player");
        if (p.length == 2 && p[1].equals("settings")) {
            JsonObject room = new JsonObject();
            room.addProperty("max_participants", MAX_PARTICIPANTS);
            room.addProperty("max_rooms", MAX_ROOMS);
            JsonObject settings = new JsonObject();
            settings.add("room", room);
            return ok(200, "settings", settings);
        }
        if (p.length == 2 && p[1].equals("rooms")) {
            if (method.equals("GET")) {
                JsonArray list = new JsonArray();
                for (Room room : rooms.values()) {
                    if (membership(room, me.id) != null) list.add(roomJson(room, me, now));
                }
                return ok(200, "rooms", list);
            }
            String name = request.getAsJsonObject("room").get("name").getAsString();
            if (name.trim().isEmpty() || name.length() > MAX_NAME) throw error(422, "The group name must have 1 to 25 characters");
            int owned = 0;
            for (Room room : rooms.values()) if (membership(room, me.id) != null) owned++;
            if (owned >= MAX_ROOMS) throw error(422, "You can't be in more than " + MAX_ROOMS + " groups");
            Room room = new Room();
            room.id = newId("r");
            room.name = name;
            room.ownerId = me.id;
            addMember(room, me.id, 1, now);
            rooms.put(room.id, room);
            return ok(201, "room", roomJson(room, me, now));
        }
        Room room = rooms.get(p[2]);
        Membership mine = room == null ? null : membership(room, me.id);
        if (mine == null) throw error(404, "Group not found");
        Season season = currentSeason(room, now);
        String what = p.length > 3 ? p[3] : "";
        if (p.length == 3 && method.equals("PUT")) {
            if (!me.id.equals(room.ownerId)) throw error(403, "Only the group's owner can change it");
            room.showVideoAds = request.get("show_video_ads").getAsBoolean();
            JsonObject json = new JsonObject();
            json.addProperty("show_video_ads", room.showVideoAds);
            return ok(200, "room", json);
        }
        if (what.equals("landing_info")) {
            JsonObject json = new JsonObject();
            json.add("season", seasonJson(room, season, me, now));
            json.add("owner", ownerJson(room));
            json.addProperty("show_video_ads", room.showVideoAds);
            return ok(200, "room", json);
        }
        if (what.equals("current_season")) return ok(200, "season", seasonJson(room, season, me, now));
        if (what.equals("current_turn")) return ok(200, "turn", turnJson(room, last(season.turns)));
        if (what.equals("previous_turns")) {
            JsonArray list = new JsonArray();
            for (int i = season.turns.size() - 2; i >= 0; i--) list.add(turnJson(room, season.turns.get(i)));
            return ok(200, "turns", list);
        }
        if (what.equals("memberships")) return memberships(method, p, request, room, me, mine, now);
        if (what.equals("seasons") && p.length <= 6) {
            Season asked = null;
            for (Season s : room.seasons) if (s.id.equals(p[4])) asked = s;
            if (asked == null) throw error(404, "Season not found");
            if (p.length == 6 && p[5].equals("last_turn")) return ok(200, "turn", turnJson(room, last(asked.turns)));
            JsonObject json = seasonJson(room, asked, me, now);
            if (asked != season) json.remove("current_attempt");
            return ok(200, "season", json);
        }
        if (what.equals("seasons") && p.length == 7 && method.equals("GET")) {
            for (Season s : room.seasons) for (Turn t : s.turns) if (t.id.equals(p[6])) return ok(200, "turn", turnJson(room, t));
            throw error(404, "Round not found");
        }
        if (what.equals("seasons") && p.length > 6) {
            Turn turn = null;
            for (Season s : room.seasons) for (Turn t : s.turns) if (t.id.equals(p[6])) turn = t;
            if (turn == null) throw error(404, "Round not found");
            if (p.length == 8 && p[7].equals("ghosts")) {
                if (method.equals("POST")) {
                    JsonObject json = request.getAsJsonObject("ghost");
                    Ghost ghost = new Ghost();
                    ghost.playerId = me.id;
                    ghost.bike = json.get("bike").getAsInt();
                    ghost.time = json.get("time").getAsDouble();
                    ghost.frames = json.get("frames").getAsString();
                    Ghost kept = turn.ghosts.get(me.id);
                    if (kept == null || ghost.time < kept.time) turn.ghosts.put(me.id, ghost);
                    return ok(201, null, null);
                }
                JsonArray list = new JsonArray();
                for (Ghost ghost : turn.ghosts.values()) {
                    JsonObject json = new JsonObject();
                    json.addProperty("player_id", ghost.playerId);
                    json.addProperty("bike", ghost.bike);
                    json.addProperty("time", ghost.time);
                    json.addProperty("frames", ghost.frames);
                    list.add(json);
                }
                return ok(200, "ghosts", list);
            }
            return attempts(p, request, room, turn, me, mine, now);
        }
        throw error(404, "No such route");
    }

    private Reply memberships(String method, String[] p, JsonObject request, Room room, Player me, Membership mine, long now) {
        if (p.length == 4 && method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (Membership m : room.members) list.add(membershipJson(m));
            return ok(200, "memberships", list);
        }
        if (p.length == 4 && method.equals("POST")) {
            if (!me.id.equals(room.ownerId)) throw error(403, "Only the group's owner can add members");
            JsonArray wanted = request.getAsJsonArray("memberships");
            if (room.members.size() + wanted.size() > MAX_PARTICIPANTS) {
                throw error(422, "You can't have a group with more than " + MAX_PARTICIPANTS + " members");
            }
            JsonArray added = new JsonArray();
            for (JsonElement element : wanted) {
                JsonObject json = element.getAsJsonObject();
                String playerId = json.get("player_id").getAsString();
                Player player = players.computeIfAbsent(playerId, id -> new Player());
                if (player.id == null) {
                    // Invited before registering: known by the name the owner gave.
                    player.id = playerId;
                    player.name = json.has("player_name") ? json.get("player_name").getAsString() : playerId;
                }
                if (membership(room, playerId) == null) added.add(membershipJson(addMember(room, playerId, 0, now)));
            }
            return ok(201, "memberships", added);
        }
        if (p.length == 5 && p[4].equals("delete") && method.equals("POST")) {
            if (!me.id.equals(room.ownerId)) throw error(403, "Only the group's owner can remove members");
            for (JsonElement id : request.getAsJsonArray("membership_ids")) {
                room.members.removeIf(m -> m.id.equals(id.getAsString()) && m.type == 0);
            }
            return ok(204, null, null);
        }
        if (p.length == 5 && method.equals("DELETE")) {
            if (!p[4].equals(mine.id)) throw error(404, "Membership not found");
            room.members.remove(mine);
            if (room.members.isEmpty()) {
                rooms.remove(room.id);
            } else if (me.id.equals(room.ownerId)) {
                // The group passes to its oldest remaining member.
                room.members.get(0).type = 1;
                room.ownerId = room.members.get(0).playerId;
            }
            return ok(204, null, null);
        }
        throw error(404, "No such route");
    }

    /** start_session (POST, 201), a run's time (PUT, 200) and extend (POST, 200) of the player's attempt. */
    private Reply attempts(String[] p, JsonObject request, Room room, Turn turn, Player me, Membership mine, long now) {
        if (turn != last(currentSeason(room, now).turns) || turn.endsAt <= now) throw error(403, "This round has ended");
        Attempt attempt = attempt(turn, me, mine);
        if (p.length == 9 && p[8].equals("start_session")) {
            if (attempt.sessionEnd > now && attempt.windowEnd <= now) throw error(403, "Wait for your next session");
            if (attempt.sessionEnd <= now) {
                attempt.id = newId("a");
                attempt.sessionEnd = now + SESSION_MS;
                attempt.windowEnd = now + windowMs;
                attempt.extendsLeft = EXTENDS_ON_ADS;
                attempt.count++;
                mine.playCount++;
            }
            return ok(201, "attempt", attemptJson(attempt));
        }
        if (!p[8].equals(attempt.id)) throw error(404, "Attempt not found");
        if (p.length == 9) {
            if (attempt.windowEnd <= now) throw error(403, "Your time to race is over");
            attempt.lastTime = request.getAsJsonObject("attempt").get("time").getAsDouble();
            if (attempt.bestTime < 0 || attempt.lastTime < attempt.bestTime) attempt.bestTime = attempt.lastTime;
            mine.lastAttemptAt = now;
            return ok(200, "attempt", attemptJson(attempt));
        }
        if (p.length == 10 && p[9].equals("extend")) {
            if (attempt.extendsLeft <= 0 || !room.showVideoAds) throw error(403, "No more extra time");
            attempt.extendsLeft--;
            attempt.windowEnd = Math.max(attempt.windowEnd, now) + windowMs;
            return ok(200, "attempt", attemptJson(attempt));
        }
        throw error(404, "No such route");
    }

    private Attempt attempt(Turn turn, Player me, Membership mine) {
        Attempt attempt = turn.attempts.get(me.id);
        if (attempt == null) {
            // Not started yet: its session lies in the past, so it is ready.
            attempt = new Attempt();
            attempt.turnId = turn.id;
            attempt.membershipId = mine.id;
            attempt.sessionEnd = attempt.windowEnd = turn.startsAt;
            turn.attempts.put(me.id, attempt);
        }
        return attempt;
    }

    private String newId(String prefix) {
        return prefix + (nextId++);
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static Membership membership(Room room, String playerId) {
        for (Membership m : room.members) if (m.playerId.equals(playerId)) return m;
        return null;
    }

    private Membership addMember(Room room, String playerId, int type, long now) {
        Membership m = new Membership();
        m.id = newId("m");
        m.roomId = room.id;
        m.playerId = playerId;
        m.type = type;
        room.members.add(m);
        return m;
    }

    /** The room's season and turn going on now, begun when their time has come. */
    private Season currentSeason(Room room, long now) {
        Season season = room.seasons.isEmpty() ? null : last(room.seasons);
        if (season != null) {
            // A season over while nobody asked still gets all its turns.
            addTurns(season, now);
        }
        if (season == null || season.endsAt <= now) {
            long start = season == null ? now : Math.max(season.endsAt, now - (now - season.endsAt) % (turnMs * NUMBER_OF_TURNS));
            season = new Season();
            season.id = newId("s");
            season.count = room.seasons.size() + 1;
            season.startsAt = start;
            season.endsAt = start + turnMs * NUMBER_OF_TURNS;
            room.seasons.add(season);
        }
        addTurns(season, now);
        return season;
    }

    private void addTurns(Season season, long now) {
        while (season.turns.size() < NUMBER_OF_TURNS && (season.turns.isEmpty() || last(season.turns).endsAt <= now)) {
            Turn turn = new Turn();
            turn.id = newId("t");
            turn.count = season.turns.size() + 1;
            turn.track = tracks[random.nextInt(tracks.length)];
            turn.startsAt = season.startsAt + turnMs * season.turns.size();
            turn.endsAt = turn.startsAt + turnMs;
            season.turns.add(turn);
        }
    }

    /** The turn's runs, fastest first; each runner gets the points of his place. */
    private List<Attempt> ranked(Turn turn) {
        List<Attempt> runs = new ArrayList<>();
        for (Attempt a : turn.attempts.values()) if (a.bestTime > 0) runs.add(a);
        runs.sort(Comparator.comparingDouble(a -> a.bestTime));
        return runs;
    }

    private String playerOf(Turn turn, Attempt attempt) {
        for (Map.Entry<String, Attempt> e : turn.attempts.entrySet()) if (e.getValue() == attempt) return e.getKey();
        return null;
    }

    /** Season points of each player who ran, over the season's turns up to (and without) skipLast. */
    private LinkedHashMap<String, Integer> standings(Season season, boolean skipLast) {
        Map<String, Integer> points = new HashMap<>();
        int turns = season.turns.size() - (skipLast ? 1 : 0);
        for (int i = 0; i < turns; i++) {
            Turn turn = season.turns.get(i);
            List<Attempt> runs = ranked(turn);
            for (int place = 0; place < runs.size(); place++) {
                points.merge(playerOf(turn, runs.get(place)), place < POINTS.length ? POINTS[place] : 0, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<>(points.entrySet());
        list.sort((a, b) -> b.getValue() - a.getValue());
        LinkedHashMap<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> e : list) sorted.put(e.getKey(), e.getValue());
        return sorted;
    }

    private JsonObject playerJson(String playerId) {
        Player player = players.get(playerId);
        JsonObject json = new JsonObject();
        json.addProperty("id", playerId);
        json.addProperty("name", player == null || player.name == null ? playerId : player.name);
        return json;
    }

    private JsonObject score(String playerId, int points) {
        JsonObject json = new JsonObject();
        json.add("player", playerJson(playerId));
        json.addProperty("points", points);
        return json;
    }

    private JsonObject turnJson(Room room, Turn turn) {
        JsonObject json = new JsonObject();
        json.addProperty("id", turn.id);
        json.addProperty("track", turn.track);
        json.addProperty("ends_at", iso(turn.endsAt));
        json.addProperty("turn_count", turn.count);
        JsonArray ranking = new JsonArray();
        List<Attempt> runs = ranked(turn);
        for (int place = 0; place < runs.size(); place++) {
            JsonObject row = score(playerOf(turn, runs.get(place)), place < POINTS.length ? POINTS[place] : 0);
            row.addProperty("best_time", runs.get(place).bestTime);
            ranking.add(row);
        }
        json.add("ranking", ranking);
        if (!runs.isEmpty()) json.add("current_champion", score(playerOf(turn, runs.get(0)), POINTS[0]));
        return json;
    }

    private JsonObject seasonJson(Room room, Season season, Player me, long now) {
        JsonObject json = new JsonObject();
        json.addProperty("id", season.id);
        json.addProperty("starts_at", iso(season.startsAt));
        json.addProperty("ends_at", iso(season.endsAt));
        json.addProperty("season_count", season.count);
        json.addProperty("number_of_turns", NUMBER_OF_TURNS);
        LinkedHashMap<String, Integer> standings = standings(season, false);
        List<String> before = new ArrayList<>(standings(season, true).keySet());
        List<String> order = new ArrayList<>(standings.keySet());
        JsonArray ranking = new JsonArray();
        JsonObject deltas = new JsonObject();
        for (String playerId : order) {
            ranking.add(score(playerId, standings.get(playerId)));
            int was = before.indexOf(playerId);
            // Places gained since the turn before this one; none for a player new to the ranking.
            deltas.addProperty(playerId, was < 0 ? 0 : was - order.indexOf(playerId));
        }
        // Members who have not run yet stand unscored at the end.
        for (Membership m : room.members) {
            if (!standings.containsKey(m.playerId)) {
                JsonObject row = new JsonObject();
                row.add("player", playerJson(m.playerId));
                row.add("points", JsonNull.INSTANCE);
                ranking.add(row);
            }
        }
        json.add("ranking", ranking);
        json.add("ranking_deltas", deltas);
        if (!order.isEmpty()) {
            json.add("current_champion", score(order.get(0), standings.get(order.get(0))));
        }
        if (order.contains(me.id)) json.addProperty("player_position", order.indexOf(me.id) + 1);
        JsonArray turns = new JsonArray();
        for (Turn turn : season.turns) turns.add(turnJson(room, turn));
        json.add("turns", turns);
        json.add("current_attempt", attemptJson(attempt(last(season.turns), me, membership(room, me.id))));
        return json;
    }

    private JsonObject roomJson(Room room, Player me, long now) {
        Season season = currentSeason(room, now);
        Turn turn = last(season.turns);
        Membership mine = membership(room, me.id);
        JsonObject json = new JsonObject();
        json.addProperty("id", room.id);
        json.addProperty("name", room.name);
        JsonObject turnJson = new JsonObject();
        turnJson.addProperty("id", turn.id);
        turnJson.addProperty("ends_at", iso(turn.endsAt));
        json.add("current_turn", turnJson);
        JsonObject seasonJson = new JsonObject();
        seasonJson.addProperty("id", season.id);
        seasonJson.addProperty("ends_at", iso(season.endsAt));
        json.add("current_season", seasonJson);
        JsonObject membership = new JsonObject();
        membership.addProperty("id", mine.id);
        List<String> order = new ArrayList<>(standings(season, false).keySet());
        if (order.contains(me.id)) membership.addProperty("position", order.indexOf(me.id) + 1);
        else membership.add("position", JsonNull.INSTANCE);
        membership.addProperty("play_count", mine.playCount);
        membership.addProperty("last_attempt_at", iso(mine.lastAttemptAt));
        json.add("current_membership", membership);
        json.add("owner", ownerJson(room));
        json.addProperty("show_video_ads", room.showVideoAds);
        json.add("current_attempt", attemptJson(attempt(turn, me, mine)));
        return json;
    }

    private JsonObject ownerJson(Room room) {
        JsonObject json = new JsonObject();
        json.addProperty("player_id", room.ownerId);
        json.addProperty("player_name", playerJson(room.ownerId).get("name").getAsString());
        return json;
    }

    private JsonObject membershipJson(Membership m) {
        JsonObject json = new JsonObject();
        json.addProperty("id", m.id);
        json.addProperty("player_id", m.playerId);
        json.addProperty("player_name", playerJson(m.playerId).get("name").getAsString());
        json.addProperty("membership_type", m.type);
        return json;
    }

    private JsonObject attemptJson(Attempt a) {
        JsonObject json = new JsonObject();
        if (a.id != null) json.addProperty("id", a.id);
        json.addProperty("turn_id", a.turnId);
        json.addProperty("membership_id", a.membershipId);
        json.addProperty("session_ends_at", iso(a.sessionEnd));
        json.addProperty("playable_window_ends_at", iso(a.windowEnd));
        json.addProperty("session_duration", (int) (SESSION_MS / 1000));
        json.addProperty("playable_window_duration", (int) (windowMs / 1000));
        json.addProperty("playable_window_allow_extend_on_ads_count", a.extendsLeft);
        json.addProperty("count", a.count);
        json.addProperty("best_time", a.bestTime);
        json.addProperty("last_time", a.lastTime);
        return json;
    }

    private static String iso(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    public static void main(String[] args) throws IOException {
        RoomsServer server = new RoomsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? Long.parseLong(args[1]) : 24 * 60 * 60,
                (args.length > 2 ? args[2] : "1_1,1_2,1_3,1_4,1_5,1_6,1_7,1_8").split(","),
                args.length > 3 ? Long.parseLong(args[3]) : 3 * 60);
        System.out.println(server.getUrl());
    }
}
