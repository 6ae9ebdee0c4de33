package stubs;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.framing.CloseFrame;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.IProtocol;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in: the realtime listener of the device service,
 * wss://devices.webservices.calterix.com/api/Realtime/Listener?apiKey=KEY&amp;locationID=ID[&amp;optFilterDeviceUIDs=UID,...]
 * (subprotocol "my-protocol"), a WebSocket server (Java-WebSocket) with the stand-ins' TLS
 * certificate on port 443 of the address stubs/hosts gives its host (the second stand-in address:
 * the first one's port 443 is the HTTPS server's). Every second it sends the positions of the
 * devices of stubs/data/devices.txt at that location (all, or those asked for), each where its walk
 * along its path puts it at that moment: {"devices":[{"DeviceUID":UID,"Properties":[{"Key":"COORD",
 * "Value":"(LAT|LON|LEVEL)"}]}]}. A wrong key or path closes the socket.
 */
public final class RealtimeService {
    static final String HOST = "devices.webservices.calterix.com";
    private static final String PATH = "/api/Realtime/Listener";

    private RealtimeService() {
    }

    public static void start() {
        if (System.getProperties().putIfAbsent("standins.realtime.started", "true") != null) {
            return;
        }
        try {
            List<IProtocol> protocols = Collections.singletonList(new Protocol("my-protocol"));
            List<Draft> drafts = Collections.singletonList(new Draft_6455(Collections.emptyList(), protocols));
            Server server = new Server(new InetSocketAddress(InetAddress.getByName(HOST), 443), drafts);
            server.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(StandIns.sslContext()));
            server.setReuseAddr(true);
            server.start();
            ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "stand-in realtime");
                t.setDaemon(true);
                return t;
            });
            clock.scheduleAtFixedRate(server::sendPositions, 1, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("realtime stand-in could not start", e);
        }
    }

    /** A device of the data file: its path (lat, lon, level per point) and speed. */
    static final class Device {
        String uid;
        String location;
        double speed;
        final List<double[]> path = new ArrayList<>();

        /** Where the walk puts the device at the time (ms): lat, lon, level. */
        double[] positionAt(long time) {
            double[] lengths = new double[path.size()];
            for (int i = 1; i < path.size(); i++) {
                lengths[i] = lengths[i - 1] + metres(path.get(i - 1), path.get(i));
            }
            double total = lengths[lengths.length - 1];
            if (total <= 0) {
                return path.get(0);
            }
            double along = (time / 1000.0 * speed) % (2 * total);
            along = along > total ? 2 * total - along : along;
            int i = 1;
            while (i < path.size() - 1 && lengths[i] < along) {
                i++;
            }
            double[] a = path.get(i - 1);
            double[] b = path.get(i);
            double f = (along - lengths[i - 1]) / (lengths[i] - lengths[i - 1]);
            return new double[]{a[0] + f * (b[0] - a[0]), a[1] + f * (b[1] - a[1]), f < 0.5 ? a[2] : b[2]};
        }

        private static double metres(double[] a, double[] b) {
            double north = (b[0] - a[0]) * 111_320;
            double east = (b[1] - a[1]) * 111_320 * Math.cos(Math.toRadians(a[0]));
            return Math.hypot(north, east);
        }
    }

    static List<Device> devices() throws IOException {
        List<Device> devices = new ArrayList<>();
        int number = 0;
        for (String raw : Files.readAllLines(StandIns.data("devices.txt").toPath(), StandardCharsets.UTF_8)) {
            number++;
            String line = raw.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] w = line.split("\\s+");
            try {
                if (w[0].equals("device") && w[2].equals("at") && w[4].equals("speed")) {
                    Device device = new Device();
                    device.uid = w[1];
                    device.location = w[3];
                    device.speed = Double.parseDouble(w[5]);
                    devices.add(device);
                } else {
                    devices.get(devices.size() - 1).path.add(new double[]{
                            Double.parseDouble(w[0]), Double.parseDouble(w[1]), Integer.parseInt(w[2])});
                }
            } catch (RuntimeException e) {
                throw new IOException("devices.txt:" + number + ": cannot read " + line, e);
            }
        }
        return devices;
    }

    /** The frame for a listener's query at the time. */
    static String frame(Map<String, String> query, long time) throws IOException {
        List<String> wanted = query.containsKey("optFilterDeviceUIDs")
                ? Arrays.asList(query.get("optFilterDeviceUIDs").split(",")) : null;
        StringBuilder frame = new StringBuilder("{\"devices\":[");
        for (Device device : devices()) {
            if (device.location.equals(query.get("locationID")) && (wanted == null || wanted.contains(device.uid))) {
                double[] pos = device.positionAt(time);
                frame.append(frame.charAt(frame.length() - 1) == '[' ? "" : ",")
                        .append("{\"DeviceUID\":\"").append(device.uid).append("\",\"Properties\":[{\"Key\":\"COORD\",\"Value\":\"")
                        .append(String.format(Locale.ROOT, "(%.6f|%.6f|%d)", pos[0], pos[1], (int) pos[2])).append("\"}]}");
            }
        }
        return frame.append("]}").toString();
    }

    private static final class Server extends WebSocketServer {
        Server(InetSocketAddress address, List<Draft> drafts) {
            super(address, drafts);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            URI uri = URI.create(handshake.getResourceDescriptor());
            Map<String, String> query = new HashMap<>();
            for (String pair : uri.getRawQuery() == null ? new String[0] : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            try {
                if (!PATH.equals(uri.getPath()) || !TilesService.Data.read().apiKey.equals(query.get("apiKey"))) {
                    conn.close(CloseFrame.POLICY_VALIDATION, "unknown key or path");
                    return;
                }
                conn.setAttachment(query);
                conn.send(frame(query, System.currentTimeMillis()));
            } catch (IOException e) {
                conn.close(CloseFrame.UNEXPECTED_CONDITION, e.toString());
            }
        }

        void sendPositions() {
            for (WebSocket conn : getConnections()) {
                Map<String, String> query = conn.getAttachment();
                try {
                    if (query != null && conn.isOpen()) {
                        conn.send(frame(query, System.currentTimeMillis()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
        }
    }
}
