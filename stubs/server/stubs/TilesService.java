package stubs;

import com.calterix.geoitems.GeoItem;
import com.calterix.geoitems.GeoItems;
import com.calterix.geoitems.GeoPoint;
import com.calterix.geoitems.GeoPosItem;
import com.calterix.geoitems.MapTileSystem;
import com.calterix.geoitems.RelPoint;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in: the geo-item tiles service. It answers the SOAP 1.2 operations GetRevision,
 * GetRevisionOfTiles and GetTilesByBoundingBox at tilesservices.webservices.example/TilesServiceV2.asmx,
 * serves the gzip tiles its answers point to (/tiles/...) and the items' images
 * (images.tiles.example/items/). Everything comes from stubs/data/geoitems.txt (its format is
 * described at its top) and stubs/data/images/: the items are cut into map tiles by location and
 * position at the level of detail asked for, and each tile is written with the app's own
 * GeoItems/Serializer.
 */
public final class TilesService {
    static final String HOST = "tilesservices.webservices.example";
    static final String IMAGES_HOST = "images.tiles.example";
    private static final String NAMESPACE = "http://tilesservices.webservice.example";

    private TilesService() {
    }

    public static void start() {
        StandIns.route(HOST, "/TilesServiceV2.asmx", TilesService::soap);
        StandIns.route(HOST, "/tiles/", TilesService::tile);
        StandIns.route(IMAGES_HOST, "/items/", TilesService::image);
    }

    /** One item of the data file. */
    static final class Item {
        String tilename;
        int location;
        String kind;
        double latitude;
        double longitude;
        int level;
        UUID uid;
        final Map<String, String> properties = new LinkedHashMap<>();
    }

    /** The data file, read anew for every request. */
    static final class Data {
        String apiKey = "";
        int revision;
        final List<Item> items = new ArrayList<>();

        static Data read() throws IOException {
            Data data = new Data();
            String tilename = "";
            int location = 0;
            double latitude = 0;
            double longitude = 0;
            Item item = null;
            int number = 0;
            for (String raw : Files.readAllLines(StandIns.data("geoitems.txt").toPath(), StandardCharsets.UTF_8)) {
                number++;
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] words = line.split("\\s+");
                if (line.startsWith("[")) {
                    item = new Item();
                    item.tilename = tilename;
                    item.location = location;
                    item.kind = line.substring(1, line.indexOf(']'));
                    item.latitude = latitude;
                    item.longitude = longitude;
                    item.uid = UUID.nameUUIDFromBytes(("geoitems.txt:" + number).getBytes(StandardCharsets.UTF_8));
                    item.properties.put("KIND", item.kind);
                    for (String part : line.substring(line.indexOf(']') + 1).split(" \\| ")) {
                        if (!part.isBlank()) {
                            property(item, part, number);
                        }
                    }
                    data.items.add(item);
                } else if (words[0].equals("apikey")) {
                    data.apiKey = words[1];
                } else if (words[0].equals("revision")) {
                    data.revision = Integer.parseInt(words[1]);
                } else if (words[0].equals("tilename")) {
                    tilename = words[1];
                } else if (words[0].equals("location") && words.length == 5 && words[2].equals("at")) {
                    location = Integer.parseInt(words[1]);
                    latitude = Double.parseDouble(words[3]);
                    longitude = Double.parseDouble(words[4]);
                    item = null;
                } else if (item != null && line.contains("=")) {
                    property(item, line, number);
                } else {
                    throw new IOException("geoitems.txt:" + number + ": cannot read " + line);
                }
            }
            return data;
        }

        private static void property(Item item, String text, int number) throws IOException {
            int eq = text.indexOf('=');
            if (eq < 0) {
                throw new IOException("geoitems.txt:" + number + ": no '=' in " + text);
            }
            String key = text.substring(0, eq).trim();
            String value = text.substring(eq + 1).trim();
            if (key.equals("@pos")) {
                String[] pos = value.split("\\s+");
                item.latitude = Double.parseDouble(pos[0]);
                item.longitude = Double.parseDouble(pos[1]);
                item.level = Integer.parseInt(pos[2]);
            } else if (key.equals("@uid")) {
                item.uid = UUID.fromString(value);
            } else {
                item.properties.put(key, value);
            }
        }

        boolean hasTiles(String tilename) {
            for (Item item : items) {
                if (item.tilename.equals(tilename)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The map tile that holds an item at a level of detail: location, column, row. */
    static int[] tileOf(Item item, int levelOfDetail) {
        RelPoint point = MapTileSystem.latLongToRelPoint(item.latitude, item.longitude);
        int count = 1 << levelOfDetail;
        return new int[]{item.location, (int) (point.x * count), (int) (point.y * count)};
    }

    private static void soap(HttpExchange exchange) throws IOException {
        Element operation;
        try {
            byte[] request = StandIns.body(exchange).getBytes(StandardCharsets.UTF_8);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            operation = firstElement(body.getChildNodes());
        } catch (Exception e) {
            // A request that cannot be parsed gets a plain-text 400 here, whereas a SOAP 1.2
            // service reports such an error as a soap:Fault inside a SOAP envelope.
            StandIns.send(exchange, 400, "text/plain", "no SOAP request: " + e);
            return;
        }
        Data data = Data.read();
        String name = operation.getLocalName();
        boolean keyOk = data.apiKey.equals(text(operation, "apiKey"));
        StringBuilder result = new StringBuilder();
        if (name.equals("GetRevision")) {
            result.append(keyOk ? data.revision : 0);
        } else if (name.equals("GetRevisionOfTiles")) {
            boolean known = false;
            for (String tilename : texts(operation, "string")) {
                known |= data.hasTiles(tilename);
            }
            result.append(keyOk && known ? data.revision : 0);
        } else if (name.equals("GetTilesByBoundingBox")) {
            String tilename = texts(operation, "string").isEmpty() ? "" : texts(operation, "string").get(0);
            int lod = Integer.parseInt(text(operation, "levelOfDetails"));
            int x1 = Integer.parseInt(text(operation, "tileX1"));
            int y1 = Integer.parseInt(text(operation, "tileY1"));
            int x2 = Integer.parseInt(text(operation, "tileX2"));
            int y2 = Integer.parseInt(text(operation, "tileY2"));
            TreeSet<String> tiles = new TreeSet<>();
            for (Item item : data.items) {
                int[] tile = tileOf(item, lod);
                if (keyOk && item.tilename.equals(tilename)
                        && tile[1] >= x1 && tile[1] <= x2 && tile[2] >= y1 && tile[2] <= y2) {
                    tiles.add(tile[0] + "/" + tile[1] + "/" + tile[2]);
                }
            }
            for (String tile : tiles) {
                String url = "https://" + HOST + "/tiles/" + URLEncoder.encode(tilename, "UTF-8") + "/" + lod + "/"
                        + tile + ".gz";
                result.append("<tile><locationid>").append(tile.substring(0, tile.indexOf('/')))
                        .append("</locationid><tilename>").append(escape(tilename))
                        .append("</tilename><revision>").append(data.revision)
                        .append("</revision><DownloadURL>").append(escape(url)).append("</DownloadURL></tile>");
            }
        } else {
            // An unknown operation gets a plain-text 500 here, whereas a SOAP 1.2 service answers
            // with status 500 and a soap:Fault envelope that names the fault.
            StandIns.send(exchange, 500, "text/plain", "unknown operation " + name);
            return;
        }
        StandIns.send(exchange, 200, "application/soap+xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                        + "<" + name + "Response xmlns=\"" + NAMESPACE + "\"><" + name + "Result>" + result
                        + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    /** /tiles/TILENAME/LOD/LOCATION/X/Y.gz: the tile's items as a gzip GeoItems stream. */
    private static void tile(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/tiles/".length()).replace(".gz", "").split("/");
        Data data = Data.read();
        int lod = Integer.parseInt(parts[1]);
        ArrayList<GeoItem> items = new ArrayList<>();
        for (Item item : data.items) {
            int[] tile = tileOf(item, lod);
            if (item.tilename.equals(parts[0]) && tile[0] == Integer.parseInt(parts[2])
                    && tile[1] == Integer.parseInt(parts[3]) && tile[2] == Integer.parseInt(parts[4])) {
                GeoPosItem geoItem = new GeoPosItem();
                geoItem.setUid(item.uid);
                geoItem.setPos(new GeoPoint(item.latitude, item.longitude, item.level));
                for (Map.Entry<String, String> property : item.properties.entrySet()) {
                    geoItem.addProperty(property.getKey(), property.getValue());
                }
                items.add(geoItem);
            }
        }
        if (items.isEmpty()) {
            StandIns.send(exchange, 404, "text/plain", "no such tile");
            return;
        }
        File file = File.createTempFile("tile", ".dat");
        try {
            GeoItems geoItems = new GeoItems();
            geoItems.setItems(items);
            if (!geoItems.saveToFile(file)) {
                throw new IOException("tile not written");
            }
            ByteArrayOutputStream gzip = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(gzip)) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            StandIns.send(exchange, 200, "application/octet-stream", gzip.toByteArray());
        } finally {
            file.delete();
        }
    }

    private static void image(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/items/".length());
        File file = StandIns.data("images/" + name);
        if (!name.matches("[A-Za-z0-9_.-]+") || !file.isFile()) {
            StandIns.send(exchange, 404, "text/plain", "no image " + name);
            return;
        }
        StandIns.send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
    }

    static Element firstElement(NodeList nodes) {
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                return (Element) nodes.item(i);
            }
        }
        throw new IllegalArgumentException("empty SOAP body");
    }

    static List<String> texts(Element parent, String localName) {
        List<String> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagNameNS("*", localName);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add(nodes.item(i).getTextContent().trim());
        }
        return result;
    }

    static String text(Element parent, String localName) {
        List<String> values = texts(parent, localName);
        return values.isEmpty() ? "" : values.get(0);
    }

    static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
