// Stand-in for the bus web service the app talks to (bussvc/Rtbussvc index.php): computes every
// reply from busdata.json. Not the real service.
// Listens on 127.0.0.1:8000; data file from system property bussvc.data or stubs/bussvc/busdata.json.
package bussvc;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusService {
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String DOWNLOAD_BASE = "http://bussvc.example:8000/bussvc/download/";
    private static BusService running;

    private final File dataFile;
    private final JSONObject data;
    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Map<String, String>> feedbacks = new CopyOnWriteArrayList<>();

    private BusService(File dataFile) throws IOException, JSONException {
        this.dataFile = dataFile.getAbsoluteFile();
        data = new JSONObject(new String(Files.readAllBytes(this.dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "bussvc");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static synchronized BusService start() {
        if (running == null) {
            String path = System.getProperty("bussvc.data", "stubs/bussvc/busdata.json");
            try {
                running = new BusService(new File(path));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("bussvc stand-in cannot start with " + path, e);
            }
        }
        return running;
    }

    public void stop() {
        synchronized (BusService.class) {
            if (running == this) running = null;
        }
        server.stop(0);
        pool.shutdownNow();
    }

    public JSONObject data() {
        return data;
    }

    public List<Map<String, String>> feedbacks() {
        return feedbacks;
    }

    public static void main(String[] args) throws InterruptedException {
        BusService s = start();
        System.out.println("bussvc stand-in listening on http://127.0.0.1:8000/bussvc/index.php (data " + s.dataFile + ")");
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = JSON_TYPE;
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            String file = data.getJSONObject("update").getString("file");
            if (path.endsWith("/download/" + file)) {
                type = "application/vnd.android.package-archive";
                body = Files.readAllBytes(new File(dataFile.getParentFile(), file).toPath());
            } else {
                JSONObject res = null;
                if (path.endsWith("index.php")) {
                    Map<String, String> p = new LinkedHashMap<>();
                    String method = parse(ex.getRequestURI().getRawQuery(), p);
                    if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                        String m = parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
                        if (method == null) method = m;
                    }
                    synchronized (this) {
                        res = reply(method == null ? "" : method, p);
                    }
                }
                if (res == null) {
                    code = 404;
                    res = new JSONObject();
                }
                body = new JSONObject().put("res", res).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"res\":{}}".getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** Splits "method&k=v&..." into p; returns the first token without '=' (the method), or null. */
    private static String parse(String raw, Map<String, String> p) {
        if (raw == null) return null;
        String method = null;
        for (String tok : raw.split("&")) {
            int eq = tok.indexOf('=');
            if (eq < 0) {
                if (method == null && !tok.isEmpty()) method = URLDecoder.decode(tok, StandardCharsets.UTF_8).trim();
            } else {
                p.put(URLDecoder.decode(tok.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(tok.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return method;
    }

    private JSONObject reply(String method, Map<String, String> p) throws JSONException {
        switch (method) {
            case "getlinelist": return lineList(p);
            case "getlinedetail": return lineDetail(p);
            case "getstop": return getStop(p);
            case "getsrdstop": return nearStops(p);
            case "realbus": return realBus(p);
            case "feedback":
                feedbacks.add(new LinkedHashMap<>(p));
                return new JSONObject().put("result", 1);
            case "appupdate": return appUpdate(p);
            default: return null;
        }
    }

    // ---- methods ----

    private JSONObject lineList(Map<String, String> p) throws JSONException {
        String key = p.getOrDefault("key", "");
        int rows = num(p, "rows", Integer.MAX_VALUE);
        JSONArray out = new JSONArray();
        JSONArray lines = data.getJSONArray("lines");
        for (int i = 0; i < lines.length() && out.length() < rows; i++) {
            JSONObject line = lines.getJSONObject(i);
            if (line.getString("shortname").contains(key)) out.put(lineInfo(line));
        }
        return new JSONObject().put("linelist", out);
    }

    private JSONObject lineDetail(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (String id : p.getOrDefault("lineid", "").split(",")) {
            JSONObject line = line(id.trim());
            if (line == null) continue;
            List<JSONObject> stops = stopsOf(line);
            JSONArray detail = new JSONArray();
            int length = 0;
            for (int i = 0; i < stops.size(); i++) {
                JSONObject s = stops.get(i);
                int next = i + 1 < stops.size() ? metres(s, stops.get(i + 1)) : 0;
                length += next;
                detail.put(new JSONObject().put("id", i + 1).put("stopid", s.getString("id"))
                        .put("stopname", s.getString("name")).put("stoplon", s.getDouble("lon"))
                        .put("stoplat", s.getDouble("lat")).put("tonextlen", next));
            }
            out.put(new JSONObject().put("linedetail", lineInfo(line).put("length", length))
                    .put("stopdetail", new JSONObject().put("detail", detail)));
        }
        return new JSONObject().put("linelist", out);
    }

    private JSONObject getStop(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray stops = data.getJSONArray("stops");
        JSONArray lines = data.getJSONArray("lines");
        if (p.containsKey("stopid")) {
            for (String id : p.get("stopid").split(",")) {
                JSONObject s = stop(id.trim());
                if (s == null) continue;
                JSONArray busline = new JSONArray();
                for (int i = 0; i < lines.length(); i++) {
                    JSONObject l = lines.getJSONObject(i);
                    if (stopIds(l).contains(s.getString("id"))) {
                        busline.put(l.getString("id") + ":" + lineInfo(l).getString("linename") + "||" + l.getString("rdirlineid"));
                    }
                }
                out.put(stopInfo(s).put("busline", busline));
            }
        } else if (p.containsKey("key")) {
            int rows = num(p, "rows", Integer.MAX_VALUE);
            for (int i = 0; i < stops.length() && out.length() < rows; i++) {
                JSONObject s = stops.getJSONObject(i);
                if (s.getString("name").contains(p.get("key"))) out.put(stopInfo(s));
            }
        }
        return new JSONObject().put("detail", out);
    }

    private JSONObject nearStops(Map<String, String> p) throws JSONException {
        double lon = dnum(p, "lon", 0), lat = dnum(p, "lat", 0), radius = dnum(p, "dis", 1) * 1000;
        int page = Math.max(1, num(p, "start", 1)), rows = Math.max(1, num(p, "rows", 20));
        JSONArray stops = data.getJSONArray("stops");
        double[] d = new double[stops.length()];
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < stops.length(); i++) {
            JSONObject s = stops.getJSONObject(i);
            d[i] = haversine(lon, lat, s.getDouble("lon"), s.getDouble("lat"));
            if (d[i] <= radius) hits.add(i);
        }
        hits.sort(Comparator.comparingDouble(i -> d[i]));
        JSONArray out = new JSONArray();
        for (long k = (long) (page - 1) * rows; k < hits.size() && k < (long) page * rows; k++) {
            int i = hits.get((int) k);
            out.put(stopInfo(stops.getJSONObject(i)).put("cat", data.getString("cat")).put("score", Math.round(d[i])));
        }
        return new JSONObject().put("detail", out);
    }

    private JSONObject realBus(Map<String, String> p) throws JSONException {
        int busnum = num(p, "busnum", Integer.MAX_VALUE);
        JSONArray list = new JSONArray();
        int withBuses = 0;
        for (String pair : p.getOrDefault("lineid", "").split(";")) {
            if (pair.trim().isEmpty()) continue;
            String[] lp = pair.trim().split(":", 2);
            String stopId = lp.length > 1 ? lp[1].trim() : "";
            JSONArray buses = busesBefore(lp[0].trim(), stopId, busnum);
            if (buses.length() > 0) withBuses++;
            list.put(new JSONObject().put("lineid", lp[0].trim()).put("waitstation", stopId)
                    .put("isrtime", buses.length() > 0 ? 2 : 1).put("buslist", buses));
        }
        return new JSONObject().put("numrdata", withBuses).put("linlist", list);
    }

    /** Buses of the line still before the stop, nearest first, at most busnum. */
    private JSONArray busesBefore(String lineId, String stopId, int busnum) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject line = line(lineId);
        if (line == null) return out;
        int serial = stopIds(line).indexOf(stopId) + 1;
        if (serial == 0) return out;
        List<JSONObject> stops = stopsOf(line);
        int[] along = new int[stops.size()]; // metres from the first stop
        for (int i = 1; i < stops.size(); i++) along[i] = along[i - 1] + metres(stops.get(i - 1), stops.get(i));
        List<JSONObject> found = new ArrayList<>();
        JSONArray buses = data.getJSONArray("buses");
        for (int i = 0; i < buses.length(); i++) {
            JSONObject b = buses.getJSONObject(i);
            int next = b.getInt("next");
            if (!b.getString("line").equals(lineId) || next < 2 || next > serial) continue;
            found.add(new JSONObject().put("serialnum", serial).put("stopcount", next)
                    .put("thisstopdis", b.getInt("dist"))
                    .put("dist", b.getInt("dist") + along[serial - 1] - along[next - 1])
                    .put("buslonlat", busPosition(stops.get(next - 2), stops.get(next - 1), b.getInt("dist"))));
        }
        found.sort(Comparator.comparingInt(b -> b.optInt("dist")));
        double speed = data.getDouble("speed");
        for (int k = 0; k < found.size() && k < busnum; k++) {
            JSONObject b = found.get(k);
            b.put("time", Math.round(b.getInt("dist") / speed));
            b.put("nexttime", k + 1 < found.size() ? Math.round(found.get(k + 1).getInt("dist") / speed) : 0);
            out.put(b);
        }
        return out;
    }

    /** "lon,lat" of a point dist metres before stop b on the segment from stop a to stop b. */
    private static String busPosition(JSONObject a, JSONObject b, int dist) throws JSONException {
        int seg = metres(a, b);
        double f = seg == 0 ? 0 : Math.min(1.0, (double) dist / seg);
        double lon = b.getDouble("lon") + (a.getDouble("lon") - b.getDouble("lon")) * f;
        double lat = b.getDouble("lat") + (a.getDouble("lat") - b.getDouble("lat")) * f;
        return String.format(Locale.ROOT, "%.6f,%.6f", lon, lat);
    }

    private JSONObject appUpdate(Map<String, String> p) throws JSONException {
        JSONObject u = data.getJSONObject("update");
        String have = p.getOrDefault("prover", "").split("_")[0];
        if (compareVersions(u.getString("version"), have) <= 0) return new JSONObject().put("needupdate", 0);
        File file = new File(dataFile.getParentFile(), u.getString("file"));
        return new JSONObject().put("needupdate", 1).put("enforce", u.optInt("enforce"))
                .put("proname", u.getString("proname")).put("prover", u.getString("version"))
                .put("desc", u.optString("desc")).put("downloadurl", DOWNLOAD_BASE + u.getString("file"))
                .put("filesize", (int) file.length());
    }

    // ---- data helpers ----

    private JSONObject line(String id) throws JSONException {
        return find(data.getJSONArray("lines"), id);
    }

    private JSONObject stop(String id) throws JSONException {
        return find(data.getJSONArray("stops"), id);
    }

    private static JSONObject find(JSONArray a, String id) throws JSONException {
        for (int i = 0; i < a.length(); i++) {
            if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
        }
        return null;
    }

    private static List<String> stopIds(JSONObject line) throws JSONException {
        List<String> ids = new ArrayList<>();
        JSONArray a = line.getJSONArray("stops");
        for (int i = 0; i < a.length(); i++) ids.add(a.getString(i));
        return ids;
    }

    private List<JSONObject> stopsOf(JSONObject line) throws JSONException {
        List<JSONObject> stops = new ArrayList<>();
        for (String id : stopIds(line)) {
            JSONObject s = stop(id);
            if (s == null) throw new JSONException("line " + line.getString("id") + " names unknown stop " + id);
            stops.add(s);
        }
        return stops;
    }

    private JSONObject lineInfo(JSONObject line) throws JSONException {
        List<JSONObject> stops = stopsOf(line);
        String first = stops.get(0).getString("name"), last = stops.get(stops.size() - 1).getString("name");
        String shortname = line.getString("shortname");
        return new JSONObject().put("lineid", line.getString("id"))
                .put("linename", shortname + "(" + first + "-" + last + ")")
                .put("startstop", first).put("endstop", last).put("shortname", shortname)
                .put("rdirlineid", line.getString("rdirlineid"));
    }

    private JSONObject stopInfo(JSONObject s) throws JSONException {
        return new JSONObject().put("stopid", s.getString("id")).put("name", s.getString("name"))
                .put("lon", s.getDouble("lon")).put("lat", s.getDouble("lat"))
                .put("admincode", data.getString("admincode")).put("adminname", data.getString("adminname"));
    }

    private static int metres(JSONObject a, JSONObject b) throws JSONException {
        return (int) Math.round(haversine(a.getDouble("lon"), a.getDouble("lat"), b.getDouble("lon"), b.getDouble("lat")));
    }

    static double haversine(double lon1, double lat1, double lon2, double lat2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Compares dotted version numbers ("1.0.7.0"); missing or non-numeric parts count as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.trim().split("\\."), y = b.trim().split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(toInt(i < x.length ? x[i] : null, 0), toInt(i < y.length ? y[i] : null, 0));
            if (c != 0) return c;
        }
        return 0;
    }

    private static int num(Map<String, String> p, String key, int def) {
        return toInt(p.get(key), def);
    }

    private static int toInt(String v, int def) {
        try {
            return v == null ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static double dnum(Map<String, String> p, String key, double def) {
        try {
            return p.get(key) == null ? def : Double.parseDouble(p.get(key).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
