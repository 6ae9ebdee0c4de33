package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Element;

import java.io.IOException;

/**
 * Stand-in: the locator's beacon region service, GetCLBeaconRegionConfig (SOAP 1.2) at
 * RegionServices.asmx on both hosts the locator calls (clbeaconregion.webservices.example,
 * beaconregion.example). It tells an API key the beacon regions of its stations from
 * stubs/data/locator.txt, one CLBeaconRegionConfig (identifier, proximity UUID, major, the
 * station's BLE scan interval) each: the app's key (geoitems.txt's apikey) gets every station's,
 * a station's APIKEY that station's, any other key none.
 */
public final class RegionServices {
    private static final String[] HOSTS = {"clbeaconregion.webservices.example", "beaconregion.example"};

    private RegionServices() {
    }

    public static void start() {
        for (String host : HOSTS) {
            StandIns.route(host, "/RegionServices.asmx", RegionServices::soap);
        }
    }

    private static void soap(HttpExchange exchange) throws IOException {
        Element operation = BundleServices.operation(exchange);
        if (operation == null) {
            return;
        }
        if (!operation.getLocalName().equals("GetCLBeaconRegionConfig")) {
            StandIns.send(exchange, 500, "text/plain", "unknown operation " + operation.getLocalName());
            return;
        }
        String key = TilesService.text(operation, "apiKey");
        TilesService.Data stations = TilesService.Data.read();
        StringBuilder result = new StringBuilder();
        for (BundleServices.Station station : BundleServices.Data.read().stations.values()) {
            boolean keyOk = key.equals(stations.apiKey);
            for (TilesService.Item item : stations.items) {
                keyOk |= item.kind.equalsIgnoreCase("SBBSTATION") && key.equals(item.properties.get("APIKEY"))
                        && String.valueOf(station.id).equals(item.properties.get("LOCATIONID"));
            }
            if (!keyOk) {
                continue;
            }
            for (String[] region : station.regions) {
                result.append("<CLBeaconRegionConfig><Identifier>").append(TilesService.escape(region[0]))
                        .append("</Identifier><ProximityUUID>").append(region[1]).append("</ProximityUUID><Major>")
                        .append(region[2]).append("</Major><ScanIntervalInMSecs>").append(station.scanInterval)
                        .append("</ScanIntervalInMSecs></CLBeaconRegionConfig>");
            }
        }
        BundleServices.answer(exchange, operation, result.toString());
    }
}
