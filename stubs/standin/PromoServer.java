/*
 * Stand-in for the promo SDK's servers (the maker's, not to be had here): a JDK HttpServer on
 * 127.0.0.1 serving the config, install, update, redeem and key services and the short-link
 * service on the paths the SDK calls. Values go both ways AES-encoded (the SDK's AES class) and
 * Base64, under the key the SDK uses. It keeps the offers of each game, the users' counts and
 * rewarded offers, the installs, and every request with its values decoded.
 * Point the SDK at it with the system property ttr.server.url.
 */
package standin;

import com.dalsavia.games.TTRAdReferer.AES;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromoServer extends LocalServer<PromoServer.Request> {

    /** One request: its path and its values, decoded where they were encoded. */
    public static class Request extends LocalServer.Request {
        public final Map<String, String> values;

        Request(String path, Map<String, String> values) {
            super(path);
            this.values = values;
        }
    }

    private final String key;
    private final AES aes = new AES();

    /** game id -> offers; an offer may hold "target", the count a user needs to redeem it */
    private final Map<String, JSONArray> offers = new HashMap<>();
    /** "game|bsb|aid" -> count */
    private final Map<String, Integer> counts = new HashMap<>();
    /** "game|bsb" -> redeemed offer ids */
    private final Map<String, List<String>> rewarded = new HashMap<>();
    /** "game|device|aid" of the installs and updates already counted */
    private final Set<String> installs = new HashSet<>();
    private final List<String> shortLinks = new ArrayList<>();
    /** Operators whose numbers can get talk time (TTR rewards) */
    private final Set<String> rechargeOperators = new HashSet<>();

    public PromoServer(String key, String... rechargeOperators) {
        this.key = key;
        Collections.addAll(this.rechargeOperators, rechargeOperators);
    }

    public synchronized void addOffer(String gameId, JSONObject offer) {
        offers.computeIfAbsent(gameId, k -> new JSONArray()).put(offer);
    }

    public synchronized void setCount(String gameId, String bsbId, String aid, int count) {
        counts.put(gameId + "|" + bsbId + "|" + aid, count);
    }

    public synchronized int count(String gameId, String bsbId, String aid) {
        return counts.getOrDefault(gameId + "|" + bsbId + "|" + aid, 0);
    }

    public synchronized List<String> rewarded(String gameId, String bsbId) {
        return rewarded.computeIfAbsent(gameId + "|" + bsbId, k -> new ArrayList<>());
    }


    public String encode(String value) {
        try {
            return Base64.getEncoder().encodeToString(aes.encrypt(value, key));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value decoded, or null when it is not an encoded value. */
    public String decode(String value) {
        try {
            return aes.decrypt(Base64.getMimeDecoder().decode(value), key);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int status = 200;
        String answer;
        synchronized (this) {
            try {
                if (path.equals("/api-create.php")) {
                    String longUrl = query(exchange.getRequestURI().getRawQuery()).get("url");
                    requests.add(new Request(path, Collections.singletonMap("url", longUrl)));
                    shortLinks.add(longUrl);
                    answer = url + "/s/" + (shortLinks.size() - 1);
                } else if (path.startsWith("/s/")) {
                    exchange.getResponseHeaders().set("Location", shortLinks.get(Integer.parseInt(path.substring(3))));
                    exchange.sendResponseHeaders(302, -1);
                    exchange.close();
                    return;
                } else if (path.equals("/api/promo/key")) {
                    requests.add(new Request(path, Collections.singletonMap("body", body)));
                    answer = keys(new JSONArray(body)).toString();
                } else {
                    Map<String, String> form = form(body);
                    requests.add(new Request(path, form));
                    answer = service(path, form);
                }
            } catch (NotFound e) {
                status = 404;
                answer = "";
            } catch (JSONException | RuntimeException e) {
                status = 400;
                answer = String.valueOf(e.getMessage());
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static class NotFound extends Exception {
    }

    /** The form's values, each decoded when it was encoded. */
    private Map<String, String> form(String body) throws IOException {
        Map<String, String> values = query(body);
        for (Map.Entry<String, String> value : values.entrySet()) {
            String decoded = decode(value.getValue());
            if (decoded != null)
                value.setValue(decoded);
        }
        return values;
    }

    private String service(String path, Map<String, String> form) throws NotFound, JSONException {
        switch (path) {
            case "/api/promo/config/cache":
                JSONArray actions = offers.get(form.get("gameId"));
                if (actions == null)
                    throw new NotFound();
                return new JSONObject().put("actions", actions).toString();
            case "/api/promo/install":
                return install(form);
            case "/api/promo/update":
                return update(form);
            case "/api/promo/redeem":
                return redeem(form);
            default:
                throw new NotFound();
        }
    }

    private JSONObject offer(String gameId, String aid) throws JSONException {
        JSONArray actions = offers.getOrDefault(gameId, new JSONArray());
        for (int i = 0; i < actions.length(); i++)
            if (actions.getJSONObject(i).getString("aid").equals(aid))
                return actions.getJSONObject(i);
        return null;
    }

    /** An install brought by a user's invite counts for the inviter, once a device and offer. */
    private String install(Map<String, String> form) throws JSONException {
        String game = form.get("senderGameId"), aid = form.get("activityId");
        if (offer(game, aid) == null)
            return answer(531, "Activity Key Not Found for the User.", aid, null);
        if (form.get("senderBsbId").equals(form.get("receiverBsbId")))
            return answer(526, "An invite of one's own does not count.", aid, null);
        if (!installs.add(game + "|" + form.get("receiverDeviceId") + "|" + aid))
            return answer(525, "This install was counted already.", aid, null);
        String user = game + "|" + form.get("senderBsbId") + "|" + aid;
        counts.merge(user, 1, Integer::sum);
        return answer(200, "Data Entry Operation was Successful.", aid, null);
    }

    /** An update counts for the user who updated, once a device and offer. */
    private String update(Map<String, String> form) throws JSONException {
        String game = form.get("senderGameId"), aid = form.get("activityId");
        if (offer(game, aid) == null)
            return answer(531, "Activity Key Not Found for the User.", aid, null);
        if (!installs.add(game + "|" + form.get("senderDeviceId") + "|" + aid))
            return answer(525, "This update was counted already.", aid, null);
        counts.merge(game + "|" + form.get("senderBsbId") + "|" + aid, 1, Integer::sum);
        return answer(200, "Data Entry Operation was Successful.", aid, null);
    }

    private String redeem(Map<String, String> form) throws JSONException {
        String game = form.get("senderGameId"), bsb = form.get("senderBsbId"), aid = form.get("activityId");
        JSONObject offer = offer(game, aid);
        if (offer == null)
            return answer(531, "Activity Key Not Found for the User.", aid, null);
        if (rewarded(game, bsb).contains(aid))
            return answer(536, "This Activity has already been Redeemed.", aid, offer);
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String today = format.format(new Date());
        try {
            Date now = format.parse(today);
            if (now.before(format.parse(offer.getString("start_date"))) || now.after(format.parse(offer.getString("end_date"))))
                return answer(541, "Redeem Date Validity Expired.", aid, offer);
        } catch (java.text.ParseException e) {
            return answer(541, "Redeem Date Validity Expired.", aid, offer);
        }
        JSONArray geo = offer.optJSONArray("geo");
        if (geo != null && !geo.toString().contains("\"NA\"") && !geo.toString().contains("\"" + form.get("senderGeo") + "\""))
            return answer(543, "Redeem Not Available in the Locality.", aid, offer);
        if (count(game, bsb, aid) < offer.optInt("target", 0))
            return answer(540, "User has not achieved the Target Activity Count.", aid, offer);
        if (!String.valueOf(offer.getInt("reward_quantity")).equals(form.get("rewardQty")))
            return answer(542, "Cannot Redeem More than eligibility.", aid, offer);
        if (offer.getString("reward_type").equals("TTR")) {
            if (form.get("senderMSISDN") == null)
                return answer(544, "A confirmed mobile number is needed.", aid, offer);
            if (!rechargeOperators.contains(form.get("senderNwVendor")))
                return answer(550, "Recharge is not available for this operator yet.", aid, offer);
        }
        rewarded(game, bsb).add(aid);
        return answer(200, "Redeem was Successful.", aid, offer);
    }

    private String answer(int code, String description, String aid, JSONObject offer) throws JSONException {
        JSONObject answer = new JSONObject().put("statusCode", encode(String.valueOf(code)))
                .put("status", encode(code == 200 ? "SUCCESS" : "FAILED")).put("statusDescription", encode(description));
        if (aid != null)
            answer.put("activityId", encode(aid));
        if (offer != null)
            answer.put("rewardQty", encode(String.valueOf(offer.getInt("reward_quantity"))))
                    .put("rewardType", encode(offer.getString("reward_type")));
        return answer.toString();
    }

    /** The user's values for the asked fields: "rewarded" (the redeemed offers), "version", and each offer's count. */
    private JSONArray keys(JSONArray asked) throws JSONException {
        JSONArray answer = new JSONArray();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject field = asked.getJSONObject(i);
            String game = field.getString("gameId"), bsb = decode(field.getString("bsbId")), name = decode(field.getString("field"));
            String value = null;
            if ("rewarded".equals(name))
                value = rewarded(game, bsb).toString();
            else if ("version".equals(name))
                value = "1";
            else if (counts.containsKey(game + "|" + bsb + "|" + name))
                value = String.valueOf(counts.get(game + "|" + bsb + "|" + name));
            answer.put(new JSONObject(field.toString()).put("value", value == null ? JSONObject.NULL : encode(value)));
        }
        return answer;
    }
}
