/*
 * Stand-in for the Google Geocoding web service, which this build cannot reach. A small HTTP
 * server on 127.0.0.1 that answers GET <base>json?latlng=LAT,LON... with the same JSON shape
 * ({"status":"OK","results":[{"formatted_address":...}]}), naming the nearest place of the list
 * below; a point farther than MAX_DISTANCE_KM from all of them gets "ZERO_RESULTS". Runs and tests
 * start it on a free port and point the app at it with the "espy.geocoder.url" system property.
 */
package com.pridetia.espy.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GeocoderStubServer {

    private static final double MAX_DISTANCE_KM = 50;
    private static final Pattern LATLNG = Pattern.compile("latlng=([-+]?[\\d.]+),([-+]?[\\d.]+)");

    /** Latitude, longitude and the address answered for them. */
    private static final Object[][] PLACES = {
            {45.6495, 13.7768, "Piazza Unità d'Italia, 34121 Trieste TS, Italy"},
            {45.6580, 13.8276, "Strada del Friuli, 34136 Trieste TS, Italy"},
            {45.7000, 13.7300, "Miramare, 34151 Trieste TS, Italy"},
            {45.4408, 12.3155, "Piazza San Marco, 30124 Venezia VE, Italy"},
            {45.4642, 9.1900, "Piazza del Duomo, 20122 Milano MI, Italy"},
            {41.9028, 12.4964, "Piazza Venezia, 00186 Roma RM, Italy"},
            {51.5074, -0.1278, "Trafalgar Square, London WC2N 5DN, UK"},
    };

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();

    public GeocoderStubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/maps/api/geocode/", this::handle);
        server.start();
    }

    /** The base URL that GeocoderHttpClient appends "json?latlng=..." to. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/maps/api/geocode/";
    }

    public int requests() {
        return requests.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        String query = exchange.getRequestURI().getRawQuery();
        Matcher m = LATLNG.matcher(query == null ? "" : query);
        String body;
        int status = 200;
        if (!exchange.getRequestURI().getPath().endsWith("/json") || !m.find()) {
            status = 400;
            body = "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
        } else {
            String address = nearest(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            body = address == null
                    ? "{\"status\":\"ZERO_RESULTS\",\"results\":[]}"
                    : "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"" + address.replace("\"", "\\\"") + "\"}]}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static String nearest(double lat, double lon) {
        String best = null;
        double bestKm = MAX_DISTANCE_KM;
        for (Object[] place : PLACES) {
            double km = distanceKm(lat, lon, (Double) place[0], (Double) place[1]);
            if (km <= bestKm) {
                bestKm = km;
                best = (String) place[2];
            }
        }
        return best;
    }

    private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
