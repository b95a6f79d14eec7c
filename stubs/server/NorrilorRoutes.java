// Stand-in for the location/audience SDK's back end (com.norrilor): registration and
// authentication of SDK installs, TCF defaults, socioeconomic codes, profiles, linked audiences,
// POIs and the uploads (analytics, sessions, audiences, service layer). Clients, tiles, profiles,
// audiences and POIs come from norrilor.json; installs and tokens are its own state.
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class NorrilorRoutes implements StandInServer.Routes {
    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";

    private final JsonObject data;
    /** framework id -> {client id, password} */
    private final Map<String, String[]> installs = new HashMap<>();
    /** token -> framework id */
    private final Map<String, String> tokens = new HashMap<>();

    public NorrilorRoutes() throws IOException {
        data = JsonParser.parseString(StandInServer.data("norrilor.json")).getAsJsonObject();
    }

    @Override
    public void register(StandInServer server) {
        server.handle("/v1/framework/register", this::register);
        server.handle("/v1/framework/authenticate", this::authenticate);
        server.handle("/v1/tcf/", this::tcf);
        server.handle("/v1/socioeconomic", this::socioeconomic);
        server.handle("/v1/profiles", this::profiles);
        server.handle("/v1/audiences", this::audiences);
        server.handle("/v1/analytics", this::upload);
        server.handle("/v1/sessions", this::upload);
        server.handle("/v1/service/", this::upload);
        server.handle("/v1/pois", this::pois);
    }

    private JsonObject client(String clientId) {
        JsonObject clients = data.getAsJsonObject("clients");
        return clientId != null && clients.has(clientId) ? clients.getAsJsonObject(clientId) : null;
    }

    private static void json(HttpExchange exchange, int status, Object body) throws IOException {
        StandInServer.respond(exchange, status, "application/json", body instanceof String ? (String) body : new Gson().toJson(body));
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        Map<String, List<String>> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                query.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return query;
    }

    private static String first(Map<String, List<String>> query, String key) {
        List<String> values = query.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** The framework id the request's token was issued to, or null. */
    private synchronized String authorised(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        return token == null ? null : tokens.get(token);
    }

    private void register(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String clientId = request.has("client_id") ? request.get("client_id").getAsString() : null;
        JsonObject client = client(clientId);
        if (client == null || !request.has("client_secret") || !client.get("secret").getAsString().equals(request.get("client_secret").getAsString())) {
            json(exchange, 401, "{\"error\":\"unknown client\"}");
            return;
        }
        if (client.has("status")) {
            json(exchange, client.get("status").getAsInt(), "{\"error\":\"not now\"}");
            return;
        }
        String frameworkId = UUID.randomUUID().toString();
        String password = UUID.randomUUID().toString();
        synchronized (this) {
            installs.put(frameworkId, new String[]{clientId, password});
        }
        JsonObject response = new JsonObject();
        response.addProperty("framework_id", frameworkId);
        response.addProperty("password", password);
        json(exchange, 200, response.toString());
    }

    private void authenticate(HttpExchange exchange) throws IOException {
        JsonObject request = body(exchange);
        String frameworkId = request.has("framework_id") ? request.get("framework_id").getAsString() : "";
        String[] install;
        synchronized (this) {
            install = installs.get(frameworkId);
        }
        JsonObject client = install == null ? null : client(install[0]);
        boolean passwordMatches = install != null && request.has("framework_password")
                && install[1].equals(request.get("framework_password").getAsString());
        if (!passwordMatches || (client.has("authenticate") && !client.get("authenticate").getAsBoolean())) {
            json(exchange, 401, "{\"error\":\"not authenticated\"}");
            return;
        }
        String token = UUID.randomUUID().toString();
        synchronized (this) {
            tokens.put(token, frameworkId);
        }
        JsonObject response = new JsonObject();
        response.addProperty("authentication_token", token);
        response.addProperty("time_to_expiry", data.get("token_ttl_seconds").getAsLong());
        json(exchange, 200, response.toString());
    }

    private void tcf(HttpExchange exchange) throws IOException {
        String clientId = exchange.getRequestURI().getPath().substring("/v1/tcf/".length());
        JsonObject client = client(clientId);
        if (client == null || !client.has("tcf")) {
            json(exchange, 404, "{\"error\":\"unknown client\"}");
            return;
        }
        json(exchange, 200, client.get("tcf").toString());
    }

    private void socioeconomic(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().equals("/v1/socioeconomic/default")) {
            json(exchange, 200, data.get("default_acorn").toString());
            return;
        }
        if (authorised(exchange) == null) {
            json(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        Map<String, List<String>> query = query(exchange);
        JsonObject tiles = data.getAsJsonObject("tiles");
        JsonArray found = new JsonArray();
        for (String tileId : query.getOrDefault("tile_ids", new ArrayList<>())) {
            JsonObject tile = new JsonObject();
            tile.addProperty("id", tileId);
            tile.add("postcodes", tiles.has(tileId) ? tiles.get(tileId) : new JsonArray());
            found.add(tile);
        }
        JsonObject response = new JsonObject();
        response.add("tile_ids", found);
        response.addProperty("classification", first(query, "result_set"));
        response.addProperty("version", 1);
        json(exchange, 200, response.toString());
    }

    private void profiles(HttpExchange exchange) throws IOException {
        if (authorised(exchange) == null) {
            json(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        JsonObject response = new JsonObject();
        response.add("profiles", data.get("profiles"));
        response.add("profile_assignments", data.get("assignments"));
        json(exchange, 200, response.toString());
    }

    /** GET /v1/audiences/linked: the audiences linked to the hashes sent; POST /v1/audiences: an upload. */
    private void audiences(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/v1/audiences/linked")) {
            upload(exchange);
            return;
        }
        if (authorised(exchange) == null) {
            json(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        JsonObject linked = data.getAsJsonObject("linked_audiences");
        Set<String> audiences = new LinkedHashSet<>();
        for (String hash : query(exchange).getOrDefault("hashes", new ArrayList<>())) {
            if (linked.has(hash)) {
                for (JsonElement audience : linked.getAsJsonArray(hash)) {
                    audiences.add(audience.getAsString());
                }
            }
        }
        JsonObject response = new JsonObject();
        response.add("audiences", new Gson().toJsonTree(audiences));
        json(exchange, 200, response.toString());
    }

    /** An upload is taken when it carries a token and a JSON body naming the install it comes from. */
    private void upload(HttpExchange exchange) throws IOException {
        String frameworkId = authorised(exchange);
        if (frameworkId == null) {
            json(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        JsonObject body = body(exchange);
        boolean sameInstall = !body.has("framework_id") || frameworkId.equals(body.get("framework_id").getAsString());
        StandInServer.respond(exchange, sameInstall ? 200 : 403, "application/json", "");
    }

    /** GET /v1/pois: public POIs within the radius; GET /v1/pois/client/{set}: a client set's tiles asked for. */
    private void pois(HttpExchange exchange) throws IOException {
        if (authorised(exchange) == null) {
            json(exchange, 401, "{\"error\":\"no token\"}");
            return;
        }
        Map<String, List<String>> query = query(exchange);
        String path = exchange.getRequestURI().getPath();
        JsonObject response = new JsonObject();
        if (path.startsWith("/v1/pois/client/")) {
            String setId = path.substring("/v1/pois/client/".length());
            JsonObject sets = data.getAsJsonObject("client_pois");
            List<String> wanted = query.getOrDefault("tile_ids", new ArrayList<>());
            JsonArray tiles = new JsonArray();
            if (sets.has(setId)) {
                for (JsonElement tile : sets.getAsJsonArray(setId)) {
                    if (wanted.contains(tile.getAsJsonObject().get("id").getAsString())) {
                        tiles.add(tile);
                    }
                }
            }
            response.addProperty("set_id", setId);
            response.add("tile_ids", tiles);
            json(exchange, 200, response.toString());
            return;
        }
        double latitude = Double.parseDouble(first(query, "latitude"));
        double longitude = Double.parseDouble(first(query, "longitude"));
        double radius = data.get("poi_radius_metres").getAsDouble();
        JsonArray near = new JsonArray();
        for (JsonElement poi : data.getAsJsonArray("pois")) {
            double[] position = decodeGeohash(poi.getAsJsonObject().get("geohash").getAsString());
            if (distanceMetres(latitude, longitude, position[0], position[1]) <= radius) {
                near.add(poi);
            }
        }
        response.add("pois", near);
        json(exchange, 200, response.toString());
    }

    private static double[] decodeGeohash(String hash) {
        double[] latitude = {-90, 90};
        double[] longitude = {-180, 180};
        boolean even = true;
        for (char c : hash.toCharArray()) {
            int bits = BASE32.indexOf(c);
            for (int mask = 16; mask > 0; mask >>= 1) {
                double[] range = even ? longitude : latitude;
                double mid = (range[0] + range[1]) / 2;
                if ((bits & mask) != 0) {
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                even = !even;
            }
        }
        return new double[]{(latitude[0] + latitude[1]) / 2, (longitude[0] + longitude[1]) / 2};
    }

    private static double distanceMetres(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
