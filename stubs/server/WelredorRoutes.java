// Stand-in for the Welredor audience SDK's back end: per workspace its configuration and query
// definitions (from welredor.json until a definition set is put), the users it knows by their
// aliases with the events and errors they sent, and the classification models' segments for the
// cohorts a user is in.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class WelredorRoutes implements StandInServer.Routes {
    private static final String PREFIX = "/welredor/workspaces/";
    private static final String ISP_INFO = "$ip_isp_info";
    private static final String GEO_INFO = "$ip_geo_info";

    private final JsonObject data;
    private final Map<String, String> definitions = new HashMap<>();
    // "workspace tag id" -> user id
    private final Map<String, String> aliasOwners = new HashMap<>();
    // "workspace user" -> user
    private final Map<String, User> users = new HashMap<>();

    private static final class User {
        JsonArray aliases = new JsonArray();
        final JsonArray events = new JsonArray();
        final List<Long> errorTimes = new ArrayList<>();
        int errorAttempts;
    }

    public WelredorRoutes() throws IOException {
        data = JsonParser.parseString(StandInServer.data("welredor.json")).getAsJsonObject();
    }

    @Override
    public void register(StandInServer server) {
        server.handle(PREFIX, this::serve);
    }

    private synchronized void serve(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        String workspace = path[0];
        String route = path.length > 1 ? path[1] : "";
        String method = exchange.getRequestMethod();
        JsonObject known = data.getAsJsonObject("workspaces").getAsJsonObject(workspace);
        if (known != null && !known.get("apiKey").getAsString().equals(param(exchange, "k"))) {
            StandInServer.respond(exchange, 401, "text/plain", "unknown API key");
            return;
        }
        if (method.equals("GET") && route.equals("config")) {
            json(exchange, 200, data.get("config"));
        } else if (method.equals("GET") && route.equals("queries")) {
            String stored = definitions.get(workspace);
            StandInServer.respond(exchange, 200, "application/json", stored != null ? stored : data.get("queries").toString());
        } else if (method.equals("PUT") && route.equals("queries")) {
            definitions.put(workspace, StandInServer.body(exchange));
            StandInServer.respond(exchange, 204, "text/plain", "");
        } else if (method.equals("POST") && route.equals("identify")) {
            json(exchange, 200, identify(workspace, body(exchange)));
        } else if (method.equals("POST") && route.equals("events")) {
            json(exchange, 200, event(workspace, body(exchange), exchange.getRemoteAddress().getAddress().getHostAddress()));
        } else if (method.equals("POST") && route.equals("clm")) {
            json(exchange, 200, segments(body(exchange)));
        } else if (method.equals("POST") && route.equals("errors")) {
            error(exchange, workspace, body(exchange));
        } else if (method.equals("GET") && route.equals("users") && path.length > 2) {
            json(exchange, 200, user(workspace, path[2]));
        } else {
            StandInServer.respond(exchange, 404, "text/plain", "no route " + method + " " + exchange.getRequestURI().getPath());
        }
    }

    /** The user an alias already belongs to, by the aliases' priority (lowest first), else the sender's id. */
    private JsonObject identify(String workspace, JsonObject body) {
        JsonArray aliases = body.getAsJsonArray("aliases");
        List<JsonObject> byPriority = new ArrayList<>();
        aliases.forEach(a -> byPriority.add(a.getAsJsonObject()));
        byPriority.sort((a, b) -> Integer.compare(priority(a), priority(b)));
        String id = body.get("user_id").getAsString();
        for (JsonObject alias : byPriority) {
            String owner = aliasOwners.get(aliasKey(workspace, alias));
            if (owner != null) {
                id = owner;
                break;
            }
        }
        for (JsonObject alias : byPriority) {
            aliasOwners.put(aliasKey(workspace, alias), id);
        }
        user(workspace, id, true).aliases = aliases;
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id);
        return answer;
    }

    private JsonObject event(String workspace, JsonObject event, String address) {
        JsonObject sender = new JsonObject();
        sender.addProperty("ip", address);
        event.add("properties", enrich(event.get("properties"), sender));
        User user = user(workspace, event.get("user_id").getAsString(), true);
        user.events.add(event);
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.events.size());
        return answer;
    }

    // The ISP and location markers become what is known of the sender
    private JsonElement enrich(JsonElement value, JsonObject sender) {
        if (value.isJsonPrimitive() && (value.getAsString().equals(ISP_INFO) || value.getAsString().equals(GEO_INFO))) {
            return sender;
        }
        if (value.isJsonObject()) {
            JsonObject out = new JsonObject();
            value.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), enrich(e.getValue(), sender)));
            return out;
        }
        return value;
    }

    /** The segments of the models whose rules the user's cohorts all hold, by ad platform too. */
    private JsonObject segments(JsonObject request) {
        Set<Integer> ruleIds = new HashSet<>();
        request.getAsJsonArray("ruleIds").forEach(r -> ruleIds.add(r.getAsInt()));
        JsonArray segments = new JsonArray();
        JsonObject activations = new JsonObject();
        for (JsonElement m : data.getAsJsonArray("classificationModels")) {
            JsonObject model = m.getAsJsonObject();
            boolean holds = true;
            for (JsonElement r : model.getAsJsonArray("ruleIds")) {
                holds &= ruleIds.contains(r.getAsInt());
            }
            if (!holds) continue;
            JsonPrimitive segment = model.getAsJsonPrimitive("segment");
            segments.add(segment);
            for (JsonElement platform : model.getAsJsonArray("activations")) {
                if (!activations.has(platform.getAsString())) activations.add(platform.getAsString(), new JsonArray());
                activations.getAsJsonArray(platform.getAsString()).add(segment);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("segments", segments);
        answer.add("activations", activations);
        return answer;
    }

    /** Keeps the user's errors since "since"; a new one is kept while fewer than "quota" remain. */
    private void error(HttpExchange exchange, String workspace, JsonObject error) throws IOException {
        User user = user(workspace, error.get("userId").getAsString(), true);
        long since = error.get("since").getAsLong();
        user.errorTimes.removeIf(t -> t < since);
        user.errorAttempts++;
        if (user.errorTimes.size() >= error.get("quota").getAsInt()) {
            StandInServer.respond(exchange, 429, "text/plain", "error quota reached");
            return;
        }
        user.errorTimes.add(error.get("createdAt").getAsLong());
        JsonObject answer = new JsonObject();
        answer.addProperty("id", user.errorAttempts);
        json(exchange, 200, answer);
    }

    private JsonObject user(String workspace, String id) {
        User user = user(workspace, id, false);
        JsonObject answer = new JsonObject();
        answer.add("aliases", user == null ? new JsonArray() : user.aliases);
        answer.add("events", user == null ? new JsonArray() : user.events);
        answer.addProperty("errors", user == null ? 0 : user.errorTimes.size());
        answer.addProperty("errorAttempts", user == null ? 0 : user.errorAttempts);
        return answer;
    }

    private User user(String workspace, String id, boolean create) {
        String key = workspace + " " + id;
        return create ? users.computeIfAbsent(key, k -> new User()) : users.get(key);
    }

    private static String aliasKey(String workspace, JsonObject alias) {
        return workspace + " " + alias.get("tag").getAsString() + " " + alias.get("id").getAsString();
    }

    private static int priority(JsonObject alias) {
        JsonElement p = alias.get("priority");
        return p == null || p.isJsonNull() ? Integer.MAX_VALUE : p.getAsInt();
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
    }

    private static String param(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query == null) return null;
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name) && kv.length == 2) return URLDecoder.decode(kv[1], StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        StandInServer.respond(exchange, status, "application/json", new Gson().toJson(body));
    }
}
