/*
 * Stand-in for the city and weather server that the theme names (http://citydata.example), which
 * can't be had. It serves, from cities.tsv beside it: the city hierarchy for BrowseCityActivity
 * (/service/guide/continent, /country?continentid=, /state?countryid=, /cities?stateid=[&alphabet=]),
 * the nearest city to a location (/service/guide/locate?lat=&lng=) and a city's weather in degrees
 * Fahrenheit (/service/weather?cityid=). It listens on 127.0.0.1; the theme keeps its host name and
 * reaches it through the HTTP proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=<port>).
 *
 * Run alone: java stubs/citydata/CityDataServer.java [port] [data file]
 */
package citydata;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

public final class CityDataServer {
    /** A state with more cities than this first answers with the letters of its cities. */
    static final int LETTER_FILTER_ABOVE = 8;

    static final class City {
        String continent, country, state, name, id, timeZone, status;
        double lat, lng, now, high, low;
        int type;
    }

    private final List<City> cities = new ArrayList<>();
    private final Map<String, Integer> continentIds = new LinkedHashMap<>();
    private final Map<String, Integer> countryIds = new LinkedHashMap<>();
    private final Map<String, Integer> stateIds = new LinkedHashMap<>();

    CityDataServer(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\t");
            City c = new City();
            c.continent = f[0];
            c.country = f[1];
            c.state = f[2];
            c.name = f[3];
            c.id = f[4];
            c.timeZone = f[5];
            c.lat = Double.parseDouble(f[6]);
            c.lng = Double.parseDouble(f[7]);
            c.now = Double.parseDouble(f[8]);
            c.high = Double.parseDouble(f[9]);
            c.low = Double.parseDouble(f[10]);
            c.type = Integer.parseInt(f[11]);
            c.status = f[12];
            cities.add(c);
            continentIds.putIfAbsent(c.continent, continentIds.size() + 1);
            countryIds.putIfAbsent(c.country, countryIds.size() + 1);
            stateIds.putIfAbsent(c.country + "/" + c.state, stateIds.size() + 1);
        }
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one); stop it with stop(0). */
    public static HttpServer start(int port, Path data) throws IOException {
        CityDataServer handler = new CityDataServer(data);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", handler::handle);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/citydata/cities.tsv");
        HttpServer server = start(port, data);
        System.out.println("city data stub on 127.0.0.1:" + server.getAddress().getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String body = answer(exchange.getRequestURI().getPath(), query);
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The JSON answer for a path, or null for a path the server does not know. */
    String answer(String path, Map<String, String> query) {
        switch (path) {
        case "/service/guide/continent":
            return list("continents", "continent", "continentId", continentIds, null, null);
        case "/service/guide/country":
            return list("countries", "country", "countryId", countryIds, "continent",
                    nameOf(continentIds, query.get("continentid")));
        case "/service/guide/state":
            return states(nameOf(countryIds, query.get("countryid")));
        case "/service/guide/cities":
            return cities(nameOf(stateIds, query.get("stateid")), query.get("alphabet"));
        case "/service/guide/locate":
            return locate(query.get("lat"), query.get("lng"));
        case "/service/weather":
            return weather(query.get("cityid"));
        default:
            return null;
        }
    }

    private static final String NO_RESULT = "{\"head\":{\"result\":\"0\"}}";

    private static String ok(String rest) {
        return "{\"head\":{\"result\":\"1\"}," + rest + "}";
    }

    private static String nameOf(Map<String, Integer> ids, String id) {
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            if (String.valueOf(e.getValue()).equals(id)) {
                return e.getKey();
            }
        }
        return null;
    }

    /** Continents, or the countries of one continent. */
    private String list(String key, String nameKey, String idKey, Map<String, Integer> ids,
            String parentField, String parent) {
        if (parentField != null && parent == null) {
            return NO_RESULT;
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, Integer> e : ids.entrySet()) {
            boolean inParent = parent == null || cities.stream().anyMatch(
                    c -> c.country.equals(e.getKey()) && c.continent.equals(parent));
            if (inParent) {
                json.append(json.length() == 0 ? "" : ",").append("{").append(q(nameKey)).append(":")
                        .append(q(e.getKey())).append(",").append(q(idKey)).append(":").append(e.getValue())
                        .append("}");
            }
        }
        return ok(q(key) + ":[" + json + "]");
    }

    private String states(String country) {
        if (country == null) {
            return NO_RESULT;
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, Integer> e : stateIds.entrySet()) {
            if (e.getKey().startsWith(country + "/")) {
                json.append(json.length() == 0 ? "" : ",").append("{\"state\":")
                        .append(q(e.getKey().substring(country.length() + 1))).append(",\"stateId\":")
                        .append(e.getValue()).append("}");
            }
        }
        return ok("\"states\":[" + json + "]");
    }

    /** A large state's letters when no letter is given, else its cities (of that letter). */
    private String cities(String state, String letter) {
        if (state == null) {
            return NO_RESULT;
        }
        List<City> inState = new ArrayList<>();
        for (City c : cities) {
            if ((c.country + "/" + c.state).equals(state)) {
                inState.add(c);
            }
        }
        if (letter == null && inState.size() > LETTER_FILTER_ABOVE) {
            TreeSet<String> letters = new TreeSet<>();
            for (City c : inState) {
                letters.add(c.name.substring(0, 1).toUpperCase(Locale.ROOT));
            }
            return ok("\"filterList\":" + q(String.join(", ", letters)));
        }
        StringBuilder json = new StringBuilder();
        for (City c : inState) {
            if (letter == null || c.name.toUpperCase(Locale.ROOT).startsWith(letter.toUpperCase(Locale.ROOT))) {
                json.append(json.length() == 0 ? "" : ",").append(cityJson(c));
            }
        }
        return ok("\"filterList\":\"\",\"cities\":[" + json + "]");
    }

    private static String cityJson(City c) {
        return "{\"city\":" + q(c.name) + ",\"cityId\":" + q(c.id) + ",\"state\":" + q(c.state)
                + ",\"country\":" + q(c.country) + ",\"timeZone\":" + q(c.timeZone) + "}";
    }

    /** The city nearest to the location, by distance on the sphere. */
    private String locate(String lat, String lng) {
        try {
            double la = Math.toRadians(Double.parseDouble(lat));
            double lo = Math.toRadians(Double.parseDouble(lng));
            City best = null;
            double bestDistance = Double.MAX_VALUE;
            for (City c : cities) {
                double cla = Math.toRadians(c.lat);
                double distance = Math.acos(Math.min(1, Math.sin(la) * Math.sin(cla)
                        + Math.cos(la) * Math.cos(cla) * Math.cos(lo - Math.toRadians(c.lng))));
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = c;
                }
            }
            return best == null ? NO_RESULT : ok("\"city\":" + cityJson(best));
        } catch (RuntimeException e) {
            return NO_RESULT;
        }
    }

    /** Today from the data file; the next three days drift a degree a day from it. */
    private String weather(String cityId) {
        for (City c : cities) {
            if (c.id.equals(cityId)) {
                LocalDate today = LocalDate.now(ZoneId.of(c.timeZone));
                StringBuilder days = new StringBuilder();
                for (int i = 1; i <= 3; i++) {
                    days.append(i == 1 ? "" : ",").append("{\"week\":")
                            .append(q(today.plusDays(i).getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH)))
                            .append(",\"high\":").append(c.high + i).append(",\"low\":").append(c.low + i)
                            .append(",\"type\":").append(c.type).append(",\"status\":").append(q(c.status)).append("}");
                }
                return ok("\"weather\":{\"cityId\":" + q(c.id) + ",\"city\":" + q(c.name) + ",\"now\":{\"temp\":"
                        + c.now + ",\"high\":" + c.high + ",\"low\":" + c.low + ",\"type\":" + c.type
                        + ",\"status\":" + q(c.status) + "},\"forecasts\":[" + days + "]}");
            }
        }
        return NO_RESULT;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static String q(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
