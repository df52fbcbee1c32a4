/*
 * Stand-in for the nextbike API server, which this machine can't reach: an HTTP server on
 * 127.0.0.1 that answers the two endpoints of BikeService from the data files it is given.
 * GET maps/nextbike-live.json[?city=N] serves the live data, with city=N only the country and the
 * city whose uid is N. GET api/getFlexzones.json?domain=X wraps the flex zone of domain X as
 * {"geojson":{"nodeValue":...}}, without that node for a domain the data lacks. Anything else: 404.
 */
package nextbike;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NextbikeServer {
    public static final String EXAMPLE_LIVE = "stubs/server/nextbike-live.json";
    public static final String EXAMPLE_FLEXZONES = "stubs/server/flexzones.json";

    private final JsonObject live;
    private final JsonObject flexzones;
    private final HttpServer server;

    /** Serves the live data and the flex zones (an object of GeoJSON by domain) of the two files. */
    public NextbikeServer(String liveFile, String flexzonesFile) throws IOException {
        live = read(liveFile);
        flexzones = read(flexzonesFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private static JsonObject read(String file) throws IOException {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(parts[0], parts.length > 1 ? parts[1] : "");
            }
        }
        JsonObject answer = null;
        switch (exchange.getRequestURI().getPath()) {
            case "/maps/nextbike-live.json":
                answer = query.containsKey("city") ? city(Integer.parseInt(query.get("city"))) : live;
                break;
            case "/api/getFlexzones.json":
                answer = new JsonObject();
                JsonElement zone = flexzones.get(String.valueOf(query.get("domain")));
                if (zone != null) {
                    JsonObject geojson = new JsonObject();
                    geojson.add("nodeValue", zone);
                    answer.add("geojson", geojson);
                }
                break;
        }
        byte[] body = (answer == null ? "Not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonObject city(int uid) {
        JsonArray countries = new JsonArray();
        for (JsonElement country : live.getAsJsonArray("countries")) {
            JsonArray cities = new JsonArray();
            for (JsonElement city : country.getAsJsonObject().getAsJsonArray("cities")) {
                if (city.getAsJsonObject().get("uid").getAsInt() == uid) cities.add(city);
            }
            if (cities.size() > 0) {
                JsonObject match = country.getAsJsonObject().deepCopy();
                match.add("cities", cities);
                countries.add(match);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("countries", countries);
        return answer;
    }
}
