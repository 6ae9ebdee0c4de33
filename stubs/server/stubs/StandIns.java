package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in: the servers that the code calls, on this machine. One HTTPS server (port 443) and one
 * HTTP server (port 80) on the address that target/hosts gives every host name of stubs/hosts
 * (system property standins.ip, 127.0.0.1 unless set). Each stand-in routes a host and path prefix
 * to its handler; requests are dispatched by their Host header. The TLS certificate is made here
 * with keytool for all those names, and the JVM is set to trust it.
 */
public final class StandIns {
    private StandIns() {
    }

    /**
     * The routes, kept in the system properties: Robolectric loads this class once per sandbox,
     * and every sandbox of the JVM shares the one pair of servers.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, HttpHandler> routes() {
        return (Map<String, HttpHandler>) System.getProperties()
                .computeIfAbsent("standins.routes", k -> new ConcurrentHashMap<String, HttpHandler>());
    }

    /** Answers requests to host whose path starts with pathPrefix (the longest prefix wins). */
    public static synchronized void route(String host, String pathPrefix, HttpHandler handler) {
        start();
        routes().put(host + pathPrefix, handler);
    }

    private static void start() {
        if (System.getProperties().putIfAbsent("standins.started", "true") != null) {
            return;
        }
        try {
            String ip = System.getProperty("standins.ip", "127.0.0.1");
            char[] password = "standins".toCharArray();
            KeyStore keyStore = makeKeyStore(password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            SSLContext.setDefault(context);
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, password);
            trust.setCertificateEntry("standins", keyStore.getCertificate("standins"));
            File trustFile = new File(System.getProperty("jdk.net.hosts.file", "target/hosts") + "-trust.p12");
            try (FileOutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, password);
            }
            System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(password));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());

            HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(context));
            HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
            for (HttpServer server : new HttpServer[]{https, http}) {
                server.createContext("/", StandIns::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers could not start", e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.replaceFirst(":\\d+$", "");
        String target = host + exchange.getRequestURI().getRawPath();
        String best = null;
        Map<String, HttpHandler> routes = routes();
        for (String key : routes.keySet()) {
            if (target.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + target);
            } else {
                routes.get(best).handle(exchange);
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Sends a whole answer. */
    public static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
    }

    public static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        send(exchange, status, contentType, body.getBytes("UTF-8"));
    }

    /** The request body as text. */
    public static String body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** A file of stubs/data. */
    public static File data(String name) {
        return new File(new File(System.getProperty("user.dir"), "stubs/data"), name);
    }

    private static KeyStore makeKeyStore(char[] password) throws Exception {
        File hosts = new File(System.getProperty("jdk.net.hosts.file", "target/hosts"));
        File file = new File(hosts.getParentFile(), "standins.p12");
        if (!file.exists() || file.lastModified() < hosts.lastModified()) {
            file.delete(); // made anew when stubs/hosts gained names
            List<String> names = new ArrayList<>();
            for (String line : Files.readAllLines(hosts.toPath())) {
                String[] parts = line.trim().split("\\s+");
                if (parts.length == 2 && !line.startsWith("#")) {
                    names.add("dns:" + parts[1]);
                }
            }
            String keytool = System.getProperty("java.home") + "/bin/keytool";
            Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standins", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "3650", "-dname", "CN=stand-ins",
                    "-ext", "SAN=" + String.join(",", names), "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(password))
                    .inheritIO().start();
            if (p.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        return keyStore;
    }
}
