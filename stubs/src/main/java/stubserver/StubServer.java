// Stand-in for the app's two REST servers (main API under /api/, chat and push API under /push/), its
// image host (/img/), its cloud photo storage (/storage/) and its analytics endpoint (/mixpanel/): one
// small HTTP server on 127.0.0.1 whose answers are computed from in-memory state seeded from seed.json.
// Paths and JSON shapes follow shared/API.md, as the app's callers read them.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    static final String NORM = "yyyy-MM-dd'T'HH:mm:ss.SSS";
    static final int PAGE = 10;
    static final String[] EVENT_KEYS = {"name", "time_start", "time_end", "time_type", "regular_time", "slug", "description",
            "what_in_price", "what_in_pass", "category_id", "price", "number", "number_left", "pass_to_lbc", "special_case",
            "special_case_text", "button_text_before", "button_text_after", "photo"};
    static final String[] EVENT_INTS = {"time_type", "price", "number", "number_left", "pass_to_lbc", "special_case", "day", "passes_given"};
    static final String[] SETTINGS = {"activity_near_by", "new_message_mobile", "friend_near_by", "avatar", "job", "description"};

    private final String base;
    private final JsonObject db;
    private final Map<String, byte[]> storage = new HashMap<>();
    private final Map<String, String> storageType = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private String method, path;

    StubServer(String base, JsonObject seed) {
        this.base = base;
        this.db = seed;
        for (String k : new String[]{"users", "categories", "locations", "events", "tickets", "codes", "discussions", "chats", "blocks", "devices"})
            if (!db.has(k)) db.add(k, new JsonArray());
        for (JsonObject u : list("users")) {
            u.addProperty("avatar", url(str(u, "avatar")));
            for (JsonObject p : objs(u.getAsJsonArray("photos"))) p.addProperty("photo", url(str(p, "photo")));
        }
        for (JsonObject e : list("events")) {
            for (String k : EVENT_INTS) if (!e.has(k)) e.addProperty(k, k.equals("time_type") ? 1 : 0);
            if (!e.has("until")) e.addProperty("until", num(e, "day"));
            if (!e.has("joined")) e.add("joined", new JsonArray());
            e.addProperty("photo", url(str(e, "photo")));
        }
        String now = now();
        for (JsonObject d : list("discussions")) {
            JsonObject one = byId("users", num(d, "userOne")), two = byId("users", num(d, "userTwo"));
            d.addProperty("activityName", str(byId("events", num(d, "activityId")), "name"));
            d.addProperty("userOneName", str(one, "first_name"));
            d.addProperty("userOneAvatar", str(one, "avatar"));
            d.addProperty("userTwoName", str(two, "first_name"));
            d.addProperty("userTwoAvatar", str(two, "avatar"));
            d.addProperty("created", now);
            d.addProperty("modified", now);
        }
        for (JsonObject c : list("chats")) c.addProperty("created", now);
    }

    /* ---------------------------------------------------------------- start */

    public static void main(String[] args) throws IOException {
        start();
    }

    /** Starts the server once per JVM; the System property guards against several class loaders binding twice. */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty("stubserver.started") != null) return;
            System.setProperty("stubserver.started", "true");
        }
        final Exception[] failure = new Exception[1];
        // Started from a daemon thread, so the server's dispatcher thread is a daemon and lets the JVM end.
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    start();
                } catch (BindException e) {
                    System.err.println("stubserver: port in use, assuming a stub server already runs there");
                } catch (Exception e) {
                    failure[0] = e;
                }
            }
        });
        t.setDaemon(true);
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stubserver did not start", failure[0]);
    }

    static void start() throws IOException {
        int port = Integer.getInteger("stubserver.port", 8095);
        JsonObject seed;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IOException("stubserver/seed.json is not on the class path");
            seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new StubServer("http://127.0.0.1:" + port, seed));
        server.start();
        System.err.println("stubserver: listening on http://127.0.0.1:" + port + "/");
    }

    /* ---------------------------------------------------------------- dispatch */

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    static Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    static Reply text(int status, String s) {
        return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            synchronized (this) {
                r = route(ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
            r = text(500, String.valueOf(e));
        }
        System.err.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + " -> " + r.status);
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
        if (r.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(r.body);
        }
        ex.close();
    }

    private Reply route(HttpExchange ex) throws IOException {
        String p = ex.getRequestURI().getPath().replaceAll("/+", "/");
        method = ex.getRequestMethod();
        byte[] raw = readAll(ex.getRequestBody());
        // Answers 1 to anything under /mixpanel, while Mixpanel's track endpoint answers 0 when it
        // rejects the data.
        if (p.startsWith("/mixpanel")) return text(200, "1");
        if (p.startsWith("/img/")) return image(p.substring(5));
        if (p.startsWith("/storage/")) return storage(p.substring(9), raw, ex.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        String s = new String(raw, StandardCharsets.UTF_8).trim();
        if (s.startsWith("{")) body = JsonParser.parseString(s).getAsJsonObject();
        if (p.startsWith("/api/")) {
            path = p.substring(5);
            return api(body, ex.getRequestHeaders());
        }
        if (p.startsWith("/push/")) {
            path = p.substring(6);
            return push(body, ex.getRequestURI().getRawQuery());
        }
        return text(404, "Not found");
    }

    private Matcher on(String m, String regex) {
        Matcher g = Pattern.compile(regex).matcher(path);
        return method.equals(m) && g.matches() ? g : null;
    }

    /* ---------------------------------------------------------------- main API */

    private Reply api(JsonObject body, Headers h) {
        Matcher g;
        if (on("POST", "login") != null) {
            String token = str(body, "access_token");
            if (token == null || token.isEmpty()) return text(400, "access_token manquant");
            JsonObject u = userByToken(token);
            if (u == null) u = newUser(token);
            return json(200, profile(u, true));
        }
        JsonObject me = userByToken(h.getFirst("Authorization"));
        double[] from = null;
        try {
            if (h.getFirst("LATITUDE") != null && h.getFirst("LONGITUDE") != null)
                from = new double[]{Double.parseDouble(h.getFirst("LATITUDE")), Double.parseDouble(h.getFirst("LONGITUDE"))};
        } catch (NumberFormatException ignored) {
        }

        if (on("GET", "categories") != null) return json(200, db.getAsJsonArray("categories"));
        if ((g = on("GET", "shortlist/([^/]+)")) != null) {
            final LocalDate d = day(g.group(1));
            if (d == null) return text(400, "Date invalide");
            JsonObject ret = new JsonObject();
            ret.add("ret", events(e -> onDay(e, d) && bool(e, "pick"), me, from));
            return json(200, ret);
        }
        if (method.equals("POST") && path.startsWith("longlist")) {
            final LocalDate d = body.has("date") ? day(str(body, "date")) : null;
            if (body.has("date") && d == null) return text(400, "Date invalide");
            final Predicate<JsonObject> when = e -> d == null ? num(e, "until") >= 0 : onDay(e, d);
            final int catId = num(body, "catId"), myId = me == null ? 0 : num(me, "id");
            if (path.equals("longlist")) return json(200, events(e -> when.test(e) && num(e, "category_id") == catId, me, from));
            if (path.equals("longlist/exclusiveOffers")) return json(200, events(e -> when.test(e) && bool(e, "exclusive"), me, from));
            if (path.equals("longlist/friends")) return json(200, events(e -> when.test(e) && joinedBy(e, id -> id != myId), me, from));
        }
        if ((g = on("GET", "search/(.*)")) != null) {
            final String q = fold(g.group(1));
            return json(200, events(e -> fold(str(e, "name")).contains(q), me, from));
        }
        if ((g = on("GET", "activity/(\\d+)")) != null) {
            JsonObject e = byId("events", Integer.parseInt(g.group(1)));
            if (e == null) return text(404, "Activité introuvable");
            JsonObject ret = new JsonObject();
            JsonArray a = new JsonArray();
            a.add(event(e, me, from));
            ret.add("ret", a);
            return json(200, ret);
        }

        if (me == null) return text(401, "Utilisateur inconnu");
        final int myId = num(me, "id");

        if ((g = on("GET", "activity/(\\d+)/(join|freepass)")) != null) {
            JsonObject e = byId("events", Integer.parseInt(g.group(1)));
            if (e == null) return text(404, "Activité introuvable");
            if (g.group(2).equals("join")) {
                join(e, myId);
                return text(200, "OK");
            }
            if (num(e, "pass_to_lbc") <= 0) return text(400, "Pas de free pass pour cette activité");
            if (hasTicket(myId, e)) return text(409, "Vous avez déjà un billet pour cette activité");
            if (num(e, "passes_given") >= num(e, "pass_to_lbc")) return text(410, "Le quota de free pass est écoulé");
            e.addProperty("passes_given", num(e, "passes_given") + 1);
            join(e, myId);
            return json(200, ticket(newTicket(myId, e, 1, 0, str(e, "what_in_pass")), me, from));
        }
        if ((g = on("POST", "activity/(\\d+)/ticket")) != null) {
            JsonObject e = byId("events", Integer.parseInt(g.group(1)));
            if (e == null) return text(404, "Activité introuvable");
            int n = num(body, "number"), price = num(e, "price");
            if (n <= 0) return text(400, "Nombre de billets invalide");
            if (price <= 0) return text(400, "Pas de billetterie pour cette activité");
            JsonObject card = me.has("card") ? me.getAsJsonObject("card") : null;
            String nonce = card == null ? "" : String.valueOf(str(card, "nonce"));
            if (card == null) return text(402, "8500");
            if (nonce.contains("declined")) return text(402, "8503");
            if (nonce.contains("expired")) return text(402, "8508");
            if (num(e, "number_left") < n) return text(409, "Plus assez de billets disponibles");
            e.addProperty("number_left", num(e, "number_left") - n);
            me.addProperty("rewards", Math.max(0, num(me, "rewards") - n * price));
            join(e, myId);
            return json(200, ticket(newTicket(myId, e, n, n * price, str(e, "what_in_price")), me, from));
        }
        if (on("GET", "user/me") != null) return json(200, profile(me, true));
        if (on("POST", "user/me") != null) {
            if (!body.has("user") || !body.get("user").isJsonObject()) return text(400, "user manquant");
            JsonObject u = body.getAsJsonObject("user");
            for (String k : SETTINGS) if (u.has(k)) me.add(k, u.get(k));
            return json(200, profile(me, true));
        }
        if ((g = on("GET", "user/profile/(\\d+)")) != null) {
            JsonObject u = byId("users", Integer.parseInt(g.group(1)));
            if (u == null) return text(404, "Utilisateur introuvable");
            JsonObject o = profile(u, false);
            o.add("Photos", o.get("photos"));
            o.add("UpcomingActivities", upcoming(num(u, "id")));
            return json(200, o);
        }
        if ((g = on("GET", "user/me/activities/upcoming/(\\d+)")) != null)
            return json(200, page(upcoming(myId), Integer.parseInt(g.group(1))));
        if ((g = on("GET", "user/me/tickets/(\\d+)")) != null) {
            JsonArray a = new JsonArray();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject t : list("tickets")) if (num(t, "user_id") == myId) mine.add(t);
            mine.sort(Comparator.comparingInt((JsonObject t) -> num(t, "id")).reversed());
            for (JsonObject t : mine) a.add(ticket(t, me, from));
            return json(200, page(a, Integer.parseInt(g.group(1))));
        }
        if ((g = on("GET", "ticket/(\\d+)/validate")) != null) {
            JsonObject t = byId("tickets", Integer.parseInt(g.group(1)));
            if (t == null || num(t, "user_id") != myId) return text(404, "Billet introuvable");
            if (num(t, "used") >= num(t, "number")) return text(409, "Billet déjà validé");
            t.addProperty("used", num(t, "used") + 1);
            return json(200, ticket(t, me, from));
        }
        if (on("GET", "user/me/cc") != null) {
            JsonArray a = new JsonArray();
            if (me.has("card")) a.add(cardOut(me));
            return json(200, a);
        }
        if (on("POST", "user/me/cc") != null) {
            String nonce = str(body, "braintreeNonce");
            if (nonce == null || nonce.isEmpty()) return text(400, "braintreeNonce manquant");
            String digits = nonce.replaceAll("\\D", "");
            JsonObject card = new JsonObject();
            card.addProperty("maskedNumber", "************" + (digits.length() >= 4 ? digits.substring(digits.length() - 4) : "1111"));
            card.addProperty("nonce", nonce);
            me.add("card", card);
            return json(200, cardOut(me));
        }
        if ((g = on("GET", "reward/([^/]+)")) != null) {
            String code = g.group(1).trim();
            JsonObject c = null;
            for (JsonObject x : list("codes")) if (str(x, "code").equalsIgnoreCase(code)) c = x;
            if (c == null) return text(404, "Code inconnu");
            if (!me.has("used_codes")) me.add("used_codes", new JsonArray());
            JsonArray used = me.getAsJsonArray("used_codes");
            if (used.contains(new JsonPrimitive(str(c, "code")))) return text(409, "Code déjà utilisé");
            used.add(str(c, "code"));
            me.addProperty("rewards", num(me, "rewards") + num(c, "credit"));
            return json(200, profile(me, true));
        }
        if (on("POST", "user/me/photo") != null) {
            String photo = str(body, "photo");
            if (photo == null || photo.isEmpty()) return text(400, "photo manquante");
            int order = num(body, "order"), id = 1;
            JsonArray photos = me.getAsJsonArray("photos");
            for (JsonObject u : list("users")) for (JsonObject x : objs(u.getAsJsonArray("photos"))) id = Math.max(id, num(x, "id") + 1);
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("photo", photo);
            o.addProperty("order", order);
            photos.add(o);
            return json(200, o);
        }
        if ((g = on("DELETE", "user/me/photo/(\\d+)")) != null) {
            int id = Integer.parseInt(g.group(1));
            for (JsonObject x : objs(me.getAsJsonArray("photos"))) {
                if (num(x, "id") == id) {
                    me.getAsJsonArray("photos").remove(x);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", id);
                    o.addProperty("count", 1);
                    return json(200, o);
                }
            }
            return text(404, "Photo introuvable");
        }
        return text(404, "Not found");
    }

    private JsonObject newUser(String token) {
        int id = nextId("users");
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("token", token);
        u.addProperty("first_name", "Membre " + id);
        u.addProperty("avatar", base + "/img/user" + id + ".png");
        u.addProperty("code", "LRX" + id);
        u.addProperty("rewards", 0);
        u.addProperty("activity_near_by", true);
        u.addProperty("friend_near_by", true);
        u.addProperty("new_message_mobile", true);
        u.add("photos", new JsonArray());
        db.getAsJsonArray("users").add(u);
        return u;
    }

    /** The profile as Profile.buildFromJSON reads it; another user's profile leaves out the private fields. */
    private JsonObject profile(JsonObject u, boolean self) {
        JsonObject o = new JsonObject();
        String[] keys = self ? new String[]{"id", "first_name", "avatar", "description", "job", "code", "rewards",
                "activity_near_by", "friend_near_by", "new_message_mobile"} : new String[]{"id", "first_name", "avatar", "description", "job"};
        for (String k : keys) if (u.has(k)) o.add(k, u.get(k));
        if (self) {
            int total = 0;
            for (JsonObject t : list("tickets")) if (num(t, "user_id") == num(u, "id")) total += num(t, "number");
            o.addProperty("ticketTotal", total);
            o.addProperty("braintree_id", "bt-customer-" + num(u, "id"));
            o.addProperty("braintree_token", "bt-client-token-" + num(u, "id"));
        }
        List<JsonObject> photos = objs(u.getAsJsonArray("photos"));
        photos.sort(Comparator.comparingInt((JsonObject x) -> num(x, "order")));
        JsonArray a = new JsonArray();
        for (JsonObject x : photos) {
            JsonObject p = new JsonObject();
            p.add("id", x.get("id"));
            p.add("photo", x.get("photo"));
            a.add(p);
        }
        o.add("photos", a);
        return o;
    }

    private JsonObject cardOut(JsonObject u) {
        JsonObject c = new JsonObject();
        c.add("maskedNumber", u.getAsJsonObject("card").get("maskedNumber"));
        return c;
    }

    private JsonArray upcoming(int userId) {
        JsonArray a = new JsonArray();
        for (JsonObject e : sorted(e -> num(e, "until") >= 0 && joinedBy(e, id -> id == userId))) {
            JsonObject au = new JsonObject(), o = new JsonObject();
            au.addProperty("activity_id", num(e, "id"));
            au.addProperty("user_id", userId);
            o.add("ActivityUser", au);
            a.add(o);
        }
        return a;
    }

    /* ---------------------------------------------------------------- events and tickets */

    private JsonArray events(Predicate<JsonObject> f, JsonObject me, double[] from) {
        JsonArray a = new JsonArray();
        for (JsonObject e : sorted(f)) a.add(event(e, me, from));
        return a;
    }

    private List<JsonObject> sorted(Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : list("events")) if (f.test(e)) l.add(e);
        l.sort(Comparator.comparingInt((JsonObject e) -> num(e, "day")).thenComparing(e -> String.valueOf(str(e, "time_start"))));
        return l;
    }

    /** Dated events (time_type 1) run every day from day to until; others on the week days named by regular_time's digits (1 Sunday … 7 Saturday). */
    private boolean onDay(JsonObject e, LocalDate d) {
        LocalDate today = LocalDate.now();
        if (d.isBefore(today.plusDays(num(e, "day"))) || d.isAfter(today.plusDays(num(e, "until")))) return false;
        return num(e, "time_type") == 1 || String.valueOf(str(e, "regular_time")).contains(String.valueOf(d.getDayOfWeek().getValue() % 7 + 1));
    }

    private JsonObject event(JsonObject e, JsonObject me, double[] from) {
        JsonObject o = new JsonObject();
        o.addProperty("id", String.valueOf(num(e, "id")));
        for (String k : EVENT_KEYS) if (e.has(k)) o.add(k, e.get(k));
        o.addProperty("location_id", String.valueOf(num(e, "location_id")));
        o.addProperty("free", num(e, "price") == 0);
        LocalDate today = LocalDate.now();
        o.addProperty("date_start", today.plusDays(num(e, "day")) + "T" + time(e, "time_start", "00:00:00") + ".000");
        o.addProperty("date_end", today.plusDays(num(e, "until")) + "T" + time(e, "time_end", "23:59:59") + ".000");
        JsonObject loc = byId("locations", num(e, "location_id"));
        if (loc != null) {
            o.add("Location", loc);
            if (from != null) {
                double la1 = Math.toRadians(from[0]), la2 = Math.toRadians(Double.parseDouble(str(loc, "latitude")));
                double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(str(loc, "longitude")) - from[1]);
                double h = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
                o.addProperty("distance", String.format(Locale.US, "%.1f", 2 * 6371 * Math.asin(Math.sqrt(h))));
            }
        }
        int myId = me == null ? -1 : num(me, "id");
        JsonObject m = new JsonObject();
        m.addProperty("In", joinedBy(e, id -> id == myId));
        m.addProperty("Ticket", hasTicket(myId, e));
        o.add("Me", m);
        JsonArray profiles = new JsonArray();
        JsonArray joined = e.getAsJsonArray("joined");
        for (JsonElement id : joined) {
            JsonObject u = byId("users", id.getAsInt());
            if (u == null || profiles.size() >= PAGE) continue;
            JsonObject p = new JsonObject();
            p.add("id", u.get("id"));
            p.add("first_name", u.get("first_name"));
            p.add("avatar", u.get("avatar"));
            profiles.add(p);
        }
        JsonObject parts = new JsonObject();
        parts.add("profiles", profiles);
        parts.addProperty("total", joined.size());
        o.add("Participants", parts);
        return o;
    }

    private static String time(JsonObject e, String k, String dflt) {
        String t = str(e, k);
        return t == null ? dflt : t;
    }

    private boolean joinedBy(JsonObject e, Predicate<Integer> who) {
        for (JsonElement id : e.getAsJsonArray("joined")) if (who.test(id.getAsInt())) return true;
        return false;
    }

    private void join(JsonObject e, int userId) {
        if (!joinedBy(e, id -> id == userId)) e.getAsJsonArray("joined").add(userId);
    }

    private boolean hasTicket(int userId, JsonObject e) {
        for (JsonObject t : list("tickets"))
            if (num(t, "user_id") == userId && num(t, "activity_id") == num(e, "id")) return true;
        return false;
    }

    private JsonObject newTicket(int userId, JsonObject e, int number, int price, String what) {
        JsonObject t = new JsonObject();
        int id = nextId("tickets");
        t.addProperty("id", id);
        t.addProperty("user_id", userId);
        t.addProperty("activity_id", num(e, "id"));
        t.addProperty("number", number);
        t.addProperty("used", 0);
        t.addProperty("price", price);
        t.addProperty("code", String.format(Locale.US, "LRX-%04d", id));
        if (what != null) t.addProperty("what_in_price", what);
        db.getAsJsonArray("tickets").add(t);
        return t;
    }

    /** A ticket as Ticket.buildFromJSON reads it; the event (with Location) is under "event". */
    private JsonObject ticket(JsonObject t, JsonObject me, double[] from) {
        JsonObject e = byId("events", num(t, "activity_id"));
        JsonObject o = new JsonObject();
        for (String k : new String[]{"id", "number", "used", "price", "code", "activity_id"}) o.add(k, t.get(k));
        o.addProperty("name", str(e, "name"));
        o.addProperty("what_in_price", t.has("what_in_price") ? str(t, "what_in_price") : str(e, "what_in_price"));
        String start = time(e, "time_start", "00:00:00"), end = time(e, "time_end", "23:59:59");
        LocalDate last = LocalDate.now().plusDays(num(e, "until") + (end.compareTo(start) < 0 ? 1 : 0));
        o.addProperty("expired_date", last + "T" + end + ".000");
        o.add("event", event(e, me, from));
        return o;
    }

    /* ---------------------------------------------------------------- chat and push API */

    private Reply push(JsonObject body, String rawQuery) throws IOException {
        Matcher g;
        if (on("POST", "Discussions/getList") != null) {
            int uid = num(body, "userId");
            Set<Integer> blocked = new HashSet<>();
            for (JsonObject b : list("blocks")) if (num(b, "userId") == uid && num(b, "type") == 0) blocked.add(num(b, "blockId"));
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject d : list("discussions")) {
                int other = num(d, "userOne") == uid ? num(d, "userTwo") : num(d, "userOne");
                if ((num(d, "userOne") == uid || num(d, "userTwo") == uid) && !blocked.contains(other)) l.add(d);
            }
            l.sort(Comparator.comparing((JsonObject d) -> str(d, "modified")).thenComparingInt(d -> num(d, "id")).reversed());
            JsonArray a = new JsonArray();
            for (JsonObject d : l) a.add(d);
            JsonObject o = new JsonObject();
            o.add("getList", a);
            return json(200, o);
        }
        if (on("POST", "Discussions/openChat") != null) {
            int act = num(body, "activityId"), one = num(body, "userOne"), two = num(body, "userTwo");
            JsonObject found = null;
            for (JsonObject d : list("discussions"))
                if (num(d, "activityId") == act && (num(d, "userOne") == one && num(d, "userTwo") == two || num(d, "userOne") == two && num(d, "userTwo") == one))
                    found = d;
            if (found == null) {
                found = new JsonObject();
                found.addProperty("id", nextId("discussions"));
                for (String k : new String[]{"activityId", "activityName", "userOne", "userOneName", "userOneAvatar", "userTwo", "userTwoName", "userTwoAvatar", "status"})
                    if (body.has(k)) found.add(k, body.get(k));
                found.addProperty("unreadOne", 0);
                found.addProperty("unreadTwo", 0);
                found.addProperty("created", now());
                found.addProperty("modified", now());
                db.getAsJsonArray("discussions").add(found);
            }
            JsonObject o = new JsonObject();
            o.add("openChat", found);
            return json(200, o);
        }
        if ((g = on("GET", "Discussions/(\\d+)/chats")) != null) {
            int id = Integer.parseInt(g.group(1));
            if (byId("discussions", id) == null) return error(404, "Unknown Discussion id " + id);
            JsonArray a = new JsonArray();
            for (JsonObject c : list("chats")) if (num(c, "discussionId") == id) a.add(c);
            return json(200, a);
        }
        if (on("POST", "Chats/?") != null) {
            JsonObject d = byId("discussions", num(body, "discussionId"));
            if (d == null) return error(404, "Unknown Discussion id " + num(body, "discussionId"));
            if (str(body, "contents") == null) return error(422, "contents can't be blank");
            int uid = num(body, "userId");
            JsonObject c = new JsonObject();
            c.addProperty("id", nextId("chats"));
            c.addProperty("userId", uid);
            c.addProperty("contents", str(body, "contents"));
            c.addProperty("discussionId", num(d, "id"));
            c.addProperty("status", num(body, "status"));
            c.addProperty("created", now());
            db.getAsJsonArray("chats").add(c);
            boolean fromOne = num(d, "userOne") == uid;
            d.addProperty("unreadOne", fromOne ? 0 : 1);
            d.addProperty("unreadTwo", fromOne ? 1 : 0);
            d.addProperty("modified", now());
            return json(200, c);
        }
        if (on("POST", "BlockUsers") != null) {
            JsonObject b = new JsonObject();
            b.addProperty("id", nextId("blocks"));
            for (String k : new String[]{"userId", "blockId", "type", "note"}) if (body.has(k)) b.add(k, body.get(k));
            b.addProperty("created", now());
            db.getAsJsonArray("blocks").add(b);
            return json(200, b);
        }
        if (on("GET", "BlockUsers") != null) {
            JsonObject filter = new JsonObject();
            for (String pair : String.valueOf(rawQuery).split("&"))
                if (pair.startsWith("filter=")) filter = JsonParser.parseString(URLDecoder.decode(pair.substring(7), "UTF-8")).getAsJsonObject();
            JsonObject where = filter.has("where") ? filter.getAsJsonObject("where") : new JsonObject();
            boolean include = filter.has("include") && filter.get("include").toString().contains("LbcUser");
            JsonArray a = new JsonArray();
            for (JsonObject b : list("blocks")) {
                boolean ok = true;
                for (Map.Entry<String, JsonElement> w : where.entrySet()) ok &= same(b.get(w.getKey()), w.getValue());
                if (!ok) continue;
                JsonObject o = b.deepCopy();
                JsonObject u = byId("users", num(b, "blockId"));
                if (include && u != null) {
                    JsonObject lu = new JsonObject();
                    lu.add("id", u.get("id"));
                    lu.add("firstName", u.get("first_name"));
                    lu.addProperty("lastName", u.has("last_name") ? str(u, "last_name") : "");
                    lu.add("avatar", u.get("avatar"));
                    o.add("LbcUser", lu);
                }
                a.add(o);
            }
            return json(200, a);
        }
        if ((g = on("DELETE", "BlockUsers/(\\d+)")) != null) {
            JsonObject b = byId("blocks", Integer.parseInt(g.group(1)));
            if (b != null) db.getAsJsonArray("blocks").remove(b);
            JsonObject o = new JsonObject();
            o.addProperty("count", b == null ? 0 : 1);
            return json(200, o);
        }
        if (on("POST", "devices") != null) {
            JsonObject dev = null;
            for (JsonObject x : list("devices")) if (String.valueOf(str(x, "deviceToken")).equals(str(body, "deviceToken"))) dev = x;
            if (dev == null) {
                dev = new JsonObject();
                dev.addProperty("id", nextId("devices"));
                dev.addProperty("created", now());
                db.getAsJsonArray("devices").add(dev);
            }
            for (String k : new String[]{"deviceToken", "userId", "appId", "appVersion", "deviceType", "status"}) if (body.has(k)) dev.add(k, body.get(k));
            dev.addProperty("modified", now());
            return json(200, dev);
        }
        return error(404, "There is no method to handle " + method + " /" + path);
    }

    private static Reply error(int status, String message) {
        JsonObject e = new JsonObject(), o = new JsonObject();
        e.addProperty("statusCode", status);
        e.addProperty("message", message);
        o.add("error", e);
        return json(status, o);
    }

    private static boolean same(JsonElement a, JsonElement b) {
        if (a == null || b == null) return a == b;
        if (a.isJsonPrimitive() && b.isJsonPrimitive() && a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber())
            return a.getAsDouble() == b.getAsDouble();
        return a.equals(b);
    }

    /* ---------------------------------------------------------------- images and storage */

    private Reply image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xffff) / 65535f, 0.55f, 0.85f);
            for (int y = 0; y < 160; y++) for (int x = 0; x < 160; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            images.put(name, png);
        }
        return new Reply(200, "image/png", png);
    }

    private Reply storage(String key, byte[] raw, String type) {
        if (method.equals("PUT") || method.equals("POST")) {
            storage.put(key, raw);
            storageType.put(key, type != null && type.startsWith("image/") ? type : null);
            return text(200, base + "/storage/" + key);
        }
        if (method.equals("GET")) {
            byte[] b = storage.get(key);
            if (b == null) return text(404, "Not found");
            String t = storageType.get(key);
            if (t == null) t = b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G' ? "image/png" : "image/jpeg";
            return new Reply(200, t, b);
        }
        return text(405, "Method not allowed");
    }

    /* ---------------------------------------------------------------- small helpers */

    private List<JsonObject> list(String k) {
        return objs(db.getAsJsonArray(k));
    }

    private static List<JsonObject> objs(JsonArray a) {
        List<JsonObject> l = new ArrayList<>();
        if (a != null) for (JsonElement e : a) l.add(e.getAsJsonObject());
        return l;
    }

    private JsonObject byId(String k, int id) {
        for (JsonObject o : list(k)) if (num(o, "id") == id) return o;
        return null;
    }

    private int nextId(String k) {
        int id = 0;
        for (JsonObject o : list(k)) id = Math.max(id, num(o, "id"));
        return id + 1;
    }

    private JsonObject userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject u : list("users")) if (token.equals(str(u, "token"))) return u;
        return null;
    }

    private String url(String s) {
        return s != null && s.startsWith("/") ? base + s : s;
    }

    private static JsonArray page(JsonArray a, int page) {
        JsonArray p = new JsonArray();
        int from = (Math.max(page, 1) - 1) * PAGE;
        for (int i = from; i < Math.min(a.size(), from + PAGE); i++) p.add(a.get(i));
        return p;
    }

    private static LocalDate day(String s) {
        try {
            return LocalDate.parse(s);
        } catch (Exception e) {
            return null;
        }
    }

    private static String now() {
        return new SimpleDateFormat(NORM, Locale.US).format(new Date());
    }

    private static String fold(String s) {
        return Normalizer.normalize(String.valueOf(s), Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static int num(JsonObject o, String k) {
        try {
            return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
