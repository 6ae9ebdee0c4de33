package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Stand-in: the route service (GET https://routes.mapservice.example/API/Calc?apikey=KEY&startlat=
 * &startlon=&startlevel=&endlat=&endlon=&endlevel=&lcid=LANG[&context=ACCESSIBLY]). It computes
 * the fastest walk over the station's walkways (stubs/data/walkways.txt, keyed by the station's
 * APIKEY): start and end join the nearest walkway of their level, then a shortest path by walking
 * time (1.2 m/s; a level change costs 40 s by lift, 20 s by stairs, 15 s by escalator, and the
 * accessible context takes lifts only). It answers a JSON array holding the one route: distance,
 * duration, start and end, its steps (a walk up to a turn or a level change, a level change, the
 * last walk to the destination "[NAME]") with their instructions in the lcid's language (de, else
 * en) and the GeoJSON the map draws (lines per step, the current step's direction line and arrow,
 * symbols at start, level changes and end). No way, or an unknown key: an empty array.
 * Step directions are the client's RouteDirection codes: 0 left, 1 right, 2 up, 3 down, 4 straight.
 */
public final class RouteService {
    static final String HOST = "routes.mapservice.example";
    private static final double SPEED = 1.2;
    private static final double MAX_SNAP = 60;
    private static final int LEFT = 0, RIGHT = 1, UP = 2, DOWN = 3, STRAIGHT = 4;

    private RouteService() {
    }

    public static void start() {
        StandIns.route(HOST, "/API/Calc", RouteService::calc);
    }

    static final class Node {
        final String id;
        final double lat, lon;
        final int level;

        Node(String id, double lat, double lon, int level) {
            this.id = id;
            this.lat = lat;
            this.lon = lon;
            this.level = level;
        }
    }

    /** An edge's kind: "walk", "stairs", "escalator" or "lift". */
    static final class Edge {
        final Node from, to;
        final String kind;

        Edge(Node from, Node to, String kind) {
            this.from = from;
            this.to = to;
            this.kind = kind;
        }

        double seconds(boolean accessible) {
            double walk = metres(from, to) / SPEED;
            switch (kind) {
                case "lift": return 40;
                case "stairs": return accessible ? Double.POSITIVE_INFINITY : walk + 20;
                case "escalator": return accessible ? Double.POSITIVE_INFINITY : walk + 15;
                default: return walk;
            }
        }
    }

    /** The walkways of one station. */
    static final class Graph {
        final Map<String, Node> nodes = new HashMap<>();
        final Map<Node, List<Edge>> edges = new HashMap<>();

        void add(Node a, Node b, String kind) {
            edges.computeIfAbsent(a, k -> new ArrayList<>()).add(new Edge(a, b, kind));
            edges.computeIfAbsent(b, k -> new ArrayList<>()).add(new Edge(b, a, kind));
        }

        static Graph read(String station) throws IOException {
            Graph graph = null;
            String current = null;
            int number = 0;
            for (String raw : Files.readAllLines(StandIns.data("walkways.txt").toPath(), StandardCharsets.UTF_8)) {
                number++;
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] w = line.split("\\s+");
                if (w[0].equals("station")) {
                    current = w[1];
                    if (current.equals(station)) {
                        graph = new Graph();
                    }
                } else if (!station.equals(current)) {
                    continue;
                } else if (w[0].equals("node") && w.length == 5) {
                    graph.nodes.put(w[1], new Node(w[1], Double.parseDouble(w[2]), Double.parseDouble(w[3]), Integer.parseInt(w[4])));
                } else if (w[0].matches("walk|stairs|escalator|lift") && w.length >= 3) {
                    for (int i = 2; i < w.length; i++) {
                        Node a = graph.nodes.get(w[i - 1]), b = graph.nodes.get(w[i]);
                        if (a == null || b == null) {
                            throw new IOException("walkways.txt:" + number + ": unknown node in " + line);
                        }
                        graph.add(a, b, w[0]);
                    }
                } else {
                    throw new IOException("walkways.txt:" + number + ": cannot read " + line);
                }
            }
            return graph;
        }

        /** Joins the point to the nearest walkway of its level: a new node on it, with walks to both ends. */
        Node join(String id, double lat, double lon, int level) {
            Edge best = null;
            double bestT = 0, bestD = MAX_SNAP;
            for (List<Edge> list : edges.values()) {
                for (Edge e : list) {
                    if (!e.kind.equals("walk") || e.from.level != level) {
                        continue;
                    }
                    double[] p = local(e.from, lat, lon), q = local(e.from, e.to.lat, e.to.lon);
                    double len2 = q[0] * q[0] + q[1] * q[1];
                    double t = len2 == 0 ? 0 : Math.max(0, Math.min(1, (p[0] * q[0] + p[1] * q[1]) / len2));
                    double d = Math.hypot(p[0] - t * q[0], p[1] - t * q[1]);
                    if (d < bestD) {
                        best = e;
                        bestT = t;
                        bestD = d;
                    }
                }
            }
            if (best == null) {
                return null;
            }
            Node joined = new Node(id, best.from.lat + bestT * (best.to.lat - best.from.lat),
                    best.from.lon + bestT * (best.to.lon - best.from.lon), level);
            add(joined, best.from, "walk");
            add(joined, best.to, "walk");
            for (Node other : nodes.values()) {
                if (other.id.startsWith("@") && sameEdge(other, best)) {
                    add(joined, other, "walk");
                }
            }
            nodes.put(id, joined);
            return joined;
        }

        private boolean sameEdge(Node joined, Edge edge) {
            List<Node> ends = new ArrayList<>();
            for (Edge e : edges.get(joined)) {
                ends.add(e.to);
            }
            return ends.contains(edge.from) && ends.contains(edge.to);
        }

        /** Dijkstra by walking time; null when the end cannot be reached. */
        List<Edge> path(Node start, Node end, boolean accessible) {
            Map<Node, Double> time = new HashMap<>();
            Map<Node, Edge> via = new HashMap<>();
            PriorityQueue<Object[]> queue = new PriorityQueue<>((x, y) -> Double.compare((Double) x[1], (Double) y[1]));
            time.put(start, 0.0);
            queue.add(new Object[]{start, 0.0});
            while (!queue.isEmpty()) {
                Object[] head = queue.poll();
                Node node = (Node) head[0];
                if ((Double) head[1] > time.get(node)) {
                    continue;
                }
                for (Edge e : edges.getOrDefault(node, List.of())) {
                    double t = time.get(node) + e.seconds(accessible);
                    if (t < time.getOrDefault(e.to, Double.POSITIVE_INFINITY)) {
                        time.put(e.to, t);
                        via.put(e.to, e);
                        queue.add(new Object[]{e.to, t});
                    }
                }
            }
            if (!time.containsKey(end)) {
                return null;
            }
            List<Edge> path = new ArrayList<>();
            for (Node n = end; n != start; n = via.get(n).from) {
                path.add(0, via.get(n));
            }
            return path;
        }
    }

    /** East and north metres of a point from the reference node. */
    static double[] local(Node ref, double lat, double lon) {
        double r = 6371000;
        return new double[]{Math.toRadians(lon - ref.lon) * r * Math.cos(Math.toRadians(ref.lat)),
                Math.toRadians(lat - ref.lat) * r};
    }

    static double metres(Node a, Node b) {
        double[] p = local(a, b.lat, b.lon);
        return Math.hypot(p[0], p[1]);
    }

    private static double bearing(Node a, Node b) {
        double[] p = local(a, b.lat, b.lon);
        return Math.toDegrees(Math.atan2(p[0], p[1]));
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq).toLowerCase(), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void calc(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange);
        String key = q.getOrDefault("apikey", "");
        Graph graph = Graph.read(key);
        JsonArray answer = new JsonArray();
        if (graph != null) {
            Node start = graph.join("@start", Double.parseDouble(q.get("startlat")), Double.parseDouble(q.get("startlon")), Integer.parseInt(q.get("startlevel")));
            Node end = graph.join("@end", Double.parseDouble(q.get("endlat")), Double.parseDouble(q.get("endlon")), Integer.parseInt(q.get("endlevel")));
            List<Edge> path = start == null || end == null ? null
                    : graph.path(start, end, "ACCESSIBLY".equalsIgnoreCase(q.get("context")));
            if (path != null) {
                Node from = new Node("from", Double.parseDouble(q.get("startlat")), Double.parseDouble(q.get("startlon")), start.level);
                Node to = new Node("to", Double.parseDouble(q.get("endlat")), Double.parseDouble(q.get("endlon")), end.level);
                path.add(0, new Edge(from, start, "walk"));
                path.add(new Edge(end, to, "walk"));
                answer.add(new Route(path, floorNames(key), "de".equalsIgnoreCase(q.get("lcid")),
                        "ACCESSIBLY".equalsIgnoreCase(q.get("context"))).toJson());
            }
        }
        StandIns.send(exchange, 200, "application/json", answer.toString());
    }

    /** The station's floor names by level, from the sample data. */
    private static Map<Integer, String> floorNames(String apiKey) throws IOException {
        TilesService.Data data = TilesService.Data.read();
        int location = Integer.MIN_VALUE;
        Map<Integer, String> names = new HashMap<>();
        for (TilesService.Item item : data.items) {
            if (item.kind.equalsIgnoreCase("SBBSTATION") && apiKey.equals(item.properties.get("APIKEY"))) {
                location = item.location;
            } else if (item.location == location && item.kind.equalsIgnoreCase("SBBFLOOR")) {
                names.put(Integer.parseInt(item.properties.get("LEVEL")), item.properties.get("DISPLAYNAME"));
            }
        }
        return names;
    }

    /** One computed route and its JSON. */
    static final class Route {
        final List<JsonObject> steps = new ArrayList<>();
        final JsonArray features = new JsonArray();
        final Map<Integer, String> floors;
        final boolean german;
        double metres, seconds;

        Route(List<Edge> path, Map<Integer, String> floors, boolean german, boolean accessible) {
            this.floors = floors;
            this.german = german;
            List<Node> walk = new ArrayList<>();
            walk.add(path.get(0).from);
            for (int i = 0; i < path.size(); i++) {
                Edge e = path.get(i);
                seconds += e.seconds(accessible);
                if (!e.kind.equals("walk")) {
                    if (length(walk) >= 1) {
                        walkStep(walk, STRAIGHT, e.kind);
                    }
                    levelStep(e);
                    walk = new ArrayList<>(List.of(e.to));
                    continue;
                }
                if (metres(walk.get(walk.size() - 1), e.to) >= 0.3) {
                    walk.add(e.to);
                }
                Edge next = i + 1 < path.size() ? path.get(i + 1) : null;
                if (next != null && next.kind.equals("walk") && metres(next.from, next.to) >= 0.3 && walk.size() > 1) {
                    double turn = (bearing(next.from, next.to) - bearing(walk.get(walk.size() - 2), walk.get(walk.size() - 1)) + 540) % 360 - 180;
                    if (Math.abs(turn) > 40) {
                        walkStep(walk, turn < 0 ? LEFT : RIGHT, null);
                        walk = new ArrayList<>(List.of(walk.get(walk.size() - 1)));
                    }
                }
            }
            walkStep(walk, STRAIGHT, "");
            symbol(path.get(0).from, 0, "start");
            symbol(path.get(path.size() - 1).to, steps.size() - 1, "destination");
        }

        private static double length(List<Node> walk) {
            double sum = 0;
            for (int i = 1; i < walk.size(); i++) {
                sum += metres(walk.get(i - 1), walk.get(i));
            }
            return sum;
        }

        /** A walk; toward is the level change it leads to, "" for the destination, null for a turn. */
        private void walkStep(List<Node> walk, int direction, String toward) {
            double length = length(walk);
            metres += length;
            String dist = Math.round(length) + " m";
            String text;
            if ("".equals(toward)) {
                text = length < 1 ? (german ? "Sie haben <b>[NAME]</b> erreicht" : "You have reached <b>[NAME]</b>")
                        : german ? "Gehen Sie <b>" + dist + "</b> bis <b>[NAME]</b>" : "Walk <b>" + dist + "</b> to <b>[NAME]</b>";
            } else if (toward != null) {
                text = german ? "Gehen Sie <b>" + dist + "</b> " + object(toward, "zum", "zur")
                        : "Walk <b>" + dist + "</b> to the <b>" + toward + "</b>";
            } else {
                String side = direction == LEFT ? (german ? "links" : "left") : (german ? "rechts" : "right");
                text = german ? "Gehen Sie <b>" + dist + "</b> und biegen Sie dann <b>" + side + "</b> ab"
                        : "Walk <b>" + dist + "</b>, then turn <b>" + side + "</b>";
            }
            int index = steps.size();
            Node last = walk.get(walk.size() - 1);
            steps.add(step(walk, length, direction, text, "".equals(toward) ? null : ""));
            if (walk.size() > 1) {
                JsonArray line = new JsonArray();
                for (Node n : walk) {
                    line.add(coordinates(n));
                }
                features.add(feature("LineString", line, last.level, index, "route"));
            }
            if (!"".equals(toward) && walk.size() > 1) {
                Node before = walk.get(walk.size() - 2);
                JsonArray line = new JsonArray();
                line.add(coordinates(toward(last, before, Math.min(10, metres(before, last)))));
                line.add(coordinates(last));
                features.add(feature("LineString", line, last.level, index, "routedirection"));
                features.add(arrow(before, last, index));
            }
        }

        private void levelStep(Edge e) {
            boolean up = e.to.level > e.from.level;
            String floor = floors.getOrDefault(e.to.level, (german ? "Ebene " : "level ") + e.to.level);
            String text = german ? "Nehmen Sie " + object(e.kind, "den", "die") + " nach " + (up ? "oben" : "unten") + " zu <b>" + floor + "</b>"
                    : "Take the <b>" + e.kind + "</b> " + (up ? "up" : "down") + " to <b>" + floor + "</b>";
            if (e.kind.equals("escalator")) {
                metres += metres(e.from, e.to);
            }
            symbol(e.from, steps.size(), e.kind.toUpperCase());
            steps.add(step(List.of(e.from, e.to), metres(e.from, e.to), up ? UP : DOWN, text, e.kind.toUpperCase()));
        }

        /** The German name of the lift (with the article given for it) or of the stairs or escalator. */
        private static String object(String kind, String liftArticle, String otherArticle) {
            switch (kind) {
                case "lift": return liftArticle + " <b>Lift</b>";
                case "stairs": return otherArticle + " <b>Treppe</b>";
                default: return otherArticle + " <b>Rolltreppe</b>";
            }
        }

        private static JsonObject step(List<Node> points, double length, int direction, String text, String travelObject) {
            JsonObject step = new JsonObject();
            JsonArray polyline = new JsonArray();
            for (Node n : points) {
                polyline.add(location(n));
            }
            step.add("Polyline", polyline);
            step.add("Distance", value(Math.round(length) + " m", (int) Math.round(length)));
            step.addProperty("Direction", direction);
            step.addProperty("Instructions", text);
            step.add("TravelObjectName", travelObject == null ? JsonNull.INSTANCE : new JsonPrimitive(travelObject));
            step.add("StartLocation", location(points.get(0)));
            step.add("EndLocation", location(points.get(points.size() - 1)));
            return step;
        }

        /** The point the given metres from a back toward b. */
        private static Node toward(Node a, Node b, double m) {
            double f = metres(a, b) == 0 ? 0 : m / metres(a, b);
            return new Node("", a.lat + f * (b.lat - a.lat), a.lon + f * (b.lon - a.lon), a.level);
        }

        /** A triangle at the end of the step, pointing on from before to last. */
        private JsonObject arrow(Node before, Node last, int index) {
            double[] d = local(before, last.lat, last.lon);
            double len = Math.hypot(d[0], d[1]);
            double ux = d[0] / len, uy = d[1] / len;
            double mLat = 1 / Math.toRadians(6371000), mLon = mLat / Math.cos(Math.toRadians(last.lat));
            JsonArray ring = new JsonArray();
            double[][] corners = {{2 * ux, 2 * uy}, {-uy * 1.5 - ux, ux * 1.5 - uy}, {uy * 1.5 - ux, -ux * 1.5 - uy}, {2 * ux, 2 * uy}};
            for (double[] c : corners) {
                JsonArray p = new JsonArray();
                p.add(last.lon + c[0] * mLon);
                p.add(last.lat + c[1] * mLat);
                ring.add(p);
            }
            JsonArray rings = new JsonArray();
            rings.add(ring);
            return feature("Polygon", rings, last.level, index, null);
        }

        private void symbol(Node at, int index, String kind) {
            JsonObject f = feature("Point", coordinates(at), at.level, index, null);
            f.getAsJsonObject("properties").addProperty("kind", kind);
            features.add(f);
        }

        private static JsonObject feature(String type, JsonElement coordinates, int level, int step, String style) {
            JsonObject geometry = new JsonObject();
            geometry.addProperty("type", type);
            geometry.add("coordinates", coordinates);
            JsonObject properties = new JsonObject();
            properties.addProperty("level", level);
            properties.addProperty("step", step);
            if (style != null) {
                properties.addProperty("style", style);
            }
            JsonObject feature = new JsonObject();
            feature.addProperty("type", "Feature");
            feature.add("geometry", geometry);
            feature.add("properties", properties);
            return feature;
        }

        private static JsonArray coordinates(Node n) {
            JsonArray p = new JsonArray();
            p.add(n.lon);
            p.add(n.lat);
            return p;
        }

        private static JsonObject location(Node n) {
            JsonObject o = new JsonObject();
            o.addProperty("Latitude", n.lat);
            o.addProperty("Longitude", n.lon);
            o.addProperty("Level", n.level);
            return o;
        }

        private static JsonObject value(String text, int value) {
            JsonObject o = new JsonObject();
            o.addProperty("Text", text);
            o.addProperty("Value", value);
            return o;
        }

        JsonObject toJson() {
            JsonObject route = new JsonObject();
            route.add("Distance", value(Math.round(metres) + " m", (int) Math.round(metres)));
            int minutes = (int) Math.ceil(seconds / 60);
            route.add("Duration", value(minutes + " min", (int) Math.round(seconds)));
            route.add("StartLocation", steps.get(0).get("StartLocation"));
            route.add("EndLocation", steps.get(steps.size() - 1).get("EndLocation"));
            JsonObject collection = new JsonObject();
            collection.addProperty("type", "FeatureCollection");
            collection.add("features", features);
            route.add("GeoJson", collection);
            route.addProperty("Valid", true);
            JsonArray array = new JsonArray();
            steps.forEach(array::add);
            route.add("Steps", array);
            return route;
        }
    }
}
