package stubs;

import android.calterix.com.library.locator.base.MacAddress;
import android.calterix.com.library.locator.beacon.BeaconInfo;
import android.calterix.com.library.locator.data.MacTools;
import android.calterix.com.library.locator.math.Gps_Pos;
import android.calterix.com.library.locator.math.MathLocator;

import com.calterix.geoitems.Pos2D;
import com.calterix.geoitems.Serializer;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in: the locator's bundle service (tilesservices.webservices.vendor.example/BundleServices.asmx,
 * SOAP 1.2) and the bundles it hands out (/bundles/LOCATION/NAME.zip on the same host), from
 * stubs/data/locator.txt (its format is described at its top) and the stations of geoitems.txt.
 * GetBundleInfos tells per query (location, bundle name, version 1) whether the bundle exists, its
 * revision (a checksum of its content), size and download URL; GetLocationID names the station
 * whose access points and beacons most of the given addresses are (-1: none). The bundles are
 * written with the app's Serializer in the layouts its locator reads: WifiRefMap holds WifiMap.dat,
 * CALIBMAP_BLE_ANDROID holds BeaconMap.dat and the measure file of each route; the GPS reference
 * is the station's position, and each reference point is one route of one point (local metres)
 * with one scan.
 */
public final class BundleServices {
    static final String HOST = "tilesservices.webservices.vendor.example";
    static final String WIFI_BUNDLE = "WifiRefMap";
    static final String BEACON_BUNDLE = "CALIBMAP_BLE_ANDROID";
    private static final short VERSION = 1;

    private BundleServices() {
    }

    public static void start() {
        StandIns.route(HOST, "/BundleServices.asmx", BundleServices::soap);
        StandIns.route(HOST, "/bundles/", BundleServices::bundle);
    }

    /** A signal heard at a reference point; beacons' addresses are made as the app makes them. */
    static final class Signal {
        String mac;
        String name;
        int dbm;
        String uuid;
        int major;
        int minor;
        int txPower;
    }

    static final class Point {
        double latitude;
        double longitude;
        int level;
        final List<Signal> wifi = new ArrayList<>();
        final List<Signal> beacons = new ArrayList<>();
    }

    static final class Station {
        int id;
        int scanInterval;
        /** Identifier, proximity UUID and major of each region. */
        final List<String[]> regions = new ArrayList<>();
        final List<Point> points = new ArrayList<>();
    }

    /** locator.txt, read anew for every request. */
    static final class Data {
        String hash = "";
        final Map<Integer, Station> stations = new LinkedHashMap<>();

        static Data read() throws IOException {
            Data data = new Data();
            Station station = null;
            Point point = null;
            int number = 0;
            for (String raw : Files.readAllLines(StandIns.data("locator.txt").toPath(), StandardCharsets.UTF_8)) {
                number++;
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] w = line.split("\\s+");
                try {
                    if (w[0].equals("hash")) {
                        data.hash = w[1];
                    } else if (w[0].equals("location")) {
                        station = new Station();
                        station.id = Integer.parseInt(w[1]);
                        data.stations.put(station.id, station);
                        point = null;
                    } else if (w[0].equals("scaninterval")) {
                        station.scanInterval = Integer.parseInt(w[1]);
                    } else if (w[0].equals("region")) {
                        station.regions.add(new String[]{w[1], w[2], w[3]});
                    } else if (w[0].equals("point")) {
                        point = new Point();
                        point.latitude = Double.parseDouble(w[1]);
                        point.longitude = Double.parseDouble(w[2]);
                        point.level = Integer.parseInt(w[3]);
                        station.points.add(point);
                    } else if (w[0].equals("wifi")) {
                        Signal signal = new Signal();
                        signal.mac = w[1];
                        signal.name = w[2];
                        signal.dbm = Integer.parseInt(w[3]);
                        point.wifi.add(signal);
                    } else if (w[0].equals("beacon")) {
                        Signal signal = new Signal();
                        signal.uuid = w[1];
                        signal.major = Integer.parseInt(w[2]);
                        signal.minor = Integer.parseInt(w[3]);
                        signal.dbm = Integer.parseInt(w[4]);
                        signal.txPower = Integer.parseInt(w[5]);
                        signal.mac = MacTools.getMacAdress(signal.major, signal.minor, signal.uuid);
                        signal.name = "";
                        point.beacons.add(signal);
                    } else {
                        throw new IOException("unknown statement");
                    }
                } catch (RuntimeException | IOException e) {
                    throw new IOException("locator.txt:" + number + ": cannot read " + line, e);
                }
            }
            return data;
        }
    }

    /** The SOAP operation of a request, or null after answering 400. */
    static Element operation(HttpExchange exchange) throws IOException {
        try {
            byte[] request = StandIns.body(exchange).getBytes(StandardCharsets.UTF_8);
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = (Element) factory.newDocumentBuilder().parse(new ByteArrayInputStream(request))
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            return TilesService.firstElement(body.getChildNodes());
        } catch (Exception e) {
            StandIns.send(exchange, 400, "text/plain", "no SOAP request: " + e);
            return null;
        }
    }

    /** Answers the operation with its result element, in the operation's namespace. */
    static void answer(HttpExchange exchange, Element operation, String result) throws IOException {
        String name = operation.getLocalName();
        StandIns.send(exchange, 200, "application/soap+xml; charset=utf-8",
                "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                        + "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\"><soap:Body>"
                        + "<" + name + "Response xmlns=\"" + operation.getNamespaceURI() + "\"><" + name + "Result>"
                        + result + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>");
    }

    private static void soap(HttpExchange exchange) throws IOException {
        Element operation = operation(exchange);
        if (operation == null) {
            return;
        }
        Data data = Data.read();
        StringBuilder result = new StringBuilder();
        if (operation.getLocalName().equals("GetBundleInfos")) {
            boolean hashOk = data.hash.equals(TilesService.text(operation, "hash"));
            NodeList queries = operation.getElementsByTagNameNS("*", "BundleQuery");
            for (int i = 0; hashOk && i < queries.getLength(); i++) {
                result.append(bundleInfo(data, (Element) queries.item(i)));
            }
        } else if (operation.getLocalName().equals("GetLocationID")) {
            result.append(locationOf(data, TilesService.texts(operation, "string")));
        } else {
            StandIns.send(exchange, 500, "text/plain", "unknown operation " + operation.getLocalName());
            return;
        }
        answer(exchange, operation, result.toString());
    }

    private static String bundleInfo(Data data, Element query) throws IOException {
        int location = Integer.parseInt(TilesService.text(query, "LocationID"));
        String name = TilesService.text(query, "BundleName");
        int version = Integer.parseInt(TilesService.text(query, "BundleVersion"));
        byte[] zip = version == VERSION ? zip(data, location, name) : null;
        StringBuilder info = new StringBuilder("<BundleInfo><LocationID>").append(location)
                .append("</LocationID><BundleName>").append(TilesService.escape(name)).append("</BundleName>");
        if (zip == null) {
            return info.append("<BundleState>NotFound</BundleState></BundleInfo>").toString();
        }
        CRC32 crc = new CRC32();
        crc.update(zip);
        return info.append("<BundleState>Found</BundleState><BundleVersion>").append(VERSION)
                .append("</BundleVersion><BundleRevision>").append(crc.getValue() & 0x7fffffff)
                .append("</BundleRevision><DownloadURL>https://").append(HOST).append("/bundles/").append(location)
                .append('/').append(name).append(".zip</DownloadURL><BundleSize>").append(zip.length)
                .append("</BundleSize></BundleInfo>").toString();
    }

    /** The station that knows most of the addresses, or -1. */
    static int locationOf(Data data, List<String> addresses) {
        int best = -1;
        int bestCount = 0;
        for (Station station : data.stations.values()) {
            List<MacAddress> known = new ArrayList<>();
            for (Point point : station.points) {
                for (List<Signal> signals : List.of(point.wifi, point.beacons)) {
                    for (Signal signal : signals) {
                        known.add(new MacAddress(signal.mac));
                    }
                }
            }
            int count = 0;
            for (String address : addresses) {
                count += known.contains(new MacAddress(address)) ? 1 : 0;
            }
            if (count > bestCount) {
                best = station.id;
                bestCount = count;
            }
        }
        return best;
    }

    /** /bundles/LOCATION/NAME.zip */
    private static void bundle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring("/bundles/".length()).replace(".zip", "").split("/");
        byte[] zip = parts.length == 2 && parts[0].matches("\\d+") ? zip(Data.read(), Integer.parseInt(parts[0]), parts[1]) : null;
        if (zip == null) {
            StandIns.send(exchange, 404, "text/plain", "no such bundle");
            return;
        }
        StandIns.send(exchange, 200, "application/zip", zip);
    }

    /** The bundle's files as a ZIP, or null when the station has no such bundle. */
    static byte[] zip(Data data, int location, String name) throws IOException {
        Station station = data.stations.get(location);
        TilesService.Item item = stationItem(location);
        if (station == null || item == null) {
            return null;
        }
        Map<String, byte[]> files = new LinkedHashMap<>();
        Gps_Pos ref = new Gps_Pos(item.latitude, item.longitude);
        if (name.equals(WIFI_BUNDLE)) {
            files.put("WifiMap.dat", write(out -> {
                header(out, "WifiReferenceRouteMap", ref);
                out.writeCount(0); // no excluded network names
                out.writeCount(station.points.size());
                for (int i = 0; i < station.points.size(); i++) {
                    Point point = station.points.get(i);
                    route(out, "WifiReferenceRoute", routeUid(location, name, i), location, ref, point);
                    out.writeCount(1);
                    out.writeObjectHashID(MathLocator.GetHash("WifiScan"));
                    out.writeVersion(VERSION);
                    out.writeCount(point.wifi.size());
                    for (Signal signal : point.wifi) {
                        new MacAddress(signal.mac).serialize(out);
                        out.writeShort((short) MathLocator.transformWifiSignalStrengthToPercentage(signal.dbm));
                    }
                }
            }));
        } else if (name.equals(BEACON_BUNDLE)) {
            files.put("BeaconMap.dat", write(out -> {
                header(out, "BeaconReferenceRouteMap", ref);
                out.writeCount(station.points.size());
                for (int i = 0; i < station.points.size(); i++) {
                    Point point = station.points.get(i);
                    UUID uid = routeUid(location, name, i);
                    route(out, "BeaconReferenceRoute", uid, location, ref, point);
                    out.writeObjectHashID(MathLocator.GetHash("BeaconMeasureRef"));
                    out.writeVersion(VERSION);
                    out.writeUUID(uid);
                    out.writeCount(point.beacons.size());
                    for (Signal signal : point.beacons) {
                        new MacAddress(signal.mac).serialize(out);
                    }
                }
            }));
            for (int i = 0; i < station.points.size(); i++) {
                Point point = station.points.get(i);
                files.put("Measure_bt_" + routeUid(location, name, i) + ".dat", write(out -> {
                    out.writeObjectHashID(MathLocator.GetHash("BeaconMeasureFile"));
                    out.writeVersion(VERSION);
                    out.writeCount(1);
                    out.writeObjectHashID(MathLocator.GetHash("BeaconScan"));
                    out.writeVersion(VERSION);
                    out.writeCount(point.beacons.size());
                    for (Signal signal : point.beacons) {
                        new BeaconInfo(signal.mac, signal.dbm, signal.name, (short) signal.txPower,
                                String.valueOf(signal.minor), String.valueOf(signal.major)).serialize(out);
                    }
                }));
            }
        } else {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                ZipEntry entry = new ZipEntry(file.getKey());
                entry.setTime(0); // the same content gives the same bytes, and so the same revision
                zip.putNextEntry(entry);
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static TilesService.Item stationItem(int location) throws IOException {
        for (TilesService.Item item : TilesService.Data.read().items) {
            if (item.kind.equalsIgnoreCase("SBBSTATION") && String.valueOf(location).equals(item.properties.get("LOCATIONID"))) {
                return item;
            }
        }
        return null;
    }

    /** A map's hash id and version, then its GPS reference. */
    private static void header(Serializer out, String type, Gps_Pos ref) {
        out.writeObjectHashID(MathLocator.GetHash(type));
        out.writeVersion(VERSION);
        out.writeObjectHashID(MathLocator.GetHash("WifiGpsRef"));
        out.writeVersion(VERSION);
        out.writeDouble(ref.latitude);
        out.writeDouble(ref.longitude);
    }

    /**
     * A route's head: uid, building, level, height (3 m a level) and its quality, kind (use for
     * positions), and its path: the point in local metres.
     */
    private static void route(Serializer out, String type, UUID uid, int location, Gps_Pos ref, Point point) {
        Pos2D local = MathLocator.TransformToLocationPos(ref, new Gps_Pos(point.latitude, point.longitude));
        out.writeObjectHashID(MathLocator.GetHash(type));
        out.writeVersion(VERSION);
        out.writeUUID(uid);
        out.writeUUID(UUID.nameUUIDFromBytes(("building " + location).getBytes(StandardCharsets.UTF_8)));
        out.writeShort((short) point.level);
        out.writeDouble(point.level * 3.0);
        out.writeDouble(1.0);
        out.writeShort((short) 0);
        out.writeCount(1);
        out.writeDouble(local.x);
        out.writeDouble(local.y);
    }

    private static UUID routeUid(int location, String bundle, int index) {
        return UUID.nameUUIDFromBytes(("locator.txt " + location + " " + bundle + " " + index).getBytes(StandardCharsets.UTF_8));
    }

    /** What the writer writes, as bytes. */
    private static byte[] write(Consumer<Serializer> writer) throws IOException {
        File file = File.createTempFile("bundle", ".dat");
        try {
            Serializer out = new Serializer(file);
            writer.accept(out);
            out.close();
            return Files.readAllBytes(file.toPath());
        } finally {
            file.delete();
        }
    }
}
