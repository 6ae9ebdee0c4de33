/*
 * Serves three groups of hosts from one in-memory state per start: browser pages for login,
 * registration and account, an OAuth broker, and a mobile card API. A login form post checks the
 * password, sets a session cookie and redirects with a one-time code. The broker's authorize call
 * removes that code and files the grant under the given state, and a later POST to tokens removes
 * that state and answers with a new refresh token, which has no expiry, and an access token that
 * lasts the client's tokenLifetimeSeconds. So the three calls must come in that order, each value
 * working once. Refresh keeps the refresh token and issues a new access token. Access tokens sent
 * as Bearer unlock userinfo and every mobile call, and check-login takes one from the query. The
 * mobile API refuses an activation whose carrier id is already in use, or once the user holds
 * activationLimit virtual cards.
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in: the SwissPass sign-in service that ch.sbb.spc calls, on the hosts of its three
 * environments (login host, OAuth broker host, SwissPass Mobile host; see ch.sbb.spc.Settings).
 * A plain sign-in service: its users and clients come from stubs/data/signin, it keeps sessions,
 * codes, tokens and virtual cards in memory (a new start forgets them) and hands out random tokens.
 * Pages that wait for the user are HTML forms that post back to their own address.
 */
public final class SignInStandIn {
    private static final String[] LOGIN_HOSTS = {"www.swisspass.ch", "www-int.swisspass.ch", "www-test.swisspass.ch"};
    private static final String[] OAUTH_HOSTS = {"authmodule.oauth.swisspass.ch",
            "authmodule-inte.oauth.swisspass.ch", "authmodule-test.oauth.swisspass.ch"};
    private static final String[] SPM_HOSTS = {"spm-novaproxy.app.sbb.ch", "spm-novaproxy-int.app.sbb.ch",
            "spm-novaproxy-dev.app.sbb.ch"};
    private static final String SESSION = "SPSESSION";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class Client {
        String clientId;
        String provider;
        String redirectAppUrl;
        long tokenLifetimeSeconds;
    }

    static final class Card {
        String baseCardNumber;
        String customerNumber;
        boolean blocked;
        int activationLimit;
        int validityHours;
        int barcodeRenewalIntervalSeconds;
    }

    static final class User {
        String username;
        String password;
        JsonObject userinfo;
        Card card;
    }

    /** An access or refresh token, or a login waiting for its token call (by state). */
    private static final class Grant {
        final User user;
        final Client client;
        final long expiresAt;

        Grant(User user, Client client, long expiresAt) {
            this.user = user;
            this.client = client;
            this.expiresAt = expiresAt;
        }
    }

    /** An activated virtual card. */
    private static final class VirtualCard {
        final User user;
        final String carrierId;
        final String deviceName;
        final String appName;
        final long issued = System.currentTimeMillis();

        VirtualCard(User user, String carrierId, String deviceName, String appName) {
            this.user = user;
            this.carrierId = carrierId;
            this.deviceName = deviceName;
            this.appName = appName;
        }
    }

    private final Map<String, Client> clients = new LinkedHashMap<>();
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, User> sessions = new ConcurrentHashMap<>();
    private final Map<String, Grant> codes = new ConcurrentHashMap<>();
    private final Map<String, Grant> loginsByState = new ConcurrentHashMap<>();
    private final Map<String, Grant> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, Grant> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, VirtualCard> virtualCards = new ConcurrentHashMap<>();

    private SignInStandIn() throws IOException {
        List<Client> clientList = GSON.fromJson(read("clients.json"), new TypeToken<List<Client>>() {
        }.getType());
        for (Client client : clientList) {
            clients.put(client.clientId, client);
        }
        List<User> userList = GSON.fromJson(read("users.json"), new TypeToken<List<User>>() {
        }.getType());
        for (User user : userList) {
            users.put(user.username, user);
        }
    }

    /** Starts (or starts anew, forgetting every session, token and virtual card) on all its hosts. */
    public static void start() {
        try {
            SignInStandIn standIn = new SignInStandIn();
            for (String host : LOGIN_HOSTS) {
                StandIns.route(host, "/", standIn::login);
            }
            for (String host : OAUTH_HOSTS) {
                StandIns.route(host, "/", standIn::oauth);
            }
            for (String host : SPM_HOSTS) {
                StandIns.route(host, "/swisspassmobile", standIn::swissPassMobile);
            }
        } catch (IOException e) {
            throw new IllegalStateException("sign-in stand-in data", e);
        }
    }

    // ---- login host: browser pages, user info

    private void login(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> form = post ? params(StandIns.body(ex)) : new HashMap<>();
        User sessionUser = sessions.get(cookie(ex));
        if (path.equals("/oev-oauth/logout")) {
            sessions.remove(cookie(ex));
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=; Max-Age=0; Path=/");
            redirect(ex, q.get("Location"));
        } else if (path.startsWith("/oevlogin/oauth2/")) {
            Client client = clients.get(q.get("client_id"));
            if (client == null || !path.endsWith("/" + client.clientId)) {
                page(ex, 400, "Unknown client", "", "");
                return;
            }
            User user = post ? users.get(form.getOrDefault("username", "")) : null;
            if (user == null || !user.password.equals(form.get("password"))) {
                page(ex, 200, "SwissPass login", post ? "Username or password is not correct." : "",
                        field("username") + field("password"));
                return;
            }
            startSession(ex, user);
            String code = token();
            codes.put(code, new Grant(user, client, 0));
            redirect(ex, q.get("redirect_uri") + "?code=" + code + "&state=" + enc(q.get("state")));
        } else if (path.equals("/oev-oauth-restricted/check-login")) {
            Grant grant = valid(accessTokens.get(q.getOrDefault("access_token", "")));
            if (grant == null) {
                page(ex, 401, "Not signed in", "The access token is not valid.", "");
                return;
            }
            startSession(ex, grant.user);
            redirect(ex, q.get("Location"));
        } else if (path.equals("/oev-oauth/oauth2-password-check")) {
            if (!post) {
                page(ex, 200, "Confirm your password", sessionUser == null ? "" : sessionUser.username,
                        field("password"));
                return;
            }
            boolean ok = sessionUser != null && sessionUser.password.equals(form.get("password"));
            redirect(ex, q.get("Location") + (ok ? "" : "?responseCode=pwd_check_failed"));
        } else if (path.equals("/register")) {
            Client client = clientOfProvider(q.get("provider"));
            if (client == null) {
                page(ex, 400, "Unknown client", "", "");
                return;
            }
            User user = new User();
            user.username = form.get("username");
            user.password = form.get("password");
            user.userinfo = new JsonObject();
            user.userinfo.addProperty("username", user.username);
            user.userinfo.addProperty("givenname", form.get("givenname"));
            user.userinfo.addProperty("sn", form.get("sn"));
            if (!post || users.putIfAbsent(user.username, user) != null) {
                page(ex, 200, "Register for SwissPass", post ? "This username is taken." : "",
                        field("username") + field("password") + field("givenname") + field("sn"));
                return;
            }
            redirect(ex, client.redirectAppUrl + "register/" + q.get("param"));
        } else if (path.matches("/oev-oauth/oauth2-resource/[^/]+/userinfo")) {
            Grant grant = valid(accessTokens.get(bearer(ex)));
            if (grant == null || !path.contains("/" + grant.client.clientId + "/")) {
                json(ex, 401, error("invalid_token"));
                return;
            }
            json(ex, 200, grant.user.userinfo);
        } else if (path.equals("/swisspassmobile-agb")) {
            StandIns.send(ex, 200, "text/html; charset=utf-8", read("agb.html"));
        } else if (isAccountPage(path)) {
            Client client = clientOfProvider(q.get("provider"));
            if (sessionUser == null || client == null) {
                page(ex, 401, "Not signed in", "", "");
            } else if (post) {
                redirect(ex, client.redirectAppUrl + "close/" + q.get("param"));
            } else {
                page(ex, 200, "SwissPass " + path, sessionUser.username, "");
            }
        } else {
            page(ex, 404, "Not found", path, "");
        }
    }

    private static boolean isAccountPage(String path) {
        return path.equals("/profile") || path.startsWith("/profile/") || path.equals("/oev-oauth/oauth2-manage")
                || path.startsWith("/info/") || path.equals("/contact");
    }

    // ---- OAuth broker host: the OAuth redirect, tokens by state, refresh

    private void oauth(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = params(ex.getRequestURI().getRawQuery());
        String[] parts = path.split("/");
        Client client = parts.length == 3 ? clients.get(parts[2]) : null;
        if (client == null) {
            json(ex, 404, error("invalid_client"));
        } else if (parts[1].equals("authorize")) {
            Grant code = codes.remove(q.getOrDefault("code", ""));
            String state = q.getOrDefault("state", "");
            String error = code == null || code.client != client ? "access_denied" : q.get("error");
            if (error == null) {
                loginsByState.put(state, code);
            }
            redirect(ex, client.redirectAppUrl + "?correlation_id=" + enc(state)
                    + (error == null ? "" : "&error=" + enc(error)));
        } else if (parts[1].equals("tokens") && "POST".equals(ex.getRequestMethod())) {
            Grant login = loginsByState.remove(q.getOrDefault("state", ""));
            if (login == null || login.client != client) {
                json(ex, 400, error("invalid_request"));
                return;
            }
            String refreshToken = token();
            refreshTokens.put(refreshToken, new Grant(login.user, client, Long.MAX_VALUE));
            json(ex, 200, tokenAnswer(login.user, client, refreshToken));
        } else if (parts[1].equals("refresh") && "POST".equals(ex.getRequestMethod())) {
            Map<String, String> form = params(StandIns.body(ex));
            String refreshToken = form.getOrDefault("refresh_token", "");
            Grant grant = refreshTokens.get(refreshToken);
            if (grant == null || grant.client != client || !"refresh_token".equals(form.get("grant_type"))) {
                json(ex, 400, error("invalid_grant"));
                return;
            }
            json(ex, 200, tokenAnswer(grant.user, client, refreshToken));
        } else {
            json(ex, 404, error("not_found"));
        }
    }

    private JsonObject tokenAnswer(User user, Client client, String refreshToken) {
        String accessToken = token();
        accessTokens.put(accessToken, new Grant(user, client,
                System.currentTimeMillis() + client.tokenLifetimeSeconds * 1000));
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", accessToken);
        answer.addProperty("refresh_token", refreshToken);
        answer.addProperty("token_type", "Bearer");
        answer.addProperty("expires_in", client.tokenLifetimeSeconds);
        answer.addProperty("scope", "customer");
        return answer;
    }

    // ---- SwissPass Mobile host: activation, status, security element, deactivation

    private void swissPassMobile(HttpExchange ex) throws IOException {
        Grant grant = valid(accessTokens.get(bearer(ex)));
        if (grant == null || !grant.client.clientId.equals(ex.getRequestHeaders().getFirst("client_id"))) {
            json(ex, 401, error("invalid_token"));
            return;
        }
        User user = grant.user;
        String[] parts = ex.getRequestURI().getPath().split("/");
        String method = ex.getRequestMethod();
        if (user.card == null) {
            json(ex, 404, error("NO_SWISSPASSCARD"));
        } else if (user.card.blocked) {
            json(ex, 403, error("ACCOUNT_BLOCKED"));
        } else if (parts.length == 2 && method.equals("POST")) {
            JsonObject client = GSON.fromJson(StandIns.body(ex), JsonObject.class);
            String carrierId = client.get("carrierId").getAsString();
            if (virtualCards.values().stream().anyMatch(card -> card.carrierId.equals(carrierId))) {
                json(ex, 409, error("MEDIUM_ID_IN_USE"));
            } else if (cardsOf(user).size() >= user.card.activationLimit) {
                json(ex, 429, error("TOO_MANY_ACTIVATIONS"));
            } else {
                String virtualCardId = token();
                virtualCards.put(virtualCardId, new VirtualCard(user, carrierId,
                        client.get("deviceName").getAsString(), client.get("appName").getAsString()));
                JsonObject answer = new JsonObject();
                answer.addProperty("virtualCardId", virtualCardId);
                json(ex, 200, answer);
            }
        } else if (parts.length == 4 && parts[3].equals("checkswisspassmobilestatus") && method.equals("GET")) {
            JsonArray active = new JsonArray();
            if (cardsOf(user).size() >= user.card.activationLimit) {
                for (Map.Entry<String, VirtualCard> entry : cardsOf(user).entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("ausweisId", entry.getKey());
                    item.addProperty("ausstellungsDatum", entry.getValue().issued);
                    item.addProperty("geraetename", entry.getValue().deviceName);
                    item.addProperty("appname", entry.getValue().appName);
                    active.add(item);
                }
            }
            json(ex, 200, active);
        } else if (parts.length >= 3 && virtualCards.get(parts[2]) != null
                && virtualCards.get(parts[2]).user == user) {
            if (parts.length == 4 && parts[3].equals("securityelement") && method.equals("GET")) {
                json(ex, 200, securityElement(user, params(ex.getRequestURI().getRawQuery()).get("photoId")));
            } else if (parts.length == 3 && method.equals("DELETE")) {
                virtualCards.remove(parts[2]);
                StandIns.send(ex, 200, "application/json", "");
            } else {
                json(ex, 404, error("not_found"));
            }
        } else {
            json(ex, 404, error("UNKNOWN_VIRTUAL_CARD"));
        }
    }

    private Map<String, VirtualCard> cardsOf(User user) {
        Map<String, VirtualCard> cards = new LinkedHashMap<>();
        virtualCards.forEach((id, card) -> {
            if (card.user == user) {
                cards.put(id, card);
            }
        });
        return cards;
    }

    /** A new random token, valid for the card's hours; the photo only when the client lacks it. */
    private JsonObject securityElement(User user, String knownPhotoId) throws IOException {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        byte[] token = new byte[48];
        RANDOM.nextBytes(token);
        JsonObject element = new JsonObject();
        element.addProperty("token", Base64.getEncoder().encodeToString(token));
        element.addProperty("tokenValidity",
                utc.format(new Date(System.currentTimeMillis() + user.card.validityHours * 3600_000L)));
        element.addProperty("barcodeRenewalIntervalSeconds", user.card.barcodeRenewalIntervalSeconds);
        String photoId = "photo-" + user.card.customerNumber;
        if (!photoId.equals(knownPhotoId)) {
            JsonObject photo = new JsonObject();
            photo.addProperty("photoId", photoId);
            photo.addProperty("photoData", Base64.getEncoder().encodeToString(photo(user)));
            element.add("photo", photo);
        }
        JsonObject customer = new JsonObject();
        customer.addProperty("firstname", user.userinfo.get("givenname").getAsString());
        customer.addProperty("lastname", user.userinfo.get("sn").getAsString());
        customer.addProperty("birthday", user.userinfo.get("birthdate").getAsString());
        customer.addProperty("gender", user.userinfo.get("gender").getAsString());
        customer.addProperty("baseCardNumber", user.card.baseCardNumber);
        customer.addProperty("customerNumber", user.card.customerNumber);
        element.add("customer", customer);
        return element;
    }

    /** A plain portrait placeholder: a head and shoulders in a colour of the customer number. */
    private static byte[] photo(User user) throws IOException {
        BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xE0E0E0));
        g.fillRect(0, 0, 60, 80);
        g.setColor(new Color(user.card.customerNumber.hashCode() & 0x7F7F7F));
        g.fillOval(15, 10, 30, 34);
        g.fillOval(5, 50, 50, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // ---- helpers

    private Client clientOfProvider(String provider) {
        return clients.values().stream().filter(c -> c.provider.equals(provider)).findFirst().orElse(null);
    }

    private static Grant valid(Grant grant) {
        return grant != null && grant.expiresAt > System.currentTimeMillis() ? grant : null;
    }

    private void startSession(HttpExchange ex, User user) {
        String session = token();
        sessions.put(session, user);
        ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/; Secure; HttpOnly");
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
            for (String pair : header.split(";\\s*")) {
                if (pair.startsWith(SESSION + "=")) {
                    return pair.substring(SESSION.length() + 1);
                }
            }
        }
        return "";
    }

    private static String bearer(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        return authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : "";
    }

    /** 32 random bytes, URL-safe Base64 without padding (43 characters). */
    private static String token() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static Map<String, String> params(String encoded) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String enc(String value) throws UnsupportedEncodingException {
        return URLEncoder.encode(value, "UTF-8");
    }

    private static JsonObject error(String error) {
        JsonObject object = new JsonObject();
        object.addProperty("error", error);
        return object;
    }

    private static String field(String name) {
        return "<p><label>" + name + " <input name=\"" + name + "\" type=\""
                + (name.equals("password") ? "password" : "text") + "\"></label></p>";
    }

    /** A page; with fields or as an account page it is a form that posts back to its own address. */
    private static void page(HttpExchange ex, int status, String title, String text, String fields)
            throws IOException {
        String form = status == 200 ? "<form method=\"post\">" + fields + "<button>"
                + (fields.isEmpty() ? "Close" : "Continue") + "</button></form>" : "";
        StandIns.send(ex, status, "text/html; charset=utf-8", "<!DOCTYPE html><html><head><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p>" + form + "</body></html>");
    }

    private static void redirect(HttpExchange ex, String location) throws IOException {
        ex.getResponseHeaders().set("Location", location);
        StandIns.send(ex, 302, "text/plain", "");
    }

    private static void json(HttpExchange ex, int status, Object body) throws IOException {
        StandIns.send(ex, status, "application/json; charset=utf-8", GSON.toJson(body));
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(StandIns.data("signin/" + name).toPath()), "UTF-8");
    }
}
