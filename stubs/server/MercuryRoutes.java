// Stand-in for the ad SDK's event collector (com.obleno.mercury): takes the uploader's frames
// (EventFrameV2), keeps every event it is sent, and lists them back. Its one setting, maintenance,
// makes it answer 503 until it is switched off again. Beside it, the data collector's endpoints
// (profile, polling, dynamic, tracking, selfDeclared under /datacollector/) take the collectors'
// protobuf messages and keep one line a message: endpoint, listener id, what it carries.
package server;

import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.obleno.datacollector.internal.proto.messages.Common;
import com.obleno.datacollector.internal.proto.messages.Polling;
import com.obleno.datacollector.internal.proto.messages.Profile;
import com.obleno.datacollector.internal.proto.messages.Tracking;
import com.obleno.mercury.events.proto.EventFrameV2;
import com.obleno.mercury.events.proto.EventPacketV2;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MercuryRoutes implements StandInServer.Routes {
    /** One line a received event: frame uuid, event uuid, payload type, payload text. */
    private final List<String> received = new ArrayList<>();
    private boolean maintenance;
    /** One line a collector message: endpoint, listener id, the message's fields in one line. */
    private final List<String> collected = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        server.handle("/mercury/events", this::events);
        server.handle("/mercury/received", this::received);
        server.handle("/mercury/maintenance", this::maintenance);
        server.handle("/datacollector/", this::collect);
        server.handle("/datacollector-received", this::collected);
    }

    private synchronized void events(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "text/plain", "");
            return;
        }
        if (maintenance) {
            StandInServer.respond(exchange, 503, "text/plain", "maintenance");
            return;
        }
        EventFrameV2 frame;
        try {
            frame = EventFrameV2.parseFrom(exchange.getRequestBody().readAllBytes());
        } catch (InvalidProtocolBufferException e) {
            StandInServer.respond(exchange, 400, "text/plain", "not a frame");
            return;
        }
        for (EventPacketV2 packet : frame.getEventsList()) {
            received.add(frame.getFrameUuid() + " " + packet.getEventUuid() + " " + packet.getPayloadMessageType() + " "
                    + packet.getPayload().toStringUtf8());
        }
        StandInServer.respond(exchange, 200, "application/json",
                "{\"frame\":\"" + frame.getFrameUuid() + "\",\"events\":" + frame.getEventsCount() + "}");
    }

    private synchronized void received(HttpExchange exchange) throws IOException {
        StandInServer.respond(exchange, 200, "text/plain", String.join("\n", received));
    }

    /** POST ?on=true or ?on=false */
    private synchronized void maintenance(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        maintenance = "on=true".equals(query);
        StandInServer.respond(exchange, 200, "text/plain", String.valueOf(maintenance));
    }

    private synchronized void collect(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandInServer.respond(exchange, 405, "text/plain", "");
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Message message;
        Common.HeaderFields headerFields;
        try {
            switch (endpoint) {
                case "profile":
                    Profile.ProfileEndpoint profile = Profile.ProfileEndpoint.parseFrom(body);
                    message = profile;
                    headerFields = profile.getHeaderFields();
                    break;
                case "selfDeclared":
                    Profile.SelfDeclaredEndpoint selfDeclared = Profile.SelfDeclaredEndpoint.parseFrom(body);
                    message = selfDeclared;
                    headerFields = selfDeclared.getHeaderFields();
                    break;
                case "polling":
                    Polling.PollingEndpoint polling = Polling.PollingEndpoint.parseFrom(body);
                    message = polling;
                    headerFields = polling.getHeaderFields();
                    break;
                case "dynamic":
                    Tracking.DynamicEndpoint dynamic = Tracking.DynamicEndpoint.parseFrom(body);
                    message = dynamic;
                    headerFields = dynamic.getHeaderFields();
                    break;
                case "tracking":
                    Tracking.TrackingEndpoint tracking = Tracking.TrackingEndpoint.parseFrom(body);
                    message = tracking;
                    headerFields = tracking.getHeaderFields();
                    break;
                default:
                    StandInServer.respond(exchange, 404, "text/plain", "no endpoint " + endpoint);
                    return;
            }
        } catch (InvalidProtocolBufferException e) {
            StandInServer.respond(exchange, 400, "text/plain", "not a " + endpoint + " message");
            return;
        }
        if (!headerFields.hasListenerID()) {
            StandInServer.respond(exchange, 400, "text/plain", "no listener id");
            return;
        }
        collected.add(endpoint + " " + headerFields.getListenerID() + " "
                + message.toString().replace('\n', ' ').trim());
        StandInServer.respond(exchange, 200, "application/json", "{\"endpoint\":\"" + endpoint + "\"}");
    }

    private synchronized void collected(HttpExchange exchange) throws IOException {
        StandInServer.respond(exchange, 200, "text/plain", String.join("\n", collected));
    }
}
