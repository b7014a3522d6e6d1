/*
 * Stand-in for the app's backend (not available): a small working HTTP server on 127.0.0.1 that
 * serves the endpoints the app's Retrofit services call (cas, cm, billing, payment, ubs, notify,
 * the trackers), answering from stubs/backend-data.json and from what earlier calls stored:
 * accounts, OTPs, tokens, favourites, watch progress, ratings, play sessions, gift codes, rentals.
 * Billing and payment answer unpaid: every charge is declined or left pending, unless a test
 * calls setPaid(true). Streams are tiny HLS playlists under /stream/; DRM licence requests are refused.
 */
package backend;

import backend.Router.Fail;
import backend.Router.Handler;
import backend.Router.Reply;
import backend.Router.Req;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

/**
 * One instance answers every request: handle() runs each handler under this object's lock, so the
 * maps below are only read or changed one request at a time. setData and clearPopupVisits take the
 * same lock. The static switches are shared by every instance in the JVM.
 */
public final class BackendServer {

    /**
     * Read by entitled, buy, link, checkCharge, chargeEvents, addHardwarePackage and the AsiaPay
     * route on the HTTP threads without the lock; volatile makes a test's change visible to them
     * at once.
     */
    private static volatile boolean paid;

    /** For tests only: true makes every charge succeed and every title playable. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /**
     * Static and concurrent so a test can read it without the instance lock. It keeps the last
     * code even after checkOtp removes that code from otps, and a new send to the same number
     * overwrites it.
     */
    private static final Map<String, String> LAST_OTP = new java.util.concurrent.ConcurrentHashMap<>();

    /** For tests only: the last OTP issued to the phone, as the server log shows it. */
    public static String lastOtp(String mobile) {
        return LAST_OTP.get(mobile);
    }

    /**
     * While true, handle() closes each exchange without writing a status line, so the client sees
     * a dropped connection rather than an HTTP error.
     */
    private static volatile boolean offline;

    /** For tests only: true leaves every request unanswered, as when the network is down. */
    public static void setOffline(boolean value) {
        offline = value;
    }

    /** For tests only: replaces a top-level entry of the data (e.g. "geo", "version") with the
     *  given JSON and returns the entry it replaced. */
    public synchronized String setData(String key, String json) {
        // Returns the old entry as JSON text; an absent key gives "null". Only the data object
        // changes: films, episodes, seasons, categories and users were indexed by the constructor,
        // so replacing "films", "categories" or "accounts" does not change what those maps serve.
        String old = gson.toJson(data.get(key));
        data.add(key, JsonParser.parseString(json));
        return old;
    }

    /**
     * The services a login gets tickets for when the request names none; each ticket is later
     * traded at that service's auth/login.
     */
    private static final String[] SERVICES = {"hd1_cm", "hd1_payment", "hd1_billing", "hd1_cas", "hd1_notify"};
    /**
     * Image keys a list item gets as generated /img/ URLs when the title's data lacks them.
     */
    private static final String[] IMAGES = {"poster", "posterLandscape", "bannerLandscape", "bannerPortrait", "thumbnail", "backdrop", "bannerAppletv"};
    /**
     * Keys of a film left out of list items: seasons and related are summarised or expanded
     * elsewhere, and the free and kids flags are turned into "subscribed" and "type".
     */
    private static final Set<String> NOT_IN_ITEMS = new HashSet<>(Arrays.asList("seasons", "related", "free", "kids"));
    /**
     * Milliseconds, so rental and package end times are epoch milliseconds, like
     * System.currentTimeMillis().
     */
    private static final long HOUR = 3600_000L;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final HttpServer http;
    private final Router router = new Router();
    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    /**
     * Keyed by film id in the data file's order, which is also the order search walks.
     */
    private final Map<String, JsonObject> films = new LinkedHashMap<>();
    /**
     * Keyed by episode id in show, season, episode order. markers() and firstEpisode() depend on
     * this order to find the next or first episode of a show.
     */
    private final Map<String, Ep> episodes = new LinkedHashMap<>();
    private final Map<String, JsonObject> seasons = new HashMap<>();
    private final Map<String, JsonObject> categories = new LinkedHashMap<>();

    // What earlier calls stored.
    private final Map<String, User> users = new LinkedHashMap<>();
    /**
     * Access tokens, both cas and per-service, mapped to the login that issued them; session()
     * looks the Authorization header up here.
     */
    private final Map<String, Login> tokens = new HashMap<>();
    /**
     * Tickets are not removed when traded, so one ticket can be exchanged again until logout drops
     * its login.
     */
    private final Map<String, Login> tickets = new HashMap<>();
    private final Map<String, String[]> otps = new HashMap<>();       // mobile -> {code, purpose, expiry}
    private final Map<String, String[]> otpTokens = new HashMap<>();  // token -> {mobile, purpose}
    private final Map<String, JsonObject> sessions = new LinkedHashMap<>();
    private final Map<String, String> usedCodes = new HashMap<>();    // code -> user id
    /**
     * The array actually holds four values: user id, kind, item or package id, and a status that
     * checkCharge turns from "pending" to "paid".
     */
    private final Map<String, String[]> charges = new HashMap<>();    // VNPAY short code -> {user, kind, id}
    /**
     * Visit count per user id, with "guest" shared by every unsigned request; popup() compares it
     * with the data's visitedLimit.
     */
    private final Map<String, Integer> popupVisits = new HashMap<>();
    /**
     * Generated PNGs by name, so repeated requests for the same name get the same bytes.
     */
    private final Map<String, byte[]> images = new HashMap<>();
    /**
     * Running totals of records received by the two tracker routes since start; track() reports
     * them back.
     */
    private int trackedUa;
    private int trackedErrors;

    /**
     * Built by Gson from the data's accounts (JSON keys match these field names) or by register().
     * Free views left is freeViews minus usedViews. progress is kept in order of last update,
     * because progress() removes an id before putting it again.
     */
    static final class User {
        String id, mobile, password, fullName, email, packageId;
        int freeViews, usedViews;
        long packageEnd;
        final LinkedHashSet<String> favorites = new LinkedHashSet<>();
        final LinkedHashMap<String, long[]> progress = new LinkedHashMap<>(); // id -> {seconds, total, time}
        final Set<String> rated = new HashSet<>();
        final Map<String, Long> rentals = new HashMap<>();                   // film id -> end time
        final List<JsonObject> sources = new ArrayList<>();
        boolean ratingClosed;
    }

    /**
     * id is shared by the cas token, every ticket and every service token of one sign-in, so
     * logout() can drop them all together.
     */
    static final class Login {
        final User user;
        final String id;
        final String service;

        Login(User user, String id, String service) {
            this.user = user;
            this.id = id;
            this.service = service;
        }
    }

    /**
     * seasonOrder and order are 1-based positions counted by the constructor, not values from the
     * data.
     */
    static final class Ep {
        final JsonObject show, season, ep;
        final int seasonOrder, order;

        Ep(JsonObject show, JsonObject season, JsonObject ep, int seasonOrder, int order) {
            this.show = show;
            this.season = season;
            this.ep = ep;
            this.seasonOrder = seasonOrder;
            this.order = order;
        }
    }

    /**
     * Counters are pre-incremented, so the first season and the first episode of each get 1. A
     * repeated episode id replaces the earlier Ep but keeps the first one's place in the
     * LinkedHashMap.
     */
    private BackendServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("films")) {
            JsonObject f = e.getAsJsonObject();
            films.put(str(f, "id"), f);
            if (!f.has("seasons")) continue;
            int s = 0;
            for (JsonElement se : f.getAsJsonArray("seasons")) {
                JsonObject season = se.getAsJsonObject();
                seasons.put(str(season, "id"), season);
                s++;
                int n = 0;
                for (JsonElement ee : season.getAsJsonArray("episodes"))
                    episodes.put(str(ee.getAsJsonObject(), "id"), new Ep(f, season, ee.getAsJsonObject(), s, ++n));
            }
        }
        for (JsonElement e : data.getAsJsonArray("categories")) categories.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            User u = gson.fromJson(e, User.class);
            users.put(u.id, u);
        }
        // Routes are added before the server is created and started, so no request can reach an
        // empty router.
        routes();
        // Loopback only; port 0 lets the system pick a free port, which port() then reports. A
        // backlog of 0 leaves the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // Daemon threads, so the pool does not keep the JVM alive after tests. Four threads can
        // take connections at once, but the lock in handle() still runs the handlers one by one.
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        // A single context takes every path; Router does the matching and the {name} parameters.
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on the port (0 = any free port) with the data file named by the system
     *  property backend.data, or stubs/backend-data.json under the working directory. */
    public static BackendServer start(int port) {
        // The headless property is set before image() first uses AWT, so image generation works
        // without a display. A missing file becomes an IllegalStateException; malformed JSON fails
        // as Gson's own runtime exception.
        try {
            System.setProperty("java.awt.headless", "true");
            String file = System.getProperty("backend.data", "stubs/backend-data.json");
            String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return new BackendServer(port, JsonParser.parseString(text).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        // The first argument is the port, 8089 when none is given.
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("[backend] listening on http://127.0.0.1:" + server.port());
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange ex) throws IOException {
        // Checked before anything else, so even the DRM refusal and unknown paths go unanswered.
        if (offline) {
            ex.close();
            return;
        }
        int status = 200;
        Object out;
        String type = "application/json; charset=utf-8";
        String path = ex.getRequestURI().getPath();
        // Req is built inside the try, so a Fail or other exception while reading the request
        // becomes an error response like any handler failure.
        try {
            Req req = new Req(ex);
            // DRM licences (/drm/..., and the DRMtoday proxy path the player stand-in asks) are refused.
            if (path.startsWith("/drm/") || path.startsWith("/license-proxy")) throw new Fail(403, 403, "Không cấp được giấy phép DRM");
            // Handlers are serialized on this object; image() is also synchronized on it, which is
            // reentrant from here and guards it when called directly.
            synchronized (this) {
                Handler h = router.match(req);
                if (h == null) throw new Fail(404, 404, "Không tìm thấy " + path);
                out = h.handle(req);
            }
        } catch (Fail f) {
            status = f.status;
            out = f.body();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new Fail(500, 500, "Lỗi máy chủ").body();
        }
        // Three result shapes: a Reply is sent as raw bytes with its own status and type and no
        // {base} replacement; null becomes an empty 204 when the status was 200; anything else is
        // sent as JSON, a String as is.
        byte[] body;
        if (out instanceof Reply) {
            Reply r = (Reply) out;
            status = r.status;
            type = r.type;
            body = r.body;
        } else if (out == null) {
            status = status == 200 ? 204 : status;
            body = new byte[0];
        } else {
            String json = out instanceof String ? (String) out : gson.toJson(out);
            body = json.replace("{base}", base(ex)).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[backend] " + ex.getRequestMethod() + " " + path + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", type);
        // HttpServer takes -1 as "no body"; an empty Reply or a 204 goes out without a body and
        // without chunking.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private String base(HttpExchange ex) {
        // Using the request's Host header makes generated URLs reach the server by the same name
        // and port the client used; without the header, the loopback address and bound port are
        // used.
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    /**
     * Patterns use {name} segments read back with q.param. cas, cm, billing and payment paths
     * share a versioned prefix each; the notify, pay/charge, AsiaPay, tracker and media routes sit
     * outside them.
     */
    private void routes() {
        String cas = "/cas/hd1cas/v1.1/", cm = "/cm/hd1/v1/", bill = "/billing/hd1billing/v1/",
                pay = "/payment/hd1payment/v1.1/", ubs = "/hd1ubs/v1/";
        Router r = router;
        // cas: start, account, sessions, notifications
        r.add("GET", cas + "geo/new", this::geo);
        // Data entries served as they are: replacing them with setData changes these answers at
        // once.
        r.add("GET", cas + "app/check", q -> data.get("version"));
        r.add("POST", cas + "app/configNoAPIkey", q -> data.get("config"));
        r.add("GET", cas + "notification", this::notifications);
        r.add("POST", cas + "auth/login", this::login);
        r.add("POST", cas + "auth/logout", this::logout);
        r.add("POST", cas + "auth/register/getcode", q -> sendOtp(q, "register"));
        r.add("POST", cas + "auth/password/getcode", q -> sendOtp(q, "reset"));
        r.add("POST", cas + "auth/register/checkcode", this::checkOtp);
        r.add("POST", cas + "auth/register/phone", this::register);
        r.add("POST", cas + "auth/password/reset", this::resetPassword);
        // Needs a signed-in token; a guest gets 401 from need().
        r.add("GET", cas + "user", q -> profile(need(q)));
        r.add("POST", cas + "ssmanager", this::sessionManager);
        // The same validate handler answers under four service prefixes and accepts a token of any
        // service.
        for (String p : new String[]{cas, cm, bill, pay}) r.add("POST", p + "auth/validate", this::validate);
        // cm: content and the user's lists
        r.add("POST", cm + "auth/login", q -> serviceLogin(q, "hd1_cm"));
        r.add("GET", cm + "home", this::home);
        // Each menu id is shown with its category's title; an id with no category gets an empty
        // name.
        r.add("GET", cm + "menu", q -> obj("items", arr(data.getAsJsonArray("menu"), id -> obj("id", id, "name", str(categories.get(id), "title")))));
        r.add("GET", cm + "menu/{id}", this::category);
        // An id with no entry in pages falls back in page() to a category of that id.
        r.add("GET", cm + "page/{id}", q -> page(data.getAsJsonObject("pages").getAsJsonObject(q.param("id")), q));
        r.add("GET", cm + "custom/page/phim-goi", this::svodPage);
        r.add("GET", cm + "promotion/tizen", this::promotion);
        r.add("GET", cm + "search/{keyword}", this::search);
        r.add("GET", cm + "movie/{id}", this::movie);
        r.add("GET", cm + "season/{id}", this::seasonList);
        r.add("GET", cm + "episode/{id}", this::episodeList);
        r.add("GET", cm + "episode/first/{id}", this::firstEpisode);
        r.add("GET", cm + "playlist/{id}", this::playlist);
        r.add("GET", cm + "linkplay/{id}", this::linkPlay);
        r.add("GET", cm + "user/recents", this::recents);
        r.add("GET", cm + "user/purchased", this::purchased);
        r.add("GET", cm + "user/favorites", this::favorites);
        r.add("GET", cm + "entity/rating/list", this::ratingList);
        r.add("GET", cm + "entity/rating/message", this::ratingMessage);
        r.add("POST", cm + "entity/rating/rate", this::rate);
        r.add("GET", cm + "entity/rating/close", q -> {
            need(q).ratingClosed = true;
            return new JsonObject();
        });
        // ubs: behaviour
        r.add("POST", ubs + "favorite", this::favorite);
        r.add("POST", ubs + "progress", this::progress);
        // notify
        r.add("POST", "/notify/v1/auth/login", q -> serviceLogin(q, "hd1_notify"));
        r.add("GET", "/notify/v1/popup", this::popup);
        // billing
        r.add("POST", bill + "auth/login", q -> serviceLogin(q, "hd1_billing"));
        r.add("POST", bill + "tet2019/getbanners", q -> obj("data", data.get("tetBanners")));
        r.add("POST", bill + "subscription/viewCount", this::viewCount);
        r.add("POST", bill + "subscription/validmessage", this::validMessage);
        r.add("GET", bill + "packagedisplay", q -> data.get("packages"));
        r.add("POST", bill + "subscription/confirmmessage", this::confirmMessage);
        // buyPackage, buyItem and voucher all go through buy(); the required field differs
        // (packageId or itemId), and a missing one is refused by q.need.
        r.add("POST", bill + "subscription/buyPackage", q -> buy(q, "package", q.need("packageId")));
        r.add("POST", bill + "subscription/buyItem", q -> buy(q, "item", q.need("itemId")));
        r.add("POST", bill + "subscription/voucher", q -> buy(q, "voucher", q.need("itemId")));
        // Reports the first-payment AsiaPay event as off with a zero price.
        r.add("POST", bill + "eventStatusCheckingFirstPayWithAsiaPay",
                q -> obj("error", 0, "message", obj("isOn", 0, "price", obj("ASIAPAY", 0))));
        r.add("GET", bill + "price/discount/list", q -> data.has("priceDiscount") ? data.get("priceDiscount") : new JsonObject());
        r.add("POST", bill + "code", this::redeem);
        r.add("POST", bill + "bizcampaign/checkHardwareCampaign", this::checkHardware);
        r.add("POST", bill + "bizcampaign/addPackageBaseHardware", this::addHardwarePackage);
        // payment
        r.add("POST", pay + "auth/login", q -> serviceLogin(q, "hd1_payment"));
        // Guests get the methods and an empty source list, since sources() accepts a null user.
        r.add("GET", pay + "sourceandmethod", q -> obj("methods", methods(q.field("exclude")), "sources", sources(user(q)))); // guests see the methods
        // Same methods as sourceandmethod, but with no sources even for a signed-in user.
        r.add("GET", pay + "method", q -> obj("methods", methods(q.field("exclude")), "sources", new JsonArray()));
        r.add("GET", pay + "source/current", this::currentSource);
        // Each link route needs a signed-in user; link() declines while unpaid with the given
        // message.
        r.add("POST", pay + "creditcard/sync", q -> link(need(q), "CCSTRIPE", "Thẻ bị từ chối, vui lòng dùng thẻ khác"));
        r.add("POST", pay + "momo/syncv3", this::momoSync);
        r.add("POST", pay + "momo/checkLink", q -> link(need(q), "MOMO", "Đang chờ xác nhận liên kết trên ứng dụng MoMo"));
        r.add("POST", pay + "momo/unsync", q -> unlink(need(q), "MOMO"));
        r.add("POST", pay + "vnpay/sync", q -> link(need(q), "VNPAY", "Ngân hàng từ chối liên kết VNPAY"));
        r.add("POST", pay + "vnpay/unsync", q -> unlink(need(q), "VNPAY"));
        r.add("GET", pay + "vnpay/check/{sc}", q -> checkCharge(q.param("sc")));
        // Removing the charge makes a later check of that code fail with 3005; an unknown or
        // missing sc is ignored.
        r.add("GET", pay + "vnpay/cancel", q -> {
            charges.remove(q.field("sc", ""));
            return obj("resultCode", 0, "message", "Đã hủy giao dịch");
        });
        r.add("GET", "/pay/charge/{sc}", this::chargeEvents);
        // The AsiaPay gateway sends no auth header; the member id is the user's id.
        r.add("POST", "/asiapay/payment", q -> paid && users.containsKey(q.field("memberPay_memberId", ""))
                ? link(users.get(q.field("memberPay_memberId")), "ASIAPAY", "")
                : new Reply(402, "text/plain", "declined".getBytes(StandardCharsets.UTF_8)));
        // trackers
        r.add("POST", "/v1/ua/smarttv", q -> track(q, false));
        r.add("POST", "/v1/logs/smarttv/eh", q -> track(q, true));
        // media
        r.add("GET", "/stream/{file}", q -> stream(q.param("file"), "master"));
        r.add("GET", "/stream/{id}/{file}", q -> stream(q.param("id"), q.param("file")));
        r.add("GET", "/img/{name}", q -> new Reply(200, "image/png", image(q.param("name"))));
    }

    // ---------------------------------------------------------------- users and tokens

    private Login session(Req q) {
        String auth = q.header("Authorization");
        // Accepts "Bearer <token>" or a bare token; an unknown token gives null, as a guest.
        return auth == null ? null : tokens.get(auth.startsWith("Bearer ") ? auth.substring(7) : auth);
    }

    private User user(Req q) {
        Login l = session(q);
        return l == null ? null : l.user;
    }

    /**
     * The point where a route requires sign-in: a guest or unknown token ends the request with
     * 401.
     */
    private User need(Req q) {
        User u = user(q);
        if (u == null) throw new Fail(401, 401, "Vui lòng đăng nhập");
        return u;
    }

    private User byMobile(String mobile) {
        // Linear scan; the first account with the number wins.
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private String token(String prefix) {
        // 18 random bytes encode to exactly 24 URL-safe Base64 characters with no padding; the
        // prefix shows the kind of token in logs.
        byte[] b = new byte[18];
        random.nextBytes(b);
        return prefix + Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** A login: a cas token plus one ticket per service, each traded later for a service token. */
    private JsonObject issueTickets(User u, List<String> services) {
        // All tokens from this call share loginId. A null or empty service list gets a ticket for
        // each of SERVICES.
        String loginId = token("");
        String cas = token("cas.");
        tokens.put(cas, new Login(u, loginId, "hd1_cas"));
        JsonArray list = new JsonArray();
        for (String s : services == null || services.isEmpty() ? Arrays.asList(SERVICES) : services) {
            String t = token("tk." + s + ".");
            tickets.put(t, new Login(u, loginId, s));
            list.add(obj("service", s, "ticket", t));
        }
        return obj("cas_access_token", cas, "tickets", list);
    }

    private Object login(Req q) {
        // An unknown number and a wrong password give the same 1001 refusal; a missing password
        // compares as unequal.
        User u = byMobile(q.need("mobile"));
        if (u == null || !u.password.equals(q.field("password")))
            throw new Fail(401, 1001, "Số điện thoại hoặc mật khẩu không đúng");
        return issueTickets(u, q.fields.get("services"));
    }

    private Object serviceLogin(Req q, String service) {
        Login t = tickets.get(q.field("ticket", ""));
        // The ticket must belong to the service being logged into; a cm ticket cannot open
        // billing.
        if (t == null || !t.service.equals(service)) throw new Fail(401, 1005, "Phiên đăng nhập không hợp lệ");
        String token = token(service + ".");
        tokens.put(token, new Login(t.user, t.id, service));
        JsonObject o = obj("access_token", token);
        // The payment service gets a nested userInfo profile, notify gets only the token, and the
        // rest get profile().
        if (service.equals("hd1_payment")) {
            JsonObject info = obj("id", t.user.id, "fullName", t.user.fullName, "localAcc", obj("id", t.user.id, "mobile", t.user.mobile));
            o.add("user_profile", obj("userInfo", info, "serviceInfo", obj("serviceId", service)));
        } else if (!service.equals("hd1_notify")) {
            o.add("user_profile", profile(t.user));
        }
        return o;
    }

    private JsonObject profile(User u) {
        return obj("id", u.id, "fullName", u.fullName, "email", u.email, "pendingEmail", "", "language", "vi",
                "localAcc", obj("id", u.id, "mobile", u.mobile, "email", u.email));
    }

    private Object logout(Req q) {
        Login l = session(q);
        if (l == null) throw new Fail(401, 401, "Phiên đăng nhập không hợp lệ");
        // Drops every token and ticket of this sign-in, so service tokens issued from it stop
        // working too; other sign-ins of the same user stay valid.
        tokens.values().removeIf(x -> x.id.equals(l.id));
        tickets.values().removeIf(x -> x.id.equals(l.id));
        return obj("message", "Đăng xuất thành công");
    }

    private Object validate(Req q) {
        // A guest or unknown token gives 403 here, not the 401 of need().
        if (user(q) == null) throw new Fail(403, 403, "Phiên đăng nhập đã hết hạn");
        return obj("message", "OK");
    }

    private Object sendOtp(Req q, String purpose) {
        String mobile = q.need("mobile");
        // Only 10 or 11 digits pass. Register needs an unknown number and reset a known one.
        if (!mobile.matches("\\d{10,11}")) throw new Fail(400, 1006, "Số điện thoại không hợp lệ");
        boolean known = byMobile(mobile) != null;
        if (purpose.equals("register") && known) throw new Fail(400, 1002, "Số điện thoại đã được đăng ký");
        if (purpose.equals("reset") && !known) throw new Fail(404, 1003, "Tài khoản không tồn tại");
        // Four digits with leading zeros, e.g. 42 gives "0042". A new send replaces any earlier
        // code for the number.
        String code = String.format(Locale.US, "%04d", random.nextInt(10000));
        // Expiry in epoch ms: with otpMinutes 5, the code is good for 300 000 ms.
        long expiry = System.currentTimeMillis() + limit("otpMinutes") * 60_000L;
        otps.put(mobile, new String[]{code, purpose, String.valueOf(expiry)});
        LAST_OTP.put(mobile, code);
        System.out.println("[backend] OTP for " + mobile + " (" + purpose + "): " + code);
        return obj("message", "Mã xác thực đã được gửi tới " + mobile);
    }

    private Object checkOtp(Req q) {
        String mobile = q.need("mobile");
        String[] otp = otps.get(mobile);
        // A wrong or expired code leaves the stored code in place, so the user can retry until it
        // expires.
        if (otp == null || Long.parseLong(otp[2]) < System.currentTimeMillis() || !otp[0].equals(q.field("code")))
            throw new Fail(400, 1004, "Mã xác thực không đúng hoặc đã hết hạn");
        // A right code is removed, so it works once, and traded for a token that remembers the
        // number and purpose.
        otps.remove(mobile);
        String token = token("otp.");
        otpTokens.put(token, new String[]{mobile, otp[1]});
        return obj("token", token);
    }

    private String[] otpToken(Req q, String purpose) {
        // The password is checked before the token is taken, so a too-short password leaves the
        // token usable; a token of the wrong purpose is taken and lost.
        if (q.need("password").length() < 6) throw new Fail(400, 1008, "Mật khẩu phải có ít nhất 6 ký tự");
        String[] t = otpTokens.remove(q.need("token"));
        if (t == null || !t[1].equals(purpose)) throw new Fail(400, 1007, "Phiên xác thực không hợp lệ, vui lòng thử lại");
        return t;
    }

    private Object register(Req q) {
        String[] t = otpToken(q, "register");
        // Checked again because the number could have been registered after its code was sent.
        if (byMobile(t[0]) != null) throw new Fail(400, 1002, "Số điện thoại đã được đăng ký");
        User u = new User();
        u.id = token("u-");
        u.mobile = t[0];
        u.password = q.field("password");
        u.fullName = "";
        u.email = "";
        users.put(u.id, u);
        // A new account is signed in at once: the reply carries the same tickets as login.
        JsonObject o = issueTickets(u, q.fields.get("services"));
        o.addProperty("message", "Đăng ký thành công");
        return o;
    }

    private Object resetPassword(Req q) {
        String[] t = otpToken(q, "reset");
        // byMobile finds the account because reset codes go only to known numbers and no code
        // removes users.
        byMobile(t[0]).password = q.field("password");
        return obj("message", "Đổi mật khẩu thành công");
    }

    // ---------------------------------------------------------------- catalogue

    private Object geo(Req q) {
        JsonObject geo = data.getAsJsonObject("geo");
        // The geo entry decides: allowed false refuses with 403 and the data's own message.
        if (!geo.get("allowed").getAsBoolean()) throw new Fail(403, 403, str(geo, "message"));
        return obj("allowed", true, "country", str(geo, "country"));
    }

    private JsonObject film(String id) {
        JsonObject f = films.get(id);
        if (f == null) throw new Fail(404, 404, "Không tìm thấy phim");
        return f;
    }

    private boolean isShow(JsonObject f) {
        return "Show".equals(str(f, "type"));
    }

    private boolean entitled(User u, JsonObject f) {
        // A title plays for anyone when free, for everyone while paid is set, and otherwise only
        // for a user with an unexpired rental; the package fields are not consulted.
        return flag(f, "free") || paid || (u != null && rentalLeft(u, str(f, "id")) > 0);
    }

    private long rentalLeft(User u, String id) {
        Long end = u == null ? null : u.rentals.get(id);
        // Milliseconds left, or 0 for a guest, no rental or an expired one.
        return end == null ? 0 : Math.max(0, end - System.currentTimeMillis());
    }

    /** A title as the list models (ItemsEntity, Related, RecentMovieNew items) read it. */
    private JsonObject item(JsonObject f, User u) {
        // Values are deep copies, so later additions to the item never change the loaded data.
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : f.entrySet())
            if (!NOT_IN_ITEMS.contains(e.getKey())) o.add(e.getKey(), e.getValue().deepCopy());
        String id = str(f, "id");
        for (String img : IMAGES) if (!o.has(img)) o.addProperty(img, "{base}/img/" + id + "-" + img + ".png");
        // A kids title is marked by type; detail() puts the real type back.
        if (flag(f, "kids")) o.addProperty("type", "kids_movie");
        o.addProperty("subscribed", entitled(u, f));
        o.addProperty("ppv", flag(f, "ppv"));
        // 1 or 0 rather than a boolean; timeLeft is in milliseconds.
        o.addProperty("favorite", u != null && u.favorites.contains(id) ? 1 : 0);
        o.addProperty("timeLeft", rentalLeft(u, id));
        if (isShow(f)) {
            o.addProperty("totalSeason", f.getAsJsonArray("seasons").size());
            o.addProperty("seasonLabelVn", "Mùa");
            o.addProperty("seasonLabelEn", "Season");
        }
        return o;
    }

    private JsonArray items(JsonArray ids, User u) {
        // Any unknown id fails the whole list with a 404 from film().
        return arr(ids, id -> item(film(id), u));
    }

    private JsonObject progressOf(User u, String id) {
        long[] p = u == null ? null : u.progress.get(id);
        if (p == null) return null;
        // Percent is capped at 100 and is 0 when the total is 0; e.g. 1800 of 3600 seconds gives
        // 50.0.
        return obj("progress", p[0], "percent", p[1] > 0 ? Math.min(100.0, p[0] * 100.0 / p[1]) : 0);
    }

    private Object movie(Req q) {
        User u = user(q);
        String id = q.param("id");
        Ep ep = episodes.get(id);
        // An episode id is answered with its show's details plus episodeInfo for that episode.
        JsonObject o = detail(ep != null ? ep.show : film(id), u);
        if (ep != null) o.add("episodeInfo", episodeInfo(ep, u));
        return o;
    }

    /** A title as MovieRespose reads it. */
    private JsonObject detail(JsonObject f, User u) {
        String id = str(f, "id");
        JsonObject o = item(f, u);
        // Restores the data's type, which item() replaced with kids_movie for kids titles.
        o.addProperty("type", str(f, "type"));
        o.add("visibleOn", obj("status", true, "message", ""));
        o.addProperty("notAllowChargeOnMethod", "[]");
        long left = rentalLeft(u, id);
        // Absolute end time in epoch ms while a rental runs, otherwise 0.
        o.addProperty("expiryDate", left > 0 ? System.currentTimeMillis() + left : 0);
        o.add("related", f.has("related") ? items(f.getAsJsonArray("related"), u) : new JsonArray());
        JsonObject trailer = obj("id", id + "-trailer", "entityId", id, "name", "Trailer", "image", "{base}/img/" + id + "-trailer.png", "type", 1);
        o.add("extendedMovie", obj("trailer", arr(trailer), "behindTheScene", new JsonArray()));
        if (flag(f, "ppv")) {
            // A ppv title needs ppvPrice in the data; its one HD price may take a voucher when the
            // voucher flag is set.
            int price = f.get("ppvPrice").getAsInt();
            o.add("priceProfile", arr(obj("resolution", "HD", "resolutionName", "HD", "price", price, "canApplyVoucher", flag(f, "voucher"), "discountPrice", 0)));
            o.add("maxResolution", obj("code", "HD", "name", "HD"));
        }
        // The 12-month package event ("clvb" in the data) is offered to signed-in users without a package.
        if (flag(f, "clvb") && u != null && u.packageId == null) {
            o.addProperty("canApplyEventCuaLaiVoBau", true);
            o.add("eventCuaLaiVoBauImages", arr(obj("movieId", id, "landscape", "{base}/img/" + id + "-event.png", "portrait", "{base}/img/" + id + "-event-p.png")));
        }
        if (!isShow(f)) {
            JsonObject p = progressOf(u, id);
            if (p != null) o.add("progress", p);
            return o;
        }
        // Counts episodes by identity of the show object built in the constructor.
        o.addProperty("totalEpisodes", (int) episodes.values().stream().filter(e -> e.show == f).count());
        // The show's episode the user updated most recently; runtime goes out as a number here,
        // while episode() sends it as text.
        Ep latest = latestEpisode(u, f);
        if (latest != null) {
            JsonObject e = episode(latest, u);
            e.addProperty("runtime", Integer.parseInt(str(latest.ep, "runtime")));
            o.add("latestEpisode", e);
        }
        return o;
    }

    private Ep latestEpisode(User u, JsonObject show) {
        Ep found = null;
        // progress is kept in update order, so the last match found is the most recent.
        if (u != null) for (String id : u.progress.keySet()) {
            Ep e = episodes.get(id);
            if (e != null && e.show == show) found = e;
        }
        return found;
    }

    private JsonObject episode(Ep e, User u) {
        String id = str(e.ep, "id");
        // Descriptions come from the show; freeToView defaults to 0 when the episode lacks it.
        JsonObject o = obj("id", id, "seasonId", str(e.season, "id"), "title", str(e.ep, "title"), "knownAs", str(e.ep, "title"),
                "descriptionShort", str(e.show, "descriptionShort"), "descriptionLong", str(e.show, "descriptionLong"),
                "order", e.order, "slug", id, "runtime", str(e.ep, "runtime"),
                "freeToView", e.ep.has("freeToView") ? e.ep.get("freeToView").getAsInt() : 0);
        for (String img : IMAGES) o.addProperty(img, "{base}/img/" + id + "-" + img + ".png");
        JsonObject p = progressOf(u, id);
        if (p != null) o.add("progress", p);
        return o;
    }

    private JsonObject seasonBean(JsonObject season, int order) {
        String id = str(season, "id");
        // order is the 1-based position the caller passes; knownAs is built from it.
        return obj("id", id, "title", str(season, "title"), "knownAs", "Season " + order, "order", order, "slug", id,
                "totalEpisode", season.getAsJsonArray("episodes").size(), "episodeLabelVn", "Tập", "episodeLabelEn", "Episode");
    }

    private JsonObject showEntity(JsonObject show) {
        return obj("id", str(show, "id"), "type", "Show", "title", str(show, "title"), "knownAs", str(show, "knownAs"),
                "totalSeason", show.getAsJsonArray("seasons").size(), "seasonLabelVn", "Mùa", "seasonLabelEn", "Season");
    }

    private JsonObject episodeInfo(Ep e, User u) {
        return obj("entity", showEntity(e.show), "season", seasonBean(e.season, e.seasonOrder), "episode", episode(e, u));
    }

    private JsonObject show(String id) {
        JsonObject f = film(id);
        // A film without Show type has no seasons to list.
        if (!isShow(f)) throw new Fail(404, 404, "Phim không có mùa");
        return f;
    }

    private Object seasonList(Req q) {
        JsonObject show = show(q.param("id"));
        JsonArray list = new JsonArray();
        int n = 0;
        for (JsonElement s : show.getAsJsonArray("seasons")) list.add(seasonBean(s.getAsJsonObject(), ++n));
        return obj("entity", showEntity(show), "season", list);
    }

    private Object episodeList(Req q) {
        JsonObject season = seasons.get(q.param("id"));
        if (season == null) throw new Fail(404, 404, "Không tìm thấy mùa phim");
        User u = user(q);
        List<JsonElement> eps = new ArrayList<>();
        Ep first = null;
        // Walks all episodes in data order and keeps those whose season is this exact object; the
        // first gives the show and the season's position.
        for (Ep e : episodes.values())
            if (e.season == season) {
                eps.add(episode(e, u));
                if (first == null) first = e;
            }
        return obj("entity", showEntity(first.show), "season", seasonBean(season, first.seasonOrder),
                "episode", slice(eps, q.intField("page", 0), q.intField("limit", 100)));
    }

    private Object firstEpisode(Req q) {
        JsonObject show = show(q.param("id"));
        // The first episode of the show in data order, i.e. episode 1 of its first season.
        for (Ep e : episodes.values()) if (e.show == show) return obj("firstId", str(e.ep, "id"));
        throw new Fail(404, 404, "Phim chưa có tập nào");
    }

    private JsonObject ribbon(String catId, User u) {
        JsonObject c = categories.get(catId);
        return obj("categoryId", catId, "categoryType", str(c, "title"), "subtitle", str(c, "subtitle"), "nameModule", "ribbon",
                "display", "landscape", "options", obj("categoryColor", "#FFFFFF", "subtitleColor", "#AAAAAA"),
                "items", items(c.getAsJsonArray("items"), u));
    }

    private Object home(Req q) {
        return page(data.getAsJsonObject("home"), q);
    }

    private Object page(JsonObject p, Req q) {
        // A package row's "more" tile asks the page of its category (the row's pageId).
        String cat = q.param("id");
        // A page id unknown to pages but known as a category becomes a one-ribbon page of that
        // category, with no banners. home() calls this without an id, so it never falls back.
        if (p == null && cat != null && categories.containsKey(cat)) p = obj("slug", cat, "banners", new JsonArray(), "ribbons", arr(cat));
        if (p == null) throw new Fail(404, 404, "Không tìm thấy trang");
        User u = user(q);
        // Banners and ribbon items are built for the requesting user, so subscribed, favorite and
        // timeLeft differ per user.
        return obj("ETag", str(p, "ETag"), "slug", str(p, "slug"), "banners", items(p.getAsJsonArray("banners"), u),
                "ribbons", arr(p.getAsJsonArray("ribbons"), id -> ribbon(id, u)));
    }

    private Object category(Req q) {
        JsonObject c = categories.get(q.param("id"));
        if (c == null) throw new Fail(404, 404, "Không tìm thấy danh mục");
        JsonArray all = items(c.getAsJsonArray("items"), user(q));
        int page = q.intField("page", 0), limit = q.intField("limit", 20);
        return obj("ribbon", obj("display", "landscape", "slug", str(c, "id")),
                "metatada", obj("page", page, "limit", limit, "total", all.size()), "items", slice(toList(all), page, limit));
    }

    private Object svodPage(Req q) {
        User u = user(q);
        JsonArray out = new JsonArray();
        // menuIdList is a JSON array in a text field; unknown category ids are skipped.
        for (JsonElement id : JsonParser.parseString(q.field("menuIdList", "[]")).getAsJsonArray()) {
            if (!categories.containsKey(id.getAsString())) continue;
            JsonObject row = ribbon(id.getAsString(), u);
            // pageId is the category id, so the row's "more" tile asks page/{id}, which page()
            // answers from that category.
            row.addProperty("pageId", id.getAsString());
            out.add(row);
        }
        return out;
    }

    private Object promotion(Req q) {
        JsonObject p = data.getAsJsonObject("promotion");
        JsonArray tiles = arr(p.getAsJsonArray("items"), id -> {
            JsonObject f = film(id);
            // action_data is the JSON of {"id": ...} as a string, not as a nested object.
            return obj("title", str(f, "title"), "subtitle", str(f, "descriptionShort"), "image_url", "{base}/img/" + id + "-bannerLandscape.png",
                    "action_data", obj("id", id).toString(), "image_ratio", "16:9", "is_playable", false);
        });
        return obj("expires", 3600, "sections", arr(obj("title", str(p, "title"), "tiles", tiles)));
    }

    private static String fold(String s) {
        // Marks are stripped after NFD; đ has no decomposition, so it is mapped by hand. E.g. "Đêm
        // Trăng" folds to "dem trang".
        return Normalizer.normalize(s == null ? "" : s, Normalizer.Form.NFD).replaceAll("\\p{M}", "")
                .replace('đ', 'd').replace('Đ', 'D').toLowerCase(Locale.ROOT);
    }

    private Object search(Req q) {
        String key = q.param("keyword");
        String k = fold(key).trim();
        User u = user(q);
        List<JsonElement> found = new ArrayList<>();
        for (JsonObject f : films.values())
            if (!k.isEmpty() && !"Collection".equals(str(f, "type")) && (fold(str(f, "title")).contains(k) || fold(str(f, "knownAs")).contains(k))) found.add(item(f, u));
        int page = q.intField("page", 0), limit = q.intField("limit", 40);
        return obj("metadata", obj("keyword", key, "page", page, "limit", limit, "totalRecord", found.size()),
                "results", slice(found, page, limit));
    }

    private Object notifications(Req q) {
        User u = user(q);
        List<JsonElement> all = new ArrayList<>();
        for (JsonElement n : data.getAsJsonArray("notifications")) {
            JsonArray to = n.getAsJsonObject().getAsJsonArray("to");
            // Without "to" a notification goes to everyone; with it, only to the listed user ids,
            // so guests see only the broadcast ones.
            if (to == null || (u != null && to.contains(new com.google.gson.JsonPrimitive(u.id)))) all.add(n);
        }
        int page = q.intField("page", 0), limit = q.intField("limit", 20);
        return obj("rows", slice(all, page, limit), "total", all.size(), "page", page, "limit", limit);
    }

    /** For tests: every user and guest sees the home popup again. */
    public synchronized void clearPopupVisits() {
        popupVisits.clear();
    }

    private Object popup(Req q) {
        String action = q.field("btnAction");
        // A button action is echoed back and does not count as a visit.
        if (action != null) return obj("message", "OK", "btnAction", action);
        JsonObject p = data.getAsJsonObject("popup");
        User u = user(q);
        String who = u == null ? "guest" : u.id;
        int seen = popupVisits.merge(who, 1, Integer::sum);
        // Visits counted per viewer: with visitedLimit 2, the first two calls get the popup and
        // the third gets null, sent as 204.
        return seen > p.get("visitedLimit").getAsInt() ? null : p;
    }

    // ---------------------------------------------------------------- the user's lists

    private Object recents(Req q) {
        User u = need(q);
        List<String> ids = new ArrayList<>(u.progress.keySet());
        JsonArray list = new JsonArray();
        Set<String> shown = new HashSet<>();
        // Newest update first; a show appears once, with the episode watched last, and ids whose
        // film is gone are skipped.
        for (int i = ids.size() - 1; i >= 0; i--) {
            Ep e = episodes.get(ids.get(i));
            JsonObject f = e != null ? e.show : films.get(ids.get(i));
            if (f == null || !shown.add(str(f, "id"))) continue;
            JsonObject o = item(f, u);
            o.add("progress", progressOf(u, ids.get(i)));
            if (e != null) o.add("episodeInfo", episodeInfo(e, u));
            list.add(o);
        }
        return obj("metadata", obj("page", 0, "limit", list.size(), "total", list.size()), "items", list,
                "visibleOn", obj("status", true, "message", ""));
    }

    private Object purchased(Req q) {
        User u = need(q);
        JsonArray list = new JsonArray();
        // Expired rentals stay in the map but are left out here.
        for (String id : u.rentals.keySet()) if (rentalLeft(u, id) > 0) list.add(item(film(id), u));
        return obj("categoryId", "purchased", "categoryType", "Phim đã thuê", "subtitle", "Còn hạn xem",
                "options", obj("categoryColor", "#FFFFFF", "subtitleColor", "#AAAAAA"), "items", list,
                "metadata", obj("limit", list.size(), "page", 0));
    }

    private Object favorites(Req q) {
        User u = need(q);
        List<String> ids = new ArrayList<>(u.favorites);
        List<JsonElement> list = new ArrayList<>();
        // Most recently liked first, since favorite() re-adds an id at the end.
        for (int i = ids.size() - 1; i >= 0; i--) list.add(item(film(ids.get(i)), u));
        int page = q.intField("page", 0), limit = q.intField("limit", 100);
        return obj("metadata", obj("total", list.size(), "page", page, "limit", limit), "items", slice(list, page, limit));
    }

    private Object favorite(Req q) {
        User u = need(q);
        // film() checks the id exists, so episodes cannot be favorited.
        String id = str(film(q.need("movieId")), "id");
        u.favorites.remove(id);
        // Removed first so a like moves the id to the end; any like value other than 1 leaves it
        // out.
        if (q.intField("like", 0) == 1) u.favorites.add(id);
        return obj("message", "OK", "favorite", u.favorites.contains(id) ? 1 : 0);
    }

    private Object progress(Req q) {
        User u = need(q);
        String id = q.need("movieId");
        if (!films.containsKey(id) && !episodes.containsKey(id)) throw new Fail(404, 404, "Không tìm thấy phim");
        // Removed before put so the updated id moves to the end, which keeps progress in update
        // order for recents, latestEpisode and ratingList.
        u.progress.remove(id);
        u.progress.put(id, new long[]{q.intField("progress", 0), q.intField("total", 0), System.currentTimeMillis()});
        return obj("message", "OK");
    }

    // ---------------------------------------------------------------- rating

    private String rateable(String id) {
        Ep e = episodes.get(id);
        // Ratings are per show: an episode id resolves to its show's id.
        return e != null ? str(e.show, "id") : str(film(id), "id");
    }

    private Object ratingList(Req q) {
        User u = need(q);
        JsonArray list = new JsonArray();
        Set<String> seen = new HashSet<>();
        // Titles with progress and not yet rated, once each, in update order; empty once the user
        // closed the rating prompt.
        if (!u.ratingClosed) for (String id : u.progress.keySet()) {
            String fid = rateable(id);
            if (u.rated.contains(fid) || !seen.add(fid)) continue;
            JsonObject f = film(fid);
            list.add(obj("id", fid, "title", str(f, "title"), "knownAs", str(f, "knownAs"), "poster", "{base}/img/" + fid + "-poster.png"));
        }
        return list;
    }

    private Object ratingMessage(Req q) {
        User u = need(q);
        String id = rateable(q.need("movieId"));
        if (u.rated.contains(id)) throw new Fail(404, 4041, "Bạn đã đánh giá phim này");
        JsonObject o = data.getAsJsonObject("rating").deepCopy();
        o.addProperty("id", "rt-" + id);
        // The data's title is a format string whose %s takes the film's title.
        o.addProperty("title", String.format(str(o, "title"), str(film(id), "title")));
        return o;
    }

    private Object rate(Req q) {
        User u = need(q);
        String id = rateable(q.need("movieId"));
        int point = q.intField("point", 0);
        // Only 1 to 10 are accepted; a rating marks the show as rated, which hides it from
        // ratingList.
        if (point < 1 || point > 10) throw new Fail(400, 4001, "Điểm đánh giá không hợp lệ");
        u.rated.add(id);
        return obj("message", str(data.getAsJsonObject("rating"), "thanksMessage"));
    }

    // ---------------------------------------------------------------- sessions and playback

    private Object sessionManager(Req q) {
        String url = q.need("url"), method = q.need("method");
        User u = user(q);
        // One endpoint for all verbs: "post" opens a session; "get" and "delete" take the session
        // id from the last path segment of url.
        if (method.equals("post")) {
            String movieId = q.need("movieId");
            JsonObject f = playable(movieId);
            // Guests may open sessions only for free titles.
            if (u == null && !flag(f, "free")) throw new Fail(401, 401, "Vui lòng đăng nhập");
            String owner = u == null ? "guest" : u.id;
            long mine = sessions.values().stream().filter(s -> owner.equals(str(s, "userId"))).count();
            // Only signed-in users are capped: with sessionsPerUser 2, a third post fails with
            // 2002 until one is deleted. Guests share the owner "guest" and are not capped.
            if (u != null && mine >= limit("sessionsPerUser"))
                throw new Fail(400, 2002, "Tài khoản đang xem trên quá " + limit("sessionsPerUser") + " thiết bị. Vui lòng dừng xem trên thiết bị khác.");
            String id = token("sp-");
            JsonObject s = obj("sessionPlayId", id, "casToken", q.field("casToken", ""), "status", 1, "movieId", movieId,
                    "userId", owner, "platform", "tv_android", "expireTime", 3600, "expandTime", 300,
                    "customData", obj("progress", 0, "total", 0));
            sessions.put(id, s);
            return s;
        }
        String id = url.substring(url.lastIndexOf('/') + 1);
        JsonObject s = sessions.get(id);
        if (s == null) throw new Fail(404, 2004, "Phiên xem không tồn tại");
        if (method.equals("delete")) sessions.remove(id);
        else if (!method.equals("get")) throw new Fail(400, 400, "method không hợp lệ");
        return s;
    }

    /** The film behind a playable id (a film or an episode), checked to exist. */
    private JsonObject playable(String id) {
        Ep e = episodes.get(id);
        // An episode id resolves to its show, so free and ppv flags are read from the show.
        return e != null ? e.show : film(id);
    }

    private Object playlist(Req q) {
        User u = user(q);
        String id = q.param("id");
        JsonObject f = playable(id);
        JsonObject s = sessions.get(q.field("sessionPlayId", ""));
        // The session must exist, be for this same id and belong to the same viewer, guest or
        // signed in.
        if (s == null || !id.equals(str(s, "movieId")) || !str(s, "userId").equals(u == null ? "guest" : u.id))
            throw new Fail(403, 2003, "Phiên xem không hợp lệ");
        // A free episode plays without entitlement to its show.
        if (!entitled(u, f) && !freeEpisode(id)) throw new Fail(403, 2005, "Bạn chưa đăng ký gói để xem phim này");
        return playlistFor(id, str(s, "sessionPlayId"), u);
    }

    private boolean freeEpisode(String id) {
        Ep e = episodes.get(id);
        return e != null && e.ep.has("freeToView") && e.ep.get("freeToView").getAsInt() == 1;
    }

    private Object linkPlay(Req q) {
        String id = q.param("id");
        // Without an episodeId field the answer is always the trailer: "m1" and "m1-trailer" both
        // give "m1-trailer" (8 is the length of "-trailer").
        if (q.field("episodeId", "").isEmpty()) {
            String filmId = id.endsWith("-trailer") ? id.substring(0, id.length() - 8) : id;
            return arr(playListEntity(str(film(filmId), "id") + "-trailer"));
        }
        JsonObject f = playable(id);
        if (!freeEpisode(id) && !flag(f, "free")) throw new Fail(403, 2005, "Nội dung này không miễn phí");
        // Free content gets a one-off session id that is not stored in sessions.
        return playlistFor(id, token("free-"), user(q));
    }

    private JsonObject playListEntity(String id) {
        JsonObject url = obj("url", "{base}/stream/" + id + ".m3u8", "audio", "vi", "quality", "HD");
        return obj("priority", "1", "availableQuality", arr("HD"), "encoding", "h264", "playlist", arr(url));
    }

    private JsonObject playlistFor(String id, String sessionId, User u) {
        JsonObject o = obj("playList", "{base}/stream/" + id + ".m3u8", "newPlaylist", arr(playListEntity(id)),
                "subtitle", arr(obj("label", "Tiếng Việt", "sub", "{base}/stream/" + id + "/vi.vtt", "isdefault", 1, "source", "vtt")),
                "idleTime", 3600, "marker", markers(id), "snapshotZips", arr(obj("id", id, "url", "{base}/stream/" + id + "/snapshot.zip", "position", 0, "type", 1)));
        // Free titles and free episodes are not encrypted: only paid streams carry a DRM key.
        if (!flag(playable(id), "free") && !freeEpisode(id))
            o.add("key", obj("key_id", id, "mechant_id", "standin", "user_id", u == null ? "" : u.id, "session_id", sessionId, "source_id", id));
        return o;
    }

    /** An episode followed by another of its show asks to go on 20 s before its end and goes on at the end. */
    private JsonArray markers(String id) {
        List<String> ids = new ArrayList<>(episodes.keySet());
        int i = ids.indexOf(id);
        // Empty for films, for the last episode overall and where the next episode belongs to
        // another show. The last episode of a season chains to the first of the next season.
        if (i < 0 || i + 1 >= ids.size() || episodes.get(ids.get(i + 1)).show != episodes.get(id).show) return new JsonArray();
        int end = (int) (durationSeconds(id));
        String next = ids.get(i + 1);
        // For a 45-minute episode, end is 2700: AskToNextMovie runs 2680–2689 s and NextMovie
        // 2690–2700 s.
        return arr(obj("startTime", end - 20, "endTime", end - 11, "action", "AskToNextMovie", "nextMovieId", next),
                obj("startTime", end - 10, "endTime", end, "action", "NextMovie", "nextMovieId", next));
    }

    /** A stream lasts the title's run time (a trailer one minute). */
    private long durationSeconds(String id) {
        if (id.endsWith("-trailer")) return 60;
        Ep e = episodes.get(id);
        // Episodes read "runtime" and films "runTime", both in minutes as text.
        return 60L * Integer.parseInt(e != null ? str(e.ep, "runtime") : films.get(id).get("runTime").getAsString());
    }

    private Object stream(String id, String file) {
        if (file.equals("master")) {
            // The master is asked as "<id>.m3u8" in one segment; the suffix is cut off to get the
            // id.
            if (!id.endsWith(".m3u8")) throw new Fail(404, 404, "Không tìm thấy luồng");
            id = id.substring(0, id.length() - 5);
        }
        // Trailer ids are accepted when their film exists.
        String base = id.endsWith("-trailer") ? id.substring(0, id.length() - 8) : id;
        if (!films.containsKey(base) && !episodes.containsKey(base)) throw new Fail(404, 404, "Không tìm thấy luồng");
        String hls = "application/vnd.apple.mpegurl";
        switch (file) {
            case "master":
                return Reply.text(hls, "#EXTM3U\n#EXT-X-VERSION:3\n"
                        + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"audio\",LANGUAGE=\"vi\",NAME=\"Tiếng Việt\",DEFAULT=YES,AUTOSELECT=YES,URI=\"" + id + "/audio.m3u8\"\n"
                        + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"subs\",LANGUAGE=\"vi\",NAME=\"Tiếng Việt\",DEFAULT=YES,AUTOSELECT=YES,URI=\"" + id + "/subs.m3u8\"\n"
                        + "#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720,CODECS=\"avc1.64001f,mp4a.40.2\",AUDIO=\"audio\",SUBTITLES=\"subs\"\n"
                        + id + "/video.m3u8\n");
            case "video.m3u8":
            case "audio.m3u8":
            case "subs.m3u8":
                String kind = file.substring(0, file.indexOf('.'));
                StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-PLAYLIST-TYPE:VOD\n");
                // One 10-second segment per whole 10 seconds: a 60-second trailer lists video0.ts
                // to video5.ts (subs use .vtt).
                for (int i = 0; i < durationSeconds(id) / 10; i++) sb.append("#EXTINF:10.0,\n").append(kind).append(i).append(kind.equals("subs") ? ".vtt\n" : ".ts\n");
                return Reply.text(hls, sb.append("#EXT-X-ENDLIST\n").toString());
            case "snapshot.zip":
                // One thumbnail per 12 seconds, named by its index as the player's seek bar asks for it.
                try {
                    ByteArrayOutputStream jpg = new ByteArrayOutputStream(), zip = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
                    try (java.util.zip.ZipOutputStream z = new java.util.zip.ZipOutputStream(zip)) {
                        // duration/12 + 1 entries named from 0, e.g. 6 for a 60-second trailer,
                        // each the same small black image.
                        for (int i = 0; i <= durationSeconds(id) / 12; i++) {
                            z.putNextEntry(new java.util.zip.ZipEntry(i + ".jpg"));
                            z.write(jpg.toByteArray());
                        }
                    }
                    return new Reply(200, "application/zip", zip.toByteArray());
                } catch (IOException e) {
                    throw new Fail(500, 500, "Không tạo được ảnh xem trước");
                }
            case "vi.vtt":
                // A single cue from 1 s to 5 s showing the title.
                return Reply.text("text/vtt", "WEBVTT\n\n00:00:01.000 --> 00:00:05.000\n" + str(playable(base), "title") + "\n");
            default:
                throw new Fail(404, 404, "Không tìm thấy phân đoạn");
        }
    }

    private synchronized byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png != null) return png;
        // A plain tile coloured from the name (QR codes: a black and white pattern), enough for Glide.
        boolean qr = name.contains("qr");
        // Derived from the name's hash, so the same name always draws the same image.
        int hash = name.hashCode();
        BufferedImage img = new BufferedImage(qr ? 200 : 320, qr ? 200 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        // Each channel is a base of 40 or 60 plus 7 bits of the hash (0–127), keeping tiles
        // mid-dark.
        g.setColor(qr ? Color.WHITE : new Color(40 + (hash & 0x7f), 40 + (hash >> 8 & 0x7f), 60 + (hash >> 16 & 0x7f)));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        // A 10×10 grid of 20-pixel cells; cell i is black when bit i % 31 of the hash is set.
        for (int i = 0; qr && i < 100; i++) if ((hash >> (i % 31) & 1) == 1) g.fillRect(i % 10 * 20, i / 10 * 20, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        images.put(name, out.toByteArray());
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- billing and payment

    private Object viewCount(Req q) {
        User u = need(q);
        // e.g. 3 free views with 1 used reports 2 remaining.
        return obj("totalViewCount", u.freeViews, "usedViewCount", u.usedViews, "remainingViewCount", u.freeViews - u.usedViews);
    }

    private Object validMessage(Req q) {
        User u = need(q);
        // An expired package is answered as no package.
        if (u.packageId == null || u.packageEnd < System.currentTimeMillis())
            return obj("message", "Bạn chưa đăng ký gói dịch vụ", "packageId", "", "packageName", "", "packageLength", 0);
        JsonObject p = pkg(u.packageId);
        return obj("message", "Gói " + str(p, "packageName") + " (" + str(p, "groupTime") + ") còn hạn "
                        + ((u.packageEnd - System.currentTimeMillis()) / (24 * HOUR) + 1) + " ngày",
                "packageId", u.packageId, "packageName", str(p, "packageName"), "packageLength", p.get("length").getAsInt(),
                "packageVisibility", "public", "confirmMessage", "");
    }

    private JsonObject pkg(String id) {
        for (JsonElement e : data.getAsJsonArray("packages"))
            if (id.equals(str(e.getAsJsonObject(), "id"))) return e.getAsJsonObject();
        throw new Fail(404, 3004, "Gói cước không tồn tại");
    }

    private Object confirmMessage(Req q) {
        need(q);
        JsonObject p = pkg(q.need("packageId"));
        double price = p.getAsJsonObject("price").get("default").getAsDouble();
        // Vietnamese grouping uses '.', so 99000 is shown as "99.000đ".
        return obj("realPrice", price, "message", String.format(new Locale("vi", "VN"), "Bạn đang đăng ký gói %s %s với giá %,.0fđ",
                str(p, "packageName"), str(p, "groupTime"), price), "eventQualify", false, "urlPolicy", "{base}/policy");
    }

    /** buyPackage, buyItem: declined while unpaid, VNPAY left pending; voucher: rents with a free view while any are left. */
    private Object buy(Req q, String kind, String id) throws IOException {
        User u = need(q);
        String what = kind.equals("package") ? str(pkg(id), "packageName") : str(film(id), "title");
        // VNPAY is recognised from either the method or the paymentSource field; vouchers never
        // take this path.
        boolean vnpay = "VNPAY".equals(q.field("method")) || "VNPAY".equals(q.field("paymentSource"));
        if (vnpay && !kind.equals("voucher")) {
            // An 8-digit code with leading zeros, used by vnpay/check, vnpay/cancel and
            // /pay/charge.
            String sc = String.format(Locale.US, "%08d", random.nextInt(100_000_000));
            charges.put(sc, new String[]{u.id, kind, id, "pending"});
            JsonObject m = obj("shortCode", sc, "qr", "data:image/png;base64," + Base64.getEncoder().encodeToString(image("vnpay-qr-" + sc)));
            System.out.println("[backend] VNPAY charge " + sc + " pending for " + what);
            // buyItem's answer is wrapped in error and message; buyPackage gets the charge details
            // directly.
            return kind.equals("item") ? obj("error", false, "message", m) : m;
        }
        if (kind.equals("voucher")) {
            // a voucher is no charge: it spends one of the account's free views
            if (u.usedViews >= u.freeViews) throw new Fail(402, 3002, "Bạn không còn lượt xem miễn phí để thuê phim này");
            u.usedViews++;
        } else if (!paid) {
            throw new Fail(402, 3001, "Giao dịch không thành công: phương thức thanh toán bị từ chối");
        }
        // Reached only by a voucher with a view left or by a charge while paid is set.
        return complete(u, kind, id);
    }

    private JsonObject complete(User u, String kind, String id) {
        long now = System.currentTimeMillis();
        if (kind.equals("package")) {
            JsonObject p = pkg(id);
            u.packageId = id;
            // Package end is now plus length days, e.g. length 30 gives 30 × 86 400 000 ms.
            u.packageEnd = now + p.get("length").getAsInt() * 24 * HOUR;
            return obj("status", "success", "subscriptionId", token("sub-"), "chargeId", token("ch-"), "expiryDate", String.valueOf(u.packageEnd),
                    "message", "Đăng ký gói " + str(p, "packageName") + " thành công", "amount", p.getAsJsonObject("price").get("default").getAsInt());
        }
        // A rental ends rentalHours from now; renting the same title again replaces the end time
        // with a new full period.
        u.rentals.put(id, now + limit("rentalHours") * HOUR);
        return obj("status", "success", "chargeId", token("ch-"), "expiryDate", String.valueOf(u.rentals.get(id)),
                "message", "Thuê phim " + str(film(id), "title") + " thành công", "amount", film(id).has("ppvPrice") ? film(id).get("ppvPrice").getAsInt() : 0);
    }

    private Object checkCharge(String sc) {
        String[] c = charges.get(sc);
        if (c == null) throw new Fail(404, 3005, "Giao dịch không tồn tại");
        // Unpaid pending charges answer resultCode 1 and stay pending.
        if (!paid && c[3].equals("pending")) return obj("resultCode", 1, "message", "Đang chờ thanh toán");
        // The charge is completed only on the first paid check; the status then reads "paid" and
        // later checks just report success.
        if (c[3].equals("pending")) complete(users.get(c[0]), c[1], c[2]);
        c[3] = "paid";
        return obj("resultCode", 0, "message", "Thanh toán thành công");
    }

    /** Server-sent events of a VNPAY charge: an event only once it is paid; unpaid, the stream closes empty. */
    private Object chargeEvents(Req q) {
        String sc = q.param("sc");
        String body = "";
        // Unpaid, or an unknown code, sends an empty event stream, which handle() sends with no
        // body.
        if (paid && charges.containsKey(sc)) {
            checkCharge(sc);
            body = "event: paid\ndata: " + sc + "\n\n";
        }
        return Reply.text("text/event-stream", body);
    }

    private Object redeem(Req q) {
        User u = need(q);
        // Codes are upper-cased before the lookup, so entries in the data must be upper case to
        // match. If the data repeats a code, the last entry wins.
        String code = q.need("_codeVal").toUpperCase(Locale.ROOT);
        JsonObject gift = null;
        for (JsonElement e : data.getAsJsonArray("giftCodes"))
            if (code.equals(str(e.getAsJsonObject(), "code"))) gift = e.getAsJsonObject();
        // Unknown is checked before reuse, and a code is used once across all users; e.g. a valid
        // code answers success, then 4002 for anyone after.
        if (gift == null) throw new Fail(400, 4001, "Mã quà tặng không hợp lệ");
        if (usedCodes.containsKey(code)) throw new Fail(400, 4002, "Mã quà tặng đã được sử dụng");
        usedCodes.put(code, u.id);
        JsonObject note = new JsonObject();
        if (gift.has("movieId")) {
            String movieId = str(gift, "movieId");
            // A film code rents its film for the code's hours, or for rentalHours when it has
            // none, replacing any current rental; other codes change nothing but are still marked
            // used.
            long hours = gift.has("hours") ? gift.get("hours").getAsLong() : limit("rentalHours");
            u.rentals.put(movieId, System.currentTimeMillis() + hours * HOUR);
            note = obj("movieId", movieId, "movieName", str(film(movieId), "title"), "resolutionMode", "HD", "resolutionName", "HD");
        }
        // note is a JSON object sent as text.
        return obj("message", str(gift, "message"), "data", obj("code", code, "note", note.toString()));
    }

    /** The bundling campaign: a device whose model is in the data's list is in it. */
    private Object checkHardware(Req q) {
        JsonObject c = data.getAsJsonObject("hardwareCampaign");
        // Exact match of modelId against the data's model list; a missing modelId never matches.
        if (!c.getAsJsonArray("models").contains(new com.google.gson.JsonPrimitive(q.field("modelId", ""))))
            return obj("status", false, "message", "Thiết bị không thuộc chương trình");
        return obj("status", true, "link", str(c, "link"));
    }

    /** Adds the campaign's package to a signed-in device in the campaign. The signing key is
     *  the app's own secret, which the stand-in does not hold: the key is only logged. Billing
     *  being unpaid, the package is not added unless a test set the stand-in paid. */
    private Object addHardwarePackage(Req q) {
        User u = need(q);
        JsonObject c = data.getAsJsonObject("hardwareCampaign");
        System.out.println("[backend] hardware campaign for " + u.mobile + ": modelId=" + q.field("modelId") + " uuid=" + q.field("uuid") + " key=" + q.field("key"));
        JsonObject in = (JsonObject) checkHardware(q);
        // A device outside the campaign gets the check's own answer back.
        if (!in.get("status").getAsBoolean()) return in;
        if (!paid) return obj("status", false, "message", "Chưa kích hoạt được gói khuyến mãi cho thiết bị này");
        complete(u, "package", str(c, "packageId"));
        return obj("status", true, "link", str(c, "link"), "phone", str(c, "phone"));
    }

    private JsonArray methods(String exclude) {
        Set<String> skip = new HashSet<>();
        // exclude is a JSON array of method types; other text is ignored.
        if (exclude != null && exclude.startsWith("["))
            for (JsonElement e : JsonParser.parseString(exclude).getAsJsonArray()) skip.add(e.getAsString());
        JsonArray out = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("methods")) {
            // Deep copies, so the decoration below never changes the data's methods.
            JsonObject m = e.getAsJsonObject().deepCopy();
            if (skip.contains(str(m, "type"))) continue;
            m.addProperty("icon", "{base}/img/method-" + str(m, "type") + ".png");
            m.addProperty("description", str(m, "shortDescription"));
            m.addProperty("active", true);
            m.addProperty("multi", false);
            m.addProperty("price", 0);
            m.add("packages", new JsonArray());
            out.add(m);
        }
        return out;
    }

    private JsonArray sources(User u) {
        JsonArray a = new JsonArray();
        // A guest gets an empty array.
        if (u != null) u.sources.forEach(a::add);
        return a;
    }

    private Object currentSource(Req q) {
        User u = need(q);
        for (JsonObject s : u.sources) {
            // The first current source is answered; its method name and description come from the
            // data's method of the same type, or "" when there is none.
            if (s.get("isCurrent").getAsInt() != 1) continue;
            JsonObject m = null;
            for (JsonElement e : methods(null)) if (str(e.getAsJsonObject(), "type").equals(str(s, "type"))) m = e.getAsJsonObject();
            return obj("id", str(s, "id"), "isCurrent", true, "methodType", str(s, "type"), "name", str(m, "name"), "icon", str(s, "icon"),
                    "shortDescription", str(m, "shortDescription"), "packages", "",
                    "detail", obj("cardHolder", str(s, "cardHolder"), "brand", str(s, "brand"), "last4", str(s, "last4")));
        }
        // With no current source the answer is an empty object.
        return new JsonObject();
    }

    /** Links a payment source: declined (or, for MoMo, pending) while unpaid. Card data is never logged. */
    private Object link(User u, String type, String refusal) {
        if (!paid) throw new Fail(402, type.equals("MOMO") ? 5002 : 5001, refusal);
        // Linking replaces any earlier source of the same type, and the new one becomes the only
        // current source.
        unlink(u, type);
        for (JsonObject s : u.sources) s.addProperty("isCurrent", 0);
        // Card types get a fixed holder, brand and last four digits; wallets keep the user's
        // mobile as walletId.
        boolean card = type.equals("CCSTRIPE") || type.equals("ASIAPAY");
        u.sources.add(obj("id", token("src-"), "type", type, "icon", "{base}/img/method-" + type + ".png",
                "cardHolder", card ? u.fullName : "", "brand", card ? "Visa" : "", "last4", card ? "4242" : "",
                "expMonth", card ? 12 : 0, "expYear", card ? 2030 : 0, "country", "VN", "walletId", card ? "" : u.mobile, "isCurrent", 1));
        return obj("resultCode", 0, "message", "Liên kết thành công");
    }

    private Object unlink(User u, String type) {
        // Removes every source of that type and reports success even when there was none.
        u.sources.removeIf(s -> type.equals(str(s, "type")));
        return obj("resultCode", 0, "message", "Đã hủy liên kết");
    }

    private Object momoSync(Req q) {
        need(q);
        // One id serves as both request and reference id; its QR image is drawn by image() from
        // the name.
        String requestId = token("momo-");
        return obj("requestId", requestId, "referenceId", requestId, "url", "{base}/img/momo-qr-" + requestId + ".png");
    }

    private Object track(Req q, boolean errors) {
        JsonElement body = q.body.isEmpty() ? new JsonArray() : JsonParser.parseString(q.body);
        // An array counts its elements, any other JSON counts 1, and an empty body counts 0.
        int n = body.isJsonArray() ? body.getAsJsonArray().size() : 1;
        int total = errors ? (trackedErrors += n) : (trackedUa += n);
        return obj("error", 0, "message", "accepted " + n + " record(s), " + total + " in total");
    }

    // ---------------------------------------------------------------- small JSON helpers

    private int limit(String name) {
        // Reads limits.<name> from the data as an int, at call time, so setData("limits", ...)
        // takes effect at once.
        return data.getAsJsonObject("limits").get(name).getAsInt();
    }

    private static String str(JsonObject o, String key) {
        // A null object, a missing key and a JSON null all give "".
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static boolean flag(JsonObject o, String key) {
        // A missing key reads as false.
        return o.has(key) && o.get(key).getAsBoolean();
    }

    /** An object from key, value pairs; values are JSON elements, strings, numbers or booleans. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value, so their number must be even; each value goes through
        // el().
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], el(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) a.add(el(v));
        return a;
    }

    private static JsonArray arr(JsonArray ids, java.util.function.Function<String, JsonElement> f) {
        JsonArray a = new JsonArray();
        // Each id, read as a string, is mapped to one element in the same order.
        for (JsonElement e : ids) a.add(f.apply(e.getAsString()));
        return a;
    }

    private static JsonElement el(Object v) {
        if (v instanceof JsonElement) return (JsonElement) v;
        // JsonArray.add makes the right JsonPrimitive or JsonNull: a Number stays numeric, null
        // becomes JSON null, and any other object becomes its toString().
        JsonArray holder = new JsonArray();
        if (v instanceof Number) holder.add((Number) v);
        else if (v instanceof Boolean) holder.add((Boolean) v);
        else holder.add(v == null ? null : v.toString());
        return holder.get(0);
    }

    private static List<JsonElement> toList(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }

    private static JsonArray slice(List<JsonElement> all, int page, int limit) {
        JsonArray a = new JsonArray();
        // Pages start at 0, a negative page counts as 0 and a limit below 1 as 1: 45 items, page
        // 2, limit 20 gives items 40–44; a page past the end gives an empty array.
        int from = Math.max(0, page) * Math.max(1, limit);
        for (int i = from; i < Math.min(all.size(), from + Math.max(1, limit)); i++) a.add(all.get(i));
        return a;
    }
}
