// Stand-in for the app's own back end (the config, content and account API the bundled config
// names under /listen/): init, languages, station lists, now playing and tracklists computed from
// each station's rotation and the clock, blocks, shows, paged audibles, search, video events,
// premium info and status, and the accounts: login, register, reset, verify, tokens, logout,
// account-linking codes and each account's subscriptions, bookmarks and listening positions.
// Streams, episode audio, events' HLS videos (silent audio segments) and images are generated
// here. Stations, shows, episodes, accounts and strings come from listen.json; sessions, new
// accounts and subscriptions are its own state.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.imageio.ImageIO;

public final class ListenRoutes implements StandInServer.Routes {
    private static final String PREFIX = "/listen/";
    /** The bundled config, served with its addresses turned to the address it was asked at. */
    private static final Path CONFIG = Path.of("src", "main", "res", "raw", "bauer_cly_android_config_8_0.xml");
    private static final String CONFIG_ADDRESS = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT;
    /** MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417 bytes a frame, 1152 samples. */
    private static final int MP3_FRAME = 417;
    private static final int LIVE_SECONDS = 8;
    private static final String DAY_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String ISO_TIME = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private final JsonObject data;
    private final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /** token -> {account id, expiry in epoch seconds} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** account id -> its subscriptions of every type */
    private final Map<String, List<JsonObject>> subscriptions = new HashMap<>();
    private int lastSubscriptionId = 0;

    public ListenRoutes() throws IOException {
        data = JsonParser.parseString(StandInServer.data("listen.json")).getAsJsonObject();
        for (JsonElement account : data.getAsJsonArray("accounts")) {
            accounts.put(account.getAsJsonObject().get("id").getAsString(), account.getAsJsonObject().deepCopy());
        }
    }

    @Override
    public void register(StandInServer server) {
        server.handle(PREFIX + "config", this::config);
        server.handle(PREFIX + "init/", exchange -> xml(exchange, 200, init(exchange, segment(exchange, 2), account(exchange), null)));
        server.handle(PREFIX + "languages", exchange -> {
            JsonObject languages = new JsonObject();
            languages.add("languages", data.get("languages"));
            json(exchange, 200, languages);
        });
        server.handle(PREFIX + "stationlist", this::stationList);
        server.handle(PREFIX + "nowplaying/", this::nowPlaying);
        server.handle(PREFIX + "latestEvents", this::latestEvents);
        server.handle(PREFIX + "playlist", this::playlist);
        server.handle(PREFIX + "nearbyStations/", this::nearbyStations);
        server.handle(PREFIX + "blocks/", this::blocks);
        server.handle(PREFIX + "shows", this::shows);
        server.handle(PREFIX + "highlighted", this::highlighted);
        server.handle(PREFIX + "audibles", this::audibles);
        server.handle(PREFIX + "search/", this::search);
        server.handle(PREFIX + "events", this::events);
        server.handle(PREFIX + "premium/app/", exchange -> {
            JsonObject info = data.getAsJsonObject("premiumInfo");
            String app = segment(exchange, 2);
            // the data's image addresses, the bundled config's, at this server's
            json(exchange, info.has(app) ? 200 : 404, info.has(app) ? JsonParser.parseString(info.get(app).toString().replace(CONFIG_ADDRESS, base(exchange))) : error("unknown app"));
        });
        server.handle(PREFIX + "premiumStatusForUser", this::premiumStatus);
        server.handle(PREFIX + "login/", this::login);
        server.handle(PREFIX + "register/", this::register);
        server.handle(PREFIX + "reset/", this::reset);
        server.handle(PREFIX + "verify/", this::verify);
        server.handle(PREFIX + "makeToken/", this::makeToken);
        server.handle(PREFIX + "authorizationCode", this::authorizationCode);
        server.handle(PREFIX + "logout/", this::logout);
        server.handle(PREFIX + "settings/save/", this::saveSettings);
        server.handle(PREFIX + "subscriptions", this::subscriptions);
        server.handle(PREFIX + "shepherd/users/", this::shepherdUser);
        server.handle(PREFIX + "stream/", this::stream);
        server.handle(PREFIX + "audio/", this::audio);
        server.handle(PREFIX + "video/", this::video);
        server.handle(PREFIX + "image/", this::image);
        server.handle(PREFIX + "pages/", this::page);
        server.handle(PREFIX + "instream/", this::instream);
    }

    // ---------------------------------------------------------------------------------------------
    // Requests and answers
    // ---------------------------------------------------------------------------------------------

    /** The path's segments after /listen/, e.g. init/DEVICE/cly_and/... gives init at 0. */
    private static String segment(HttpExchange exchange, int index) {
        String[] segments = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        return index < segments.length ? URLDecoder.decode(segments[index], StandardCharsets.UTF_8) : null;
    }

    private static Map<String, List<String>> form(String raw) {
        Map<String, List<String>> values = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
                values.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }
        return values;
    }

    private static Map<String, List<String>> query(HttpExchange exchange) {
        return form(exchange.getRequestURI().getRawQuery());
    }

    private static String first(Map<String, List<String>> values, String key) {
        List<String> found = values.get(key);
        return found == null || found.isEmpty() ? null : found.get(0);
    }

    private static int number(Map<String, List<String>> values, String key, int otherwise) {
        try {
            return Integer.parseInt(first(values, key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The address the request came to, so the URLs in an answer lead back here. */
    private static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
        StandInServer.respond(exchange, status, "application/json", body.toString());
    }

    private static void xml(HttpExchange exchange, int status, String body) throws IOException {
        StandInServer.respond(exchange, status, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body);
    }

    private static void bytes(HttpExchange exchange, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String attribute(String name, Object value) {
        String text = String.valueOf(value).replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        return " " + name + "=\"" + text + "\"";
    }

    private static String time(String pattern, long millis) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(millis);
    }

    private static long parseTime(String text) {
        SimpleDateFormat format = new SimpleDateFormat(DAY_TIME, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("not a time: " + text);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean flag(JsonObject object, String key) {
        return object.has(key) && object.get(key).getAsBoolean();
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsString() : null;
    }

    // ---------------------------------------------------------------------------------------------
    // Data
    // ---------------------------------------------------------------------------------------------

    private JsonObject station(String code) {
        for (JsonElement station : data.getAsJsonArray("stations")) {
            if (station.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                return station.getAsJsonObject();
            }
        }
        return null;
    }

    /** A station's own value, else its parent's (a split shares its parent's brand, rotation...). */
    private JsonElement field(JsonObject station, String key) {
        if (station.has(key)) return station.get(key);
        return station.has("parent") ? station(station.get("parent").getAsString()).get(key) : null;
    }

    private List<JsonObject> splits(JsonObject station) {
        List<JsonObject> splits = new ArrayList<>();
        for (JsonElement split : data.getAsJsonArray("stations")) {
            if (station.get("code").getAsString().equals(text(split.getAsJsonObject(), "parent"))) {
                splits.add(split.getAsJsonObject());
            }
        }
        return splits;
    }

    private boolean inApp(JsonObject station, String app) {
        for (JsonElement code : field(station, "apps").getAsJsonArray()) {
            if (code.getAsString().equals(app)) return true;
        }
        return false;
    }

    private boolean premiumOnly(JsonObject station) {
        return field(station, "premiumOnly").getAsInt() == 1;
    }

    private JsonObject show(int id) {
        for (JsonElement show : data.getAsJsonArray("shows")) {
            if (show.getAsJsonObject().get("id").getAsInt() == id) return show.getAsJsonObject();
        }
        return null;
    }

    private JsonObject episode(int id) {
        for (JsonElement episode : data.getAsJsonArray("episodes")) {
            if (episode.getAsJsonObject().get("id").getAsInt() == id) return episode.getAsJsonObject();
        }
        return null;
    }

    private List<JsonObject> episodes(JsonObject show) {
        List<JsonObject> episodes = new ArrayList<>();
        for (JsonElement episode : data.getAsJsonArray("episodes")) {
            if (episode.getAsJsonObject().get("show").getAsInt() == show.get("id").getAsInt()) episodes.add(episode.getAsJsonObject());
        }
        return episodes;
    }

    private static String image(String base, String name) {
        return base + PREFIX + "image/" + name + ".png";
    }

    /** A track's id is its station's id and its place in the rotation. */
    private static int trackId(JsonObject station, int index) {
        return station.get("id").getAsInt() * 100 + index;
    }

    private static String trackImage(String base, JsonObject station, int index) {
        return image(base, "track-" + trackId(station, index));
    }

    // ---------------------------------------------------------------------------------------------
    // Config, init
    // ---------------------------------------------------------------------------------------------

    private void config(HttpExchange exchange) throws IOException {
        xml(exchange, 200, Files.readString(CONFIG).replace(CONFIG_ADDRESS, base(exchange)).replaceFirst("<\\?xml[^>]*\\?>\\s*", ""));
    }

    /**
     * The init document of an app ("cly" or "cly_and"): its settings, sign-in incentive, the
     * signed-in user and its region's stations, each a station element with its splits as locations; an
     * unknown app gives an error element.
     */
    private String init(HttpExchange exchange, String appId, JsonObject account, String message) {
        String app = appId == null ? "" : appId.replaceFirst("_and$", "");
        if (!data.getAsJsonObject("apps").has(app)) return "<error" + attribute("message", "Unknown app " + appId) + "/>\n";
        String base = base(exchange);
        String region = data.getAsJsonObject("apps").getAsJsonObject(app).get("region").getAsString();
        StringBuilder init = new StringBuilder("<init").append(attribute("app", app));
        if (message != null) init.append(attribute("message", message));
        init.append(">\n <settings");
        for (Map.Entry<String, JsonElement> setting : data.getAsJsonObject("settings").entrySet()) {
            init.append(attribute(setting.getKey(), setting.getValue().getAsString()));
        }
        init.append("/>\n <signInIncentive");
        for (Map.Entry<String, JsonElement> item : data.getAsJsonObject("signInIncentive").entrySet()) {
            init.append(attribute(item.getKey(), item.getValue().getAsString().replace(CONFIG_ADDRESS, base)));
        }
        init.append("/>\n");
        if (account != null) {
            init.append(" <user").append(attribute("id", account.get("id").getAsString())).append(attribute("name", account.get("name").getAsString()))
                    .append(attribute("email", account.get("email").getAsString())).append(attribute("premium", account.get("premium").getAsString()))
                    .append(attribute("loggedIn", "true")).append("/>\n");
        }
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            // every station of the app's region, as the stations tab lists them all
            if (station.has("parent") || !region.equals(field(station, "region").getAsString())) continue;
            List<JsonObject> splits = splits(station);
            init.append(" <station").append(stationAttributes(base, station, app)).append(attribute("stationFeatured", flag(station, "featured") ? "1" : "0"));
            if (splits.isEmpty()) {
                init.append("/>\n");
                continue;
            }
            init.append(">\n");
            for (JsonObject split : splits) {
                init.append("  <location").append(stationAttributes(base, split, app)).append("/>\n");
            }
            init.append(" </station>\n");
        }
        return init.append("</init>\n").toString();
    }

    private String stationAttributes(String base, JsonObject station, String app) {
        String code = station.get("code").getAsString();
        String stream = base + PREFIX + "stream/" + code + "/";
        // an HLS station's streams are all its HLS playlists (a station tapped plays its highQualityStreamUrl)
        String ext = flag(station, "hls") ? ".m3u8" : ".mp3";
        StringBuilder attributes = new StringBuilder()
                .append(attribute("id", code)).append(attribute("stationIdNo", station.get("id").getAsString())).append(attribute("name", station.get("name").getAsString()))
                .append(attribute("app", app)).append(attribute("brand", field(station, "brand").getAsString()))
                .append(attribute("brandName", data.getAsJsonObject("brands").get(field(station, "brand").getAsString()).getAsString()))
                .append(attribute("type", field(station, "type").getAsString()))
                .append(attribute("description", field(station, "strapline").getAsString()))
                .append(attribute("color", field(station, "color").getAsString()))
                .append(attribute("listenbar", image(base, code))).append(attribute("headerWhiteLogo", image(base, code + "-header")))
                .append(attribute("hero", image(base, code + "-hero"))).append(attribute("lockscreenUrl", image(base, code + "-lockscreen")))
                .append(attribute("splashLogoUrl", image(base, code + "-splash")))
                .append(attribute("highQualityStreamUrl", stream + "hq" + ext)).append(attribute("lowQualityStreamUrl", stream + "sq" + ext))
                .append(attribute("loginRequired", flag(station, "loginRequired") ? "yes" : "no"))
                .append(attribute("studioEmail", "studio-" + code + "@example.com")).append(attribute("feedbackEmail", "feedback-" + code + "@example.com"));
        if (flag(station, "hls")) {
            attributes.append(attribute("highQualityHLSStreamUrl", stream + "hq.m3u8")).append(attribute("lowQualityHLSStreamUrl", stream + "sq.m3u8"));
        }
        if (field(station, "premiumEnabled").getAsInt() == 1) {
            attributes.append(attribute("highQualityPremiumStreamUrl", stream + "premium-hq" + ext)).append(attribute("lowQualityPremiumStreamUrl", stream + "premium-sq" + ext));
            if (flag(station, "hls")) {
                attributes.append(attribute("highQualityHLSPremiumStreamUrl", stream + "premium-hq.m3u8")).append(attribute("lowQualityHLSPremiumStreamUrl", stream + "premium-sq.m3u8"));
            }
        }
        return attributes.toString();
    }

    // ---------------------------------------------------------------------------------------------
    // Stations: list, now playing, played tracks, nearby
    // ---------------------------------------------------------------------------------------------

    /**
     * GET stationlist[/REGION]?AppCode=&StationType[]=&StationCode=&premium=1&include=brand,stationRelated&_o=az:
     * the stations matching every filter given (premium-only stations only with premium=1; splits
     * only by their code), each with its brand, splits, now playing and on-air show.
     */
    private void stationList(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        String region = segment(exchange, 1);
        String app = first(query, "AppCode");
        String code = first(query, "StationCode");
        List<String> types = query.get("StationType[]");
        boolean premium = "1".equals(first(query, "premium"));
        boolean related = String.valueOf(first(query, "include")).contains("stationRelated");
        String base = base(exchange);
        long now = System.currentTimeMillis();
        List<JsonObject> stations = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("stations")) {
            JsonObject station = element.getAsJsonObject();
            if (code != null ? !code.equalsIgnoreCase(station.get("code").getAsString()) : station.has("parent")) continue;
            if (region != null && !region.equals(field(station, "region").getAsString())) continue;
            if (app != null && !inApp(station, app)) continue;
            if (types != null && !types.contains(field(station, "type").getAsString())) continue;
            if (!premium && premiumOnly(station)) continue;
            stations.add(station);
        }
        if ("az".equals(first(query, "_o"))) stations.sort(Comparator.comparing(station -> station.get("name").getAsString()));
        JsonArray list = new JsonArray();
        for (JsonObject station : stations) {
            JsonObject item = stationItem(base, station, now);
            if (related) {
                JsonArray relatedItems = new JsonArray();
                for (JsonElement relatedCode : field(station, "related").getAsJsonArray()) {
                    JsonObject other = station(relatedCode.getAsString());
                    if (premium || !premiumOnly(other)) relatedItems.add(stationItem(base, other, now));
                }
                item.add("stationRelated", relatedItems);
            }
            list.add(item);
        }
        json(exchange, 200, list);
    }

    private JsonObject stationItem(String base, JsonObject station, long now) {
        JsonObject item = new JsonObject();
        item.addProperty("stationId", station.get("id").getAsInt());
        item.addProperty("stationCode", station.get("code").getAsString());
        item.addProperty("stationName", station.get("name").getAsString());
        item.addProperty("stationType", field(station, "type").getAsString());
        item.addProperty("stationStrapline", field(station, "strapline").getAsString());
        item.addProperty("stationListenBarLogo", image(base, station.get("code").getAsString()));
        item.addProperty("stationStreamDelay", field(station, "delay").getAsInt());
        item.addProperty("premiumEnabled", field(station, "premiumEnabled").getAsInt());
        item.addProperty("premiumOnlyStation", field(station, "premiumOnly").getAsInt());
        JsonObject brand = new JsonObject();
        brand.addProperty("BrandCode", field(station, "brand").getAsString());
        brand.addProperty("BrandName", data.getAsJsonObject("brands").get(field(station, "brand").getAsString()).getAsString());
        item.add("stationBrand", brand);
        JsonArray splits = new JsonArray();
        for (JsonObject split : splits(station)) {
            JsonObject splitItem = new JsonObject();
            splitItem.addProperty("stationId", split.get("id").getAsInt());
            splitItem.addProperty("stationCode", split.get("code").getAsString());
            splitItem.addProperty("stationName", split.get("name").getAsString());
            splits.add(splitItem);
        }
        item.add("stationSplits", splits);
        long[] playing = playing(station, now);
        if (playing != null) {
            JsonArray track = track(station, (int) playing[0]);
            JsonObject nowPlaying = new JsonObject();
            nowPlaying.addProperty("nowPlayingImage", trackImage(base, station, (int) playing[0]));
            nowPlaying.addProperty("nowPlayingSmallImage", trackImage(base, station, (int) playing[0]));
            nowPlaying.addProperty("nowPlayingTrack", track.get(1).getAsString());
            nowPlaying.addProperty("nowPlayingArtist", track.get(0).getAsString());
            nowPlaying.addProperty("nowPlayingTime", time(DAY_TIME, playing[1]));
            nowPlaying.addProperty("nowPlayingDuration", track.get(2).getAsInt());
            item.add("stationNowPlaying", nowPlaying);
        }
        item.add("stationOnAir", onAir(base, station, now));
        return item;
    }

    /** The show on air by the station's schedule of UTC hours [from, to, show id]. */
    private JsonObject onAir(String base, JsonObject station, long now) {
        long dayStart = now - Math.floorMod(now, 86_400_000L);
        int hour = (int) ((now - dayStart) / 3_600_000L);
        for (JsonElement slot : field(station, "schedule").getAsJsonArray()) {
            JsonArray hours = slot.getAsJsonArray();
            if (hour < hours.get(0).getAsInt() || hour >= hours.get(1).getAsInt()) continue;
            JsonObject show = show(hours.get(2).getAsInt());
            JsonObject onAir = new JsonObject();
            onAir.addProperty("showId", show.get("id").getAsInt());
            onAir.addProperty("episodeTitle", show.get("title").getAsString());
            onAir.addProperty("episodeDescription", show.get("description").getAsString());
            onAir.addProperty("episodeStart", time("yyyy-MM-dd'T'HH:mm:ss'Z'", dayStart + hours.get(0).getAsLong() * 3_600_000L));
            onAir.addProperty("episodeDuration", (hours.get(1).getAsInt() - hours.get(0).getAsInt()) * 3600);
            onAir.addProperty("episodeImageUrl", image(base, "show-" + show.get("id").getAsInt()));
            return onAir;
        }
        return null;
    }

    private JsonArray track(JsonObject station, int index) {
        return field(station, "tracks").getAsJsonArray().get(index).getAsJsonArray();
    }

    /**
     * The track of the station's rotation (played over and over from the epoch) at a time:
     * {index, start in epoch ms}; null when the station plays no tracks.
     */
    private long[] playing(JsonObject station, long at) {
        JsonArray tracks = field(station, "tracks").getAsJsonArray();
        long cycle = 0;
        for (JsonElement track : tracks) cycle += track.getAsJsonArray().get(2).getAsLong() * 1000;
        if (cycle == 0) return null;
        long start = at - Math.floorMod(at, cycle);
        for (int i = 0; ; i++) {
            long length = tracks.get(i).getAsJsonArray().get(2).getAsLong() * 1000;
            if (at < start + length) return new long[]{i, start};
            start += length;
        }
    }

    /** The tracks that started between from and to (epoch ms), newest first, at most max. */
    private List<long[]> played(JsonObject station, long from, long to, int max) {
        List<long[]> played = new ArrayList<>();
        long[] play = playing(station, to);
        int count = field(station, "tracks").getAsJsonArray().size();
        while (play != null && play[1] >= from && played.size() < max) {
            played.add(play);
            int previous = (int) Math.floorMod(play[0] - 1, (long) count);
            play = new long[]{previous, play[1] - track(station, previous).get(2).getAsLong() * 1000};
        }
        return played;
    }

    /** GET nowplaying/CODE: the track playing now; {} when the station plays none. */
    private void nowPlaying(HttpExchange exchange) throws IOException {
        JsonObject station = station(segment(exchange, 1));
        if (station == null) {
            json(exchange, 404, error("unknown station"));
            return;
        }
        JsonObject item = new JsonObject();
        long[] playing = playing(station, System.currentTimeMillis());
        if (playing != null) {
            JsonArray track = track(station, (int) playing[0]);
            String image = trackImage(base(exchange), station, (int) playing[0]);
            item.addProperty("EventId", trackId(station, (int) playing[0]));
            item.addProperty("TrackTitle", track.get(1).getAsString());
            item.addProperty("ArtistName", track.get(0).getAsString());
            item.addProperty("ImageUrl", image);
            item.addProperty("ImageUrlSmall", image);
            item.addProperty("eventDuration", track.get(2).getAsInt());
        }
        json(exchange, 200, item);
    }

    /** GET latestEvents?StationCode=: the last ten tracks started, newest first, times in epoch ms. */
    private void latestEvents(HttpExchange exchange) throws IOException {
        JsonObject station = station(first(query(exchange), "StationCode"));
        if (station == null) {
            json(exchange, 404, error("unknown station"));
            return;
        }
        JsonArray events = new JsonArray();
        for (long[] play : played(station, 0, System.currentTimeMillis(), 10)) {
            JsonObject event = new JsonObject();
            event.addProperty("track", track(station, (int) play[0]).get(1).getAsString());
            event.addProperty("artist", track(station, (int) play[0]).get(0).getAsString());
            event.addProperty("time", play[1]);
            events.add(event);
        }
        json(exchange, 200, events);
    }

    /**
     * GET playlist?StationCode=&from=&_pp=: the tracks started since from (epoch seconds or ms, or
     * yyyy-MM-dd HH:mm:ss UTC); GET playlist?ScheduleId=: those played in a listen-again episode.
     */
    private void playlist(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        JsonObject station;
        long from;
        long to = System.currentTimeMillis();
        if (first(query, "ScheduleId") != null) {
            JsonObject episode = episode(number(query, "ScheduleId", -1));
            JsonObject show = episode == null ? null : show(episode.get("show").getAsInt());
            if (show == null || !show.get("type").getAsString().equals("listenagain")) {
                json(exchange, 404, error("unknown schedule"));
                return;
            }
            station = station(show.get("station").getAsString());
            from = parseTime(episode.get("published").getAsString());
            to = Math.min(to, from + episode.get("duration").getAsLong() * 1000);
        } else {
            station = station(first(query, "StationCode"));
            String since = first(query, "from");
            if (station == null) {
                json(exchange, 404, error("unknown station"));
                return;
            }
            if (since == null) {
                from = to - 3_600_000L;
            } else {
                from = since.matches("\\d+") ? Long.parseLong(since) * (since.length() > 11 ? 1 : 1000) : parseTime(since);
            }
        }
        JsonArray tracks = new JsonArray();
        for (long[] play : played(station, from, to, number(query, "_pp", 1000))) {
            JsonArray track = track(station, (int) play[0]);
            JsonObject item = new JsonObject();
            item.addProperty("nowPlayingTrackId", trackId(station, (int) play[0]));
            item.addProperty("nowPlayingTrack", track.get(1).getAsString());
            item.addProperty("nowPlayingArtist", track.get(0).getAsString());
            item.addProperty("nowPlayingTime", time(DAY_TIME, play[1]));
            item.addProperty("nowPlayingDuration", track.get(2).getAsInt());
            item.addProperty("nowPlayingSmallImage", trackImage(base(exchange), station, (int) play[0]));
            tracks.add(item);
        }
        json(exchange, 200, tracks);
    }

    /**
     * GET nearbyStations/KEY?coordinates[lat]=&coordinates[lon]= (or ?userIp=): the codes of a
     * station's splits (KEY a station code) or of a region's stations (KEY a region), nearest first
     * when a position is given.
     */
    private void nearbyStations(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        String key = segment(exchange, 1);
        JsonObject parent = station(key);
        List<JsonObject> candidates = new ArrayList<>();
        if (parent != null) {
            candidates.addAll(splits(parent));
        } else {
            for (JsonElement station : data.getAsJsonArray("stations")) {
                if (String.valueOf(key).equals(field(station.getAsJsonObject(), "region").getAsString())) candidates.add(station.getAsJsonObject());
            }
        }
        if (first(query, "coordinates[lat]") != null) {
            double lat = Double.parseDouble(first(query, "coordinates[lat]"));
            double lon = Double.parseDouble(first(query, "coordinates[lon]"));
            candidates.sort(Comparator.comparingDouble(station -> Math.hypot(station.get("lat").getAsDouble() - lat,
                    (station.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat)))));
        }
        JsonArray codes = new JsonArray();
        for (JsonObject station : candidates) codes.add(station.get("code").getAsString());
        json(exchange, 200, codes);
    }

    // ---------------------------------------------------------------------------------------------
    // Blocks, shows, audibles, search, events
    // ---------------------------------------------------------------------------------------------

    /** GET blocks/APP: the app's promotion blocks as {"data": [...]}. */
    private void blocks(HttpExchange exchange) throws IOException {
        String app = segment(exchange, 1);
        String base = base(exchange);
        JsonArray blocks = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("blocks")) {
            JsonObject block = element.getAsJsonObject();
            if (!block.get("app").getAsString().equals(app)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[]{"title", "slug", "url", "subtitle", "targeting", "status", "type"}) item.add(key, block.get(key));
            item.addProperty("is_premium_only", flag(block, "premium"));
            item.addProperty("application_id", app);
            JsonArray buttons = new JsonArray();
            for (JsonElement button : block.getAsJsonArray("buttons")) {
                JsonObject buttonItem = new JsonObject();
                buttonItem.add("text", button.getAsJsonArray().get(0));
                buttonItem.add("url", button.getAsJsonArray().get(1));
                buttons.add(buttonItem);
            }
            JsonArray images = new JsonArray();
            for (String type : new String[]{"feed", "highlighted"}) {
                JsonObject imageItem = new JsonObject();
                imageItem.addProperty("type", type);
                imageItem.addProperty("url", image(base, "block-" + block.get("slug").getAsString() + "-" + type));
                images.add(imageItem);
            }
            item.add("buttons", wrap(buttons));
            item.add("images", wrap(images));
            blocks.add(item);
        }
        json(exchange, 200, wrap(blocks));
    }

    private static JsonObject wrap(JsonArray items) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("data", items);
        return wrapped;
    }

    /**
     * GET shows?AppCode=|RegionCode=|BrandCode=&latest=true&premium=1: the shows of the app's,
     * region's or brand's stations (premium-only shows only with premium=1), newest episode first
     * when latest.
     */
    private void shows(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        String app = first(query, "AppCode");
        String region = first(query, "RegionCode");
        String brand = first(query, "BrandCode");
        boolean premium = "1".equals(first(query, "premium"));
        List<JsonObject> shows = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            JsonObject station = station(show.get("station").getAsString());
            if (app != null && !inApp(station, app)) continue;
            if (region != null && !region.equals(field(station, "region").getAsString())) continue;
            if (brand != null && !brand.equals(field(station, "brand").getAsString())) continue;
            if (!premium && flag(show, "premium")) continue;
            shows.add(showItem(base(exchange), show));
        }
        if ("true".equals(first(query, "latest"))) {
            // a show with no episodes yet has no date (JSON null) and comes last
            shows.sort(Comparator.comparing((JsonObject show) -> show.get("last_episode_published_at").isJsonNull() ? "" : show.get("last_episode_published_at").getAsString()).reversed());
        }
        JsonArray list = new JsonArray();
        shows.forEach(list::add);
        json(exchange, 200, list);
    }

    private JsonObject showItem(String base, JsonObject show) {
        int id = show.get("id").getAsInt();
        String type = show.get("type").getAsString();
        JsonObject station = station(show.get("station").getAsString());
        String latest = null;
        List<JsonObject> episodes = episodes(show);
        for (JsonObject episode : episodes) {
            if (latest == null || episode.get("published").getAsString().compareTo(latest) > 0) latest = episode.get("published").getAsString();
        }
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(id));
        item.addProperty("title", show.get("title").getAsString());
        item.addProperty("type", type);
        item.addProperty("url", base + PREFIX + "pages/show-" + id);
        item.addProperty("is_premium_only", flag(show, "premium"));
        item.addProperty("is_featured", flag(show, "featured"));
        item.addProperty("is_downloadable", !type.equals("listenagain"));
        item.addProperty("last_episode_published_at", latest);
        item.addProperty("app_url", "listen://shows/" + id);
        item.addProperty("shuttle_url", base + PREFIX + "pages/show-" + id);
        item.addProperty("num_audibles", episodes.size());
        JsonObject inner = new JsonObject();
        String image = image(base, "show-" + id);
        if (type.equals("listenagain")) {
            inner.addProperty("StationCode", show.get("station").getAsString());
            inner.addProperty("ShowId", id);
            inner.addProperty("ShowTitle", show.get("title").getAsString());
            inner.addProperty("ShowDescription", show.get("description").getAsString());
            inner.addProperty("ShowImageUrl", image);
            inner.addProperty("ShowSquareImageUrl", image);
            inner.addProperty("ShowWideImageUrl", image);
            item.add("listenagain_show", inner);
        } else if (type.equals("podcast")) {
            inner.addProperty("PodcastChannelId", id);
            inner.addProperty("StationId", station.get("id").getAsInt());
            inner.addProperty("PodcastChannelTitle", show.get("title").getAsString());
            inner.addProperty("PodcastChannelDescription", show.get("description").getAsString());
            inner.addProperty("PodcastChannelImageUrl", image);
            inner.addProperty("PodcastChannelWideImageUrl", image);
            inner.addProperty("PodcastChannelTags", show.get("tags").getAsString());
            inner.addProperty("PodcastChannelFeatured", flag(show, "featured") ? 1 : 0);
            inner.addProperty("PodcastChannelEpisodeType", show.get("episodeType").getAsString());
            inner.addProperty("StationCode", show.get("station").getAsString());
            item.add("podcast", inner);
        } else {
            inner.addProperty("BoxSetId", id);
            inner.addProperty("StationId", station.get("id").getAsInt());
            inner.addProperty("BoxSetTitle", show.get("title").getAsString());
            inner.addProperty("BoxSetSubtitle", text(show, "subtitle"));
            inner.addProperty("BoxSetDescription", show.get("description").getAsString());
            inner.addProperty("BoxSetAdultsOnly", flag(show, "adultsOnly"));
            inner.addProperty("StationCode", show.get("station").getAsString());
            inner.addProperty("BoxSetImageUrl", image);
            inner.addProperty("BoxSetWideImageUrl", image);
            item.add("boxset", inner);
        }
        return item;
    }

    /**
     * GET highlighted: per app, per station and split (by its numeric id), the ids of the featured
     * shows of the station's own programmes.
     */
    private void highlighted(HttpExchange exchange) throws IOException {
        JsonArray apps = new JsonArray();
        for (String app : data.getAsJsonObject("apps").keySet()) {
            JsonArray splits = new JsonArray();
            for (JsonElement element : data.getAsJsonArray("stations")) {
                JsonObject station = element.getAsJsonObject();
                if (!inApp(station, app)) continue;
                String root = station.has("parent") ? station.get("parent").getAsString() : station.get("code").getAsString();
                JsonArray showIds = new JsonArray();
                for (JsonElement show : data.getAsJsonArray("shows")) {
                    if (flag(show.getAsJsonObject(), "featured") && show.getAsJsonObject().get("station").getAsString().equals(root)) {
                        showIds.add(show.getAsJsonObject().get("id").getAsString());
                    }
                }
                JsonObject split = new JsonObject();
                split.addProperty("stationCode", station.get("id").getAsString());
                split.add("showIds", showIds);
                splits.add(split);
            }
            JsonObject appShows = new JsonObject();
            appShows.addProperty("appCode", app);
            appShows.add("splits", splits);
            apps.add(appShows);
        }
        JsonObject highlighted = new JsonObject();
        highlighted.add("apps", apps);
        json(exchange, 200, highlighted);
    }

    /** An episode's audible type by its show's type. */
    private static String audibleType(JsonObject show) {
        switch (show.get("type").getAsString()) {
            case "listenagain": return "listenagain";
            case "podcast": return "podcast_episode";
            default: return "boxset_episode";
        }
    }

    /**
     * GET audibles?RegionCode=&type=T&T.ShowId|BoxSetId|PodcastChannelId=ID (or the [] forms for
     * several shows, or _filter[id]=TYPE:ID|ID:SHOW)&ForceAppCode=&_pp=&_p=&premium=1: the
     * episodes, newest first, one page of _pp; the Pagination-* headers tell the page, the pages
     * (Count), the episodes (Total) and the next page when there is one.
     */
    private void audibles(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        List<String> wanted = new ArrayList<>();
        String[][] keys = {{"listenagain", "listenagain.ShowId"}, {"boxset_episode", "boxset_episode.BoxSetId"}, {"podcast_episode", "podcast_episode.PodcastChannelId"}};
        for (String[] key : keys) {
            for (String suffix : new String[]{"", "[]"}) {
                for (String id : query.getOrDefault(key[1] + suffix, new ArrayList<>())) wanted.add(key[0] + ":" + id);
            }
        }
        String filter = first(query, "_filter[id]");
        String region = first(query, "RegionCode");
        String app = first(query, "ForceAppCode");
        boolean premium = "1".equals(first(query, "premium"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("episodes")) {
            JsonObject episode = element.getAsJsonObject();
            JsonObject show = show(episode.get("show").getAsInt());
            JsonObject station = station(show.get("station").getAsString());
            String type = audibleType(show);
            if (filter != null) {
                String[] parts = filter.split(":");
                boolean byType = parts[0].equals(type) && parts.length > 1 && parts[1].equals(episode.get("id").getAsString());
                if (!byType && !parts[0].equals(episode.get("id").getAsString())) continue;
            } else if (!wanted.contains(type + ":" + show.get("id").getAsString())) {
                continue;
            }
            if (region != null && !region.equals(field(station, "region").getAsString())) continue;
            if (app != null && data.getAsJsonObject("apps").has(app) && !inApp(station, app)) continue;
            if (!premium && (flag(episode, "premium") || flag(show, "premium"))) continue;
            found.add(episode);
        }
        found.sort(Comparator.comparing((JsonObject episode) -> episode.get("published").getAsString()).reversed());
        int perPage = Math.max(1, number(query, "_pp", 20));
        int page = Math.max(1, number(query, "_p", 1));
        int pages = (found.size() + perPage - 1) / perPage;
        JsonArray list = new JsonArray();
        for (JsonObject episode : found.subList(Math.min(found.size(), (page - 1) * perPage), Math.min(found.size(), page * perPage))) {
            list.add(audible(base(exchange), episode));
        }
        exchange.getResponseHeaders().set("Pagination-Current", String.valueOf(page));
        exchange.getResponseHeaders().set("Pagination-Count", String.valueOf(pages));
        exchange.getResponseHeaders().set("Pagination-PerPage", String.valueOf(perPage));
        exchange.getResponseHeaders().set("Pagination-Total", String.valueOf(found.size()));
        if (page < pages) exchange.getResponseHeaders().set("Pagination-Next", String.valueOf(page + 1));
        json(exchange, 200, list);
    }

    private JsonObject audible(String base, JsonObject episode) {
        JsonObject show = show(episode.get("show").getAsInt());
        int id = episode.get("id").getAsInt();
        String type = audibleType(show);
        String station = show.get("station").getAsString();
        String media = base + PREFIX + "audio/" + id + ".mp3";
        String image = image(base, "show-" + show.get("id").getAsInt());
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(id));
        item.addProperty("title", episode.get("title").getAsString());
        item.addProperty("type", type);
        item.addProperty("published_at", episode.get("published").getAsString());
        item.addProperty("is_premium_only", flag(episode, "premium") || flag(show, "premium"));
        item.addProperty("is_downloadable", !type.equals("listenagain"));
        item.addProperty("duration", episode.get("duration").getAsInt());
        item.addProperty("shuttle_url", base + PREFIX + "pages/episode-" + id);
        JsonObject inner = new JsonObject();
        if (type.equals("listenagain")) {
            inner.addProperty("ScheduleId", id);
            inner.addProperty("ShowId", show.get("id").getAsInt());
            inner.addProperty("ScheduleTitle", episode.get("title").getAsString());
            inner.addProperty("ScheduleExpiresAt", text(episode, "expires"));
            inner.addProperty("ScheduleDescription", show.get("description").getAsString());
            inner.addProperty("ScheduleImageUrl", image);
            inner.addProperty("ScheduleLargeImageUrl", image);
            inner.addProperty("ScheduleWideImageUrl", image);
            inner.addProperty("mediaUrl", media);
            inner.addProperty("ScheduleStationCode", station);
        } else if (type.equals("podcast_episode")) {
            inner.addProperty("PodcastId", id);
            inner.addProperty("PodcastChannelId", show.get("id").getAsInt());
            inner.addProperty("published_at", episode.get("published").getAsString());
            inner.addProperty("PodcastStationCode", station);
            inner.addProperty("PodcastTitle", episode.get("title").getAsString());
            inner.addProperty("PodcastDescription", show.get("description").getAsString());
            inner.addProperty("PodcastImageUrl", image);
            inner.addProperty("PodcastWideImageUrl", image);
            inner.addProperty("PodcastSeasonNumber", episode.get("season").getAsInt());
            inner.addProperty("PodcastEpisodeNumber", episode.get("number").getAsInt());
            inner.addProperty("PodcastExtMediaUrl", media);
        } else {
            inner.addProperty("BoxSetEpisodeId", id);
            inner.addProperty("BoxSetId", show.get("id").getAsInt());
            inner.addProperty("BoxSetEpisodeType", flag(episode, "trailer") ? "trailer" : "episode");
            inner.addProperty("BoxSetEpisodeTitle", episode.get("title").getAsString());
            inner.addProperty("BoxSetEpisodeDescription", show.get("description").getAsString());
            inner.addProperty("BoxSetEpisodeImageThumbnailUrl", image);
            inner.addProperty("BoxSetEpisodeWideImageUrl", image);
            inner.addProperty("BoxSetEpisodeMediaUrl", media);
            inner.addProperty("BoxSetEpisodeExpiryDate", text(episode, "expires"));
            inner.addProperty("BoxSetEpisodeStationCode", station);
        }
        item.add(type, inner);
        return item;
    }

    /**
     * GET search/REGION?entity_type=...&query=&premium=0|1&_pp=: stations, shows (podcast,
     * listenagain_show, boxset) and episodes (podcast_episode, listenagain, boxset_episode) whose
     * name or description holds the query; premium-only ones only with premium=1.
     */
    private void search(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        String region = segment(exchange, 1);
        List<String> types = query.getOrDefault("entity_type", new ArrayList<>());
        String words = String.valueOf(first(query, "query")).toLowerCase(Locale.UK);
        boolean premium = "1".equals(first(query, "premium"));
        String base = base(exchange);
        JsonArray results = new JsonArray();
        if (types.contains("station")) {
            for (JsonElement element : data.getAsJsonArray("stations")) {
                JsonObject station = element.getAsJsonObject();
                if (!field(station, "region").getAsString().equals(region) || (!premium && premiumOnly(station))) continue;
                if (!(station.get("name").getAsString() + " " + field(station, "strapline").getAsString()).toLowerCase(Locale.UK).contains(words)) continue;
                results.add(result("station", station.get("id").getAsString(), station.get("name").getAsString(), station.get("code").getAsString(), null));
            }
        }
        for (JsonElement element : data.getAsJsonArray("shows")) {
            JsonObject show = element.getAsJsonObject();
            JsonObject station = station(show.get("station").getAsString());
            if (!field(station, "region").getAsString().equals(region) || (!premium && flag(show, "premium"))) continue;
            String showType = show.get("type").getAsString();
            String entityType = showType.equals("listenagain") ? "listenagain_show" : showType;
            boolean showMatches = (show.get("title").getAsString() + " " + show.get("description").getAsString()).toLowerCase(Locale.UK).contains(words);
            if (types.contains(entityType) && showMatches) {
                results.add(result(entityType, show.get("id").getAsString(), show.get("title").getAsString(), station.get("code").getAsString(), null));
            }
            if (!types.contains(audibleType(show))) continue;
            for (JsonObject episode : episodes(show)) {
                if ((!premium && flag(episode, "premium")) || !(showMatches || episode.get("title").getAsString().toLowerCase(Locale.UK).contains(words))) continue;
                results.add(result(audibleType(show), episode.get("id").getAsString(), episode.get("title").getAsString(), station.get("code").getAsString(), audible(base, episode)));
            }
        }
        int perPage = Math.max(1, number(query, "_pp", 100));
        JsonArray page = new JsonArray();
        for (int i = 0; i < Math.min(perPage, results.size()); i++) page.add(results.get(i));
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current", 1);
        pagination.addProperty("total_pages", (results.size() + perPage - 1) / perPage);
        pagination.addProperty("total_results", results.size());
        pagination.addProperty("size", perPage);
        JsonObject meta = new JsonObject();
        meta.add("page", pagination);
        meta.addProperty("request_id", UUID.randomUUID().toString());
        JsonObject answer = new JsonObject();
        answer.add("meta", meta);
        answer.add("results", page);
        json(exchange, 200, answer);
    }

    private static JsonObject result(String type, String id, String name, String stationCode, JsonObject resource) {
        JsonObject result = new JsonObject();
        result.addProperty("entity_id", id);
        result.addProperty("entity_type", type);
        result.addProperty("id", type + ":" + id);
        result.addProperty("name", name);
        JsonArray codes = new JsonArray();
        codes.add(stationCode);
        result.add("station_codes", codes);
        if (resource != null) result.add("resource", resource);
        return result;
    }

    /**
     * GET events?appCode=&_o=upcoming&_pp=: the app's video events as {"items": [...]}, their
     * times set from now by the data's startHours and hours (an on-demand event's video stays
     * onDemandHours after its live part, until its endAt); ended live streams are left out and
     * the rest come soonest first.
     */
    private void events(HttpExchange exchange) throws IOException {
        Map<String, List<String>> query = query(exchange);
        String app = first(query, "appCode");
        if (!data.getAsJsonObject("apps").has(String.valueOf(app))) {
            json(exchange, 404, error("unknown app"));
            return;
        }
        String base = base(exchange);
        long hour = System.currentTimeMillis() / 3_600_000L * 3_600_000L;
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : data.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject();
            if (!event.getAsJsonArray("apps").contains(new JsonPrimitive(app))) continue;
            long start = hour + event.get("startHours").getAsLong() * 3_600_000L;
            long end = start + event.get("hours").getAsLong() * 3_600_000L;
            long available = end + (event.has("onDemandHours") ? event.get("onDemandHours").getAsLong() * 3_600_000L : 0);
            boolean live = event.get("type").getAsString().equals("livestream");
            if (live && end < System.currentTimeMillis()) continue;
            int id = event.get("id").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("slug", event.get("slug").getAsString());
            item.addProperty("status", "published");
            item.addProperty("eventType", event.get("type").getAsString());
            JsonArray appIds = new JsonArray();
            appIds.add(data.getAsJsonObject("apps").getAsJsonObject(app).get("id").getAsInt());
            item.add("appIds", appIds);
            item.add("stationIds", event.get("stations"));
            item.add("regionIds", new JsonArray());
            item.addProperty("title", event.get("title").getAsString());
            item.addProperty("description", event.get("description").getAsString());
            item.addProperty("isPremiumOnly", flag(event, "premium"));
            item.addProperty("isLoginRequired", flag(event, "login"));
            item.addProperty("isFeaturedEvent", flag(event, "featured"));
            item.addProperty("isLivePopupEnabled", flag(event, "livePopup"));
            for (String key : new String[]{"liveStartAt", "startAt"}) item.addProperty(key, time(ISO_TIME, start));
            item.addProperty("liveEndAt", time(ISO_TIME, end));
            item.addProperty("endAt", time(ISO_TIME, available));
            item.addProperty("highlightColour", "#1565c0");
            item.addProperty("imageHeroSmall", image(base, "event-" + id));
            item.addProperty("imageHeroLarge", image(base, "event-" + id));
            JsonObject assets = new JsonObject();
            assets.addProperty("thumbnail", image(base, "event-" + id));
            assets.addProperty("hls", base + PREFIX + "video/" + id + ".m3u8");
            JsonArray streams = new JsonArray();
            JsonArray videos = new JsonArray();
            JsonObject media = new JsonObject();
            media.add("assets", assets);
            if (live) {
                media.addProperty("id", id);
                media.addProperty("eventId", id);
                media.addProperty("orientation", "landscape");
                media.addProperty("name", event.get("title").getAsString());
                media.addProperty("broadcasting", start <= System.currentTimeMillis());
                streams.add(media);
            } else {
                media.addProperty("videoId", "video-" + id);
                media.addProperty("title", event.get("title").getAsString());
                media.addProperty("description", event.get("description").getAsString());
                media.addProperty("duration", event.get("hours").getAsInt() * 3600);
                media.addProperty("publishedAt", time(ISO_TIME, end));
                videos.add(media);
            }
            item.add("eventsLivestreams", streams);
            JsonArray links = new JsonArray();
            if (event.has("shuttlePage")) {
                JsonObject link = new JsonObject();
                link.addProperty("id", id);
                link.addProperty("eventId", id);
                link.add("appId", appIds.get(0));
                link.add("stationId", event.getAsJsonArray("stations").get(0));
                link.addProperty("shuttlelinkId", event.get("slug").getAsString());
                link.addProperty("shuttlelinkUrl", base + PREFIX + "pages/" + event.get("shuttlePage").getAsString());
                links.add(link);
            }
            item.add("eventsShuttlelinks", links);
            item.add("videos", videos);
            item.addProperty("createdAt", time(ISO_TIME, start));
            item.addProperty("updatedAt", time(ISO_TIME, start));
            items.add(item);
        }
        items.sort(Comparator.comparing(item -> item.get("startAt").getAsString()));
        JsonArray list = new JsonArray();
        items.stream().limit(Math.max(1, number(query, "_pp", 1000))).forEach(list::add);
        JsonObject answer = new JsonObject();
        answer.add("items", list);
        json(exchange, 200, answer);
    }

    // ---------------------------------------------------------------------------------------------
    // Accounts
    // ---------------------------------------------------------------------------------------------

    /** The account the request's Authorization token (with or without "Bearer ") belongs to, or null. */
    private synchronized JsonObject account(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("Authorization");
        String[] session = token == null ? null : sessions.get(token.replaceFirst("^Bearer ", ""));
        if (session == null || Long.parseLong(session[1]) < System.currentTimeMillis() / 1000) return null;
        return accounts.get(session[0]);
    }

    private synchronized JsonObject accountByEmail(String email) {
        for (JsonObject account : accounts.values()) {
            if (account.get("email").getAsString().equalsIgnoreCase(String.valueOf(email))) return account;
        }
        return null;
    }

    /** Opens a session for the account and tells its token in the X-Authorization headers. */
    private synchronized void signIn(HttpExchange exchange, JsonObject account) {
        String token = UUID.randomUUID().toString();
        long expiry = System.currentTimeMillis() / 1000 + data.get("tokenTtlSeconds").getAsLong();
        sessions.put(token, new String[]{account.get("id").getAsString(), String.valueOf(expiry)});
        exchange.getResponseHeaders().set("X-Authorization", "Bearer " + token);
        exchange.getResponseHeaders().set("X-Authorization-Expiry", String.valueOf(expiry));
    }

    /** POST login/ (email, password, appid): the init document with the user, or an error element. */
    private void login(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = form(StandInServer.body(exchange));
        JsonObject account = accountByEmail(first(form, "email"));
        if (account == null || !account.get("password").getAsString().equals(first(form, "password"))) {
            xml(exchange, 200, "<error" + attribute("message", "Wrong email or password") + "/>\n");
            return;
        }
        signIn(exchange, account);
        xml(exchange, 200, init(exchange, first(form, "appid"), account, null));
    }

    /** POST register/ (fullname, email, password, age, gender, appid): a new account, signed in. */
    private void register(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = form(StandInServer.body(exchange));
        String email = first(form, "email");
        String password = first(form, "password");
        if (email == null || !email.contains("@") || password == null || password.isEmpty()) {
            xml(exchange, 200, "<error" + attribute("message", "Enter an email address and a password") + "/>\n");
            return;
        }
        JsonObject account = new JsonObject();
        synchronized (this) {
            if (accountByEmail(email) != null) {
                xml(exchange, 200, "<error" + attribute("message", "There is already an account for " + email) + "/>\n");
                return;
            }
            account.addProperty("id", "u" + (1001 + accounts.size()));
            account.addProperty("email", email);
            account.addProperty("password", password);
            account.addProperty("name", String.valueOf(first(form, "fullname")));
            account.addProperty("age", String.valueOf(first(form, "age")));
            account.addProperty("gender", String.valueOf(first(form, "gender")));
            account.addProperty("premium", "inactive");
            account.addProperty("trialUsed", false);
            accounts.put(account.get("id").getAsString(), account);
        }
        signIn(exchange, account);
        xml(exchange, 200, init(exchange, first(form, "appid"), account, null));
    }

    /** GET reset/DEVICE/APP/EMAIL: the init document telling a reset link went out, when the account exists. */
    private void reset(HttpExchange exchange) throws IOException {
        String email = segment(exchange, 3);
        if (accountByEmail(email) == null) {
            xml(exchange, 200, "<error" + attribute("message", "There is no account for " + email) + "/>\n");
            return;
        }
        xml(exchange, 200, init(exchange, segment(exchange, 2), null, "We have sent a link to reset your password to " + email));
    }

    /** GET verify/DEVICE/APP/HASH: whether an account's hash (MD5 of its email) is HASH. */
    private void verify(HttpExchange exchange) throws IOException {
        boolean known = false;
        synchronized (this) {
            for (JsonObject account : accounts.values()) known |= md5(account.get("email").getAsString().toLowerCase(Locale.UK)).equals(segment(exchange, 3));
        }
        xml(exchange, 200, "<verify><account>" + known + "</account></verify>\n");
    }

    /** GET makeToken/TOKEN/DEVICE: a fresh token for the session TOKEN opened, which ends. */
    private void makeToken(HttpExchange exchange) throws IOException {
        String[] session;
        synchronized (this) {
            session = sessions.remove(String.valueOf(segment(exchange, 1)).replaceFirst("^Bearer ", ""));
        }
        JsonObject result = new JsonObject();
        result.addProperty("success", session != null && accounts.containsKey(session[0]));
        if (session != null && accounts.containsKey(session[0])) {
            signIn(exchange, accounts.get(session[0]));
        } else {
            result.addProperty("error", "Unknown token");
        }
        json(exchange, 200, result);
    }

    /**
     * POST authorizationCode (scope, client_id, redirect_uri) with the user's token: a new OAuth2
     * code for the account, for the voice assistant to redeem (nothing here does); 401 without a session.
     */
    private void authorizationCode(HttpExchange exchange) throws IOException {
        if (account(exchange) == null) {
            json(exchange, 401, error("Unauthorized"));
            return;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("oAuth2AuthorizationCode", UUID.randomUUID().toString().replace("-", ""));
        json(exchange, 200, answer);
    }

    /** GET logout/DEVICE/APP/USER with the user's token: ends the session. */
    private void logout(HttpExchange exchange) throws IOException {
        JsonObject account = account(exchange);
        if (account == null || !account.get("id").getAsString().equals(segment(exchange, 3))) {
            xml(exchange, 200, "<error" + attribute("message", "You are not signed in") + "/>\n");
            return;
        }
        synchronized (this) {
            sessions.remove(exchange.getRequestHeaders().getFirst("Authorization").replaceFirst("^Bearer ", ""));
        }
        xml(exchange, 200, "<logout" + attribute("message", "You are signed out") + "/>\n");
    }

    /** GET settings/save/DEVICE/APP/USER/PUSH/EMAIL/LOCATION: keeps the user's choices (1 or 0). */
    private void saveSettings(HttpExchange exchange) throws IOException {
        JsonObject account;
        synchronized (this) {
            account = accounts.get(segment(exchange, 4));
        }
        if (account == null) {
            xml(exchange, 404, "<error" + attribute("message", "Unknown user") + "/>\n");
            return;
        }
        JsonObject settings = new JsonObject();
        settings.addProperty("push", "1".equals(segment(exchange, 5)));
        settings.addProperty("email", "1".equals(segment(exchange, 6)));
        settings.addProperty("location", "1".equals(segment(exchange, 7)));
        synchronized (this) {
            account.add("settings", settings);
        }
        xml(exchange, 200, "<settings" + attribute("push", settings.get("push")) + attribute("email", settings.get("email"))
                + attribute("location", settings.get("location")) + "/>\n");
    }

    /** GET premiumStatusForUser with a token: the account's subscription state. */
    private void premiumStatus(HttpExchange exchange) throws IOException {
        JsonObject account = account(exchange);
        if (account == null) {
            json(exchange, 401, error("not signed in"));
            return;
        }
        JsonObject status = new JsonObject();
        status.addProperty("state", account.get("premium").getAsString());
        status.addProperty("trial_used", flag(account, "trialUsed"));
        status.addProperty("payment_source", text(account, "paymentSource"));
        status.addProperty("expires_at", text(account, "expires"));
        json(exchange, 200, status);
    }

    /**
     * With the signed-in account's token: GET subscriptions?type=T[&id=N]: its subscriptions of
     * type T as {"data": [...]}; POST subscriptions {type, value, entity_metadata: [{entity_id,
     * entity_type}]}: adds one, or updates the value of the one of that type for that entity;
     * DELETE subscriptions?type=T&id=N: removes it.
     */
    private void subscriptions(HttpExchange exchange) throws IOException {
        JsonObject account = account(exchange);
        if (account == null) {
            json(exchange, 401, error("not signed in"));
            return;
        }
        Map<String, List<String>> query = query(exchange);
        String now = time(ISO_TIME, System.currentTimeMillis());
        synchronized (this) {
            List<JsonObject> own = subscriptions.computeIfAbsent(account.get("id").getAsString(), id -> new ArrayList<>());
            switch (exchange.getRequestMethod()) {
                case "POST": {
                    JsonObject sent = JsonParser.parseString(StandInServer.body(exchange)).getAsJsonObject();
                    JsonObject entity = sent.getAsJsonArray("entity_metadata").get(0).getAsJsonObject();
                    JsonObject subscription = null;
                    for (JsonObject kept : own) {
                        JsonObject keptEntity = kept.getAsJsonArray("entity_metadata").get(0).getAsJsonObject();
                        if (kept.get("type").equals(sent.get("type")) && keptEntity.get("entity_id").getAsInt() == entity.get("entity_id").getAsInt()
                                && keptEntity.get("entity_type").equals(entity.get("entity_type"))) {
                            subscription = kept;
                        }
                    }
                    int status = subscription == null ? 201 : 200;
                    if (subscription == null) {
                        subscription = sent.deepCopy();
                        subscription.addProperty("id", ++lastSubscriptionId);
                        subscription.addProperty("created_at", now);
                        own.add(subscription);
                    }
                    if (sent.has("value")) subscription.add("value", sent.get("value"));
                    subscription.addProperty("updated_at", now);
                    json(exchange, status, subscription);
                    return;
                }
                case "DELETE":
                    for (JsonObject kept : own) {
                        if (kept.get("id").getAsString().equals(first(query, "id")) && kept.get("type").getAsString().equals(first(query, "type"))) {
                            own.remove(kept);
                            json(exchange, 200, kept);
                            return;
                        }
                    }
                    json(exchange, 404, error("no such subscription"));
                    return;
                default: {
                    JsonArray list = new JsonArray();
                    for (JsonObject kept : own) {
                        if (kept.get("type").getAsString().equals(first(query, "type"))
                                && (first(query, "id") == null || kept.get("id").getAsString().equals(first(query, "id")))) {
                            list.add(kept);
                        }
                    }
                    json(exchange, 200, wrap(list));
                }
            }
        }
    }

    /** GET (profile) or DELETE (the account, its sessions and subscriptions) shepherd/users/ID with ID's token. */
    private void shepherdUser(HttpExchange exchange) throws IOException {
        JsonObject account = account(exchange);
        String id = segment(exchange, 2);
        if (account == null || !account.get("id").getAsString().equals(id)) {
            json(exchange, 401, error("not signed in as " + id));
            return;
        }
        JsonObject user = new JsonObject();
        user.addProperty("code", 200);
        if (exchange.getRequestMethod().equals("DELETE")) {
            synchronized (this) {
                accounts.remove(id);
                subscriptions.remove(id);
                sessions.values().removeIf(session -> session[0].equals(id));
            }
            user.addProperty("status", "deleted");
            json(exchange, 200, user);
            return;
        }
        String email = account.get("email").getAsString();
        JsonObject profile = new JsonObject();
        profile.addProperty("id", id);
        profile.addProperty("email", email);
        profile.addProperty("firstName", account.get("name").getAsString());
        profile.addProperty("age", account.get("age").getAsString());
        profile.addProperty("gender", account.get("gender").getAsString());
        JsonObject miscellaneous = new JsonObject();
        miscellaneous.addProperty("premiumTrialUsed", flag(account, "trialUsed") ? "1" : "0");
        miscellaneous.addProperty("premiumState", account.get("premium").getAsString());
        miscellaneous.addProperty("hash", md5(email.toLowerCase(Locale.UK)));
        miscellaneous.addProperty("saltedHash", md5("listen:" + email.toLowerCase(Locale.UK)));
        JsonArray clients = new JsonArray();
        data.getAsJsonObject("apps").keySet().forEach(clients::add);
        miscellaneous.add("clients", clients);
        user.addProperty("status", "ok");
        user.add("profile", profile);
        user.add("miscellaneous", miscellaneous);
        json(exchange, 200, user);
    }

    // ---------------------------------------------------------------------------------------------
    // Audio, images, pages
    // ---------------------------------------------------------------------------------------------

    /**
     * Silent MPEG-1 layer III frames; with a title, an ICY metadata block (StreamTitle) after each
     * frame, the first one carrying the title.
     */
    private static byte[] mp3(int seconds, String title) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        int frames = seconds * 44100 / 1152;
        byte[] metadata = title == null ? null : ("StreamTitle='" + title.replace("'", "") + "';").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < frames; i++) {
            byte[] frame = new byte[MP3_FRAME];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            stream.write(frame, 0, frame.length);
            if (metadata != null) {
                byte[] block = new byte[i == 0 ? 1 + (metadata.length + 15) / 16 * 16 : 1];
                block[0] = (byte) ((block.length - 1) / 16);
                if (i == 0) System.arraycopy(metadata, 0, block, 1, metadata.length);
                stream.write(block, 0, block.length);
            }
        }
        return stream.toByteArray();
    }

    /**
     * GET stream/CODE/FILE.mp3: a few seconds of the live stream; with Icy-MetaData: 1 its title is the track playing now.
     * An HLS station's GET stream/CODE/Q.m3u8: its live playlist, the last three 10-second segments by the clock,
     * GET stream/CODE/Q/N.mp3 (their media: the stream's audio, without titles).
     */
    private void stream(HttpExchange exchange) throws IOException {
        JsonObject station = station(segment(exchange, 1));
        String file = String.valueOf(segment(exchange, 2));
        boolean hls = file.endsWith(".m3u8") || segment(exchange, 3) != null;
        if (station == null || hls && !flag(station, "hls")) {
            json(exchange, 404, error("unknown station"));
            return;
        }
        if (segment(exchange, 3) != null) {
            bytes(exchange, "audio/mpeg", mp3(10, null));
            return;
        }
        if (hls) {
            long first = System.currentTimeMillis() / 10_000L - 3;
            StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
            for (long n = first; n < first + 3; n++) playlist.append("#EXTINF:10.0,\n").append(file.replace(".m3u8", "")).append('/').append(n).append(".mp3\n");
            StandInServer.respond(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
            return;
        }
        String title = null;
        if ("1".equals(exchange.getRequestHeaders().getFirst("Icy-MetaData"))) {
            long[] playing = playing(station, System.currentTimeMillis());
            JsonArray track = playing == null ? null : track(station, (int) playing[0]);
            title = track == null ? station.get("name").getAsString() : track.get(0).getAsString() + " - " + track.get(1).getAsString();
            if (station.has("advert")) title = advertTitle(station.getAsJsonObject("advert"));
            exchange.getResponseHeaders().set("icy-metaint", String.valueOf(MP3_FRAME));
            exchange.getResponseHeaders().set("icy-name", station.get("name").getAsString());
        }
        bytes(exchange, "audio/mpeg", mp3(LIVE_SECONDS, title));
    }

    /** An advert break's stream title: adwData= and its Base64 key=value parts (length in ms, ad context). */
    private static String advertTitle(JsonObject advert) {
        Base64.Encoder base64 = Base64.getEncoder();
        return "adwData=" + base64.encodeToString(("duration=" + advert.get("seconds").getAsInt() * 1000).getBytes(StandardCharsets.UTF_8))
                + "," + base64.encodeToString(("ctx=" + advert.get("context").getAsString()).getBytes(StandardCharsets.UTF_8));
    }

    /** GET instream/DEVICE/APP/STATION/.../oblenoContext=CONTEXT/...: the advert page for a break's context. */
    private void instream(HttpExchange exchange) throws IOException {
        String context = null;
        for (String part : exchange.getRequestURI().getPath().split("/")) {
            if (part.startsWith("oblenoContext=")) context = URLDecoder.decode(part.substring(14), StandardCharsets.UTF_8);
        }
        if (context == null) {
            xml(exchange, 404, "<error>no ad context</error>");
            return;
        }
        xml(exchange, 200, "<instream><fullscreenhtml><![CDATA[<html><body><h1>Advert: " + context.replace("]]>", "")
                + "</h1></body></html>]]></fullscreenhtml></instream>");
    }

    /** GET audio/ID.mp3: an episode's audio, the data's "seconds" long. */
    private void audio(HttpExchange exchange) throws IOException {
        String id = String.valueOf(segment(exchange, 1)).replace(".mp3", "");
        JsonObject episode = id.matches("\\d+") ? episode(Integer.parseInt(id)) : null;
        if (episode == null) {
            json(exchange, 404, error("unknown episode"));
            return;
        }
        bytes(exchange, "audio/mpeg", mp3(episode.get("seconds").getAsInt(), null));
    }

    /**
     * GET video/ID.m3u8: an event's video as an HLS playlist of 10-second segments, GET video/ID/N.mp3
     * (their media: silent audio, no picture); a live stream's playlist is the last three segments
     * by the clock, an on-demand one holds the whole event.
     */
    private void video(HttpExchange exchange) throws IOException {
        String name = String.valueOf(segment(exchange, 1));
        JsonObject event = null;
        for (JsonElement element : data.getAsJsonArray("events")) {
            if (name.replace(".m3u8", "").equals(element.getAsJsonObject().get("id").getAsString())) event = element.getAsJsonObject();
        }
        if (event == null) {
            json(exchange, 404, error("unknown video"));
            return;
        }
        if (segment(exchange, 2) != null) {
            bytes(exchange, "audio/mpeg", mp3(10, null));
            return;
        }
        boolean live = event.get("type").getAsString().equals("livestream");
        long first = live ? System.currentTimeMillis() / 10_000L - 3 : 0;
        long count = live ? 3 : event.get("hours").getAsLong() * 360;
        StringBuilder playlist = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long n = first; n < first + count; n++) playlist.append("#EXTINF:10.0,\n").append(event.get("id").getAsString()).append('/').append(n).append(".mp3\n");
        if (!live) playlist.append("#EXT-X-ENDLIST\n");
        StandInServer.respond(exchange, 200, "application/vnd.apple.mpegurl", playlist.toString());
    }

    /** GET image/NAME.png: a plain square, a station's colour for its code, else a colour of the name. */
    private void image(HttpExchange exchange) throws IOException {
        String name = String.valueOf(segment(exchange, 1)).replace(".png", "");
        JsonObject station = station(name);
        Color color = station != null ? Color.decode(field(station, "color").getAsString()) : Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.7f);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        bytes(exchange, "image/png", png.toByteArray());
    }

    /**
     * GET pages/NAME: a plain web page of the data's pages (help, terms...), or a show's (show-ID)
     * or an episode's (episode-ID) with its title and its show's description; login greets the
     * signed-in user.
     */
    private void page(HttpExchange exchange) throws IOException {
        JsonObject pages = data.getAsJsonObject("pages");
        String name = String.valueOf(segment(exchange, 1));
        JsonObject episode = name.matches("episode-\\d{1,9}") ? episode(Integer.parseInt(name.substring(8))) : null;
        JsonObject show = episode != null ? show(episode.get("show").getAsInt()) : name.matches("show-\\d{1,9}") ? show(Integer.parseInt(name.substring(5))) : null;
        if (show != null) {
            JsonArray page = new JsonArray();
            page.add((episode != null ? episode : show).get("title"));
            page.add(show.get("description"));
            pages = new JsonObject();
            pages.add(name, page);
        }
        if (!pages.has(name)) {
            StandInServer.respond(exchange, 404, "text/html", "<html><body>No such page</body></html>");
            return;
        }
        JsonObject account = name.equals("login") ? account(exchange) : null;
        if (name.equals("login") && account == null) {
            StandInServer.respond(exchange, 401, "text/html", "<html><body>Not signed in</body></html>");
            return;
        }
        String title = pages.getAsJsonArray(name).get(0).getAsString();
        String body = pages.getAsJsonArray(name).get(1).getAsString() + (account == null ? "" : " " + account.get("name").getAsString());
        StandInServer.respond(exchange, 200, "text/html", "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + body + "</p></body></html>");
    }
}
