// Stand-in for the ad SDK's event collector (com.obleno.mercury): takes the uploader's frames
// (EventFrameV2), keeps every event it is sent, and lists them back. Its one setting, maintenance,
// makes it answer 503 until it is switched off again.
package server;

import com.google.protobuf.InvalidProtocolBufferException;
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

    @Override
    public void register(StandInServer server) {
        server.handle("/mercury/events", this::events);
        server.handle("/mercury/received", this::received);
        server.handle("/mercury/maintenance", this::maintenance);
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
}
