/*
 * STAND-IN SERVER. The real shop backend behind ApiService.SERVER_URL (plus RaiTimeGetter and
 * MessageServiceController) cannot be had, so this is a small working replacement for tests and
 * local runs: a JDK HttpServer on 127.0.0.1 that serves the /api endpoints the app calls, with
 * in-memory state and the catalogue read from stubs/server/seed.json.
 *
 * - The SMS gateway is this server's console: every OTP is printed to stdout, and otp(phone)
 *   returns the last code sent to a phone.
 * - Billing is a stand-in: LINE Pay / mypay / tspg reserve calls hand back a payment URL on this
 *   server that takes no money, and orders stay unpaid. Only markPaid(orderId), called by a test
 *   itself, marks an order paid.
 * - The POS side (member cards, points, purchase records) is simulated from the same state.
 * - POST /web/qrcode is the web page's side of the QR login (it makes the QR text the app scans).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import me.rai.dscloud.raifuncom.AesCbcHmacEncryptDecrypt;

public class StubServer {

    // ------------------------------------------------------------------ API for tests and main

    /**
     * Starts the server on 127.0.0.1:port (0 = a free port) with the seed data loaded.
     */
    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer();
            s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.url = "http://127.0.0.1:" + s.server.getAddress().getPort();
            s.loadSeed();
            s.server.createContext("/", s::handle);
            s.executor = Executors.newCachedThreadPool(new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            });
            s.server.setExecutor(s.executor);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * "http://127.0.0.1:port", the value for ApiService.SERVER_URL.
     */
    public String url() {
        return url;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The SMS inbox: the last code sent to this phone ("912345678", "0912345678" or
     * "+886912345678"), or null when none was sent.
     */
    public synchronized String otp(String phone) {
        return lastOtp.get(nationalPhone(phone));
    }

    /**
     * A test's own call: marks the order paid, as the payment provider's callback would.
     */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        if (o.paid()) return;
        payOrder(o);
    }

    /**
     * Test-only: moves the clock that /api/server-time reports (the farm game's timer) by ms;
     * the rest of the server keeps the wall clock. A test undoes
     * its shift with a negative one.
     */
    public synchronized void advanceClock(long ms) {
        clockShift += ms;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("Stand-in shop server at " + s.url() + " (set ApiService.SERVER_URL to it). Ctrl-C stops it.");
        new CountDownLatch(1).await();
    }

    // ------------------------------------------------------------------ state

    private HttpServer server;
    private ExecutorService executor;
    private String url;
    private volatile long clockShift;
    private JsonObject seed;
    private JsonObject member;

    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, Session> accessTokens = new HashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, String> payTransactions = new HashMap<>();
    private final Map<Integer, Row> rows = new LinkedHashMap<>();
    private final List<TransferLog> transferLogs = new ArrayList<>();
    private final Map<String, Ticket> tickets = new LinkedHashMap<>();
    private final Map<Integer, Collect> collections = new LinkedHashMap<>();
    private final Map<Integer, Note> notes = new LinkedHashMap<>();
    private final Map<Integer, MyCoupon> myCoupons = new LinkedHashMap<>();
    private final Map<String, Integer> couponFaxUsed = new HashMap<>();
    private final Map<Integer, Map<Integer, Integer>> scores = new HashMap<>();
    private final Map<String, QrSession> qrSessions = new LinkedHashMap<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<String, String> avatarTypes = new HashMap<>();
    private final Map<String, Integer> claimedOfflineCards = new HashMap<>();

    private int nextUserId = 1, nextOrderSeq = 1, nextLineId = 1, nextRowId = 1, nextCollectId = 1,
            nextNoteId = 1, nextMyCouponId = 1, nextTicketId = 1, nextInvoiceSeq = 1, nextLogId = 1, nextQrId = 1;

    static final class User {
        int id;
        String phoneCode, phone;
        String displayName = "", name = "", birthday = "", city = "", town = "", address = "",
                cellphoneBarcode = "", avatar = "", strNo = "", vipNo = "", cardDate = "";
        int sex = 0, points = 0;
        String createdAt;
        final Map<String, String[]> providers = new LinkedHashMap<>();
        final List<String[]> devices = new ArrayList<>();
    }

    static final class Session {
        int userId;
        String access, refresh;
        long expiresAt;
    }

    static final class Otp {
        String code;
        long expiresAt;
    }

    static final class Order {
        String id, method, deliveryMethod, taxId = "", cellphoneBarcode = "", takeProductTime = "";
        int userId, itemsTotal, delivery, couponTotal, amt;
        JsonObject payUser, smartContainer, deliveryUser, shop;
        final List<JsonObject> lines = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();
        String status = "1", createdAt, expireDate = "", paidAt = "", invoice = "", strNo = "";

        boolean paid() {
            return status.equals("2");
        }
    }

    /** A warehouse row: goods a member owns (status 0), is giving away (1) or got back (2). */
    static final class Row {
        int id, userId, quantity, originId, fromUserId;
        String status = "0", orderId = "", deliveryMethod = "", createdAt, receiveDate = "";
        String receivePhoneCode = "", receivePhone = "";
        String shopName = "", shopAddress = "", pickupAt = "";
        JsonObject item;
    }

    static final class TransferLog {
        int id, fromUserId, toUserId, quantity;
        String date;
        JsonObject item;
    }

    static final class Ticket {
        int id, userId, rowId, quantity;
        String code, createdAt;
        int status = 0;
        JsonObject item;
    }

    static final class Collect {
        int id, userId, type;
        String itemId, createdAt;
    }

    static final class Note {
        int id, userId, isRead;
        String type, title, content, createAt;
    }

    static final class MyCoupon {
        int id, userId;
        String code, createdAt;
        JsonObject prize;
    }

    static final class QrSession {
        String id, code, status = "waiting", updatedAt = "";
        int userId;
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final JsonObject body;

        Fail(int status, JsonObject body) {
            super(body.toString());
            this.status = status;
            this.body = body;
        }
    }

    static final class Resp {
        int status = 200;
        JsonElement json;
        byte[] raw;
        String type;
    }

    static final class Req {
        String method, path;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        JsonObject json;
        String fileName, fileType;
        byte[] file;
        String bearer = "";
        final List<String> args = new ArrayList<>();

        /** A form field, else a query parameter, else "". */
        String p(String name) {
            if (form.containsKey(name)) return form.get(name);
            if (query.containsKey(name)) return query.get(name);
            return "";
        }

        String arg(int i) {
            return args.get(i);
        }
    }

    private void loadSeed() throws IOException {
        File f = new File("stubs/server/seed.json");
        if (!f.isFile() && System.getProperty("stub.seed") != null) f = new File(System.getProperty("stub.seed"));
        String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{base}", url);
        seed = JsonParser.parseString(text).getAsJsonObject();
        member = seed.getAsJsonObject("member");
        for (JsonElement p : seed.getAsJsonArray("products")) {
            for (String kind : new String[]{"spec", "limited_spec"}) {
                for (JsonElement s : p.getAsJsonObject().getAsJsonArray(kind)) {
                    stock.put(s.getAsJsonObject().get("id").getAsInt(), s.getAsJsonObject().get("stock_real").getAsInt());
                }
            }
        }
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private final java.util.concurrent.atomic.AtomicInteger inFlight = new java.util.concurrent.atomic.AtomicInteger();
    private volatile long lastAnswered;

    /** For tests: no request is being served and none came for ms milliseconds (late replies of a screen have landed). */
    public boolean quietFor(long ms) {
        return inFlight.get() == 0 && System.nanoTime() - lastAnswered >= ms * 1_000_000L;
    }

    private void handle(HttpExchange ex) {
        inFlight.incrementAndGet();
        try {
            serve(ex);
        } finally {
            lastAnswered = System.nanoTime();
            inFlight.decrementAndGet();
        }
    }

    private void serve(HttpExchange ex) {
        Resp resp;
        try {
            Req r = parse(ex);
            try {
                synchronized (this) {
                    resp = dispatch(r);
                }
            } catch (Fail f) {
                resp = new Resp();
                resp.status = f.status;
                resp.json = f.body;
            }
            if (Boolean.getBoolean("stub.log")) System.out.println("[stub-server] " + r.method + " " + ex.getRequestURI() + " -> " + resp.status);
        } catch (Throwable t) {
            t.printStackTrace();
            resp = new Resp();
            resp.status = 500;
            resp.json = error(500, "Server Error: " + t);
        }
        try {
            if (resp.status == 204) {
                ex.sendResponseHeaders(204, -1);
            } else {
                byte[] bytes;
                if (resp.raw != null) {
                    bytes = resp.raw;
                    ex.getResponseHeaders().set("Content-Type", resp.type);
                } else {
                    bytes = gson.toJson(resp.json).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                }
                ex.sendResponseHeaders(resp.status, bytes.length == 0 ? -1 : bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod().toUpperCase();
        r.path = ex.getRequestURI().getPath();
        r.query = decodeForm(ex.getRequestURI().getRawQuery());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) r.bearer = auth.substring(7).trim();
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null) type = "";
        String lower = type.toLowerCase();
        if (body.length > 0) {
            if (lower.startsWith("application/json")) {
                try {
                    JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    if (e.isJsonObject()) r.json = e.getAsJsonObject();
                } catch (RuntimeException e) {
                    // not JSON: the handler answers 422 for a missing body
                }
            } else if (lower.startsWith("multipart/form-data")) {
                parseMultipart(r, type, body);
            } else {
                r.form = decodeForm(new String(body, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The app sends values unencoded; a value that is not valid percent-encoding is kept as is. */
    private static Map<String, String> decodeForm(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(urlDecode(k), urlDecode(v));
        }
        return m;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void parseMultipart(Req r, String type, byte[] body) {
        int b = type.indexOf("boundary=");
        if (b < 0) return;
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) continue;
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = headerParam(head, "name");
            if (name == null) continue;
            String fileName = headerParam(head, "filename");
            if (fileName != null) {
                r.fileName = fileName;
                r.file = content.getBytes(StandardCharsets.ISO_8859_1);
                r.form.put(name, fileName);
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) r.fileType = line.substring(13).trim();
                }
            } else {
                r.form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    /** True when the request has this method and its path matches; "*" segments go to r.args. */
    private static boolean is(Req r, String method, String path, String pattern) {
        if (!r.method.equals(method)) return false;
        String[] ps = path.split("/", -1);
        String[] pat = pattern.split("/", -1);
        if (ps.length != pat.length) return false;
        List<String> args = new ArrayList<>();
        for (int i = 0; i < pat.length; i++) {
            if (pat[i].equals("*")) args.add(ps[i]);
            else if (!pat[i].equals(ps[i])) return false;
        }
        r.args.clear();
        r.args.addAll(args);
        return true;
    }

    private Resp dispatch(Req r) {
        String path = r.path;
        while (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        if (path.startsWith("/api/")) return api(r, path.substring(5));
        if (path.startsWith("/img/avatar/") && r.method.equals("GET")) {
            String name = path.substring(12);
            if (!avatars.containsKey(name)) throw new Fail(404, error(404, "Not Found"));
            Resp resp = new Resp();
            resp.raw = avatars.get(name);
            resp.type = avatarTypes.get(name);
            return resp;
        }
        if (path.startsWith("/pay/") && r.method.equals("GET")) return payPage(r, path);
        if (path.equals("/web/qrcode") && r.method.equals("POST")) return webQrCreate();
        if (is(r, "GET", path, "/web/qrcode/*")) return webQrStatus(r.arg(0));
        throw new Fail(404, error(404, "Not Found"));
    }

    private Resp api(Req r, String p) {
        // ----- session and profile
        if (is(r, "POST", p, "login/otp")) return loginOtp(r);
        if (is(r, "POST", p, "register/phone")) return registerPhone(r);
        if (is(r, "GET", p, "oauth/*/token")) return checkProvider(r, r.arg(0));
        if (is(r, "POST", p, "oauth/*/token/bind")) return bindProvider(r, r.arg(0));
        if (is(r, "DELETE", p, "oauth/*/token/unbind")) return unbindProvider(r, r.arg(0));
        if (is(r, "POST", p, "oauth/token/refresh")) return refresh(r);
        if (is(r, "POST", p, "token/access")) return tokenAccess(r);
        if (is(r, "POST", p, "logout")) return logout(r);
        if (is(r, "GET", p, "health")) return health(r);
        if (is(r, "GET", p, "me")) return ok(o("data", userJson(auth(r))));
        if (is(r, "POST", p, "me")) return setMe(r);
        if (is(r, "POST", p, "me/avatar")) return setAvatar(r);
        if (is(r, "POST", p, "device/registration")) return deviceRegistration(r);
        if (is(r, "GET", p, "server-time")) return ok(o("data", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis() + clockShift))));
        if (is(r, "GET", p, "notify")) return qrConfirm(r);
        if (is(r, "GET", p, "qrcode/login")) return qrConfirm(r);
        // ----- member card and points (the POS side)
        if (is(r, "GET", p, "funcom/me")) return funcomMe(r);
        if (is(r, "POST", p, "funcom/offline-member")) return offlineMember(r);
        if (is(r, "POST", p, "funcom/point/give")) return pointGive(r);
        if (is(r, "GET", p, "funcom/order/*/status")) return funcomOrderStatus(r, r.arg(0));
        if (is(r, "GET", p, "funcom/purchase/query")) return purchaseQuery(r);
        if (is(r, "GET", p, "funcom/purchase/detail")) return purchaseDetail(r);
        // ----- catalogue
        if (is(r, "GET", p, "index/banners")) return ok(o("data", seed.getAsJsonArray("banners").deepCopy()));
        if (is(r, "GET", p, "story/open")) return storyOpen(r);
        if (is(r, "GET", p, "products")) return products(r);
        if (is(r, "GET", p, "products/limited_time")) return limitedTime(r);
        if (is(r, "GET", p, "products/categories/*")) return productsOfCategory(r, r.arg(0));
        if (is(r, "GET", p, "products/external/*")) return external(r.arg(0));
        if (is(r, "GET", p, "categories")) return categories(r);
        if (is(r, "GET", p, "categories/*")) return ok(o("data", category(intOf(r.arg(0)))));
        if (is(r, "GET", p, "shops")) return shops(r);
        if (is(r, "GET", p, "shops/categories")) return shopCategories();
        if (is(r, "GET", p, "shops/categories/*")) return shopsOfCategory(r.arg(0));
        if (is(r, "GET", p, "shops/*")) return ok(o("data", shopJson(shop(intOf(r.arg(0))), true)));
        if (is(r, "GET", p, "about-link")) return ok(o("data", seed.getAsJsonArray("about_links").deepCopy()));
        // ----- favourites
        if (is(r, "GET", p, "collection")) return collectionList(auth(r));
        if (is(r, "POST", p, "collection")) return collectionAdd(r);
        if (is(r, "DELETE", p, "collection/*")) return collectionDelete(r, r.arg(0));
        // ----- warehouse, transfers and tickets
        if (is(r, "GET", p, "warehouse")) return warehouse(r);
        if (is(r, "GET", p, "warehouse/count")) return warehouseCount(r);
        if (is(r, "GET", p, "warehouse/transfer/log")) return transferLog(r);
        if (is(r, "GET", p, "warehouse/ticket")) return ticketList(r);
        if (is(r, "POST", p, "warehouse/ticket/pick_up")) return ticketPickUp(r);
        if (is(r, "POST", p, "warehouse/ticket/renew")) return ticketRenew(r);
        if (is(r, "POST", p, "warehouse/ticket/recover")) return ticketRecover(r);
        if (is(r, "POST", p, "warehouse/*/transfer")) return transfer(r, r.arg(0));
        if (is(r, "POST", p, "warehouse/*/transfer/accept")) return transferAccept(r, r.arg(0));
        if (is(r, "POST", p, "warehouse/*/transfer/reject")) return transferReject(r, r.arg(0));
        if (is(r, "POST", p, "warehouse/*/transfer/recover")) return transferRecover(r, r.arg(0), "2");
        if (is(r, "DELETE", p, "warehouse/*/transfer")) return transferRecover(r, r.arg(0), "1");
        // ----- orders and payment
        if (is(r, "GET", p, "orders/delivery")) return ok(o("data", deliveryFares()));
        if (is(r, "POST", p, "orders")) return createOrder(r, "11");
        if (is(r, "POST", p, "orders/v2")) return createOrder(r, null);
        if (is(r, "POST", p, "orders/v3")) return createOrder(r, null);
        if (is(r, "GET", p, "orders")) return orderList(r);
        if (is(r, "GET", p, "orders/*")) return ok(o("data", orderJson(ownOrder(auth(r), r.arg(0)))));
        if (is(r, "POST", p, "orders/*")) return ok(o("data", orderJson(ownOrder(auth(r), r.arg(0)))));
        if (is(r, "GET", p, "coupon_fax")) return couponFax(r);
        if (is(r, "GET", p, "invoice")) return invoices(r);
        if (is(r, "POST", p, "pay/line/reserve")) return payLineReserve(r);
        if (is(r, "GET", p, "pay/line/confirm")) return payLineConfirm(r);
        if (is(r, "POST", p, "pay/mypay/reserve")) return payMyPayReserve(r);
        if (is(r, "POST", p, "pay/tspg/reserve")) return payTspgReserve(r);
        if (is(r, "POST", p, "pay/tspg/appcheck")) return payTspgAppCheck(r);
        // ----- prize coupons, farm activity, notifications
        if (is(r, "GET", p, "coupon")) return ok(o("data", seed.getAsJsonArray("prize_coupons").deepCopy()));
        if (is(r, "GET", p, "coupon/me")) return myCouponList(r);
        if (is(r, "POST", p, "coupon/get/*")) return couponClaim(r, r.arg(0));
        if (is(r, "GET", p, "activity")) return activities();
        if (is(r, "GET", p, "activity/rank/*")) return activityRank(r, r.arg(0));
        if (is(r, "POST", p, "activity/score/*")) return activityScore(r, r.arg(0));
        if (is(r, "GET", p, "notification/types")) return notificationTypes(r);
        if (is(r, "GET", p, "notification/message")) return notificationList(r);
        if (is(r, "POST", p, "notification/message/*")) return notificationRead(r, r.arg(0));
        if (is(r, "DELETE", p, "notification/message/*")) return notificationDelete(r, r.arg(0));
        throw new Fail(404, error(404, "Not Found"));
    }

    // ------------------------------------------------------------------ session and profile

    private User auth(Req r) {
        Session s = accessTokens.get(r.bearer);
        if (s == null || s.expiresAt < millis() || !users.containsKey(s.userId)) {
            throw new Fail(401, error(401, "Unauthenticated."));
        }
        return users.get(s.userId);
    }

    /** LogInOtp: key is AES("rai,<phone_code>-<phone>,<epoch millis>"); the code goes to the console. */
    private Resp loginOtp(Req r) {
        String code = r.p("phone_code"), phone = nationalPhone(r.p("phone"));
        if (code.isEmpty() || phone.isEmpty()) throw new Fail(422, accountError("請輸入手機號碼"));
        String plain = AesCbcHmacEncryptDecrypt.DecryptAES(r.p("key"));
        String[] parts = plain.split(",");
        boolean valid = parts.length == 3 && parts[0].equals("rai") && parts[1].equals(code + "-" + r.p("phone"));
        if (valid) {
            try {
                valid = Math.abs(millis() - Long.parseLong(parts[2])) < 10 * 60 * 1000L;
            } catch (NumberFormatException e) {
                valid = false;
            }
        }
        if (!valid) throw new Fail(422, accountError("驗證資料錯誤"));
        Otp otp = new Otp();
        otp.code = String.format("%06d", random.nextInt(1000000));
        otp.expiresAt = millis() + member.get("otp_expire_seconds").getAsLong() * 1000;
        otps.put(code + "-" + phone, otp);
        lastOtp.put(phone, otp.code);
        System.out.println("[stub-server SMS] to +" + code + " " + phone + ": 您的驗證碼為 " + otp.code);
        return ok(o("status", "success", "data", o("phone_code", code, "phone", phone, "expire_seconds", member.get("otp_expire_seconds").getAsInt())));
    }

    /** Register and SignLineOrFacebook: the SMS code in key; token/provider also bind a social login. */
    private Resp registerPhone(Req r) {
        String code = r.p("phone_code"), phone = nationalPhone(r.p("phone"));
        Otp otp = otps.get(code + "-" + phone);
        if (otp == null || otp.expiresAt < millis() || !otp.code.equals(r.p("key"))) {
            throw new Fail(422, accountError("驗證碼錯誤"));
        }
        String provider = r.p("provider");
        String uid = "";
        if (!provider.isEmpty() || !r.p("token").isEmpty()) {
            if (!provider.equals("line") && !provider.equals("facebook")) throw new Fail(422, accountError("登入方式錯誤"));
            uid = AesCbcHmacEncryptDecrypt.DecryptAES(r.p("token"));
            if (uid.isEmpty()) throw new Fail(422, accountError("登入資料錯誤"));
        }
        User u = userByPhone(code, phone);
        if (!uid.isEmpty()) {
            User owner = userByProvider(provider, uid);
            if (owner != null && (u == null || owner.id != u.id)) throw new Fail(422, accountError("此帳號已綁定其他手機"));
        }
        otps.remove(code + "-" + phone);
        if (u == null) u = newUser(code, phone);
        if (!uid.isEmpty()) bind(u, provider, uid);
        return ok(tokens(u));
    }

    private Resp checkProvider(Req r, String provider) {
        if (!provider.equals("line") && !provider.equals("facebook")) throw new Fail(404, error(404, "Not Found"));
        String uid = AesCbcHmacEncryptDecrypt.DecryptAES(r.p("token"));
        if (uid.isEmpty()) throw new Fail(422, error(422, "登入資料錯誤"));
        User u = userByProvider(provider, uid);
        if (u == null) return ok(o("message", "此帳號尚未綁定手機"));
        return ok(tokens(u));
    }

    private Resp bindProvider(Req r, String provider) {
        User u = auth(r);
        if (!provider.equals("line") && !provider.equals("facebook")) throw new Fail(404, error(404, "Not Found"));
        String uid = AesCbcHmacEncryptDecrypt.DecryptAES(r.p("token"));
        if (uid.isEmpty()) throw new Fail(422, error(422, "登入資料錯誤"));
        User owner = userByProvider(provider, uid);
        if (owner != null && owner.id != u.id) throw new Fail(422, error(422, "此帳號已綁定其他會員"));
        bind(u, provider, uid);
        return ok(o("data", userJson(u)));
    }

    private Resp unbindProvider(Req r, String provider) {
        User u = auth(r);
        String[] bound = u.providers.get(provider);
        if (bound == null || !bound[0].equals(r.p("uid"))) throw new Fail(404, error(404, "尚未綁定"));
        u.providers.remove(provider);
        return ok(o("data", userJson(u)));
    }

    private Resp refresh(Req r) {
        Session s = refreshTokens.get(r.p("refresh_token"));
        if (s == null || !users.containsKey(s.userId)) throw new Fail(401, error(401, "Unauthenticated."));
        revoke(s);
        return ok(tokens(users.get(s.userId)));
    }

    private Resp tokenAccess(Req r) {
        User u = auth(r);
        revoke(accessTokens.get(r.bearer));
        return ok(tokens(u));
    }

    private Resp logout(Req r) {
        auth(r);
        revoke(accessTokens.get(r.bearer));
        return ok(o("status", "success"));
    }

    /** Up when the server runs; a Bearer token that is not (or no longer) valid is refused. */
    private Resp health(Req r) {
        if (!r.bearer.isEmpty() && !r.bearer.equals("null")) auth(r);
        return ok(o("status", "ok", "data", o("time", now())));
    }

    private Resp setMe(Req r) {
        User u = auth(r);
        if (r.form.containsKey("display_name")) u.displayName = r.p("display_name");
        if (r.form.containsKey("name")) u.name = r.p("name");
        if (r.form.containsKey("sex")) u.sex = intOr(r.p("sex"), u.sex);
        if (r.form.containsKey("birthday")) u.birthday = r.p("birthday");
        if (r.form.containsKey("city")) u.city = r.p("city");
        if (r.form.containsKey("town")) u.town = r.p("town");
        if (r.form.containsKey("address")) u.address = r.p("address");
        if (r.form.containsKey("cellphone_barcode")) u.cellphoneBarcode = r.p("cellphone_barcode");
        String strNo = r.p("str_no");
        if (!strNo.isEmpty() && !strNo.equals("null")) {
            u.strNo = strNo;
            if (u.vipNo.isEmpty()) openCard(u);
        }
        return ok(o("data", userJson(u)));
    }

    private Resp setAvatar(Req r) {
        User u = auth(r);
        if (r.file == null || r.file.length == 0) throw new Fail(422, error(422, "請選擇圖片"));
        String type = r.fileType == null || r.fileType.contains("*") ? "image/jpeg" : r.fileType;
        String ext = type.contains("png") ? ".png" : ".jpg";
        String name = "u" + u.id + "-" + millis() + ext;
        avatars.put(name, r.file);
        avatarTypes.put(name, type);
        u.avatar = url + "/img/avatar/" + name;
        return ok(o("data", userJson(u)));
    }

    private Resp deviceRegistration(Req r) {
        User u = auth(r);
        String token = r.p("token");
        for (Iterator<String[]> it = u.devices.iterator(); it.hasNext(); ) {
            if (it.next()[1].equals(token)) it.remove();
        }
        u.devices.add(new String[]{r.p("name"), token, r.p("type")});
        return ok(o("status", "success"));
    }

    private User newUser(String code, String phone) {
        User u = new User();
        u.id = nextUserId++;
        u.phoneCode = code;
        u.phone = phone;
        u.createdAt = now();
        users.put(u.id, u);
        notify(u, "系統通知", "歡迎加入會員", "感謝您註冊成為會員，請至會員設定完成基本資料以取得會員卡。");
        return u;
    }

    private void bind(User u, String provider, String uid) {
        String label = provider.equals("line") ? "LINE" : "Facebook";
        u.providers.put(provider, new String[]{uid, label + " 用戶", ""});
    }

    private User userByPhone(String code, String phone) {
        for (User u : users.values()) if (u.phoneCode.equals(code) && u.phone.equals(phone)) return u;
        return null;
    }

    private User userByProvider(String provider, String uid) {
        for (User u : users.values()) {
            String[] b = u.providers.get(provider);
            if (b != null && b[0].equals(uid)) return u;
        }
        return null;
    }

    private JsonObject tokens(User u) {
        Session s = new Session();
        s.userId = u.id;
        s.access = randomToken();
        s.refresh = randomToken();
        long seconds = member.get("token_expire_seconds").getAsLong();
        s.expiresAt = millis() + seconds * 1000;
        accessTokens.put(s.access, s);
        refreshTokens.put(s.refresh, s);
        return o("token_type", "Bearer", "access_token", s.access, "refresh_token", s.refresh, "expires_in", seconds);
    }

    private void revoke(Session s) {
        if (s == null) return;
        accessTokens.remove(s.access);
        refreshTokens.remove(s.refresh);
    }

    private String randomToken() {
        StringBuilder sb = new StringBuilder();
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        for (int i = 0; i < 48; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    /** The shape MeUserData reads: user fields, profile.data and provider.data[]. */
    private JsonObject userJson(User u) {
        JsonArray providers = new JsonArray();
        for (Map.Entry<String, String[]> e : u.providers.entrySet()) {
            providers.add(o("provider", e.getKey(), "uid", e.getValue()[0], "name", e.getValue()[1], "avatar", e.getValue()[2]));
        }
        return o("id", u.id, "display_name", u.displayName, "phone", u.phone, "phone_code", u.phoneCode,
                "created_at", u.createdAt,
                "profile", o("data", o("name", u.name, "sex", u.sex, "birthday", u.birthday, "city", u.city,
                        "town", u.town, "address", u.address, "cellphone_barcode", u.cellphoneBarcode,
                        "avatar", u.avatar, "str_no", u.strNo)),
                "provider", o("data", providers));
    }

    // ------------------------------------------------------------------ web QR login

    private Resp webQrCreate() {
        QrSession q = new QrSession();
        q.id = String.valueOf(nextQrId++);
        q.code = randomDigits(8);
        q.updatedAt = now();
        qrSessions.put(q.id, q);
        String route = "/api/qrcode/login";
        return ok(o("data", o("id", q.id, "code", q.code, "route", route, "status", q.status,
                "qrcode", encrypt(gson.toJson(o("route", route, "id", q.id, "code", q.code))),
                "notify_qrcode", encrypt(gson.toJson(o("id", q.id, "code", q.code))))));
    }

    private Resp webQrStatus(String id) {
        QrSession q = qrSessions.get(id);
        if (q == null) throw new Fail(404, error(404, "Not Found"));
        return ok(o("data", qrJson(q)));
    }

    /** fastLogin's route and Notify: the signed-in member confirms the web session of the QR. */
    private Resp qrConfirm(Req r) {
        User u = auth(r);
        QrSession q = qrSessions.get(r.p("id"));
        if (q == null || !q.code.equals(r.p("code"))) throw new Fail(404, error(404, "QR Code 已失效"));
        q.status = "confirmed";
        q.userId = u.id;
        q.updatedAt = now();
        return ok(o("data", qrJson(q)));
    }

    private JsonObject qrJson(QrSession q) {
        return o("id", q.id, "status", q.status, "user_id", q.userId, "updated_at", q.updatedAt);
    }

    private static String encrypt(String s) {
        try {
            return AesCbcHmacEncryptDecrypt.EncryptAES(s);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ member card and points

    private void openCard(User u) {
        for (JsonElement e : seed.getAsJsonArray("offline_members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "phone_code").equals(u.phoneCode) && str(m, "phone").equals(u.phone) && !claimedOfflineCards.containsKey(str(m, "vip_no"))) {
                u.vipNo = str(m, "vip_no");
                u.points = m.get("cpts").getAsInt();
                claimedOfflineCards.put(u.vipNo, u.id);
            }
        }
        if (u.vipNo.isEmpty()) {
            u.vipNo = "M" + randomDigits(12);
            u.points = member.get("welcome_points").getAsInt();
        }
        u.cardDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
        notify(u, "系統通知", "會員卡開通", "您的會員卡號為 " + u.vipNo + "，目前點數 " + u.points + " 點。");
    }

    private JsonObject cardData(User u) {
        String year = new SimpleDateFormat("yyyy").format(new Date());
        return o("vip_no", u.vipNo, "vip_na", u.name, "str_no", u.strNo, "cpts", String.valueOf(u.points),
                "point_this", String.valueOf(u.points), "point_up", "0", "vps_cdate", year + "1231", "card_date", u.cardDate);
    }

    private Resp funcomMe(Req r) {
        User u = auth(r);
        if (u.vipNo.isEmpty()) return ok(o("status", "success", "data", o("MSGCODE", "5000 無此會員卡號", "data", new JsonObject())));
        return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data", cardData(u))));
    }

    /** The in-store member record of this phone, if the member joined at a counter before. */
    private Resp offlineMember(Req r) {
        User u = auth(r);
        for (JsonElement e : seed.getAsJsonArray("offline_members")) {
            JsonObject m = e.getAsJsonObject();
            if (str(m, "phone_code").equals(u.phoneCode) && str(m, "phone").equals(u.phone)) {
                return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data",
                        o("vip_no", str(m, "vip_no"), "vip_na", str(m, "vip_na"), "str_no", str(m, "str_no"), "sex", str(m, "sex"),
                                "birth_date", str(m, "birth_date"), "address1", str(m, "address1"), "address2", str(m, "address2")))));
            }
        }
        return ok(o("status", "success", "data", o("MSGCODE", "5000 無此會員卡號", "data", new JsonObject())));
    }

    private Resp pointGive(Req r) {
        User u = auth(r);
        int qty = intOr(r.p("quantity"), -1);
        if (qty <= 0) throw new Fail(422, error(422, "點數錯誤"));
        User to = userByPhone(r.p("phone_code"), nationalPhone(r.p("phone")));
        if (to == null || to.vipNo.isEmpty()) throw new Fail(404, error(404, "查無此會員"));
        if (u.vipNo.isEmpty()) return ok(o("status", "success", "data", o("MSGCODE", "5000 無此會員卡號")));
        if (to.id == u.id) return ok(o("status", "success", "data", o("MSGCODE", "5002 不可轉贈給自己")));
        if (u.points < qty) return ok(o("status", "success", "data", o("MSGCODE", "5001 點數不足")));
        u.points -= qty;
        to.points += qty;
        notify(to, "轉贈通知", "收到點數", displayName(u) + " 轉贈給您 " + qty + " 點。");
        return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data", cardData(u))));
    }

    private Resp funcomOrderStatus(Req r, String id) {
        Order o = ownOrder(auth(r), id);
        JsonArray data = new JsonArray();
        if (o.paid()) {
            String status;
            if (o.deliveryMethod.equals("11")) status = "已付款 可兌換";
            else if (o.deliveryMethod.equals("12") || o.deliveryMethod.equals("15")) status = "已付款 待取貨";
            else status = "已付款 出貨處理中";
            data.add(o("STR_NO", o.strNo, "STATUS", status));
        }
        return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data", data)));
    }

    /** The POS's records: paid online orders (purchase_type 1); in-store bills (2) of the seeded counter card the member holds. */
    private Resp purchaseQuery(Req r) {
        User u = auth(r);
        List<JsonObject> bills = new ArrayList<>();
        if (r.p("purchase_type").equals("1")) {
            for (Order o : orders.values()) if (o.userId == u.id && o.paid()) bills.add(billJson(o));
            Collections.reverse(bills);
        } else if (r.p("purchase_type").equals("2")) {
            for (JsonObject b : inStoreBills(u)) {
                int total = 0;
                for (JsonElement l : b.getAsJsonArray("lines")) total += l.getAsJsonObject().get("qty").getAsInt() * l.getAsJsonObject().get("price").getAsInt();
                bills.add(o("bill_no", str(b, "bill_no"), "str_sn", shopNameByCode(str(b, "str_no")), "tdate", str(b, "tdate"), "tot_amt", String.valueOf(total),
                        "ecp_type_na", str(b, "pay"), "inv_date", str(b, "tdate"), "inv_no", str(b, "inv_no")));
            }
        }
        int size = 20, page = Math.max(1, intOr(r.p("page"), 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(bills.size(), page * size); i++) list.add(bills.get(i));
        String next = bills.size() > page * size ? String.valueOf(page + 1) : "0";
        return ok(o("status", "success", "code", 200, "data", o("MSGCODE", "0000 成功", "data", o("next", next, "ret_cont", list))));
    }

    private JsonObject billJson(Order o) {
        String day = compactDate(o.paidAt);
        return o("bill_no", "W" + o.id, "str_sn", shopNameByCode(o.strNo), "tdate", day, "tot_amt", String.valueOf(o.amt),
                "ecp_type_na", o.method, "inv_date", day, "inv_no", o.invoice);
    }

    /** The in-store bills of the seeded counter card this member holds, newest first. */
    private List<JsonObject> inStoreBills(User u) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("offline_members")) {
            JsonObject m = e.getAsJsonObject();
            if (!u.vipNo.isEmpty() && str(m, "vip_no").equals(u.vipNo) && m.has("purchases")) {
                for (JsonElement b : m.getAsJsonArray("purchases")) list.add(b.getAsJsonObject());
            }
        }
        return list;
    }

    private Resp purchaseDetail(Req r) {
        User u = auth(r);
        String bill = r.p("bill_no");
        if (r.p("purchase_type").equals("2")) {
            for (JsonObject b : inStoreBills(u)) {
                if (!str(b, "bill_no").equals(bill)) continue;
                JsonArray lines = new JsonArray();
                for (JsonElement e : b.getAsJsonArray("lines")) {
                    JsonObject l = e.getAsJsonObject();
                    lines.add(o("goo_na", str(l, "goo_na"), "qty", l.get("qty").getAsInt(), "tax_amt", l.get("qty").getAsInt() * l.get("price").getAsInt()));
                }
                return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data", lines)));
            }
        }
        Order o = bill.startsWith("W") ? orders.get(bill.substring(1)) : null;
        if (o == null || o.userId != u.id || !o.paid() || !r.p("purchase_type").equals("1")) throw new Fail(404, error(404, "查無此交易"));
        JsonArray lines = new JsonArray();
        for (JsonObject l : o.lines) lines.add(o("goo_na", str(l, "product_name"), "qty", l.get("quantity").getAsInt(), "tax_amt", l.get("quantity").getAsInt() * l.get("price_deal").getAsInt()));
        if (o.delivery > 0) lines.add(o("goo_na", "運費", "qty", 1, "tax_amt", o.delivery));
        for (JsonObject c : o.coupons) lines.add(o("goo_na", str(c, "name"), "qty", c.get("use_count").getAsInt(), "tax_amt", -c.get("amt").getAsInt() * c.get("use_count").getAsInt()));
        return ok(o("status", "success", "data", o("MSGCODE", "0000 成功", "data", lines)));
    }

    // ------------------------------------------------------------------ catalogue

    private Resp storyOpen(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("stories")) {
            if (e.getAsJsonObject().get("is_open").getAsInt() == 1) list.add(storyJson(e.getAsJsonObject()));
        }
        if (r.p("sort_by").equals("created_at")) {
            Comparator<JsonObject> byCreated = Comparator.comparing(s -> str(s, "created_at"));
            list.sort(r.p("order").equalsIgnoreCase("DESC") ? byCreated.reversed() : byCreated);
        }
        JsonArray data = new JsonArray();
        for (JsonObject s : list) data.add(s);
        return ok(o("data", data));
    }

    private static JsonObject storyJson(JsonObject s) {
        return s.deepCopy();
    }

    private Resp products(Req r) {
        String name = r.p("name").replaceAll("\\s+", "").toLowerCase();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (name.isEmpty() || str(p, "name").replaceAll("\\s+", "").toLowerCase().contains(name)) list.add(p);
        }
        return productPage(r, list);
    }

    private Resp limitedTime(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().getAsJsonArray("limited_spec").size() > 0) list.add(e.getAsJsonObject());
        }
        return productPage(r, list);
    }

    private Resp productsOfCategory(Req r, String id) {
        JsonObject cat = category(intOf(id));
        int catId = cat.get("id").getAsInt();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            for (JsonElement c : p.getAsJsonArray("category_ids")) {
                JsonObject pc = category(c.getAsInt());
                if (pc.get("id").getAsInt() == catId || pc.get("parent_id").getAsInt() == catId) {
                    list.add(p);
                    break;
                }
            }
        }
        return productPage(r, list);
    }

    private Resp productPage(Req r, List<JsonObject> list) {
        if (r.p("sort_by").equals("created_at")) {
            final boolean desc = r.p("order").equalsIgnoreCase("DESC");
            list = new ArrayList<>(list);
            Collections.sort(list, new Comparator<JsonObject>() {
                public int compare(JsonObject a, JsonObject b) {
                    int c = str(a, "created_at").compareTo(str(b, "created_at"));
                    return desc ? -c : c;
                }
            });
        }
        return page(r, list, 15, p -> productJson(p));
    }

    private Resp external(String code) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            if (str(p, "fun_bar_code").equals(code) || str(p, "fun_number").equals(code)) {
                return ok(o("data", o("STATUS", true, "GOO_NO", str(p, "fun_number"), "GOO_NA", str(p, "name"), "product_id", p.get("id").getAsInt())));
            }
        }
        return ok(o("data", o("STATUS", false, "GOO_NO", code, "GOO_NA", "")));
    }

    private Resp categories(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("product_categories")) list.add(e.getAsJsonObject());
        return page(r, list, 50, c -> c.deepCopy());
    }

    private JsonObject category(int id) {
        for (JsonElement e : seed.getAsJsonArray("product_categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject().deepCopy();
        }
        throw new Fail(404, error(404, "查無此分類"));
    }

    private JsonObject product(int id) {
        for (JsonElement e : seed.getAsJsonArray("products")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        return null;
    }

    /** A seed product in the shape the product readers take (include=category,cover,spec). */
    private JsonObject productJson(JsonObject p) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            String k = e.getKey();
            if (k.equals("category_ids") || k.equals("delivery_method_ids") || k.equals("cover") || k.equals("spec") || k.equals("limited_spec")) continue;
            j.add(k, e.getValue().deepCopy());
        }
        int id = p.get("id").getAsInt();
        j.addProperty("visibility", 1);
        j.addProperty("suspended", 0);
        JsonArray cats = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("category_ids")) cats.add(category(c.getAsInt()));
        j.add("category", o("data", cats));
        JsonArray covers = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("cover")) {
            JsonObject cj = c.getAsJsonObject().deepCopy();
            cj.addProperty("product_id", id);
            if (!cj.has("cover_url")) cj.addProperty("cover_url", "");
            covers.add(cj);
        }
        j.add("cover", o("data", covers));
        j.add("spec", o("data", specs(p, "spec")));
        j.add("limited_spec", o("data", specs(p, "limited_spec")));
        JsonArray delivery = new JsonArray();
        for (JsonElement d : p.getAsJsonArray("delivery_method_ids")) {
            JsonObject m = deliveryMethod(d.getAsInt());
            delivery.add(o("id", id * 10 + d.getAsInt(), "product_id", id, "delivery_method_id", d.getAsInt(), "type_name", str(m, "type_name"),
                    "delivery_name", str(m, "delivery_name"), "fare", m.get("fare").getAsInt()));
        }
        j.add("delivery", o("data", delivery));
        return j;
    }

    private JsonArray specs(JsonObject p, String kind) {
        JsonArray out = new JsonArray();
        for (JsonElement s : p.getAsJsonArray(kind)) {
            JsonObject sj = s.getAsJsonObject().deepCopy();
            sj.addProperty("product_id", p.get("id").getAsInt());
            sj.addProperty("stock_real", stock.get(sj.get("id").getAsInt()));
            sj.addProperty("currency", "TWD");
            sj.addProperty("visibility", 1);
            sj.addProperty("is_limited", kind.equals("limited_spec") ? 1 : 0);
            out.add(sj);
        }
        return out;
    }

    private JsonObject deliveryMethod(int id) {
        for (JsonElement e : seed.getAsJsonArray("delivery_methods")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new IllegalStateException("seed: no delivery method " + id);
    }

    private JsonArray deliveryFares() {
        return seed.getAsJsonArray("delivery_methods").deepCopy();
    }

    private Resp shops(Req r) {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("shops")) data.add(shopJson(e.getAsJsonObject(), false));
        return ok(o("data", data));
    }

    private Resp shopCategories() {
        return ok(o("data", seed.getAsJsonArray("shop_categories").deepCopy()));
    }

    private Resp shopsOfCategory(String id) {
        int catId = intOf(id);
        shopCategory(catId);
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("category_id").getAsInt() == catId) data.add(shopJson(e.getAsJsonObject(), true));
        }
        return ok(o("data", data));
    }

    private JsonObject shopCategory(int id) {
        for (JsonElement e : seed.getAsJsonArray("shop_categories")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Fail(404, error(404, "查無此分類"));
    }

    private JsonObject shop(int id) {
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new Fail(404, error(404, "查無此店家"));
    }

    private JsonObject shopJson(JsonObject s, boolean includes) {
        JsonObject j = new JsonObject();
        for (Map.Entry<String, JsonElement> e : s.entrySet()) {
            if (e.getKey().equals("business_hours") || e.getKey().equals("banners")) continue;
            j.add(e.getKey(), e.getValue().deepCopy());
        }
        JsonObject cat = shopCategory(s.get("category_id").getAsInt());
        JsonArray cats = new JsonArray();
        cats.add(o("id", cat.get("id").getAsInt(), "name", str(cat, "name"), "sort", cat.get("sort").getAsInt()));
        j.add("category", o("data", cats));
        if (includes) {
            j.add("business_hour", o("data", s.getAsJsonArray("business_hours").deepCopy()));
            j.add("banner", o("data", s.getAsJsonArray("banners").deepCopy()));
            JsonArray stories = new JsonArray();
            for (JsonElement e : seed.getAsJsonArray("stories")) {
                JsonObject st = e.getAsJsonObject();
                if (st.get("shop_id").getAsInt() == s.get("id").getAsInt() && st.get("is_open").getAsInt() == 1) stories.add(storyJson(st));
            }
            j.add("story", o("data", stories));
            j.add("detail", o("data", o("phone", str(s, "phone"), "address", str(s, "address"), "notes", str(s, "notes"))));
        }
        return j;
    }

    private String shopNameByCode(String code) {
        if (code.equals(str(member, "online_shop_code"))) return str(member, "online_shop_name");
        for (JsonElement e : seed.getAsJsonArray("shops")) {
            if (str(e.getAsJsonObject(), "code").equals(code)) return str(e.getAsJsonObject(), "name");
        }
        return code;
    }

    // ------------------------------------------------------------------ favourites

    private Resp collectionList(User u) {
        JsonArray data = new JsonArray();
        for (Collect c : collections.values()) {
            if (c.userId == u.id) data.add(o("id", c.id, "type", c.type, "item_id", c.itemId, "created_at", c.createdAt));
        }
        return ok(o("data", data));
    }

    private Resp collectionAdd(Req r) {
        User u = auth(r);
        int type = intOr(r.p("type"), -1);
        String item = r.p("id");
        if (type < 2 || type > 4 || item.isEmpty()) throw new Fail(422, error(422, "收藏資料錯誤"));
        for (Collect c : collections.values()) {
            if (c.userId == u.id && c.type == type && c.itemId.equals(item)) return ok(o("data", o("id", c.id, "type", c.type, "item_id", c.itemId)));
        }
        Collect c = new Collect();
        c.id = nextCollectId++;
        c.userId = u.id;
        c.type = type;
        c.itemId = item;
        c.createdAt = now();
        collections.put(c.id, c);
        return ok(o("data", o("id", c.id, "type", c.type, "item_id", c.itemId)));
    }

    private Resp collectionDelete(Req r, String id) {
        User u = auth(r);
        Collect c = collections.get(intOr(id, -1));
        if (c == null || c.userId != u.id) throw new Fail(404, error(404, "查無此收藏"));
        collections.remove(c.id);
        return ok(o("status", "success"));
    }

    // ------------------------------------------------------------------ warehouse, transfers, tickets

    /** Rows the member owns, gives away or got back, plus gifts waiting for the member's phone. */
    private Resp warehouse(Req r) {
        User u = auth(r);
        List<Row> list = new ArrayList<>();
        for (Row w : rows.values()) {
            boolean mine = w.userId == u.id && (w.status.equals("1") || w.status.equals("2") || w.quantity > 0);
            boolean incoming = w.status.equals("1") && w.receivePhoneCode.equals(u.phoneCode) && w.receivePhone.equals(u.phone);
            if (mine || incoming) list.add(w);
        }
        if (r.p("order").equalsIgnoreCase("DESC")) Collections.reverse(list);
        return page(r, list, 15, w -> rowJson(w));
    }

    private Resp warehouseCount(Req r) {
        User u = auth(r);
        int count = 0;
        for (Row w : rows.values()) if (w.userId == u.id && w.status.equals("0")) count += w.quantity;
        return ok(o("data", o("products_count", count)));
    }

    private JsonObject rowJson(Row w) {
        JsonObject j = w.item.deepCopy();
        User owner = users.get(w.userId);
        User from = users.get(w.fromUserId);
        User to = userByPhone(w.receivePhoneCode, w.receivePhone);
        j.addProperty("id", w.id);
        j.addProperty("user_id", w.userId);
        j.addProperty("status", w.status);
        j.addProperty("quantity", w.quantity);
        j.addProperty("order_id", w.orderId);
        j.addProperty("delivery_method", w.deliveryMethod);
        j.addProperty("created_at", w.createdAt);
        j.addProperty("receive_date", w.receiveDate);
        j.addProperty("user_name", displayName(owner));
        j.addProperty("user_phone", owner == null ? "" : owner.phone);
        j.addProperty("receive_user_name", to == null ? "" : displayName(to));
        j.addProperty("receive_user_phone", w.receivePhone);
        j.addProperty("transfer_user_name", from == null ? "" : displayName(from));
        j.addProperty("transfer_user_phone", from == null ? "" : from.phone);
        JsonObject shop = o("name", w.shopName, "address", w.shopAddress, "pickup_at", w.pickupAt);
        j.add("order_information", o("delivery_info", o("shop", shop)));
        return j;
    }

    /** Without a type: the member's finished gifts (type 1 sent, 2 received). type=0: pick-ups. */
    private Resp transferLog(Req r) {
        User u = auth(r);
        List<JsonObject> list = new ArrayList<>();
        if (r.p("type").equals("0")) {
            for (Ticket t : tickets.values()) {
                if (t.userId != u.id || t.status == 2) continue;
                JsonObject j = t.item.deepCopy();
                j.addProperty("type", "0");
                j.addProperty("ticket", t.code);
                j.addProperty("quantity", t.quantity);
                j.addProperty("created_at", t.createdAt);
                j.addProperty("receive_date", t.createdAt);
                list.add(j);
            }
        } else {
            for (TransferLog l : transferLogs) {
                if (l.fromUserId != u.id && l.toUserId != u.id) continue;
                User from = users.get(l.fromUserId), to = users.get(l.toUserId);
                JsonObject j = l.item.deepCopy();
                j.addProperty("id", l.id);
                j.addProperty("type", l.fromUserId == u.id ? "1" : "2");
                j.addProperty("quantity", l.quantity);
                j.addProperty("created_at", l.date);
                j.addProperty("receive_date", l.date);
                j.addProperty("receive_user_name", displayName(to));
                j.addProperty("receive_user_phone", to.phone);
                j.addProperty("transfer_user_name", displayName(from));
                j.addProperty("transfer_user_phone", from.phone);
                list.add(j);
            }
        }
        Collections.reverse(list);
        return page(r, list, 250, j -> j);
    }

    private Row ownRow(User u, String id, String status) {
        Row w = rows.get(intOr(id, -1));
        if (w == null || w.userId != u.id) throw new Fail(404, error(404, "查無此商品"));
        if (!w.status.equals(status)) throw new Fail(422, error(422, "商品狀態錯誤"));
        return w;
    }

    private Resp transfer(Req r, String id) {
        User u = auth(r);
        Row w = ownRow(u, id, "0");
        int qty = intOr(r.p("quantity"), -1);
        String code = r.p("phone_code"), phone = nationalPhone(r.p("phone"));
        if (qty <= 0 || qty > w.quantity) throw new Fail(422, error(422, "轉贈數量錯誤"));
        if (code.isEmpty() || phone.isEmpty()) throw new Fail(422, error(422, "請輸入手機號碼"));
        if (code.equals(u.phoneCode) && phone.equals(u.phone)) throw new Fail(422, error(422, "不可轉贈給自己"));
        w.quantity -= qty;
        Row t = copyRow(w, u.id, qty);
        t.status = "1";
        t.originId = w.id;
        t.receivePhoneCode = code;
        t.receivePhone = phone;
        User to = userByPhone(code, phone);
        if (to != null) notify(to, "轉贈通知", "收到禮物", displayName(u) + " 送給您 " + str(w.item, "product_name") + " x" + qty + "，請至我的倉庫接收。");
        return ok(o("data", rowJson(t)));
    }

    private Row incomingRow(User u, String id) {
        Row w = rows.get(intOr(id, -1));
        if (w == null || !w.status.equals("1") || !w.receivePhoneCode.equals(u.phoneCode) || !w.receivePhone.equals(u.phone)) {
            throw new Fail(404, error(404, "查無此轉贈"));
        }
        return w;
    }

    private Resp transferAccept(Req r, String id) {
        User u = auth(r);
        Row w = incomingRow(u, id);
        int from = w.userId;
        w.fromUserId = from;
        w.userId = u.id;
        w.status = "0";
        w.receiveDate = now();
        w.originId = 0;
        TransferLog l = new TransferLog();
        l.id = nextLogId++;
        l.fromUserId = from;
        l.toUserId = u.id;
        l.quantity = w.quantity;
        l.date = w.receiveDate;
        l.item = w.item.deepCopy();
        transferLogs.add(l);
        notify(users.get(from), "轉贈通知", "禮物已被接收", displayName(u) + " 已接收您送的 " + str(w.item, "product_name") + " x" + w.quantity + "。");
        return ok(o("data", rowJson(w)));
    }

    private Resp transferReject(Req r, String id) {
        User u = auth(r);
        Row w = incomingRow(u, id);
        w.status = "2";
        notify(users.get(w.userId), "轉贈通知", "禮物被退回", displayName(u) + " 退回了您送的 " + str(w.item, "product_name") + " x" + w.quantity + "，請至我的倉庫收回。");
        return ok(o("data", rowJson(w)));
    }

    /** Recover (a returned gift, status 2) or delete (a gift not yet accepted, status 1). */
    private Resp transferRecover(Req r, String id, String status) {
        User u = auth(r);
        Row w = ownRow(u, id, status);
        Row origin = rows.get(w.originId);
        if (origin != null && origin.userId == u.id && origin.status.equals("0")) {
            origin.quantity += w.quantity;
            rows.remove(w.id);
            return ok(o("data", rowJson(origin)));
        }
        w.status = "0";
        w.receivePhoneCode = "";
        w.receivePhone = "";
        w.originId = 0;
        return ok(o("data", rowJson(w)));
    }

    private Row copyRow(Row from, int userId, int qty) {
        Row t = new Row();
        t.id = nextRowId++;
        t.userId = userId;
        t.quantity = qty;
        t.orderId = from.orderId;
        t.deliveryMethod = from.deliveryMethod;
        t.createdAt = now();
        t.shopName = from.shopName;
        t.shopAddress = from.shopAddress;
        t.pickupAt = from.pickupAt;
        t.fromUserId = from.fromUserId;
        t.item = from.item.deepCopy();
        rows.put(t.id, t);
        return t;
    }

    private Resp ticketList(Req r) {
        User u = auth(r);
        String only = r.p("ticket");
        JsonArray data = new JsonArray();
        for (Ticket t : tickets.values()) {
            if (t.userId == u.id && (only.isEmpty() || t.code.equals(only))) data.add(ticketJson(t));
        }
        return ok(o("data", data));
    }

    private JsonObject ticketJson(Ticket t) {
        return o("id", t.id, "ticket", t.code, "status", t.status, "warehouse_id", t.rowId, "quantity", t.quantity,
                "product_name", str(t.item, "product_name"), "fun_number", str(t.item, "fun_number"),
                "expire_seconds", member.get("ticket_expire_seconds").getAsInt(), "created_at", t.createdAt);
    }

    /** Takes the quantity out of the row and issues a 13-character pick-up ticket (status 0). */
    private Resp ticketPickUp(Req r) {
        User u = auth(r);
        Row w = ownRow(u, r.p("warehouse_id"), "0");
        int qty = intOr(r.p("quantity"), -1);
        if (qty <= 0 || qty > w.quantity) throw new Fail(422, error(422, "提領數量錯誤"));
        w.quantity -= qty;
        Ticket t = new Ticket();
        t.id = nextTicketId++;
        t.userId = u.id;
        t.rowId = w.id;
        t.quantity = qty;
        t.code = newTicketCode();
        t.createdAt = now();
        t.item = w.item.deepCopy();
        tickets.put(t.code, t);
        return ok(o("data", ticketJson(t)));
    }

    private Resp ticketRenew(Req r) {
        User u = auth(r);
        Ticket t = ownTicket(u, r.p("ticket"));
        tickets.remove(t.code);
        t.code = newTicketCode();
        t.createdAt = now();
        tickets.put(t.code, t);
        return ok(o("data", ticketJson(t)));
    }

    /** An unused ticket goes back: its quantity returns to the warehouse row. */
    private Resp ticketRecover(Req r) {
        User u = auth(r);
        Ticket t = ownTicket(u, r.p("ticket"));
        t.status = 2;
        Row w = rows.get(t.rowId);
        if (w != null && w.userId == u.id && w.status.equals("0")) {
            w.quantity += t.quantity;
        } else {
            Row back = new Row();
            back.id = nextRowId++;
            back.userId = u.id;
            back.quantity = t.quantity;
            back.createdAt = now();
            back.item = t.item.deepCopy();
            back.deliveryMethod = w == null ? "11" : w.deliveryMethod;
            rows.put(back.id, back);
        }
        return ok(o("data", ticketJson(t)));
    }

    private Ticket ownTicket(User u, String code) {
        Ticket t = tickets.get(code);
        if (t == null || t.userId != u.id) throw new Fail(404, error(404, "查無此票券"));
        if (t.status != 0) throw new Fail(422, error(422, "票券已失效"));
        return t;
    }

    private String newTicketCode() {
        String code;
        do {
            code = "TK" + randomDigits(11);
        } while (tickets.containsKey(code));
        return code;
    }

    // ------------------------------------------------------------------ orders

    private static final String[] PAY_METHODS = {"Line Pay", "Google Pay", "Jkoon Pay", "TSPG Pay"};

    /** Orders v1/v2/v3: products priced from the catalogue, fare from the delivery method, coupons. */
    private Resp createOrder(Req r, String defaultDelivery) {
        User u = auth(r);
        JsonObject b = r.json;
        if (b == null) throw new Fail(422, error(422, "訂單資料錯誤"));
        String method = str(b, "method");
        boolean methodOk = false;
        for (String m : PAY_METHODS) methodOk |= m.equals(method);
        if (!methodOk) throw new Fail(422, error(422, "付款方式錯誤"));
        String dm = b.has("delivery_method") ? str(b, "delivery_method") : defaultDelivery;
        if (dm == null || !dm.matches("1[1-6]")) throw new Fail(422, error(422, "配送方式錯誤"));
        JsonArray products = b.has("products") && b.get("products").isJsonArray() ? b.getAsJsonArray("products") : new JsonArray();
        if (products.size() == 0) throw new Fail(422, error(422, "請選擇商品"));

        Order o = new Order();
        o.userId = u.id;
        o.method = method;
        o.deliveryMethod = dm;
        o.taxId = str(b, "tax_id");
        o.cellphoneBarcode = str(b, "cellphone_barcode");
        o.takeProductTime = str(b, "take_product_time");
        o.payUser = obj(b, "pay_user");
        o.smartContainer = obj(b, "smart_container");
        o.deliveryUser = obj(b, "delivery_user");
        o.shop = obj(b, "shop");
        String expire = "";
        int fare = 0, freeAbove = 0;
        Date now = new Date();
        Map<Integer, Integer> wanted = new HashMap<>();
        for (JsonElement e : products) {
            if (!e.isJsonObject()) throw new Fail(422, error(422, "商品資料錯誤"));
            JsonObject line = e.getAsJsonObject();
            JsonObject p = product(intOr(str(line, "id"), -1));
            if (p == null) throw new Fail(422, error(422, "商品不存在"));
            int specId = intOr(str(line, "spec_id"), -1);
            JsonObject spec = null;
            boolean limited = false;
            for (JsonElement s : p.getAsJsonArray("spec")) if (s.getAsJsonObject().get("id").getAsInt() == specId) spec = s.getAsJsonObject();
            for (JsonElement s : p.getAsJsonArray("limited_spec")) {
                if (s.getAsJsonObject().get("id").getAsInt() == specId) {
                    spec = s.getAsJsonObject();
                    limited = true;
                }
            }
            if (spec == null) throw new Fail(422, error(422, str(p, "name") + " 規格不存在"));
            if (!within(now, str(p, "start_time"), str(p, "stop_time"))
                    || (limited && !within(now, str(spec, "is_limited_start_time"), str(spec, "is_limited_stop_time")))) {
                throw new Fail(422, error(422, str(p, "name") + " 不在販售期間"));
            }
            int qty = intOr(str(line, "quantity"), -1);
            if (qty <= 0) throw new Fail(422, error(422, str(p, "name") + " 數量錯誤"));
            int total = qty + (wanted.containsKey(specId) ? wanted.get(specId) : 0);
            wanted.put(specId, total);
            if (total > spec.get("buy_limit").getAsInt()) throw new Fail(422, error(422, str(p, "name") + " 超過購買上限"));
            if (total > stock.get(specId)) throw new Fail(422, error(422, str(p, "name") + " 庫存不足"));
            boolean preBuy = p.get("is_pre_buy").getAsInt() == 1 || p.get("type").getAsInt() == 2;
            int lineMethod = deliveryFor(p, dm, intOr(str(line, "delivery_method"), 0));
            // Preorders (11, 15, 16) take pre-buy products only; the older cart's deliveries 12-14 take any product that ships that way.
            if ((dm.matches("11|15|16") && !preBuy) || (!dm.equals("11") && lineMethod == 0)) {
                throw new Fail(422, error(422, str(p, "name") + " 不提供此配送方式"));
            }
            if (lineMethod != 0) {
                JsonObject m = deliveryMethod(lineMethod);
                if (m.get("fare").getAsInt() > fare) {
                    fare = m.get("fare").getAsInt();
                    freeAbove = m.get("free_fee_amount").getAsInt();
                }
            }
            int price = spec.get("price_deal").getAsInt();
            String cover = p.getAsJsonArray("cover").size() > 0 ? str(p.getAsJsonArray("cover").get(0).getAsJsonObject(), "cover") : "";
            o.lines.add(o("id", nextLineId++, "product_id", p.get("id").getAsInt(), "spec_id", specId,
                    "product_name", str(p, "name"), "product_spec_name", str(spec, "name"), "product_image", cover,
                    "fun_number", str(p, "fun_number"), "quantity", qty, "price_origin", spec.get("price_origin").getAsInt(),
                    "price_deal", price, "show_interval", p.get("show_interval").getAsInt(), "is_pre_buy", p.get("is_pre_buy").getAsInt(),
                    "delivery_method", lineMethod == 0 ? "" : String.valueOf(lineMethod), "remark", str(line, "remark"),
                    "can_take_start_time", str(p, "can_take_start_time"), "can_take_stop_time", str(p, "can_take_stop_time")));
            o.itemsTotal += price * qty;
            String stop = str(p, "can_take_stop_time");
            if (expire.isEmpty() || stop.compareTo(expire) < 0) expire = stop;
        }
        if ((dm.equals("12") || dm.equals("15")) && (o.shop == null || str(o.shop, "name").isEmpty())) throw new Fail(422, error(422, "請選擇取貨店家"));
        if (dm.equals("14") && o.smartContainer == null) throw new Fail(422, error(422, "請選擇智取櫃"));
        if ((dm.equals("13") || dm.equals("16")) && (o.deliveryUser == null && o.payUser == null)) throw new Fail(422, error(422, "請填寫收件人資料"));
        o.delivery = fare > 0 && o.itemsTotal > freeAbove ? 0 : fare;

        if (b.has("coupon_fax_ids") && b.get("coupon_fax_ids").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("coupon_fax_ids")) {
                if (!e.isJsonObject()) throw new Fail(422, error(422, "優惠券資料錯誤"));
                JsonObject c = e.getAsJsonObject();
                JsonObject cf = couponFaxById(intOr(str(c, "id"), -1));
                int count = intOr(str(c, "count"), 1);
                if (cf == null || !within(now, str(cf, "start_time"), str(cf, "stop_time"))) throw new Fail(422, error(422, "優惠券不存在"));
                if (count <= 0 || count > cf.get("limit_once").getAsInt() || count > couponFaxLeft(u, cf)) throw new Fail(422, error(422, str(cf, "name") + " 張數超過可使用數量"));
                if (o.itemsTotal < cf.get("limit_money").getAsInt()) throw new Fail(422, error(422, str(cf, "name") + " 消費金額不足"));
                o.coupons.add(o("id", cf.get("id").getAsInt(), "name", str(cf, "name"), "amt", cf.get("amt").getAsInt(), "use_count", count));
                o.couponTotal += cf.get("amt").getAsInt() * count;
            }
        }
        o.amt = Math.max(0, o.itemsTotal + o.delivery - o.couponTotal);
        o.id = String.valueOf(10000000 + nextOrderSeq++);
        o.createdAt = now();
        o.expireDate = expire;
        o.strNo = orderShopCode(u, o);
        orders.put(o.id, o);
        return ok(o("data", orderJson(o)));
    }

    /** The delivery method (1..7) a line ships with, or 0 when the product cannot ship that way. */
    private static int deliveryFor(JsonObject p, String dm, int asked) {
        int lo, hi;
        if (dm.equals("11")) return 0;
        if (dm.equals("12") || dm.equals("15")) lo = hi = 7;
        else if (dm.equals("14")) {
            lo = 4;
            hi = 6;
        } else {
            lo = 1;
            hi = 3;
        }
        int first = 0;
        for (JsonElement d : p.getAsJsonArray("delivery_method_ids")) {
            int id = d.getAsInt();
            if (id < lo || id > hi) continue;
            if (id == asked) return id;
            if (first == 0) first = id;
        }
        return first;
    }

    private String orderShopCode(User u, Order o) {
        if (o.shop != null && !str(o.shop, "id").isEmpty()) {
            for (JsonElement e : seed.getAsJsonArray("shops")) {
                JsonObject s = e.getAsJsonObject();
                if (str(s, "id").equals(str(o.shop, "id")) || str(s, "code").equals(str(o.shop, "id"))) return str(s, "code");
            }
        }
        if (o.smartContainer != null && !str(o.smartContainer, "shop_id").isEmpty()) return str(o.smartContainer, "shop_id");
        return u.strNo.isEmpty() ? str(member, "online_shop_code") : u.strNo;
    }

    private Order ownOrder(User u, String id) {
        Order o = orders.get(id);
        if (o == null || o.userId != u.id) throw new Fail(404, error(404, "查無此訂單"));
        return o;
    }

    private Resp orderList(Req r) {
        User u = auth(r);
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == u.id) list.add(o);
        Collections.reverse(list);
        return page(r, list, 15, o -> orderJson(o));
    }

    private JsonObject orderJson(Order o) {
        JsonArray detail = new JsonArray();
        for (JsonObject l : o.lines) detail.add(l.deepCopy());
        JsonArray invoice = new JsonArray();
        if (!o.invoice.isEmpty()) invoice.add(invoiceJson(o));
        JsonArray information = new JsonArray();
        JsonObject shop = o.shop != null ? o.shop : o.smartContainer;
        if (shop != null) {
            JsonObject info = o("shop", o("id", str(shop, "id"), "name", str(shop, "name"), "address", str(shop, "address"),
                    "pickup_at", pickupAt(o, shop, "yyyy-MM-dd HH:mm")));
            if (o.smartContainer != null) info.add("smart_container", o.smartContainer.deepCopy());
            information.add(o("delivery_info", info));
        }
        JsonArray delivery = new JsonArray();
        JsonObject to = o.deliveryUser != null ? o.deliveryUser : (o.deliveryMethod.equals("13") || o.deliveryMethod.equals("16") ? o.payUser : null);
        if (to != null) delivery.add(o("delivery_method", o.deliveryMethod, "fare", o.delivery, "name", str(to, "name"), "phone", str(to, "phone"),
                "home_phone", str(to, "home_phone"), "city", str(to, "city"), "town", str(to, "town"), "address", str(to, "address")));
        JsonArray coupons = new JsonArray();
        for (JsonObject c : o.coupons) coupons.add(c.deepCopy());
        JsonObject j = o("id", o.id, "user_id", o.userId, "status", o.status, "status_name", o.paid() ? "已付款" : "未付款",
                "method", o.method, "pay_method", o.method, "delivery_method", o.deliveryMethod,
                "tax_id", o.taxId, "cellphone_barcode", o.cellphoneBarcode, "take_product_time", o.takeProductTime,
                "product_amt", o.itemsTotal, "delivery", o.delivery, "coupon_fax_total", o.couponTotal, "amt", o.amt,
                "created_at", o.createdAt, "expire_date", o.expireDate, "paid_at", o.paidAt,
                "detail", o("data", detail), "invoice", o("data", invoice), "order_delivery", o("data", delivery),
                "information", o("data", information), "order_coupon_fax", o("data", coupons));
        if (o.payUser != null) j.add("pay_user", o.payUser.deepCopy());
        return j;
    }

    private JsonObject invoiceJson(Order o) {
        return o("order_id", o.id, "invoice", o.invoice, "amt", o.amt, "tax_id", o.taxId, "cellphone_barcode", o.cellphoneBarcode, "created_at", o.paidAt);
    }

    /** pickup_at as the app sent it (yyyyMMddHHmmss, yyyy-MM-dd HH:mm:ss ...), in the given pattern. */
    private static String pickupAt(Order o, JsonObject shop, String pattern) {
        String raw = str(shop, "pickup_at");
        if (raw.isEmpty()) raw = o.takeProductTime;
        for (String in : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyyMMddHHmmss", "yyyy-MM-dd  HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat f = new SimpleDateFormat(in);
                f.setLenient(false);
                return new SimpleDateFormat(pattern).format(f.parse(raw));
            } catch (ParseException e) {
                // next pattern
            }
        }
        return raw;
    }

    /** Billing outcome, reached only through markPaid. */
    private void payOrder(Order o) {
        User u = users.get(o.userId);
        o.status = "2";
        o.paidAt = now();
        o.invoice = "QH" + String.format("%08d", nextInvoiceSeq++);
        for (JsonObject c : o.coupons) {
            String key = u.id + "-" + c.get("id").getAsInt();
            couponFaxUsed.put(key, (couponFaxUsed.containsKey(key) ? couponFaxUsed.get(key) : 0) + c.get("use_count").getAsInt());
        }
        for (JsonObject l : o.lines) {
            int spec = l.get("spec_id").getAsInt();
            stock.put(spec, Math.max(0, stock.get(spec) - l.get("quantity").getAsInt()));
            if (o.deliveryMethod.equals("11") || o.deliveryMethod.equals("15")) {
                Row w = new Row();
                w.id = nextRowId++;
                w.userId = u.id;
                w.quantity = l.get("quantity").getAsInt();
                w.orderId = o.id;
                w.deliveryMethod = o.deliveryMethod;
                w.createdAt = o.paidAt;
                if (o.shop != null) {
                    w.shopName = str(o.shop, "name");
                    w.shopAddress = str(o.shop, "address");
                    w.pickupAt = pickupAt(o, o.shop, "yyyy-MM-dd");
                }
                JsonObject p = product(l.get("product_id").getAsInt());
                JsonArray spec1 = new JsonArray();
                for (JsonElement s : specs(p, "spec")) if (s.getAsJsonObject().get("id").getAsInt() == spec) spec1.add(s);
                for (JsonElement s : specs(p, "limited_spec")) if (s.getAsJsonObject().get("id").getAsInt() == spec) spec1.add(s);
                w.item = o("product_id", l.get("product_id").getAsInt(), "spec_id", spec, "product_name", str(l, "product_name"),
                        "product_spec_name", str(l, "product_spec_name"), "product_image", str(l, "product_image"),
                        "fun_number", str(l, "fun_number"), "price_deal", l.get("price_deal").getAsInt(), "is_pre_buy", l.get("is_pre_buy").getAsInt(),
                        "resume", str(p, "resume"), "can_take_start_time", str(l, "can_take_start_time"),
                        "can_take_stop_time", str(l, "can_take_stop_time"), "spec", o("data", spec1));
                rows.put(w.id, w);
            }
        }
        if (!u.vipNo.isEmpty()) u.points += o.amt / member.get("amount_per_point").getAsInt();
        notify(u, "訂單通知", "付款完成", "訂單 " + o.id + " 已付款 $" + o.amt + "，發票號碼 " + o.invoice + "。");
    }

    private Resp invoices(Req r) {
        User u = auth(r);
        String year = r.p("year");
        List<Integer> months = new ArrayList<>();
        for (String m : r.p("month").split("-")) if (intOr(m, 0) > 0) months.add(intOr(m, 0));
        JsonArray data = new JsonArray();
        List<Order> list = new ArrayList<>(orders.values());
        Collections.reverse(list);
        for (Order o : list) {
            if (o.userId != u.id || o.invoice.isEmpty()) continue;
            if (!o.paidAt.startsWith(year + "-") || !months.contains(intOr(o.paidAt.substring(5, 7), 0))) continue;
            data.add(invoiceJson(o));
        }
        return ok(o("data", data));
    }

    private JsonObject couponFaxById(int id) {
        for (JsonElement e : seed.getAsJsonArray("coupon_fax")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    private int couponFaxLeft(User u, JsonObject cf) {
        Integer used = couponFaxUsed.get(u.id + "-" + cf.get("id").getAsInt());
        return cf.get("per_user").getAsInt() - (used == null ? 0 : used);
    }

    private Resp couponFax(Req r) {
        User u = auth(r);
        JsonArray data = new JsonArray();
        Date now = new Date();
        for (JsonElement e : seed.getAsJsonArray("coupon_fax")) {
            JsonObject cf = e.getAsJsonObject();
            int left = couponFaxLeft(u, cf);
            if (left <= 0 || !within(now, str(cf, "start_time"), str(cf, "stop_time"))) continue;
            JsonObject j = cf.deepCopy();
            j.remove("per_user");
            j.addProperty("can_use", left);
            data.add(j);
        }
        return ok(o("data", data));
    }

    // ------------------------------------------------------------------ payment (billing stand-in)

    private Order unpaidOrder(Req r, String id) {
        Order o = ownOrder(auth(r), id);
        if (o.paid()) throw new Fail(422, error(422, "訂單已付款"));
        return o;
    }

    private Resp payLineReserve(Req r) {
        Order o = unpaidOrder(r, r.p("id"));
        String tx = randomDigits(19);
        payTransactions.put(tx, o.id);
        String q = "?transactionId=" + tx + "&orderId=" + o.id;
        return ok(o("data", o("returnCode", "0000", "returnMessage", "Success.", "info",
                o("transactionId", tx, "paymentAccessToken", randomDigits(12),
                        "paymentUrl", o("web", url + "/pay/line/web" + q, "app", url + "/pay/line/app" + q)))));
    }

    /** The app's confirm call takes no money either: an order not yet paid is refused as LINE's confirm would be. */
    private Resp payLineConfirm(Req r) {
        User u = auth(r);
        String orderId = payTransactions.get(r.p("transactionId"));
        if (orderId == null || !orderId.equals(r.p("orderId"))) throw new Fail(404, error(404, "查無此交易"));
        Order o = ownOrder(u, orderId);
        if (!o.paid()) throw new Fail(422, error(422, "Payment not completed."));
        return ok(o("data", o("returnCode", o.paid() ? "0000" : "1150", "returnMessage", o.paid() ? "Success." : "Payment not completed.",
                "info", o("orderId", o.id, "transactionId", r.p("transactionId"), "status", o.status))));
    }

    private Resp payMyPayReserve(Req r) {
        String method = r.p("method");
        if (!method.equals("21") && !method.equals("31")) throw new Fail(422, error(422, "付款方式錯誤"));
        Order o = unpaidOrder(r, r.p("id"));
        return ok(o("status", "success", "data", o("url", url + "/pay/mypay/page?method=" + method + "&id=" + o.id, "id", o.id)));
    }

    private Resp payTspgReserve(Req r) {
        Order o = unpaidOrder(r, r.p("id"));
        return ok(o("code", "200", "data", o("params", o("ret_code", "00", "order_no", o.id, "hpp_url", url + "/pay/tspg/page?id=" + o.id))));
    }

    private Resp payTspgAppCheck(Req r) {
        User u = auth(r);
        String id = r.json == null ? "" : str(r.json, "id");
        Order o = ownOrder(u, id);
        return ok(o("status", o.paid() ? "success" : "error", "data", o("id", o.id, "order_status", o.status)));
    }

    private Resp payPage(Req r, String path) {
        String id = r.p("orderId").isEmpty() ? r.p("id") : r.p("orderId");
        Order o = orders.get(id);
        String state = o == null ? "查無此訂單" : (o.paid() ? "已付款" : "未付款");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>付款（模擬）</title></head><body>"
                + "<h1>付款模擬頁</h1><p>這是測試用的替代伺服器，不會進行任何收款。</p>"
                + "<p>" + path + " 訂單 " + escape(id) + "：" + state + "</p></body></html>";
        Resp resp = new Resp();
        resp.raw = html.getBytes(StandardCharsets.UTF_8);
        resp.type = "text/html; charset=utf-8";
        return resp;
    }

    // ------------------------------------------------------------------ prize coupons

    private Resp myCouponList(Req r) {
        User u = auth(r);
        List<MyCoupon> list = new ArrayList<>();
        for (MyCoupon c : myCoupons.values()) if (c.userId == u.id) list.add(c);
        Collections.reverse(list);
        return page(r, list, 250, c -> o("id", c.id, "coupon", c.code, "status", 0, "created_at", c.createdAt,
                "transfer_user_name", str(c.prize, "name"), "parent", o("data", c.prize.deepCopy())));
    }

    private Resp couponClaim(Req r, String activityNumber) {
        User u = auth(r);
        JsonObject prize = null;
        for (JsonElement e : seed.getAsJsonArray("prize_coupons")) {
            if (str(e.getAsJsonObject(), "activity_number").equals(activityNumber)) prize = e.getAsJsonObject();
        }
        if (prize == null || prize.get("status").getAsInt() != 1 || !within(new Date(), str(prize, "start_time"), str(prize, "stop_time"))) {
            throw new Fail(404, error(404, "此優惠券不存在"));
        }
        for (MyCoupon c : myCoupons.values()) {
            if (c.userId == u.id && c.prize.get("id").getAsInt() == prize.get("id").getAsInt()) throw new Fail(422, error(422, "已領取過此優惠券"));
        }
        MyCoupon c = new MyCoupon();
        c.id = nextMyCouponId++;
        c.userId = u.id;
        c.code = "CP" + randomDigits(11);
        c.createdAt = now();
        c.prize = prize.deepCopy();
        myCoupons.put(c.id, c);
        notify(u, "系統通知", "優惠券領取成功", "您已領取「" + str(prize, "name") + "」，可至我的倉庫查看。");
        return ok(o("data", o("id", c.id, "coupon", c.code, "parent", o("data", c.prize.deepCopy()))));
    }

    // ------------------------------------------------------------------ farm activity

    private JsonObject activity(String id) {
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        throw new Fail(404, error(404, "查無此活動"));
    }

    private Resp activities() {
        JsonArray data = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("activities")) {
            JsonObject a = e.getAsJsonObject();
            data.add(o("id", a.get("id").getAsInt(), "name", str(a, "name"), "description", str(a, "description"),
                    "award_notes", str(a, "award_notes"), "start_time", str(a, "start_time"), "stop_time", str(a, "stop_time"),
                    "status", a.get("status").getAsInt(), "product", o("data", a.getAsJsonArray("products").deepCopy()),
                    "action", o("data", a.getAsJsonArray("actions").deepCopy())));
        }
        return ok(o("data", data));
    }

    /** A harvest: the crop's score is added to the member's total in this activity. */
    private Resp activityScore(Req r, String id) {
        User u = auth(r);
        JsonObject a = activity(id);
        if (a.get("status").getAsInt() != 1 || !within(new Date(), str(a, "start_time"), str(a, "stop_time"))) throw new Fail(422, error(422, "活動未進行中"));
        String name = r.json == null ? "" : str(r.json, "name");
        JsonObject crop = null;
        for (JsonElement e : a.getAsJsonArray("products")) if (str(e.getAsJsonObject(), "name").equals(name)) crop = e.getAsJsonObject();
        if (crop == null) throw new Fail(422, error(422, "查無此作物"));
        int aid = a.get("id").getAsInt();
        if (!scores.containsKey(aid)) scores.put(aid, new LinkedHashMap<Integer, Integer>());
        Map<Integer, Integer> s = scores.get(aid);
        s.put(u.id, (s.containsKey(u.id) ? s.get(u.id) : 0) + crop.get("score").getAsInt());
        return ok(o("data", o("activity_id", aid, "name", name, "score", crop.get("score").getAsInt(), "total", s.get(u.id))));
    }

    /** The ranking; "me" is added when the request carries a valid member token. */
    private Resp activityRank(Req r, String id) {
        Session session = accessTokens.get(r.bearer);
        User u = session == null || session.expiresAt < millis() ? null : users.get(session.userId);
        int aid = activity(id).get("id").getAsInt();
        Map<Integer, Integer> s = scores.containsKey(aid) ? scores.get(aid) : new HashMap<Integer, Integer>();
        final Map<Integer, Integer> fs = s;
        List<Integer> ids = new ArrayList<>(s.keySet());
        Collections.sort(ids, new Comparator<Integer>() {
            public int compare(Integer x, Integer y) {
                int c = fs.get(y) - fs.get(x);
                return c != 0 ? c : x - y;
            }
        });
        JsonArray rank = new JsonArray();
        JsonObject me = null;
        for (int i = 0; i < ids.size(); i++) {
            User m = users.get(ids.get(i));
            JsonObject entry = o("user_id", m.id, "name", displayName(m), "score", s.get(m.id), "rank", i + 1);
            if (i < 50) rank.add(entry);
            if (u != null && m.id == u.id) me = entry.deepCopy();
        }
        JsonObject data = o("rank", rank);
        if (me != null) data.add("me", me);
        return ok(o("data", data));
    }

    // ------------------------------------------------------------------ notifications

    private void notify(User u, String type, String title, String content) {
        if (u == null) return;
        Note n = new Note();
        n.id = nextNoteId++;
        n.userId = u.id;
        n.type = type;
        n.title = title;
        n.content = content;
        n.createAt = now();
        notes.put(n.id, n);
    }

    private Resp notificationTypes(Req r) {
        auth(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("notification_types")) list.add(e.getAsJsonObject());
        return page(r, list, 50, t -> t.deepCopy());
    }

    private Resp notificationList(Req r) {
        User u = auth(r);
        String type = r.p("type");
        List<Note> list = new ArrayList<>();
        for (Note n : notes.values()) if (n.userId == u.id && (type.isEmpty() || n.type.equals(type))) list.add(n);
        Collections.reverse(list);
        return page(r, list, 100, n -> noteJson(n));
    }

    private JsonObject noteJson(Note n) {
        return o("id", n.id, "type", n.type, "title", n.title, "content", n.content, "is_read", n.isRead, "create_at", n.createAt);
    }

    private Note ownNote(Req r, String id) {
        User u = auth(r);
        Note n = notes.get(intOr(id, -1));
        if (n == null || n.userId != u.id) throw new Fail(404, error(404, "查無此訊息"));
        return n;
    }

    private Resp notificationRead(Req r, String id) {
        Note n = ownNote(r, id);
        n.isRead = 1;
        return ok(o("data", noteJson(n)));
    }

    private Resp notificationDelete(Req r, String id) {
        Note n = ownNote(r, id);
        notes.remove(n.id);
        return ok(o("status", "success"));
    }

    // ------------------------------------------------------------------ helpers

    interface Render<T> {
        JsonObject apply(T t);
    }

    /** {data:[...], meta:{pagination}}; page and per_page come from the query when present. */
    private <T> Resp page(Req r, List<T> list, int defaultPerPage, Render<T> render) {
        int perPage = Math.max(1, intOr(r.p("per_page"), defaultPerPage));
        int page = Math.max(1, intOr(r.p("page"), 1));
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(list.size(), page * perPage); i++) data.add(render.apply(list.get(i)));
        int totalPages = (list.size() + perPage - 1) / perPage;
        return ok(o("data", data, "meta", o("pagination", o("total", list.size(), "count", data.size(), "per_page", perPage,
                "current_page", page, "total_pages", totalPages))));
    }

    private static Resp ok(JsonObject body) {
        Resp r = new Resp();
        r.json = body;
        return r;
    }

    private static JsonObject error(int status, String message) {
        JsonArray errors = new JsonArray();
        errors.add(message);
        return o("message", message, "errors", errors, "status_code", status);
    }

    /** Login and registration errors, in the errors.account form ApiService shows. */
    private static JsonObject accountError(String message) {
        JsonArray account = new JsonArray();
        account.add(message);
        return o("message", message, "errors", o("account", account), "status_code", 422);
    }

    private static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) j.add((String) kv[i], toJson(kv[i + 1]));
        return j;
    }

    private static JsonElement toJson(Object v) {
        if (v == null) return new JsonPrimitive("");
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(v.toString());
    }

    /** A member as other members see them: display name, else name, else a masked phone. */
    private static String displayName(User u) {
        if (u == null) return "";
        if (!u.displayName.isEmpty()) return u.displayName;
        if (!u.name.isEmpty()) return u.name;
        String p = "0" + u.phone;
        return p.length() > 7 ? p.substring(0, 4) + "***" + p.substring(7) : p;
    }

    private static String str(JsonObject j, String key) {
        if (j == null || !j.has(key) || j.get(key) instanceof JsonNull) return "";
        JsonElement e = j.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static JsonObject obj(JsonObject j, String key) {
        return j.has(key) && j.get(key).isJsonObject() ? j.getAsJsonObject(key) : null;
    }

    private static int intOr(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            try {
                double d = Double.parseDouble(s.trim());
                return d == Math.floor(d) ? (int) d : def;
            } catch (Exception e2) {
                return def;
            }
        }
    }

    private static int intOf(String s) {
        int v = intOr(s, Integer.MIN_VALUE);
        if (v == Integer.MIN_VALUE) throw new Fail(404, error(404, "Not Found"));
        return v;
    }

    /** "0912345678", "912345678", "+886 912-345-678" all give "912345678". */
    private static String nationalPhone(String phone) {
        String digits = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (phone != null && phone.trim().startsWith("+886")) digits = digits.substring(3);
        while (digits.startsWith("0")) digits = digits.substring(1);
        return digits;
    }

    private String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    /**
     * Wall-clock time through Date, as the app reads it (new Date()), so a test framework that
     * fakes System.currentTimeMillis() in loaded classes does not skew the two apart.
     */
    private static long millis() {
        return new Date().getTime();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String compactDate(String dateTime) {
        return dateTime.length() >= 10 ? dateTime.substring(0, 10).replace("-", "") : "";
    }

    /** start <= now < stop, both "yyyy-MM-dd HH:mm:ss"; an empty bound is open. */
    private static boolean within(Date now, String start, String stop) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (!start.isEmpty() && f.parse(start).after(now)) return false;
            if (!stop.isEmpty() && !f.parse(stop).after(now)) return false;
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
