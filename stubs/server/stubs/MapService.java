package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Stand-in: the map's own services, answering from the tiles stand-in's sample data
 * (stubs/data/geoitems.txt, read by TilesService.Data), keyed by a station's APIKEY property:
 * - GET https://tiles.example/api/geojson/revision/KEY: the data's revision, a bare number;
 * - GET https://tiles.mapservice.example/api/geojson/location-info/KEY/REV: the station's name,
 *   location id, centre "(lat|lon|level)" and its active floors as levels [{"id":LEVEL,"name":SHORTNAME}];
 * - GET https://tilesservices.webservices.example/api/mapstyle/style/KEY?config=mapstyle:ID: a map
 *   style (version 8, stubs/data/mapstyle.json) whose sources point at the two feature sets below;
 * - GET https://tiles.mapservice.example/api/geojson/features/KEY/pois: the station's POIs and
 *   construction areas as points (properties uid, name, kind, level);
 * - GET https://tiles.mapservice.example/api/geojson/features/KEY/floors: each active floor's outline,
 *   the box around the station's items on that floor (properties level, name).
 * An unknown key gets 404.
 */
public final class MapService {
    static final String REVISION_HOST = "tiles.example";
    static final String MAP_HOST = "tiles.mapservice.example";

    private MapService() {
    }

    public static void start() {
        StandIns.route(REVISION_HOST, "/api/geojson/revision/", MapService::revision);
        StandIns.route(MAP_HOST, "/api/geojson/location-info/", MapService::locationInfo);
        StandIns.route(MAP_HOST, "/api/geojson/features/", MapService::features);
        StandIns.route(TilesService.HOST, "/api/mapstyle/style/", MapService::style);
    }

    /** The path's segment after the prefix: 0 is the key. */
    private static String segment(HttpExchange exchange, String prefix, int index) {
        String[] parts = exchange.getRequestURI().getPath().substring(prefix.length()).split("/");
        return index < parts.length ? parts[index] : "";
    }

    private static TilesService.Item station(TilesService.Data data, String apiKey) {
        for (TilesService.Item item : data.items) {
            if (item.kind.equalsIgnoreCase("SBBSTATION") && apiKey.equals(item.properties.get("APIKEY"))) {
                return item;
            }
        }
        return null;
    }

    private static List<TilesService.Item> floors(TilesService.Data data, TilesService.Item station) {
        List<TilesService.Item> floors = new ArrayList<>();
        for (TilesService.Item item : data.items) {
            if (item.location == station.location && item.kind.equalsIgnoreCase("SBBFLOOR")
                    && !"TRUE".equalsIgnoreCase(item.properties.get("INACTIVE"))) {
                floors.add(item);
            }
        }
        return floors;
    }

    private static void revision(HttpExchange exchange) throws IOException {
        TilesService.Data data = TilesService.Data.read();
        if (station(data, segment(exchange, "/api/geojson/revision/", 0)) == null) {
            StandIns.send(exchange, 404, "text/plain", "unknown key");
            return;
        }
        StandIns.send(exchange, 200, "application/json", String.valueOf(data.revision));
    }

    private static void locationInfo(HttpExchange exchange) throws IOException {
        TilesService.Data data = TilesService.Data.read();
        TilesService.Item station = station(data, segment(exchange, "/api/geojson/location-info/", 0));
        if (station == null) {
            StandIns.send(exchange, 404, "text/plain", "unknown key");
            return;
        }
        JsonObject info = new JsonObject();
        info.addProperty("name", station.properties.get("NAME"));
        info.addProperty("locationid", String.valueOf(station.location));
        info.addProperty("backgroundprovider", "");
        info.addProperty("centre", "(" + station.latitude + "|" + station.longitude + "|" + station.level + ")");
        JsonArray levels = new JsonArray();
        for (TilesService.Item floor : floors(data, station)) {
            JsonObject level = new JsonObject();
            level.addProperty("id", Integer.parseInt(floor.properties.get("LEVEL")));
            level.addProperty("name", floor.properties.get("SHORTNAME"));
            levels.add(level);
        }
        info.add("levels", levels);
        StandIns.send(exchange, 200, "application/json", info.toString());
    }

    private static void style(HttpExchange exchange) throws IOException {
        String apiKey = segment(exchange, "/api/mapstyle/style/", 0);
        if (station(TilesService.Data.read(), apiKey) == null) {
            StandIns.send(exchange, 404, "text/plain", "unknown key");
            return;
        }
        String style = new String(java.nio.file.Files.readAllBytes(StandIns.data("mapstyle.json").toPath()), "UTF-8")
                .replace("{features}", "https://" + MAP_HOST + "/api/geojson/features/" + apiKey);
        StandIns.send(exchange, 200, "application/json", JsonParser.parseString(style).toString());
    }

    private static void features(HttpExchange exchange) throws IOException {
        TilesService.Data data = TilesService.Data.read();
        TilesService.Item station = station(data, segment(exchange, "/api/geojson/features/", 0));
        if (station == null) {
            StandIns.send(exchange, 404, "text/plain", "unknown key");
            return;
        }
        JsonArray features = new JsonArray();
        if (segment(exchange, "/api/geojson/features/", 1).equals("floors")) {
            for (TilesService.Item floor : floors(data, station)) {
                features.add(outline(data, station, floor));
            }
        } else {
            for (TilesService.Item item : data.items) {
                if (item.location == station.location && (item.kind.equalsIgnoreCase("SBBPOI")
                        || item.kind.equalsIgnoreCase("SBBCONSTRUCTIONAREA"))) {
                    JsonObject properties = new JsonObject();
                    properties.addProperty("uid", item.uid.toString());
                    properties.addProperty("name", item.properties.get("NAME"));
                    properties.addProperty("kind", item.kind);
                    properties.addProperty("level", item.level);
                    features.add(feature("Point", point(item.latitude, item.longitude), properties));
                }
            }
        }
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        StandIns.send(exchange, 200, "application/json", collection.toString());
    }

    /** The box around the station and its items on the floor's level, 10 m wider on each side. */
    private static JsonObject outline(TilesService.Data data, TilesService.Item station, TilesService.Item floor) {
        int level = Integer.parseInt(floor.properties.get("LEVEL"));
        TreeSet<Double> lats = new TreeSet<>();
        TreeSet<Double> lons = new TreeSet<>();
        lats.add(station.latitude);
        lons.add(station.longitude);
        for (TilesService.Item item : data.items) {
            if (item.location == station.location && item.level == level) {
                lats.add(item.latitude);
                lons.add(item.longitude);
            }
        }
        double dLat = 10 / 111320.0;
        double dLon = dLat / Math.cos(Math.toRadians(station.latitude));
        double south = lats.first() - dLat;
        double north = lats.last() + dLat;
        double west = lons.first() - dLon;
        double east = lons.last() + dLon;
        JsonArray ring = new JsonArray();
        ring.add(point(south, west));
        ring.add(point(south, east));
        ring.add(point(north, east));
        ring.add(point(north, west));
        ring.add(point(south, west));
        JsonArray rings = new JsonArray();
        rings.add(ring);
        JsonObject properties = new JsonObject();
        properties.addProperty("level", level);
        properties.addProperty("name", floor.properties.get("DISPLAYNAME"));
        return feature("Polygon", rings, properties);
    }

    private static JsonArray point(double latitude, double longitude) {
        JsonArray point = new JsonArray();
        point.add(longitude);
        point.add(latitude);
        return point;
    }

    private static JsonObject feature(String type, JsonArray coordinates, JsonObject properties) {
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", type);
        geometry.add("coordinates", coordinates);
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }
}
