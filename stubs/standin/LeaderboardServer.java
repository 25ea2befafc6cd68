/*
 * Stand-in for the leaderboard SDK's server (the maker's, not to be had here): a JDK HttpServer on
 * 127.0.0.1 that answers every path the SDK calls, with the header "X-Platform: welvirix" and a
 * JSON body {"meta": {...}, "response": ...}, or an HTML page for format=html. Errors are HTTP
 * 400/401/404 with meta.errorType and meta.msgs. It keeps the players (by uid, or by the device's
 * oudid), their best scores, nicknames and votes, and every request it was sent.
 * Point the SDK at it with the system property welvirix.server.url.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderboardServer extends LocalServer<LeaderboardServer.Request> {

    /** One request as the server got it. */
    public static class Request extends LocalServer.Request {
        public final String method, body;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params, String body) {
            super(path);
            this.method = method;
            this.params = params;
            this.body = body;
        }
    }

    static class Player {
        final int id;
        String nickname = "null";

        Player(int id) {
            this.id = id;
        }
    }

    private static class Failure extends Exception {
        final int status;

        Failure(int status, String type, String msg) {
            super(type + ":" + msg);
            this.status = status;
        }
    }

    private final int clientId;
    private final String consumerKey, consumerSecret;

    private final Map<String, Player> playersByDevice = new HashMap<>();
    private final Map<Integer, Player> playersById = new HashMap<>();
    /** schema id -> player id -> best score */
    private final Map<Integer, Map<Integer, Double>> scores = new HashMap<>();
    /** voting schema id -> voter ("uid:n" or "oudid:x") -> choice */
    private final Map<Integer, Map<String, String>> votes = new HashMap<>();
    private final Map<String, String> overrides = new HashMap<>();

    public LeaderboardServer(int clientId, String consumerKey, String consumerSecret) {
        this.clientId = clientId;
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }

    /** Answers the path with this body (status 200) from now on, in place of its own answer. */
    public synchronized void override(String path, String body) {
        overrides.put(path, body);
    }

    public synchronized Double bestScore(int schemaId, int playerId) {
        Map<Integer, Double> board = scores.get(schemaId);
        return board == null ? null : board.get(playerId);
    }

    public synchronized String vote(int schemaId, String voter) {
        Map<String, String> board = votes.get(schemaId);
        return board == null ? null : board.get(voter);
    }


    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = query(exchange.getRequestURI().getRawQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        requests.add(new Request(method, path, params, body));
        boolean html = "html".equals(params.get("format"));
        int status = 200;
        String answer;
        try {
            synchronized (this) {
                if (overrides.containsKey(path)) {
                    answer = overrides.get(path);
                } else {
                    Object response = route(method + " " + path, params, html);
                    answer = html ? (String) response : new JSONObject().put("meta", new JSONObject().put("code", 200))
                            .put("response", response).toString();
                }
            }
        } catch (Failure failure) {
            status = failure.status;
            String[] parts = failure.getMessage().split(":", 2);
            try {
                answer = new JSONObject().put("meta", new JSONObject().put("code", status).put("errorType", parts[0])
                        .put("msgs", parts[1])).toString();
            } catch (JSONException e) {
                answer = "{}";
            }
        } catch (JSONException e) {
            status = 500;
            answer = "{\"meta\":{\"code\":500,\"errorType\":\"ServerError\"}}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("X-Platform", "welvirix");
        exchange.getResponseHeaders().set("Content-Type", html ? "text/html; charset=utf-8" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(String call, Map<String, String> params, boolean html) throws Failure, JSONException {
        if (!consumerKey.equals(params.get("ckey")) || !consumerSecret.equals(params.get("csecret")))
            throw new Failure(401, "Unauthorized", "wrong consumer key or secret");
        switch (call) {
            case "GET /v1/base/app/status":
                return new JSONObject().put("status", "running");
            case "GET /v1/base/app/info":
                return new JSONObject().put("clientId", clientId);
            case "POST /v1/base/position/set":
            case "POST /v1/track/event":
                return new JSONObject();
            case "GET /v1/user/info":
                return userInfo(player(params));
            case "POST /v1/user/nickname":
                return nickname(player(params), required(params, "nick"));
            case "POST /v1/leaderboards/score":
                return score(player(params), number(params, "lsid"), Double.parseDouble(required(params, "value")));
            case "GET /v1/leaderboards/leaderboard":
            case "GET /v1/leaderboards/leaderboard/hierarchy":
                return leaderboard(number(params, "lid"), html);
            case "GET /v1/leaderboards/leaderboard/nearest":
                return leaderboard(number(params, "lsid"), html);
            case "GET /v1/leaderboards/voting/hierarchy":
                return voting(number(params, "lid"), html);
            case "GET /v1/leaderboards/voting/nearest":
                return voting(number(params, "lsid"), html);
            case "GET /v1/leaderboards/user/rank":
                return rank(player(params), number(params, "lsid"), number(params, "howMany"));
            case "POST /v1/leaderboards/voting/vote":
                return castVote(params, number(params, "lsid"), required(params, "choice"));
            case "GET /v1/leaderboards/voting/vote":
                return readVote(params, number(params, "lsid"));
            default:
                throw new Failure(404, "NotFound", "no such call: " + call);
        }
    }

    private Player player(Map<String, String> params) throws Failure {
        if (params.containsKey("uid")) {
            Player player = playersById.get((int) Double.parseDouble(params.get("uid")));
            if (player == null)
                throw new Failure(404, "UserNotFound", "no user " + params.get("uid"));
            return player;
        }
        String device = required(params, "oudid");
        Player player = playersByDevice.get(device);
        if (player == null) {
            player = new Player(1000 + playersById.size() + 1);
            playersByDevice.put(device, player);
            playersById.put(player.id, player);
        }
        return player;
    }

    private static String voter(Map<String, String> params) throws Failure {
        return params.containsKey("uid") ? "uid:" + (int) Double.parseDouble(params.get("uid")) : "oudid:" + required(params, "oudid");
    }

    private static String required(Map<String, String> params, String name) throws Failure {
        String value = params.get(name);
        if (value == null || value.isEmpty())
            throw new Failure(400, "BadRequest", "missing " + name);
        return value;
    }

    private static int number(Map<String, String> params, String name) throws Failure {
        try {
            return Integer.parseInt(required(params, name));
        } catch (NumberFormatException e) {
            throw new Failure(400, "BadRequest", name + " is not a number");
        }
    }

    /** The players of the schema, best score first. */
    private List<Map.Entry<Integer, Double>> ranking(int schemaId) {
        List<Map.Entry<Integer, Double>> ranking = new ArrayList<>(scores.getOrDefault(schemaId, new HashMap<>()).entrySet());
        ranking.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
        return ranking;
    }

    private JSONObject entry(List<Map.Entry<Integer, Double>> ranking, int index) throws JSONException {
        Map.Entry<Integer, Double> e = ranking.get(index);
        return new JSONObject().put("rank", index + 1).put("uid", e.getKey())
                .put("nickname", playersById.get(e.getKey()).nickname).put("value", e.getValue());
    }

    private JSONObject userInfo(Player player) throws JSONException {
        JSONArray highscores = new JSONArray();
        for (int schemaId : scores.keySet()) {
            List<Map.Entry<Integer, Double>> ranking = ranking(schemaId);
            for (int i = 0; i < ranking.size(); i++)
                if (ranking.get(i).getKey() == player.id)
                    highscores.put(entry(ranking, i).put("leaderboardSchemaId", schemaId));
        }
        return new JSONObject().put("user", new JSONObject().put("id", player.id).put("nickname", player.nickname))
                .put("highscores", highscores);
    }

    private JSONObject nickname(Player player, String nick) throws JSONException {
        if (nick.equals(player.nickname))
            return new JSONObject().put("result", "This is the nickname already");
        for (Player other : playersById.values())
            if (nick.equals(other.nickname)) {
                String suggested = nick;
                for (int n = 1; taken(suggested); n++)
                    suggested = nick + n;
                return new JSONObject().put("result", "Nickname not available").put("suggestedNickname", suggested);
            }
        player.nickname = nick;
        return new JSONObject().put("result", "Nickname available");
    }

    private boolean taken(String nick) {
        for (Player other : playersById.values())
            if (nick.equals(other.nickname))
                return true;
        return false;
    }

    private JSONObject score(Player player, int schemaId, double value) throws JSONException {
        Map<Integer, Double> board = scores.computeIfAbsent(schemaId, k -> new HashMap<>());
        Double best = board.get(player.id);
        boolean highscore = best == null || value > best;
        if (highscore)
            board.put(player.id, value);
        return new JSONObject().put("leaderboardId", schemaId).put("highscore", highscore);
    }

    private Object leaderboard(int schemaId, boolean html) throws JSONException {
        List<Map.Entry<Integer, Double>> ranking = ranking(schemaId);
        JSONArray entries = new JSONArray();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < ranking.size(); i++) {
            JSONObject entry = entry(ranking, i);
            entries.put(entry);
            rows.append("<li>").append(entry.getString("nickname")).append(" ").append(entry.get("value")).append("</li>");
        }
        if (html)
            return page("Leaderboard " + schemaId, rows);
        return new JSONObject().put("id", schemaId).put("schemaId", schemaId).put("entries", entries);
    }

    private Object voting(int schemaId, boolean html) throws JSONException {
        JSONObject counts = counts(schemaId);
        if (!html)
            return new JSONObject().put("schemaId", schemaId).put("votes", counts);
        StringBuilder rows = new StringBuilder();
        for (java.util.Iterator<String> it = counts.keys(); it.hasNext();) {
            String choice = it.next();
            rows.append("<li>").append(choice).append(" ").append(counts.getInt(choice)).append("</li>");
        }
        return page("Voting leaderboard " + schemaId, rows);
    }

    private JSONObject counts(int schemaId) throws JSONException {
        JSONObject counts = new JSONObject();
        for (String choice : votes.getOrDefault(schemaId, new HashMap<>()).values())
            counts.put(choice, counts.optInt(choice) + 1);
        return counts;
    }

    private static String page(String title, StringBuilder rows) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><ol>" + rows + "</ol></body></html>";
    }

    /** The entries within howMany places of the player's rank (the top howMany when unranked). */
    private JSONArray rank(Player player, int schemaId, int howMany) throws JSONException {
        List<Map.Entry<Integer, Double>> ranking = ranking(schemaId);
        int at = -1;
        for (int i = 0; i < ranking.size(); i++)
            if (ranking.get(i).getKey() == player.id)
                at = i;
        JSONArray entries = new JSONArray();
        int from = at < 0 ? 0 : Math.max(0, at - howMany);
        int to = at < 0 ? Math.min(howMany, ranking.size()) : Math.min(ranking.size(), at + howMany + 1);
        for (int i = from; i < to; i++)
            entries.put(entry(ranking, i));
        return entries;
    }

    private JSONObject castVote(Map<String, String> params, int schemaId, String choice) throws Failure, JSONException {
        String voter = voter(params);
        Map<String, String> board = votes.computeIfAbsent(schemaId, k -> new HashMap<>());
        boolean first = !board.containsKey(voter);
        board.put(voter, choice);
        return voteAnswer(params, schemaId, choice, first);
    }

    private JSONObject readVote(Map<String, String> params, int schemaId) throws Failure, JSONException {
        String choice = votes.getOrDefault(schemaId, new HashMap<>()).get(voter(params));
        if (choice == null)
            throw new Failure(404, "VoteNotFound", "no vote in " + schemaId);
        return voteAnswer(params, schemaId, choice, false);
    }

    private JSONObject voteAnswer(Map<String, String> params, int schemaId, String choice, boolean first) throws JSONException {
        JSONObject answer = new JSONObject().put("choice", choice).put("firstCast", first).put("leaderboardSchemaId", schemaId)
                .put("clientId", clientId).put("leaderboard", new JSONObject().put("schemaId", schemaId).put("votes", counts(schemaId)));
        if (params.containsKey("uid"))
            answer.put("userId", (int) Double.parseDouble(params.get("uid")));
        return answer;
    }
}
