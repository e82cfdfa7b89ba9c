// Stand-in for the StopanGo API server, which cannot be had: a small HTTP server on this machine that
// computes every answer of StopangoAPI from stopango-data.json (stops, lines and their timetables),
// with times counted from now. Tokens are issued at login and not checked, as the app sends them.
package obtevio.stopango.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

/**
 * Loads the data file once per instance. It indexes stops by id and groups stops that share a name
 * into stopboards. start binds one HttpServer under /v3/, and handle routes each path to login,
 * localities, stopboards or connection. IllegalArgumentException and NoSuchElementException become
 * 400 with an error body, and unknown paths become 404. Departures come from each line's first,
 * last and headway timetable, checked over today and tomorrow, with minutes_between per stop
 * index. The stopboard builds a connection id from the line index, the trip start in epoch minutes
 * and the stop index, and connection parses that id back and checks it against tripStarts before
 * answering.
 */
public class StopangoServer {
    private static final int LIVE_MINUTES = 20;
    private static final int DEPARTURES_PER_LINE = 3;
    private static final int DEPARTURES_PER_STOPBOARD = 8;
    private static HttpServer server;

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final ZoneId zone;
    private final Map<String, JsonObject> stops = new HashMap<>();
    /** Stops of one name make one stopboard, in the data file's order. */
    private final Map<String, List<JsonObject>> stopboards = new LinkedHashMap<>();

    /** Serves the API at the endpoint's host and port, once per JVM. */
    public static synchronized void start(String endpoint) throws IOException {
        if (server != null) return;
        URI uri = URI.create(endpoint);
        StopangoServer api = new StopangoServer();
        try {
            server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        } catch (BindException e) {
            return; // served already, by this class under another class loader
        }
        server.createContext("/v3/", api::handle);
        server.start();
    }

    /** Stops serving, as when the network is gone; start serves again. */
    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private StopangoServer() {
        data = gson.fromJson(new InputStreamReader(StopangoServer.class.getResourceAsStream("/stopango-data.json"),
                StandardCharsets.UTF_8), JsonObject.class);
        zone = ZoneId.of(data.get("zone").getAsString());
        for (JsonElement element : data.getAsJsonArray("stops")) {
            JsonObject stop = element.getAsJsonObject();
            stops.put(stop.get("id").getAsString(), stop);
            stopboards.computeIfAbsent(stop.get("name").getAsString(), name -> new ArrayList<>()).add(stop);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        JsonObject body;
        try {
            if (path.equals("/v3/login/guest/") && exchange.getRequestMethod().equals("POST")) {
                body = login(params(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()));
            } else if (path.startsWith("/v3/localities/")) {
                body = localities(path.substring("/v3/localities/".length()));
            } else if (path.equals("/v3/stopboards")) {
                body = stopboards(params(exchange.getRequestURI().getRawQuery()));
            } else if (path.startsWith("/v3/connections/")) {
                body = connection(path.substring("/v3/connections/".length()).replace("/", ""));
            } else {
                status = 404;
                body = error("no such call");
            }
        } catch (IllegalArgumentException | java.util.NoSuchElementException e) {
            status = 400;
            body = error(String.valueOf(e.getMessage()));
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject login(Map<String, String> form) {
        if (!form.containsKey("app_id") || !form.containsKey("uuid"))
            throw new IllegalArgumentException("app_id and uuid are required");
        JsonObject user = new JsonObject();
        user.addProperty("id", "guest-" + form.get("uuid"));
        JsonObject answer = new JsonObject();
        answer.addProperty("token", UUID.randomUUID().toString());
        answer.add("user", user);
        return answer;
    }

    private JsonObject localities(String latLon) {
        double[] here = latLon(latLon);
        List<JsonObject> localities = new ArrayList<>();
        for (JsonElement locality : data.getAsJsonArray("localities")) localities.add(locality.getAsJsonObject());
        localities.sort(Comparator.comparingDouble(locality -> {
            JsonObject location = locality.getAsJsonObject("location");
            return meters(here, location.get("lat").getAsDouble(), location.get("lon").getAsDouble());
        }));
        JsonObject answer = new JsonObject();
        answer.add("localities", gson.toJsonTree(localities));
        return answer;
    }

    /** ids= picks stopboards by their stops; ll= sorts those within the radius by distance, filters by q= and pages by skip=. */
    private JsonObject stopboards(Map<String, String> query) {
        ZonedDateTime now = ZonedDateTime.now(zone);
        List<List<JsonObject>> found = new ArrayList<>();
        if (query.containsKey("ids")) {
            List<String> ids = Arrays.asList(query.get("ids").split(","));
            for (List<JsonObject> board : stopboards.values())
                if (board.stream().anyMatch(stop -> ids.contains(stop.get("id").getAsString()))) found.add(board);
            if (found.isEmpty()) return new JsonObject();
        } else if (query.containsKey("ll")) {
            double[] here = latLon(query.get("ll"));
            String q = query.getOrDefault("q", "").toLowerCase();
            Map<List<JsonObject>, Double> distances = new IdentityHashMap<>();
            for (List<JsonObject> board : stopboards.values()) {
                double meters = board.stream()
                        .mapToDouble(stop -> meters(here, stop.get("lat").getAsDouble(), stop.get("lon").getAsDouble())).min().getAsDouble();
                if (meters <= data.get("radius_meters").getAsDouble()
                        && board.get(0).get("name").getAsString().toLowerCase().contains(q)) {
                    found.add(board);
                    distances.put(board, meters);
                }
            }
            found.sort(Comparator.comparingDouble(distances::get));
            int skip = Math.min(Integer.parseInt(query.getOrDefault("skip", "0")), found.size());
            found = found.subList(skip, Math.min(skip + data.get("page_size").getAsInt(), found.size()));
        } else {
            throw new IllegalArgumentException("ll or ids is required");
        }
        JsonArray answer = new JsonArray();
        for (List<JsonObject> board : found) answer.add(stopboard(board, now));
        JsonObject wrapper = new JsonObject();
        wrapper.add("stopboards", answer);
        return wrapper;
    }

    private JsonObject stopboard(List<JsonObject> board, ZonedDateTime now) {
        JsonArray boardStops = new JsonArray();
        List<String> ids = new ArrayList<>();
        List<Departure> departures = new ArrayList<>();
        for (JsonObject stop : board) {
            ids.add(stop.get("id").getAsString());
            boardStops.add(stopJson(stop));
            departures.addAll(departures(stop.get("id").getAsString(), now));
        }
        departures.sort(Comparator.comparing(departure -> departure.time));
        JsonArray stopTimes = new JsonArray();
        for (Departure departure : departures.subList(0, Math.min(DEPARTURES_PER_STOPBOARD, departures.size()))) {
            JsonObject line = line(departure.line);
            JsonObject stopTime = new JsonObject();
            stopTime.addProperty("connection_id", departure.line + "-" + departure.tripStart.toEpochSecond() / 60 + "-" + departure.index);
            stopTime.add("departure", time(departure.time, now));
            stopTime.add("line", lineJson(line));
            stopTime.add("heading", place(lastStop(line)));
            stopTime.add("stop", stopJson(stops.get(stopIds(line).get(departure.index))));
            stopTimes.add(stopTime);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", String.join(",", ids));
        answer.addProperty("name", board.get(0).get("name").getAsString());
        answer.add("stops", boardStops);
        answer.add("stop_times", stopTimes);
        return answer;
    }

    /** The next departures from a stop, today's and tomorrow's, a few per line; none from a line's last stop. */
    private List<Departure> departures(String stopId, ZonedDateTime now) {
        List<Departure> departures = new ArrayList<>();
        JsonArray lines = data.getAsJsonArray("lines");
        for (int l = 0; l < lines.size(); l++) {
            JsonObject line = lines.get(l).getAsJsonObject();
            List<String> ids = stopIds(line);
            for (int i = 0; i < ids.size() - 1; i++) {
                if (!ids.get(i).equals(stopId)) continue;
                int found = 0;
                for (LocalDate day = now.toLocalDate(); found < DEPARTURES_PER_LINE && !day.isAfter(now.toLocalDate().plusDays(1)); day = day.plusDays(1)) {
                    for (ZonedDateTime start : tripStarts(line, day)) {
                        ZonedDateTime time = start.plusMinutes((long) i * line.get("minutes_between").getAsInt());
                        if (time.isBefore(now)) continue;
                        departures.add(new Departure(l, start, i, time));
                        if (++found == DEPARTURES_PER_LINE) break;
                    }
                }
            }
        }
        return departures;
    }

    private List<ZonedDateTime> tripStarts(JsonObject line, LocalDate day) {
        List<ZonedDateTime> starts = new ArrayList<>();
        LocalTime last = LocalTime.parse(line.get("last").getAsString());
        for (LocalTime start = LocalTime.parse(line.get("first").getAsString()); !start.isAfter(last);
             start = start.plusMinutes(line.get("headway").getAsInt())) {
            starts.add(day.atTime(start).atZone(zone));
            if (start.plusMinutes(line.get("headway").getAsInt()).isBefore(start)) break;
        }
        return starts;
    }

    /** A departure's connection: from its stop to the trip's last stop; unknown ids answer without one. */
    private JsonObject connection(String id) {
        String[] parts = id.split("-");
        JsonArray lines = data.getAsJsonArray("lines");
        if (parts.length != 3 || !parts[0].matches("\\d+") || !parts[1].matches("\\d+") || !parts[2].matches("\\d+"))
            return new JsonObject();
        int l = Integer.parseInt(parts[0]), index = Integer.parseInt(parts[2]);
        if (l >= lines.size()) return new JsonObject();
        JsonObject line = lines.get(l).getAsJsonObject();
        List<String> ids = stopIds(line);
        ZonedDateTime start = ZonedDateTime.ofInstant(java.time.Instant.ofEpochSecond(Long.parseLong(parts[1]) * 60), zone);
        if (index >= ids.size() - 1 || !tripStarts(line, start.toLocalDate()).contains(start)) return new JsonObject();

        ZonedDateTime now = ZonedDateTime.now(zone);
        int between = line.get("minutes_between").getAsInt();
        ZonedDateTime from = start.plusMinutes((long) index * between);
        ZonedDateTime to = start.plusMinutes((long) (ids.size() - 1) * between);
        JsonArray tripStopTimes = new JsonArray();
        for (int i = index + 1; i < ids.size() - 1; i++) {
            JsonObject tripStopTime = new JsonObject();
            tripStopTime.add("departure", time(start.plusMinutes((long) i * between), now));
            tripStopTime.add("stop", stopJson(stops.get(ids.get(i))));
            tripStopTimes.add(tripStopTime);
        }
        JsonObject point = new JsonObject();
        point.add("line", lineJson(line));
        point.add("place", place(stops.get(ids.get(index))));
        point.add("time", time(from, now));
        point.add("to_place", place(lastStop(line)));
        point.add("to_time", time(to, now));
        point.add("trip_heading", place(lastStop(line)));
        point.add("trip_stop_times", tripStopTimes);
        JsonArray points = new JsonArray();
        points.add(point);

        JsonObject connection = new JsonObject();
        connection.addProperty("id", id);
        connection.addProperty("duration", Duration.between(from, to).toMinutes());
        connection.addProperty("transfers", 0);
        connection.add("fromPlace", place(stops.get(ids.get(index))));
        connection.add("toPlace", place(lastStop(line)));
        connection.add("start_time", time(from, now));
        connection.add("end_time", time(to, now));
        connection.add("connection_points", points);
        JsonObject answer = new JsonObject();
        answer.add("connection", connection);
        return answer;
    }

    private JsonObject line(int index) {
        return data.getAsJsonArray("lines").get(index).getAsJsonObject();
    }

    private List<String> stopIds(JsonObject line) {
        return Arrays.asList(gson.fromJson(line.get("stops"), String[].class));
    }

    private JsonObject lastStop(JsonObject line) {
        List<String> ids = stopIds(line);
        return stops.get(ids.get(ids.size() - 1));
    }

    private JsonObject lineJson(JsonObject line) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"name", "mode", "color", "text_color"}) answer.add(key, line.get(key));
        return answer;
    }

    private JsonObject stopJson(JsonObject stop) {
        JsonObject location = new JsonObject();
        location.add("lat", stop.get("lat"));
        location.add("lon", stop.get("lon"));
        JsonObject answer = place(stop);
        answer.add("id", stop.get("id"));
        answer.add("location", location);
        return answer;
    }

    private JsonObject place(JsonObject stop) {
        JsonObject answer = new JsonObject();
        answer.add("name", stop.get("name"));
        return answer;
    }

    private JsonObject time(ZonedDateTime time, ZonedDateTime now) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ts", time.toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
        answer.addProperty("is_live", !time.isBefore(now) && time.isBefore(now.plusMinutes(LIVE_MINUTES)));
        answer.add("clock12hour", data.get("clock12hour"));
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", message);
        return answer;
    }

    private static double[] latLon(String value) {
        String[] parts = value.split(",");
        if (parts.length != 2) throw new IllegalArgumentException("expected lat,lon: " + value);
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double meters(double[] from, double lat, double lon) {
        double dLat = Math.toRadians(lat - from[0]), dLon = Math.toRadians(lon - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(lat)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static Map<String, String> params(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded == null) return params;
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static class Departure {
        final int line;
        final ZonedDateTime tripStart;
        final int index;
        final ZonedDateTime time;

        Departure(int line, ZonedDateTime tripStart, int index, ZonedDateTime time) {
            this.line = line;
            this.tripStart = tripStart;
            this.index = index;
            this.time = time;
        }
    }
}
