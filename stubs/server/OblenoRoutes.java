// Stand-in for the ad SDK's ad server: answers VAST ad requests from obleno-ads.tsv and records
// the impression, tracking and error beacons the SDK calls.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class OblenoRoutes implements StandInServer.Routes {

    private static final String[] QUARTILES = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"};

    private final List<String[]> ads = new ArrayList<>();
    private final List<String[]> podcasts = new ArrayList<>();
    private final List<String> beacons = Collections.synchronizedList(new ArrayList<>());

    public OblenoRoutes() throws IOException {
        for (String line : StandInServer.data("obleno-ads.tsv").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) ads.add(line.split("\t"));
        }
        for (String line : StandInServer.data("obleno-podcasts.tsv").split("\n")) {
            if (!line.isBlank() && !line.startsWith("#")) podcasts.add(line.split("\t"));
        }
    }

    @Override
    public void register(StandInServer server) {
        // GET /obleno/vast?ads=N[&type=audio|video][&exclude=id,id]: up to N ads of the data file
        // in order, as one VAST document; no match gives an empty VAST with an error URL.
        server.handle("/obleno/vast", exchange -> {
            Map<String, String> query = query(exchange);
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            int max = Integer.parseInt(query.getOrDefault("ads", "1"));
            String type = query.get("type");
            List<String> exclude = List.of(query.getOrDefault("exclude", "").split(","));
            StringBuilder vast = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"4.1\">\n");
            int sequence = 0;
            for (String[] ad : ads) {
                if (sequence == max) break;
                if ((type != null && !type.equals(ad[1])) || exclude.contains(ad[0])) continue;
                vast.append(ad(base, ad, ++sequence, null));
            }
            if (sequence == 0) vast.append(" <Error><![CDATA[").append(base).append("/obleno/error?code=[ERRORCODE]]]></Error>\n");
            vast.append("</VAST>\n");
            StandInServer.respond(exchange, 200, "application/xml", vast.toString());
        });
        // GET /obleno/media/<file>: an audio ad's media file, silent MP3 frames (128 kbit/s,
        // 44.1 kHz) as long as the ad's duration; other media are not served.
        server.handle("/obleno/media/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            for (String[] ad : ads) {
                if (ad[5].equals(path) && "audio/mpeg".equals(ad[4])) {
                    byte[] mp3 = silentMp3(ad[3]);
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, mp3.length);
                    try (java.io.OutputStream out = exchange.getResponseBody()) {
                        out.write(mp3);
                    }
                    return;
                }
            }
            StandInServer.respond(exchange, 404, "text/plain", "");
        });
        // GET /obleno/podcast/<episode>.mp3: the episode's audio with its ads in (silent MP3 frames
        // as long as the episode); with ?format=vast, the VAST of the ads inserted, each with its
        // position in the episode.
        server.handle("/obleno/podcast/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String episode = path.substring("/obleno/podcast/".length()).replace(".mp3", "");
            for (String[] podcast : podcasts) {
                if (!podcast[0].equals(episode)) continue;
                if ("vast".equals(query(exchange).get("format"))) {
                    String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
                    StringBuilder vast = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"4.1\">\n");
                    int sequence = 0;
                    for (String inserted : "-".equals(podcast[2]) ? new String[0] : podcast[2].split(",")) {
                        String[] idAndPosition = inserted.split("@");
                        for (String[] ad : ads) {
                            if (ad[0].equals(idAndPosition[0])) vast.append(ad(base, ad, ++sequence, idAndPosition[1]));
                        }
                    }
                    vast.append("</VAST>\n");
                    StandInServer.respond(exchange, 200, "application/xml", vast.toString());
                } else {
                    byte[] mp3 = silentMp3(podcast[1]);
                    exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
                    exchange.sendResponseHeaders(200, mp3.length);
                    try (java.io.OutputStream out = exchange.getResponseBody()) {
                        out.write(mp3);
                    }
                }
                return;
            }
            StandInServer.respond(exchange, 404, "text/plain", "");
        });
        server.handle("/obleno/impression", exchange -> record(exchange, "impression"));
        server.handle("/obleno/track", exchange -> record(exchange, "track"));
        server.handle("/obleno/error", exchange -> record(exchange, "error"));
        // GET /obleno/beacons: the beacons recorded so far, one a line ("kind ad event").
        server.handle("/obleno/beacons", exchange -> {
            synchronized (beacons) {
                StandInServer.respond(exchange, 200, "text/plain", String.join("\n", beacons));
            }
        });
    }

    private String ad(String base, String[] ad, int sequence, String position) {
        String id = ad[0];
        StringBuilder xml = new StringBuilder();
        xml.append(" <Ad id=\"").append(id).append("\" sequence=\"").append(sequence).append("\" adType=\"").append(ad[1]).append("\">\n")
                .append("  <InLine>\n   <AdSystem version=\"1\">stand-in</AdSystem>\n")
                .append("   <AdTitle>").append(ad[2]).append("</AdTitle>\n")
                .append("   <Impression><![CDATA[").append(base).append("/obleno/impression?ad=").append(id).append("]]></Impression>\n")
                .append("   <Error><![CDATA[").append(base).append("/obleno/error?ad=").append(id).append("&code=[ERRORCODE]]]></Error>\n")
                .append("   <Creatives>\n    <Creative id=\"").append(id).append("-linear\">\n     <Linear>\n")
                .append("      <Duration>").append(ad[3]).append("</Duration>\n      <TrackingEvents>\n");
        for (String event : QUARTILES) {
            xml.append("       <Tracking event=\"").append(event).append("\"><![CDATA[").append(base)
                    .append("/obleno/track?ad=").append(id).append("&event=").append(event).append("&t=[TIMESTAMP]]]></Tracking>\n");
        }
        xml.append("      </TrackingEvents>\n      <VideoClicks><ClickThrough><![CDATA[").append(ad[7]).append("]]></ClickThrough></VideoClicks>\n")
                .append("      <MediaFiles>\n       <MediaFile delivery=\"progressive\" type=\"").append(ad[4]).append("\" bitrate=\"128\"><![CDATA[")
                .append(base).append(ad[5]).append("]]></MediaFile>\n      </MediaFiles>\n     </Linear>\n    </Creative>\n");
        if (!"-".equals(ad[6])) {
            xml.append("    <Creative id=\"").append(id).append("-companion\">\n     <CompanionAds>\n")
                    .append("      <Companion width=\"300\" height=\"250\">\n")
                    .append("       <StaticResource creativeType=\"image/png\"><![CDATA[").append(base).append(ad[6]).append("]]></StaticResource>\n")
                    .append("       <CompanionClickThrough><![CDATA[").append(ad[7]).append("]]></CompanionClickThrough>\n")
                    .append("       <TrackingEvents><Tracking event=\"creativeView\"><![CDATA[").append(base)
                    .append("/obleno/track?ad=").append(id).append("&event=creativeView]]></Tracking></TrackingEvents>\n")
                    .append("      </Companion>\n     </CompanionAds>\n    </Creative>\n");
        }
        xml.append("   </Creatives>\n   <Extensions><Extension type=\"").append(position == null ? "obleno" : "AdServer")
                .append("\"><AdContext>").append(id).append("-context</AdContext>");
        if (position != null) xml.append("<Position>").append(position).append("</Position>");
        xml.append("</Extension></Extensions>\n  </InLine>\n </Ad>\n");
        return xml.toString();
    }

    /** MPEG-1 layer III frames of 1152 samples (417 bytes at 128 kbit/s, 44.1 kHz) for a HH:MM:SS duration. */
    private static byte[] silentMp3(String duration) {
        String[] parts = duration.split(":");
        double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        int frames = (int) Math.ceil(seconds * 44100 / 1152);
        byte[] mp3 = new byte[frames * 417];
        for (int i = 0; i < frames; i++) {
            mp3[i * 417] = (byte) 0xFF;
            mp3[i * 417 + 1] = (byte) 0xFB;
            mp3[i * 417 + 2] = (byte) 0x90;
        }
        return mp3;
    }

    private void record(HttpExchange exchange, String kind) throws IOException {
        Map<String, String> query = query(exchange);
        beacons.add(kind + " " + query.getOrDefault("ad", "-") + " " + query.getOrDefault("event", query.getOrDefault("code", "-")));
        StandInServer.respond(exchange, 200, "text/plain", "");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }
}
