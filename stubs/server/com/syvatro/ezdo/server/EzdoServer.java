// Stand-in for the app's backend, not the real service: a small in-memory REST server on a loopback
// port for runs and tests, seeded from featured.json beside this file. It answers the paths of
// net/RestClient with JSON keys as the app's model classes name them.
package com.syvatro.ezdo.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

public class EzdoServer implements HttpHandler {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    // Dates go out as UTC with millis and a Z, the form the app sends back as LastUpdatedDate.
    private static final DateTimeFormatter ISO = DateTimeFormatter
            .ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    // FriendState names; state 3 (set by markFriendAsDone) has no name there and reads as pending
    private static final String[] STATES = {"Pending", "Allowed", "Denied", "Pending"};
    private static final String[] URI_KEYS = {"AbsolutePictureUri", "AbsoluteCreatorLogoUri"};

    private final HttpServer http;
    private final Gson gson = new Gson();
    /**
     * Users, plans, comments and links live only in these in-memory collections and are gone when
     * the process stops, where the real service keeps its data.
     */
    private final List<User> users = new ArrayList<User>();
    private final Map<String, User> tokens = new HashMap<String, User>();
    private final List<Tpl> tpls = new ArrayList<Tpl>();
    private final List<UPlan> plans = new ArrayList<UPlan>();
    private final List<Removal> removals = new ArrayList<Removal>();
    private final List<Cmt> comments = new ArrayList<Cmt>();
    private final List<Link> links = new ArrayList<Link>();
    // "planId:userId" -> rate 1..5
    private final Map<String, Integer> ratings = new HashMap<String, Integer>();
    private long nextId = 1000;
    private Instant last = Instant.EPOCH;
    private boolean log;
    // Requests whose path starts with this answer 500 after half a second, as a failing backend
    // does (later than the app's local reads); null for none.
    private String failing;

    private EzdoServer(int port) throws IOException {
        seed();
        // Only the loopback address is bound, so only this machine reaches it, unlike the app's
        // real backend, which devices reach over the network.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. */
    public static EzdoServer start(int port) {
        try {
            return new EzdoServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the stand-in server", e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
    }

    /** Makes requests under a path (any case) fail with 500 from now on; null ends that. */
    public synchronized void fail(String path) {
        failing = path == null ? null : path.toLowerCase(Locale.US);
    }

    public static void main(String[] args) {
        EzdoServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        server.log = true;
        System.out.println(server.url());
    }

    // region HTTP

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        if (r.path.startsWith("/img/")) {
            image(ex, r.path);
            return;
        }
        JsonElement out;
        int code;
        try {
            out = route(r);
            code = r.status;
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage(), f.getMessage());
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException | DateTimeParseException e) {
            code = 400;
            out = error("The request is invalid.", e.toString());
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = error("An error has occurred.", e.toString());
        }
        if (log) {
            System.out.println(r.method + " " + ex.getRequestURI() + " -> " + code);
        }
        if (code == 401) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Token");
        }
        if (out == null) {
            ex.sendResponseHeaders(code, -1);
        } else {
            byte[] bytes = gson.toJson(out).getBytes(UTF8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        }
        ex.close();
    }

    private JsonElement route(Req r) {
        String p = r.path.toLowerCase(Locale.US);
        if (failing != null && p.startsWith(failing)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            throw new Fail(500, "An error has occurred.");
        }
        if (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        // a trailing number is the {id} of paths like /api/Event/Comments/{eventId}
        long id = 0;
        String tail = p.substring(p.lastIndexOf('/') + 1);
        if (!tail.isEmpty() && Character.isDigit(tail.charAt(0))) {
            id = Long.parseLong(tail);
            p = p.substring(0, p.lastIndexOf('/'));
        }
        switch (r.method + " " + p) {
            case "POST /api/user/login": return login(r);
            case "POST /api/user/loginoauth": return loginOAuth(r);
            case "POST /api/user/register": return register(r);
            case "POST /api/user/autologin": return autoLogin(r);
            case "POST /api/user/forgottenpassword": return forgotten(r);
            case "POST /api/user/assignclientregistrationid": return registration(r);
            case "GET /api/user/myplansandevents": return sync(r);
            case "GET /api/user/myeventsforplan": return paged(events(myPlan(auth(r), num(r, "id"), false)));
            case "GET /api/plan/download": return download(r);
            case "GET /api/plan/get": return restartCheck(r);
            case "GET /api/plan/events": return templateEvents(r);
            case "GET /api/plan/rate": return rate(r);
            case "POST /api/plan/start": return start(r);
            case "POST /api/plan/restart": return restart(r);
            case "POST /api/plan/stop":
            case "POST /api/plan/finish":
            case "POST /api/plan/notfromsms":
            case "PUT /api/plan/activate": return planFlag(r, p);
            case "DELETE /api/plan/delete": return delete(r);
            case "POST /api/event/finish": return finishEvent(r, true);
            case "POST /api/event/unfinish": return finishEvent(r, false);
            case "POST /api/event/dismiss": return dismiss(r, true);
            case "POST /api/event/undismiss": return dismiss(r, false);
            case "POST /api/event/move": return move(r);
            case "POST /api/event/comment": return addComment(r);
            case "GET /api/event/comments": return comments(r, id);
            case "GET /api/event/cancomment": return ownComment(r, id);
            case "GET /api/plan/geteventscommentscount": return commentCounts(r, id);
            case "GET /api/plan/friendrequests": return friendRequests(r);
            case "POST /api/user/sendfriendrequest": return sendFriendRequest(r);
            case "POST /api/plan/setfriendstate": return setFriendState(r);
            case "GET /api/plan/socialfeed": return planFeed(r);
            case "GET /api/event/socialfeed": return eventFeed(r);
            default: throw new Fail(404, "No resource matches " + r.method + " " + r.path + ".");
        }
    }

    // A generated one-colour PNG for the picture, logo and avatar paths of the seed data.
    private void image(HttpExchange ex, String path) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, bytes.size());
        ex.getResponseBody().write(bytes.toByteArray());
        ex.close();
    }

    // endregion

    // region Users

    private JsonElement login(Req r) {
        JsonObject b = body(r);
        String name = str(b, "UserName");
        String pass = str(b, "Password");
        for (User u : users) {
            if ((name.equalsIgnoreCase(u.name) || name.equalsIgnoreCase(u.email)) && pass.equals(u.password)) {
                return userData(u, false);
            }
        }
        throw new Fail(403, "The user name or password is incorrect.");
    }

    private JsonElement register(Req r) {
        JsonObject b = body(r);
        String name = str(b, "UserName").trim();
        String email = str(b, "Email").trim();
        String pass = str(b, "Password");
        if (name.isEmpty()) throw new Fail(400, "The user name is required.");
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new Fail(400, "The email address is not valid.");
        if (pass.length() < 6) throw new Fail(400, "The password must be at least 6 characters long.");
        if (!pass.equals(str(b, "RepeatedPass"))) throw new Fail(400, "The passwords do not match.");
        if (byName(name) != null) throw new Fail(409, "The user name " + name + " is already taken.");
        for (User u : users) {
            if (email.equalsIgnoreCase(u.email)) throw new Fail(400, "The email address is already registered.");
        }
        return userData(addUser(nextId++, name, email, pass), true);
    }

    private JsonElement loginOAuth(Req r) {
        JsonObject b = body(r);
        if (str(b, "Provider").isEmpty() || str(b, "ProviderUserId").isEmpty() || str(b, "AccessToken").isEmpty()) {
            throw new Fail(400, "Provider, ProviderUserId and AccessToken are required.");
        }
        String key = str(b, "Provider").toLowerCase(Locale.US) + ":" + str(b, "ProviderUserId");
        for (User u : users) {
            if (key.equals(u.oauth)) return userData(u, false);
        }
        String name = str(b, "UserName").trim();
        if (name.isEmpty() || byName(name) != null) name = (name.isEmpty() ? "user" : name) + nextId;
        User u = addUser(nextId++, name, "", null);
        u.oauth = key;
        return userData(u, true);
    }

    // The referrer's token is a token this server handed out (or a seeded one).
    private JsonElement autoLogin(Req r) {
        User u = tokens.get(qs(r, "refferer"));
        if (u == null) throw new Fail(403, "The sign-in link is not valid.");
        return userData(u, false);
    }

    // The app tells an unknown address by the exception text "404 Not Found".
    private JsonElement forgotten(Req r) {
        String email = qs(r, "email").trim();
        for (User u : users) {
            if (email.equalsIgnoreCase(u.email)) {
                System.out.println("Password reset mail for " + u.name + " to " + u.email);
                return null;
            }
        }
        throw new Fail(404, "No user has the email address " + email + ".");
    }

    private JsonElement registration(Req r) {
        User me = auth(r);
        String id = str(body(r), "RegistrationId");
        if (id.isEmpty()) throw new Fail(400, "RegistrationId is required.");
        me.regId = id;
        return null;
    }

    private User addUser(long id, String name, String email, String pass) {
        User u = new User();
        u.id = id;
        u.name = name;
        u.email = email.isEmpty() ? null : email;
        u.password = pass;
        u.registered = tick();
        users.add(u);
        return u;
    }

    private User byName(String name) {
        for (User u : users) {
            if (u.name.equalsIgnoreCase(name)) return u;
        }
        return null;
    }

    private User user(long id) {
        for (User u : users) {
            if (u.id == id) return u;
        }
        throw new Fail(404, "User " + id + " not found.");
    }

    private User auth(Req r) {
        User u = r.auth == null ? null : tokens.get(r.auth.trim());
        if (u == null) throw new Fail(401, "Authorization has been denied for this request.");
        return u;
    }

    private JsonObject userData(User u, boolean isNew) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("UserName", u.name);
        o.addProperty("Token", token);
        o.addProperty("Email", u.email);
        o.addProperty("DeviceType", "Android");
        o.addProperty("RegistrationDate", iso(u.registered));
        o.addProperty("ActivationDate", iso(u.registered));
        o.addProperty("IsNewUser", isNew);
        return o;
    }

    private JsonObject baseUser(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UserId", u.id);
        o.addProperty("Name", u.name);
        o.addProperty("AbsoluteAvatarUrl", url() + "/img/user" + u.id + ".png");
        return o;
    }

    // endregion

    // region Plans

    /**
     * Without a date: every plan of the user in NewPlans and the featured plans the user has not
     * taken in DefaultPlans. With one: only what changed after it, or 304 when nothing did.
     */
    private JsonElement sync(Req r) {
        User me = auth(r);
        String date = qs(r, "lastupdateddate");
        Instant since = date.isEmpty() ? Instant.MIN : instant(date);
        Instant now = tick();
        JsonArray added = new JsonArray();
        JsonArray changed = new JsonArray();
        JsonArray removed = new JsonArray();
        for (UPlan p : plans) {
            if (p.user != me) continue;
            if (p.created.isAfter(since)) added.add(planJson(p, true));
            else if (p.updated.isAfter(since)) changed.add(planJson(p, true));
        }
        for (Removal x : removals) {
            if (x.user == me && x.at.isAfter(since)) removed.add(x.id);
        }
        boolean featured = me.defaults.isAfter(since);
        for (Tpl t : tpls) {
            featured |= t.stamp.isAfter(since);
        }
        if (!date.isEmpty() && added.size() + changed.size() + removed.size() == 0 && !featured) {
            r.status = 304;
            return null;
        }
        JsonObject o = new JsonObject();
        o.add("ChangedPlans", paged(changed));
        o.add("NewPlans", paged(added));
        if (featured) {
            JsonArray defaults = new JsonArray();
            for (Tpl t : tpls) {
                if (mine(me, t.id) == null) defaults.add(tplJson(t, me));
            }
            o.add("DefaultPlans", paged(defaults));
        }
        o.add("RemovedPlansIds", removed);
        o.addProperty("ServerUTCTime", iso(now));
        return o;
    }

    private JsonElement download(Req r) {
        return planJson(copy(auth(r), tpl(num(r, "id")), today(r)), false);
    }

    // isDefault=true: id is a PlanId (the user's copy is made now); else id is a UsersPlanId.
    private JsonElement start(Req r) {
        User me = auth(r);
        long id = num(r, "id");
        UPlan p = Boolean.parseBoolean(qs(r, "isdefault")) ? copy(me, tpl(id), today(r)) : myPlan(me, id, false);
        return begin(p, today(r));
    }

    // Same UsersPlanId and UsersEventIds, schedule from the client's today plus days.
    private JsonElement restart(Req r) {
        UPlan p = myPlan(auth(r), num(r, "id"), false);
        return begin(p, today(r).plusDays(num(r, "days")));
    }

    private JsonElement planFlag(Req r, String path) {
        UPlan p = myPlan(auth(r), num(r, "id"), true);
        if (path.endsWith("/stop")) p.stopped = true;
        if (path.endsWith("/finish")) p.finished = true;
        p.updated = tick();
        return null;
    }

    private JsonElement delete(Req r) {
        User me = auth(r);
        UPlan p = myPlan(me, num(r, "id"), false);
        plans.remove(p);
        Removal x = new Removal();
        x.user = me;
        x.id = p.id;
        x.at = me.defaults = tick();
        removals.add(x);
        return null;
    }

    private JsonElement restartCheck(Req r) {
        auth(r);
        Tpl t = tpl(num(r, "id"));
        JsonObject o = new JsonObject();
        o.addProperty("Title", str(t.json, "Title"));
        o.addProperty("AutoRestart", bool(t.json, "AutoRestart"));
        return o;
    }

    private JsonElement rate(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "id"));
        int rate = Integer.parseInt(qs(r, "rate"));
        if (rate < 1 || rate > 5) throw new Fail(400, "The rate must be from 1 to 5.");
        ratings.put(t.id + ":" + me.id, rate);
        t.stamp = tick();
        UPlan p = mine(me, t.id);
        if (p != null) p.updated = t.stamp;
        return null;
    }

    // The user's copy of a template, made now if there is none.
    private UPlan copy(User u, Tpl t, LocalDate today) {
        UPlan p = mine(u, t.id);
        return p != null ? p : newPlan(u, t, today);
    }

    // Holds its events from the start, dated as the featured list shows them; not started (no start date).
    private UPlan newPlan(User u, Tpl t, LocalDate today) {
        UPlan p = new UPlan();
        p.id = nextId++;
        p.user = u;
        p.tpl = t;
        p.downloaded = p.created = p.updated = u.defaults = tick();
        t.downloads++;
        schedule(p, day0(t, today));
        p.start = null;
        plans.add(p);
        return p;
    }

    private JsonObject begin(UPlan p, LocalDate day) {
        schedule(p, day0(p.tpl, day));
        p.stopped = false;
        p.finished = false;
        p.updated = tick();
        return planJson(p, false);
    }

    // Makes the user's events (once) and sets their start dates from day 0, clearing their state.
    private void schedule(UPlan p, LocalDate day0) {
        p.start = day0;
        for (int i = 0; i < p.tpl.events.size(); i++) {
            if (p.events.size() <= i) {
                UEvent e = new UEvent();
                e.id = nextId++;
                e.tpl = p.tpl.events.get(i);
                e.plan = p;
                p.events.add(e);
            }
            UEvent e = p.events.get(i);
            e.start = startOf(e.tpl, day0);
            e.finished = false;
            e.dismissed = false;
            e.finishedAt = null;
        }
    }

    // A plan that starts on the client's week day begins on the next Monday (or today if Monday).
    private static LocalDate day0(Tpl t, LocalDate day) {
        return bool(t.json, "StartInClientWeekDay") ? day.with(TemporalAdjusters.nextOrSame(DayOfWeek.MONDAY)) : day;
    }

    // Local wall-clock time written as UTC fields (09:00 on the device is ...T09:00:00.000Z).
    private static String startOf(JsonObject ev, LocalDate day0) {
        LocalDateTime at = day0.plusDays(7L * num(ev, "Weeks") + num(ev, "Days")).atTime(LocalTime.parse(str(ev, "Time")));
        return iso(at.toInstant(ZoneOffset.UTC));
    }

    private static LocalDate today(Req r) {
        return r.localTime == null ? LocalDate.now(ZoneOffset.UTC) : OffsetDateTime.parse(r.localTime).toLocalDate();
    }

    private Tpl tpl(long id) {
        for (Tpl t : tpls) {
            if (t.id == id) return t;
        }
        throw new Fail(404, "Plan " + id + " not found.");
    }

    private Tpl tplOfEvent(long eventId) {
        for (Tpl t : tpls) {
            if (t.index(eventId) >= 0) return t;
        }
        throw new Fail(404, "Event " + eventId + " not found.");
    }

    private UPlan mine(User u, long planId) {
        for (UPlan p : plans) {
            if (p.user == u && p.tpl.id == planId) return p;
        }
        return null;
    }

    // orPlanId: the id may also be a PlanId (the app's getPlanKey).
    private UPlan myPlan(User u, long id, boolean orPlanId) {
        for (UPlan p : plans) {
            if (p.user == u && p.id == id) return p;
        }
        UPlan p = orPlanId ? mine(u, id) : null;
        if (p == null) throw new Fail(404, "User plan " + id + " not found.");
        return p;
    }

    private JsonObject tplJson(Tpl t, User me) {
        JsonObject o = t.json.deepCopy();
        int weeks = 0;
        for (JsonObject ev : t.events) {
            weeks = (int) Math.max(weeks, (7 * num(ev, "Weeks") + num(ev, "Days")) / 7 + 1);
        }
        int completed = 0;
        for (UPlan p : plans) {
            if (p.tpl == t && p.finished) completed++;
        }
        int rates = 0;
        int sum = 0;
        for (Map.Entry<String, Integer> e : ratings.entrySet()) {
            if (e.getKey().startsWith(t.id + ":")) {
                rates++;
                sum += e.getValue();
            }
        }
        int count = 0;
        for (Cmt c : comments) {
            if (t.index(c.eventId) >= 0) count++;
        }
        Integer own = ratings.get(t.id + ":" + me.id);
        o.addProperty("UsersPlanId", 0);
        o.addProperty("EventsCount", t.events.size());
        o.addProperty("Weeks", weeks);
        o.addProperty("Duration", weeks);
        o.addProperty("Downloaded", t.downloads);
        o.addProperty("Completed", completed);
        o.addProperty("Rating", rates == 0 ? 0f : (float) sum / rates);
        o.addProperty("UserRate", own == null ? 0 : own);
        o.addProperty("CommentsCount", count);
        o.addProperty("UpdatedDate", iso(t.stamp));
        return abs(o);
    }

    private JsonObject planJson(UPlan p, boolean withEvents) {
        JsonObject o = tplJson(p.tpl, p.user);
        o.addProperty("UsersPlanId", p.id);
        o.addProperty("UserId", p.user.id);
        o.addProperty("DownloadDate", iso(p.downloaded));
        if (p.start != null) o.addProperty("StartDate", iso(p.start.atStartOfDay().toInstant(ZoneOffset.UTC)));
        o.addProperty("UpdatedDate", iso(p.updated));
        o.addProperty("IsStopped", p.stopped);
        o.addProperty("IsFinished", p.finished);
        o.addProperty("IsActive", p.start != null && !p.stopped && !p.finished);
        o.addProperty("DoneEventsCount", count(p, true));
        o.addProperty("DismissedEventsCount", count(p, false));
        if (withEvents) o.add("Events", paged(events(p)));
        return o;
    }

    private static int count(UPlan p, boolean done) {
        int n = 0;
        for (UEvent e : p.events) {
            if (done ? e.finished : e.dismissed) n++;
        }
        return n;
    }

    // endregion

    // region Events

    // A featured plan's events, dated as if the plan started on the client's today.
    private JsonElement templateEvents(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "id"));
        LocalDate day0 = day0(t, today(r));
        JsonArray a = new JsonArray();
        for (JsonObject ev : t.events) {
            JsonObject o = eventBase(ev, t.id, me);
            o.addProperty("UsersPlanId", 0);
            o.addProperty("StartDate", startOf(ev, day0));
            a.add(o);
        }
        return paged(a);
    }

    private JsonElement finishEvent(Req r, boolean done) {
        UEvent e = myEvent(r);
        e.finished = done;
        e.finishedAt = done ? tick() : null;
        if (done) e.dismissed = false;
        e.plan.updated = tick();
        JsonObject o = new JsonObject();
        o.add("Plan", planJson(e.plan, false));
        o.add("UserEvent", eventJson(e));
        return o;
    }

    private JsonElement dismiss(Req r, boolean dismissed) {
        UEvent e = myEvent(r);
        e.dismissed = dismissed;
        e.plan.updated = tick();
        return null;
    }

    // newStartDate comes as the app sends it: the local time written as UTC fields.
    private JsonElement move(Req r) {
        UEvent e = myEvent(r);
        e.start = iso(instant(qs(r, "newstartdate")));
        e.plan.updated = tick();
        return null;
    }

    // id is a UsersEventId; planId, where given, must be its UsersPlanId.
    private UEvent myEvent(Req r) {
        User me = auth(r);
        long id = num(r, "id");
        for (UPlan p : plans) {
            if (p.user != me) continue;
            for (UEvent e : p.events) {
                if (e.id == id) {
                    if (r.q.containsKey("planid") && num(r, "planid") != p.id) {
                        throw new Fail(404, "Event " + id + " is not in user plan " + r.q.get("planid") + ".");
                    }
                    return e;
                }
            }
        }
        throw new Fail(404, "User event " + id + " not found.");
    }

    private JsonArray events(UPlan p) {
        JsonArray a = new JsonArray();
        for (UEvent e : p.events) {
            a.add(eventJson(e));
        }
        return a;
    }

    private JsonObject eventJson(UEvent e) {
        JsonObject o = eventBase(e.tpl, e.plan.tpl.id, e.plan.user);
        o.addProperty("UsersPlanId", e.plan.id);
        o.addProperty("UsersEventId", e.id);
        o.addProperty("UserId", e.plan.user.id);
        o.addProperty("StartDate", e.start);
        o.addProperty("IsFinished", e.finished);
        o.addProperty("IsDismissed", e.dismissed);
        if (e.finishedAt != null) o.addProperty("FinishedDate", iso(e.finishedAt));
        return o;
    }

    private JsonObject eventBase(JsonObject ev, long planId, User me) {
        JsonObject o = ev.deepCopy();
        long eventId = num(ev, "EventId");
        o.addProperty("PlanId", planId);
        o.addProperty("IsRemoved", false);
        o.addProperty("CommentsCount", commentCount(eventId));
        Cmt own = own(me, eventId);
        if (own != null) o.addProperty("UserComment", own.text);
        return abs(o);
    }

    // SocialProgressItem.EventState codes: 0 not started, 1 started, 2 dismissed, 3 finished
    private static int state(UEvent e) {
        if (e.finished) return 3;
        if (e.dismissed) return 2;
        return e.plan.start == null || instant(e.start).isAfter(Instant.now()) ? 0 : 1;
    }

    // endregion

    // region Comments (by template EventId)

    // One comment per user and event: a second one replaces the text.
    private JsonElement addComment(Req r) {
        User me = auth(r);
        JsonObject b = body(r);
        long eventId = num(b, "EventId");
        String text = str(b, "Text").trim();
        if (text.isEmpty()) throw new Fail(400, "The comment text is required.");
        Tpl t = tplOfEvent(eventId);
        Cmt c = own(me, eventId);
        Instant now = tick();
        if (c == null) {
            c = new Cmt();
            c.id = nextId++;
            c.eventId = eventId;
            c.user = me;
            c.created = now;
            comments.add(c);
        }
        c.text = text;
        c.updated = now;
        UPlan p = mine(me, t.id);
        if (p != null) p.updated = c.updated;
        return commentJson(c);
    }

    private JsonElement comments(Req r, long eventId) {
        auth(r);
        tplOfEvent(eventId);
        JsonArray a = new JsonArray();
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).eventId == eventId) a.add(commentJson(comments.get(i)));
        }
        return paged(a);
    }

    // The user's own comment, or 204 with no body.
    private JsonElement ownComment(Req r, long eventId) {
        User me = auth(r);
        tplOfEvent(eventId);
        Cmt c = own(me, eventId);
        if (c == null) r.status = 204;
        return c == null ? null : commentJson(c);
    }

    private JsonElement commentCounts(Req r, long planId) {
        auth(r);
        JsonArray a = new JsonArray();
        for (JsonObject ev : tpl(planId).events) {
            JsonObject o = new JsonObject();
            o.addProperty("EventId", num(ev, "EventId"));
            o.addProperty("Count", commentCount(num(ev, "EventId")));
            a.add(o);
        }
        return a;
    }

    private int commentCount(long eventId) {
        int count = 0;
        for (Cmt c : comments) {
            if (c.eventId == eventId) count++;
        }
        return count;
    }

    private Cmt own(User u, long eventId) {
        for (Cmt c : comments) {
            if (c.user == u && c.eventId == eventId) return c;
        }
        return null;
    }

    private static JsonObject commentJson(Cmt c) {
        JsonObject o = new JsonObject();
        o.addProperty("CommentId", c.id);
        o.addProperty("EventId", c.eventId);
        o.addProperty("UserId", c.user.id);
        o.addProperty("UserName", c.user.name);
        o.addProperty("Text", c.text);
        o.addProperty("CreatedDate", iso(c.created));
        o.addProperty("UpdatedDate", iso(c.updated));
        return o;
    }

    // endregion

    // region Friends (by template PlanId)

    // Requests sent to the user whose state is `status` (default 0, pending). The app asks for
    // status=3 to learn whom to offer a request to.
    private JsonElement friendRequests(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "planid"));
        int status = r.q.containsKey("status") ? Integer.parseInt(r.q.get("status")) : 0;
        JsonArray a = new JsonArray();
        for (Link l : links) {
            if (l.planId != t.id || l.to != me || l.state != status) continue;
            UPlan p = mine(l.from, t.id);
            JsonObject o = new JsonObject();
            o.add("User", baseUser(l.from));
            o.addProperty("State", STATES[l.state]);
            o.addProperty("UserPlanId", p == null ? 0 : p.id);
            a.add(o);
        }
        return paged(a);
    }

    private JsonElement sendFriendRequest(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "planid"));
        User friend = friend(me, num(r, "friendid"));
        Link l = link(t.id, me, friend);
        if (l.state != 1) {
            l.from = me;
            l.to = friend;
            l.state = 0;
            if (friend.regId != null) {
                System.out.println("Push to " + friend.regId + ": Data=" + t.id + " FriendId=" + me.id);
            }
        }
        return null;
    }

    // state: 0 pending, 1 allowed, 2 denied, 3 done
    private JsonElement setFriendState(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "planid"));
        User friend = friend(me, num(r, "friendid"));
        int state = Integer.parseInt(qs(r, "state"));
        if (state < 0 || state > 3) throw new Fail(400, "The state must be from 0 to 3.");
        link(t.id, me, friend).state = state;
        return null;
    }

    private JsonElement planFeed(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "planid"));
        JsonArray a = new JsonArray();
        for (User f : friends(me, t.id)) {
            UPlan p = mine(f, t.id);
            if (p == null) continue;
            JsonArray states = new JsonArray();
            for (int i = 0; i < t.events.size(); i++) {
                states.add(state(p.events.get(i)));
            }
            int done = count(p, true);
            int dismissed = count(p, false);
            JsonObject d = new JsonObject();
            d.addProperty("DoneEventsCount", done);
            d.addProperty("DismissedEventsCount", dismissed);
            d.addProperty("FeaturedEventsCount", t.events.size() - done - dismissed);
            d.addProperty("TotalEventsCount", t.events.size());
            d.add("EventStates", states);
            JsonObject o = new JsonObject();
            o.add("Data", d);
            o.add("User", baseUser(f));
            a.add(o);
        }
        return paged(a);
    }

    private JsonElement eventFeed(Req r) {
        User me = auth(r);
        Tpl t = tpl(num(r, "planid"));
        long eventId = num(r, "eventid");
        int i = t.index(eventId);
        if (i < 0) throw new Fail(404, "Event " + eventId + " is not in plan " + t.id + ".");
        JsonArray a = new JsonArray();
        for (User f : friends(me, t.id)) {
            UPlan p = mine(f, t.id);
            if (p == null) continue;
            JsonObject o = new JsonObject();
            o.add("User", baseUser(f));
            o.addProperty("EventState", state(p.events.get(i)));
            Cmt c = own(f, eventId);
            if (c != null) o.addProperty("Comment", c.text);
            a.add(o);
        }
        return paged(a);
    }

    private User friend(User me, long id) {
        User f = user(id);
        if (f == me) throw new Fail(400, "A user cannot be a friend of their own.");
        return f;
    }

    // The pair's link on a plan, or a new one from a to b (pending).
    private Link link(long planId, User a, User b) {
        for (Link l : links) {
            if (l.planId == planId && (l.from == a && l.to == b || l.from == b && l.to == a)) return l;
        }
        Link l = new Link();
        l.planId = planId;
        l.from = a;
        l.to = b;
        links.add(l);
        return l;
    }

    private List<User> friends(User me, long planId) {
        List<User> out = new ArrayList<User>();
        for (Link l : links) {
            if (l.planId == planId && l.state == 1 && (l.from == me || l.to == me)) out.add(l.from == me ? l.to : l.from);
        }
        return out;
    }

    // endregion

    // region Seed data and helpers

    private void seed() throws IOException {
        InputStream in = EzdoServer.class.getResourceAsStream("featured.json");
        JsonObject d = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
        in.close();
        for (JsonElement e : d.getAsJsonArray("Users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(num(o, "UserId"), str(o, "UserName"), str(o, "Email"), str(o, "Password"));
            if (o.has("Token")) tokens.put(str(o, "Token"), u);
        }
        for (JsonElement e : d.getAsJsonArray("Plans")) {
            Tpl t = new Tpl();
            t.json = e.getAsJsonObject();
            for (JsonElement ev : (JsonArray) t.json.remove("Events")) {
                t.events.add(ev.getAsJsonObject());
            }
            t.id = num(t.json, "PlanId");
            t.stamp = tick();
            tpls.add(t);
        }
        LocalDate today = LocalDate.now(ZoneOffset.UTC);
        for (JsonElement e : d.getAsJsonArray("UserPlans")) {
            JsonObject o = e.getAsJsonObject();
            UPlan p = newPlan(user(num(o, "UserId")), tpl(num(o, "PlanId")), today);
            schedule(p, day0(p.tpl, today.minusDays(num(o, "StartedDaysAgo"))));
            for (UEvent ev : p.events) {
                ev.finished = contains(o.getAsJsonArray("Finished"), num(ev.tpl, "EventId"));
                ev.dismissed = contains(o.getAsJsonArray("Dismissed"), num(ev.tpl, "EventId"));
                if (ev.finished) ev.finishedAt = p.updated;
            }
        }
        for (JsonElement e : d.getAsJsonArray("Friends")) {
            JsonObject o = e.getAsJsonObject();
            link(num(o, "PlanId"), user(num(o, "UserId")), user(num(o, "FriendId"))).state = (int) num(o, "State");
        }
        for (JsonElement e : d.getAsJsonArray("Comments")) {
            JsonObject o = e.getAsJsonObject();
            Cmt c = new Cmt();
            c.id = nextId++;
            c.eventId = num(o, "EventId");
            c.user = user(num(o, "UserId"));
            c.text = str(o, "Text");
            c.created = c.updated = tick();
            comments.add(c);
        }
        for (JsonElement e : d.getAsJsonArray("Ratings")) {
            JsonObject o = e.getAsJsonObject();
            ratings.put(num(o, "PlanId") + ":" + num(o, "UserId"), (int) num(o, "Rate"));
        }
    }

    // Change stamps strictly increase, so a change is never missed by a sync in the same millisecond.
    private Instant tick() {
        Instant now = Instant.now().truncatedTo(ChronoUnit.MILLIS);
        last = now.isAfter(last) ? now : last.plusMillis(1);
        return last;
    }

    // Paths in the seed data ("/img/...") become URLs of this server.
    private JsonObject abs(JsonObject o) {
        for (String key : URI_KEYS) {
            if (str(o, key).startsWith("/")) o.addProperty(key, url() + str(o, key));
        }
        return o;
    }

    private static JsonObject paged(JsonArray items) {
        JsonObject o = new JsonObject();
        o.add("Items", items);
        o.addProperty("PageCount", 1);
        o.addProperty("Start", 0);
        o.addProperty("TotalCount", items.size());
        return o;
    }

    private static JsonObject error(String message, String exceptionMessage) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", message);
        o.addProperty("ExceptionMessage", exceptionMessage);
        return o;
    }

    private static JsonObject body(Req r) {
        JsonElement e = JsonParser.parseString(r.body);
        if (!e.isJsonObject()) throw new Fail(400, "A JSON object is expected.");
        return e.getAsJsonObject();
    }

    private static String iso(Instant i) {
        return ISO.format(i);
    }

    private static Instant instant(String s) {
        return OffsetDateTime.parse(s).toInstant();
    }

    private static boolean contains(JsonArray a, long id) {
        if (a != null) {
            for (JsonElement e : a) {
                if (e.getAsLong() == id) return true;
            }
        }
        return false;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    private static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    // A missing parameter fails as NumberFormatException, which answers 400.
    private static long num(Req r, String key) {
        return Long.parseLong(r.q.get(key));
    }

    private static String qs(Req r, String key) {
        String v = r.q.get(key);
        return v == null ? "" : v;
    }

    // endregion

    // region Types

    static class Req {
        final String method;
        final String path;
        final String auth;
        final String localTime;
        final String body;
        // query parameters by lower-case name, as the backend binds them without regard to case
        final Map<String, String> q = new HashMap<String, String>();
        int status = 200;

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            URI uri = ex.getRequestURI();
            path = uri.getRawPath();
            if (uri.getRawQuery() != null) {
                for (String pair : uri.getRawQuery().split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) q.put(decode(pair.substring(0, eq)).toLowerCase(Locale.US), decode(pair.substring(eq + 1)));
                }
            }
            auth = ex.getRequestHeaders().getFirst("Authorization");
            localTime = ex.getRequestHeaders().getFirst("LocalTime");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            body = new String(bytes.toByteArray(), UTF8);
        }

        // a raw '+' is kept (a date's offset), not read as a space
        private static String decode(String s) throws IOException {
            try {
                return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException e) {
                return s;
            }
        }
    }

    static class User {
        long id;
        String name, email, password, oauth, regId;
        Instant registered;
        // when the user's set of taken featured plans last changed
        Instant defaults = Instant.EPOCH;
    }

    static class Tpl {
        long id;
        int downloads;
        JsonObject json;
        List<JsonObject> events = new ArrayList<JsonObject>();
        Instant stamp;

        int index(long eventId) {
            for (int i = 0; i < events.size(); i++) {
                if (num(events.get(i), "EventId") == eventId) return i;
            }
            return -1;
        }
    }

    static class UPlan {
        long id;
        Tpl tpl;
        User user;
        Instant downloaded, created, updated;
        LocalDate start;
        boolean stopped, finished;
        List<UEvent> events = new ArrayList<UEvent>();
    }

    static class UEvent {
        long id;
        JsonObject tpl;
        UPlan plan;
        String start;
        boolean finished, dismissed;
        Instant finishedAt;
    }

    static class Cmt {
        long id, eventId;
        User user;
        String text;
        Instant created, updated;
    }

    static class Link {
        long planId;
        User from, to;
        int state;
    }

    static class Removal {
        User user;
        long id;
        Instant at;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    // endregion
}
