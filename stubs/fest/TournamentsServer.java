// Stand-in for the fest's tournaments server (the maker's REST API behind com.dorrevo.bikerace.fest.ApiClient),
// which is not part of this build: a plain HTTP server on this machine's loopback that keeps players,
// tournaments, memberships and scores in memory. Its tournaments come from a plain data file read at
// its start (stubs/fest/tournaments.txt: one a line, "id|name|seconds until it ends|tracks as
// world-level,...|prizes by rank, pools split by ';', each pool's prizes by ',' as BIKE:TYPE or
// PART:TYPE:slot"); a claimed reward is drawn from the pool the player's rank earns (the last pool for
// lower ranks), its box empty by chance below rank 1, and an empty draw may be drawn once more for a
// watched video or gems. Routes: players (a game id registered twice: 409), a player, its available,
// subscribed and unclaimed tournaments, memberships, started qualifying attempts (three a track, 409
// after) and finished ones (each needs a started one, 409 otherwise), member rewards (404 while none is there),
// reserved slots, machine spins, ads (stamina for a video); its garage holds bikes, parts and a chest
// for each ended tournament not claimed. Player routes need the X-Oauth-User and Token headers it
// handed out at registration (401 otherwise). Point the game at it with -Dfest.api.url=<its url>.
// Standalone: java -cp target/classes fest.TournamentsServer [port] [tournaments file]
package fest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TournamentsServer {
    /** Qualifying attempts a member has on each track. */
    static final int ATTEMPTS = 3;
    /** Experience a rank earns, by rank (the last for lower ranks); ten times it is the xp gained. */
    static final float[] XP_BY_RANK = {5f, 3f, 2f, 1f};
    /** Gems a second draw of a claimed reward costs. */
    static final int RETRY_PRICE = 10;
    /** Gems a spin of the machine costs. */
    static final int SPIN_PRICE = 20;

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, Player> players = new LinkedHashMap<String, Player>();
    private final Map<String, Tournament> tournaments = new LinkedHashMap<String, Tournament>();

    static class Player {
        String id, token, gameId, name;
        int gems = 60, stamina = 5, maxStamina = 5, level = 1, xp = 0, slotCapacity = 3;
        final List<String[]> bikes = new ArrayList<String[]>();     // {name, type, score}
        final List<String[]> parts = new ArrayList<String[]>();     // {id, type, slot}
    }

    static class Track {
        String id;
        int world, level;
    }

    static class Member {
        String bike;
        boolean claimed, retried, empty;
        final Map<String, Integer> used = new LinkedHashMap<String, Integer>();
        final Map<String, Integer> finished = new LinkedHashMap<String, Integer>();
        final Map<String, Float> best = new LinkedHashMap<String, Float>();
    }

    static class Tournament {
        String id, name;
        long endsAt;
        final List<Track> tracks = new ArrayList<Track>();
        final List<String[]> pools = new ArrayList<String[]>();
        final Map<String, Member> members = new LinkedHashMap<String, Member>();

        boolean ended() {
            return System.currentTimeMillis() >= endsAt;
        }
    }

    public TournamentsServer(int port, String tournamentsFile) throws IOException {
        long now = System.currentTimeMillis();
        for (String line : Files.readAllLines(Paths.get(tournamentsFile), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            Tournament t = new Tournament();
            t.id = f[0].trim();
            t.name = f[1].trim();
            t.endsAt = now + (long) (Double.parseDouble(f[2].trim()) * 1000);
            int n = 1;
            for (String wl : f[3].trim().split(",")) {
                Track track = new Track();
                track.id = t.id + "-" + n++;
                track.world = Integer.parseInt(wl.split("-")[0]);
                track.level = Integer.parseInt(wl.split("-")[1]);
                t.tracks.add(track);
            }
            for (String pool : f[4].trim().split(";")) {
                t.pools.add(pool.split(","));
            }
            tournaments.put(t.id, t);
        }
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

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        String body;
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String request = read(exchange.getRequestBody());
            synchronized (this) {
                String[] reply = route(method, path, request, exchange.getRequestHeaders().getFirst("X-Oauth-User"),
                        exchange.getRequestHeaders().getFirst("Token"));
                status = Integer.parseInt(reply[0]);
                body = reply[1];
            }
        } catch (Exception e) {
            status = 400;
            body = "{\"error\":\"" + e + "\"}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    private String[] route(String method, String path, String request, String user, String token) {
        String[] p = path.substring(1).split("/");
        if (method.equals("POST") && path.equals("/players")) {
            return register(request);
        }
        if (p[0].equals("players") && p.length >= 2) {
            Player player = players.get(p[1]);
            if (player == null) {
                return reply(404, "{}");
            }
            if (!player.id.equals(user) || !player.token.equals(token)) {
                return reply(401, "{}");
            }
            String rest = path.substring(("/players/" + p[1]).length());
            if (method.equals("GET") && rest.isEmpty()) {
                return reply(200, playerJson(player));
            } else if (method.equals("GET") && rest.equals("/tournaments/available")) {
                return reply(200, list(player, false));
            } else if (method.equals("GET") && rest.equals("/tournaments/subscribed")) {
                return reply(200, list(player, true));
            } else if (method.equals("GET") && rest.equals("/tournaments/unclaimed_summary")) {
                return reply(200, unclaimed(player));
            } else if (method.equals("POST") && rest.equals("/tournament_memberships")) {
                return join(player, request);
            } else if (method.equals("POST") && rest.equals("/member_rewards")) {
                return claim(player, request);
            } else if (method.equals("POST") && rest.equals("/reserved_slots")) {
                return buySlots(player, request);
            } else if (method.equals("POST") && rest.equals("/machine_spins")) {
                return spin(player);
            } else if (method.equals("POST") && rest.equals("/ads")) {
                player.stamina = player.maxStamina;
                return reply(201, playerJson(player));
            }
            return reply(404, "{}");
        }
        if (p[0].equals("tournaments") && p.length >= 2) {
            Tournament t = tournaments.get(p[1]);
            if (t == null) {
                return reply(404, "{}");
            }
            if (method.equals("GET") && p.length == 2) {
                return reply(200, tournamentJson(t, user));
            }
            if (p.length == 4 && method.equals("POST")) {
                Player player = players.get(p[3]);
                if (player == null || !player.id.equals(user) || !player.token.equals(token)) {
                    return reply(401, "{}");
                }
                Member member = t.members.get(player.id);
                String trackId = string(request, "track_id");
                if (member == null || t.ended() || trackId == null) {
                    return reply(404, "{}");
                }
                int used = member.used.containsKey(trackId) ? member.used.get(trackId) : 0;
                if (p[2].equals("started_qualifying_attempts")) {
                    if (used >= ATTEMPTS) {
                        return reply(409, "{}");
                    }
                    member.used.put(trackId, used + 1);
                    return reply(201, "{}");
                } else if (p[2].equals("finished_qualifying_attempts")) {
                    // Each finished attempt needs a started one of its own.
                    int done = member.finished.containsKey(trackId) ? member.finished.get(trackId) : 0;
                    if (done >= used) {
                        return reply(409, "{}");
                    }
                    member.finished.put(trackId, done + 1);
                    float time = Float.parseFloat(string(request, "time"));
                    Float best = member.best.get(trackId);
                    // A finished run (positive) beats any crash; of two, the faster, or the longer crash.
                    if (best == null || better(time, best)) {
                        member.best.put(trackId, time);
                    }
                    return reply(201, tournamentJson(t, user));
                }
            }
        }
        return reply(404, "{}");
    }

    private String[] register(String request) {
        String gameId = string(request, "game_id");
        for (Player other : players.values()) {
            if (other.gameId != null && other.gameId.equals(gameId)) {
                return reply(409, "{}");
            }
        }
        Player player = new Player();
        player.id = UUID.randomUUID().toString().substring(0, 8);
        player.token = UUID.randomUUID().toString();
        player.gameId = gameId;
        player.name = "Rider " + player.id.substring(0, 4);
        player.bikes.add(new String[] {"bike1", "FEST_COMMON1", "0"});
        players.put(player.id, player);
        return reply(201, "{\"id\":\"" + player.id + "\",\"token\":\"" + player.token + "\"}");
    }

    private String[] join(Player player, String request) {
        Tournament t = tournaments.get(string(request, "tournament_id"));
        String bike = string(request, "bike");
        if (t == null || t.ended()) {
            return reply(404, "{}");
        }
        if (t.members.containsKey(player.id)) {
            return reply(409, "{}");
        }
        if (player.stamina < 1) {
            return reply(403, "{}");
        }
        player.stamina--;
        Member member = new Member();
        member.bike = bike != null ? bike : player.bikes.get(0)[0];
        t.members.put(player.id, member);
        return reply(201, "{}");
    }

    private String[] claim(Player player, String request) {
        Tournament t = tournaments.get(string(request, "tournament_id"));
        Member member = t != null ? t.members.get(player.id) : null;
        // An empty draw may be drawn once more: for a watched video, or for the retry's gems.
        boolean retry = member != null && member.claimed && member.empty && !member.retried
                && ("true".equals(bool(request, "video_retry")) || ("true".equals(bool(request, "paid_retry")) && player.gems >= RETRY_PRICE));
        if (member == null || !t.ended() || (member.claimed && !retry)) {
            return reply(404, "{}");
        }
        if (retry) {
            member.retried = true;
            player.gems -= "true".equals(bool(request, "video_retry")) ? 0 : RETRY_PRICE;
        }
        int rank = rank(t, player.id);
        String[] pool = t.pools.get(Math.min(rank, t.pools.size()) - 1);
        String[] prize = pool[random.nextInt(pool.length)].split(":");
        // The box holds the prize by the rank's share of rank 1's xp (always at rank 1); an empty one
        // grants nothing and shows the prize it missed as the secondary reward.
        member.empty = random.nextFloat() >= XP_BY_RANK[Math.min(rank, XP_BY_RANK.length) - 1] / XP_BY_RANK[0];
        int oldLevel = player.level;
        if (!member.claimed) {
            player.xp += (int) (XP_BY_RANK[Math.min(rank, XP_BY_RANK.length) - 1] * 10);
        }
        member.claimed = true;
        while (player.xp >= player.level * 100) {
            player.level++;
            player.gems += 10;
        }
        int slot = prize.length > 2 ? Integer.parseInt(prize[2]) : 0;
        if (!member.empty) {
            grant(player, prize, slot);
        }
        // A retry's draw is claimed for the player (auto_claim): the garage shows it for the chest it retried.
        String reward = "{\"type\":\"" + prize[0] + "\",\"item\":\"" + prize[1] + "\",\"quantity\":" + slot + "}";
        return reply(201, "{\"" + (member.empty ? "secondary" : "primary") + "\":" + reward + ",\"bike\":\"" + prize[1] + "\",\"level_up\":" + (player.level > oldLevel)
                + ",\"slot\":" + player.level + ",\"level\":" + (player.level - oldLevel) * 10 + ",\"auto_claim\":" + retry + ",\"required\":" + RETRY_PRICE
                + ",\"available\":" + player.gems + ",\"allow_video\":true}");
    }

    /** The machine: for its price, a prize drawn from all the tournaments' prizes. */
    private String[] spin(Player player) {
        if (player.gems < SPIN_PRICE) {
            return reply(403, "{}");
        }
        List<String> prizes = new ArrayList<String>();
        for (Tournament t : tournaments.values()) {
            for (String[] pool : t.pools) {
                for (String prize : pool) {
                    prizes.add(prize);
                }
            }
        }
        player.gems -= SPIN_PRICE;
        String[] prize = prizes.get(random.nextInt(prizes.size())).split(":");
        int slot = prize.length > 2 ? Integer.parseInt(prize[2]) : 0;
        grant(player, prize, slot);
        return reply(201, "{\"type\":\"" + prize[0] + "\",\"item\":\"" + prize[1] + "\",\"quantity\":" + slot + "}");
    }

    private static void grant(Player player, String[] prize, int slot) {
        if (prize[0].equals("BIKE")) {
            player.bikes.add(new String[] {"bike" + (player.bikes.size() + 1), prize[1], "0"});
        } else {
            player.parts.add(new String[] {"part" + (player.parts.size() + 1), prize[1], String.valueOf(slot)});
        }
    }

    private String[] buySlots(Player player, String request) {
        int slots = Integer.parseInt(string(request, "slots"));
        int price = slots == 1 ? 20 : 50;
        if (player.gems < price) {
            return reply(403, "{}");
        }
        player.gems -= price;
        player.slotCapacity += slots;
        return reply(201, playerJson(player));
    }

    private static boolean better(float time, float best) {
        if (time > 0 && best > 0) {
            return time < best;
        }
        return time > 0 || (best < 0 && time < best);
    }

    /** The member's score: the sum of its tracks' points. */
    private int score(Tournament t, String playerId) {
        int score = 0;
        for (Track track : t.tracks) {
            score += trackScore(t, track, playerId);
        }
        return score;
    }

    /** The points a track gives the member: ten for each member behind or level with its best. */
    private int trackScore(Tournament t, Track track, String playerId) {
        Float mine = t.members.get(playerId).best.get(track.id);
        int score = 0;
        for (Member other : t.members.values()) {
            Float theirs = other.best.get(track.id);
            if (mine != null && (theirs == null || !better(theirs, mine))) {
                score += 10;
            }
        }
        return score;
    }

    private int rank(Tournament t, String playerId) {
        int mine = score(t, playerId);
        int rank = 1;
        for (String other : t.members.keySet()) {
            if (score(t, other) > mine) {
                rank++;
            }
        }
        return rank;
    }

    private int trackPosition(Tournament t, Track track, String playerId) {
        Float mine = t.members.get(playerId).best.get(track.id);
        int position = 1;
        for (Member other : t.members.values()) {
            Float theirs = other.best.get(track.id);
            if (theirs != null && (mine == null || better(theirs, mine))) {
                position++;
            }
        }
        return position;
    }

    private String list(Player player, boolean subscribed) {
        StringBuilder out = new StringBuilder("[");
        for (Tournament t : tournaments.values()) {
            Member member = t.members.get(player.id);
            boolean listed = subscribed ? member != null && !member.claimed : member == null && !t.ended();
            if (listed) {
                out.append(out.length() > 1 ? "," : "").append(tournamentJson(t, player.id));
            }
        }
        return out.append("]").toString();
    }

    private String unclaimed(Player player) {
        StringBuilder out = new StringBuilder("[");
        for (Tournament t : tournaments.values()) {
            Member member = t.members.get(player.id);
            if (member != null && !member.claimed && t.ended()) {
                out.append(out.length() > 1 ? "," : "").append("{\"tournament_id\":\"").append(t.id).append("\",\"rank\":")
                        .append(Math.min(rank(t, player.id), XP_BY_RANK.length)).append(",\"xp_by_rank\":[");
                for (int i = 0; i < XP_BY_RANK.length; i++) {
                    out.append(i > 0 ? "," : "").append(XP_BY_RANK[i]);
                }
                out.append("]}");
            }
        }
        return out.append("]").toString();
    }

    private String tournamentJson(Tournament t, String playerId) {
        Member me = playerId != null ? t.members.get(playerId) : null;
        StringBuilder out = new StringBuilder("{\"id\":\"").append(t.id).append("\",\"name\":\"").append(t.name)
                .append("\",\"ends_at\":\"").append(iso(t.endsAt)).append("\",\"capacity\":50,\"stars\":1,\"gas_cost\":1")
                .append(",\"open\":").append(t.ended());
        if (me != null) {
            out.append(",\"bike\":\"").append(me.bike).append("\"");
        }
        out.append(",\"tracks\":[");
        for (int i = 0; i < t.tracks.size(); i++) {
            Track track = t.tracks.get(i);
            out.append(i > 0 ? "," : "").append("{\"id\":\"").append(track.id).append("\",\"world\":").append(track.world)
                    .append(",\"level\":").append(track.level).append(",\"rankings\":[");
            boolean first = true;
            for (Map.Entry<String, Member> e : t.members.entrySet()) {
                Float best = e.getValue().best.get(track.id);
                if (best != null) {
                    out.append(first ? "" : ",").append("{\"player_id\":\"").append(e.getKey()).append("\",\"position\":")
                            .append(trackPosition(t, track, e.getKey())).append(",\"time\":").append(best)
                            .append(",\"exp\":").append(trackScore(t, track, e.getKey())).append("}");
                    first = false;
                }
            }
            out.append("]}");
        }
        out.append("],\"ranking\":[");
        boolean first = true;
        for (Map.Entry<String, Member> e : t.members.entrySet()) {
            out.append(first ? "" : ",").append("{\"player_id\":\"").append(e.getKey()).append("\",\"position\":")
                    .append(rank(t, e.getKey())).append(",\"score\":").append(score(t, e.getKey())).append("}");
            first = false;
        }
        out.append("],\"divisions\":[");
        first = true;
        for (Map.Entry<String, Member> e : t.members.entrySet()) {
            out.append(first ? "" : ",").append("{\"id\":\"").append(e.getKey()).append("\",\"name\":\"")
                    .append(players.get(e.getKey()).name).append("\",\"tracks\":[");
            for (int i = 0; i < t.tracks.size(); i++) {
                Track track = t.tracks.get(i);
                Float best = e.getValue().best.get(track.id);
                Integer used = e.getValue().used.get(track.id);
                out.append(i > 0 ? "," : "").append("{\"track_id\":\"").append(track.id).append("\",\"score\":")
                        .append(best != null && best > 0 ? 10 * (t.members.size() + 1 - trackPosition(t, track, e.getKey())) : 0)
                        .append(",\"total\":").append(ATTEMPTS).append(",\"used\":").append(used != null ? used : 0)
                        .append(",\"status\":").append(best != null ? trackPosition(t, track, e.getKey()) : 0).append("}");
            }
            out.append("]}");
            first = false;
        }
        out.append("],\"prizes\":[");
        String[] pool = t.pools.get(0);
        for (int i = 0; i < pool.length; i++) {
            String[] prize = pool[i].split(":");
            out.append(i > 0 ? "," : "").append("{\"type\":\"").append(prize[0]).append("\",\"item\":\"").append(prize[1])
                    .append("\",\"quantity\":").append(prize.length > 2 ? prize[2] : "0").append("}");
        }
        return out.append("]}").toString();
    }

    private String playerJson(Player player) {
        StringBuilder out = new StringBuilder("{\"id\":\"").append(player.id).append("\",\"gems\":").append(player.gems)
                .append(",\"stamina\":").append(player.stamina).append(",\"max_stamina\":").append(player.maxStamina)
                .append(",\"next_refill_at\":\"").append(iso(System.currentTimeMillis() + 600000)).append("\"")
                .append(",\"level\":").append(player.level).append(",\"xp\":").append(player.xp)
                .append(",\"slot_capacity\":").append(player.slotCapacity)
                .append(",\"pending_fests\":").append(!list(player, false).equals("[]") || !list(player, true).equals("[]"))
                .append(",\"slot_offers\":[{\"slots\":1,\"price\":20},{\"slots\":3,\"price\":50}]")
                .append(",\"gem_packs\":{\"gempack1\":{\"gems\":100},\"gempack2\":{\"gems\":250},\"gempack3\":{\"gems\":600},")
                .append("\"gempack4\":{\"gems\":1500},\"gempack5\":{\"gems\":4000}},\"bikes\":[");
        for (int i = 0; i < player.bikes.size(); i++) {
            String[] bike = player.bikes.get(i);
            out.append(i > 0 ? "," : "").append("{\"name\":\"").append(bike[0]).append("\",\"bike\":\"").append(bike[1])
                    .append("\",\"score\":").append(bike[2]).append("}");
        }
        out.append("],\"parts\":[");
        for (int i = 0; i < player.parts.size(); i++) {
            String[] part = player.parts.get(i);
            out.append(i > 0 ? "," : "").append("{\"id\":\"").append(part[0]).append("\",\"bike\":\"").append(part[1])
                    .append("\",\"slot\":").append(part[2]).append("}");
        }
        // A chest for each ended tournament whose reward is not claimed yet: its rank and the xp it earns.
        out.append("],\"chests\":[");
        boolean first = true;
        for (Tournament t : tournaments.values()) {
            Member member = t.members.get(player.id);
            if (member != null && !member.claimed && t.ended()) {
                int rank = Math.min(rank(t, player.id), XP_BY_RANK.length);
                out.append(first ? "" : ",").append("{\"type\":").append(rank).append(",\"active_only\":false,\"reward\":")
                        .append((int) (XP_BY_RANK[rank - 1] * 10)).append("}");
                first = false;
            }
        }
        // The definitions of the fest bikes: those the player has and those the tournaments give.
        out.append("],\"catalog\":[");
        List<String> types = new ArrayList<String>();
        for (String[] bike : player.bikes) {
            if (!types.contains(bike[1])) {
                types.add(bike[1]);
            }
        }
        for (Tournament t : tournaments.values()) {
            for (String[] pool : t.pools) {
                for (String prize : pool) {
                    if (!types.contains(prize.split(":")[1])) {
                        types.add(prize.split(":")[1]);
                    }
                }
            }
        }
        for (int i = 0; i < types.size(); i++) {
            String type = types.get(i);
            out.append(i > 0 ? "," : "").append("{\"bike\":\"").append(type).append("\",\"name\":\"")
                    .append(type.replace("FEST_", "").replace('_', ' ')).append("\",\"abilities\":[");
            int n = 0;
            for (String ability : type.split("_")) {
                if ("ACROBATIC EXTRACHANCE GHOST HOG REVERSE TURBO ALLWHEEL UNBREAKABLE".contains(ability) && !ability.isEmpty()) {
                    out.append(n++ > 0 ? "," : "").append("\"").append(ability).append("\"");
                }
            }
            out.append("],\"thresholds\":[100,250],\"costs\":[10,20,30],\"base\":").append(1 + n).append(",\"bonus\":")
                    .append(1 + n).append("}");
        }
        return out.append("]}").toString();
    }

    private static String iso(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** The value of a top-level field of a flat JSON object: a string or a number. */
    private static String string(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(\"([^\"]*)\"|[-0-9.eE]+)").matcher(json);
        return m.find() ? (m.group(2) != null ? m.group(2) : m.group(1)) : null;
    }

    private static String bool(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(true|false)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static String read(InputStream in) throws IOException {
        return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String[] reply(int status, String body) {
        return new String[] {String.valueOf(status), body};
    }

    public static void main(String[] args) throws IOException {
        TournamentsServer server = new TournamentsServer(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                args.length > 1 ? args[1] : "stubs/fest/tournaments.txt");
        System.out.println(server.getUrl());
    }
}
