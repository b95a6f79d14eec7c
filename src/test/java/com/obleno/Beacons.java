package com.obleno;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import server.StandInServer;

/** The ad beacons the stand-in server recorded so far, one a line (GET /obleno/beacons). */
public final class Beacons {

    public static String of(StandInServer server) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/obleno/beacons").openConnection();
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
