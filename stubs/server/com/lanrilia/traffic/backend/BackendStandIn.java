/*
 * The stand-in for the app's own backend (http://api.host.example), used by the tests and the start command.
 * API calls are form-encoded POSTs answered with {"code","msg","data"}; static content comes from
 * backend-data.json beside this class, all other state lives in memory. Files (covers, QR code, video
 * placeholders, material pages, the update file) are generated on request (GET).
 */
package com.lanrilia.traffic.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendStandIn {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String TOKEN = "app_sso_token";

    /** A refusal: answered as {"code": code, "msg": message}. */
    private static final class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final String code;
        Refusal(String code, String message) { super(message); this.code = code; }
    }

    private final JsonObject data;
    private final String appCode;
    private final HttpServer server;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong orderCounter = new AtomicLong();
    private final Map<String, Function<Map<String, String>, Object>> routes = new HashMap<>();

    private final Map<String, JsonObject> materials = new LinkedHashMap<>(); // materialId -> material, data order
    private final Map<String, String> sceneNames = new LinkedHashMap<>();    // abbreviation -> name
    private final Map<String, Integer> clicks = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> members = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();   // token -> phonenumber
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>(); // phonenumber -> code
    private final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> orders = new CopyOnWriteArrayList<>();

    private BackendStandIn(JsonObject data, HttpServer server) {
        this.data = data;
        this.appCode = data.get("appCode").getAsString();
        this.server = server;
        for (JsonElement e : data.getAsJsonArray("scenes")) {
            JsonObject scene = e.getAsJsonObject();
            sceneNames.put(str(scene, "scenesAbbreviation"), str(scene, "scenesName"));
        }
        for (JsonElement e : data.getAsJsonArray("materials")) {
            JsonObject m = e.getAsJsonObject();
            materials.put(str(m, "materialId"), m);
            clicks.put(str(m, "materialId"), Integer.parseInt(str(m, "materialClickVolume")));
        }
        for (JsonElement e : data.getAsJsonArray("members")) {
            Map<String, String> member = strings(e.getAsJsonObject());
            members.put(member.get("phonenumber"), member);
        }
        routes.put("/app/resources/appOpenScreenDataReport", this::openScreenReport);
        routes.put("/app/resources/getAppControlInfo", p -> strings(checkApp(p).getAsJsonObject("control")));
        routes.put("/app/resources/getAppMaterialList", this::materialList);
        routes.put("/app/resources/getAppMaterialInfo", this::materialInfo);
        routes.put("/app/resources/getAppVersionInfo", p -> {
            Map<String, String> version = strings(checkApp(p).getAsJsonObject("version"));
            version.put("appDownloadUrl", baseUrl() + version.get("appDownloadUrl"));
            return version;
        });
        routes.put("/app/resources/getMemberJurisdiction", p -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : checkApp(p).getAsJsonArray("privileges")) list.add(pairs("content", e.getAsString()));
            return list;
        });
        routes.put("/app/resources/getSysCustomerService",
                p -> pairs("wxQr", baseUrl() + str(data.getAsJsonObject("customerService"), "wxQr")));
        routes.put("/app/member/getMemberInfo", p -> memberView(memberOf(p)));
        routes.put("/app/member/getAppMemberPlan", this::memberPlans);
        routes.put("/app/member/destroy", this::destroy);
        routes.put("/app/sso/logout", this::logout);
        routes.put("/app/feedback/add", this::addFeedback);
        routes.put("/pay/aliPay/appPay", this::aliPay);
        routes.put("/pay/wxPay/appPay", this::wxPay);
        routes.put("/app/sso/getSmsCode", this::smsCode);
        routes.put("/app/sso/login", this::login);
        this.executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    // ---- public API ----

    public static BackendStandIn start() throws IOException {
        System.setProperty("java.awt.headless", "true");
        JsonObject data;
        try (InputStream in = BackendStandIn.class.getResourceAsStream("backend-data.json")) {
            if (in == null) throw new IOException("backend-data.json not found beside BackendStandIn");
            data = JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        BackendStandIn backend = new BackendStandIn(data, server);
        server.start();
        return backend;
    }

    public String baseUrl() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The SMS code last sent to that number and not yet used, or null. */
    public String lastCode(String phonenumber) { return phonenumber == null ? null : smsCodes.get(phonenumber); }

    /** Does what a successful login does (creates the member if new, uses up a pending code); returns the new token. */
    public String signIn(String phonenumber) {
        smsCodes.remove(phonenumber);
        return issueToken(phonenumber);
    }

    public List<Map<String, String>> feedback() { return List.copyOf(feedback); }

    public List<Map<String, String>> reports() { return List.copyOf(reports); }

    public List<Map<String, String>> orders() { return List.copyOf(orders); }

    public boolean hasMember(String phonenumber) { return phonenumber != null && members.containsKey(phonenumber); }

    // ---- API paths ----

    private Object openScreenReport(Map<String, String> p) {
        checkApp(p);
        reports.add(Collections.unmodifiableMap(new LinkedHashMap<>(p)));
        return null;
    }

    private Object materialList(Map<String, String> p) {
        checkApp(p);
        String scene = p.get("scenesAbbreviation");
        if (scene == null || !sceneNames.containsKey(scene)) throw new Refusal("404", "场景不存在");
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonObject m : materials.values()) {
            if (scene.equals(str(m, "scenesAbbreviation"))) list.add(materialView(m));
        }
        return list;
    }

    private Object materialInfo(Map<String, String> p) {
        String id = p.get("materialId");
        JsonObject material = id == null ? null : materials.get(id);
        if (material == null) throw new Refusal("404", "素材不存在");
        clicks.merge(id, 1, Integer::sum);
        Map<String, Object> info = new LinkedHashMap<>(materialView(material));
        String series = str(material, "series");
        List<Map<String, String>> children = new ArrayList<>();
        for (JsonObject m : materials.values()) {
            if (m == material || !series.isEmpty() && series.equals(str(m, "series"))) {
                children.add(pairs("contentId", str(m, "materialId"), "name", str(m, "materialName")));
            }
        }
        info.put("children", children);
        return info;
    }

    private Object memberPlans(Map<String, String> p) {
        checkApp(p);
        memberOf(p);
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("plans")) list.add(strings(e.getAsJsonObject()));
        return list;
    }

    private Object destroy(Map<String, String> p) {
        checkApp(p);
        String phone = memberOf(p);
        if (!phone.equals(p.get("phonenumber"))) throw new Refusal("400", "手机号与登录账号不符");
        members.remove(phone);
        tokens.values().removeIf(phone::equals);
        return null;
    }

    private Object logout(Map<String, String> p) {
        memberOf(p);
        tokens.remove(p.get(TOKEN));
        return null;
    }

    private Object addFeedback(Map<String, String> p) {
        checkApp(p);
        String email = p.getOrDefault("contactEmail", "");
        String problem = p.getOrDefault("problemDescription", "");
        if (email.isBlank() || problem.isBlank()) throw new Refusal("400", "请填写完整");
        feedback.add(Collections.unmodifiableMap(
                pairs("contactEmail", email, "problemDescription", problem, "appCode", p.get("appCode"))));
        return null;
    }

    private Object aliPay(Map<String, String> p) {
        Map<String, String> order = newOrder(p, "aliPay");
        JsonObject plan = plan(p.get("planId"));
        Map<String, String> biz = pairs("out_trade_no", order.get("orderNo"), "total_amount",
                str(plan, "proposedPrice"), "subject", str(plan, "planName"), "product_code", "QUICK_MSECURITY_PAY");
        String unsigned = "app_id=" + str(data.getAsJsonObject("pay"), "aliAppId") + "&biz_content=" + GSON.toJson(biz)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "&version=1.0";
        orders.add(Collections.unmodifiableMap(order));
        // Alipay's RSA2 sign is an RSA signature over SHA-256 made with the merchant's private key
        // and then base64-encoded; here the sign is only the hex SHA-256 digest of the unsigned
        // text, so the string has Alipay's shape but cannot be verified against any Alipay public
        // key.
        return pairs("payBody", unsigned + "&sign=" + digest("SHA-256", unsigned));
    }

    private Object wxPay(Map<String, String> p) {
        Map<String, String> order = newOrder(p, "wxPay");
        JsonObject pay = data.getAsJsonObject("pay");
        Map<String, String> signed = new TreeMap<>(pairs("appid", str(pay, "wxAppId"), "noncestr", randomHex(16),
                "package", "Sign=WXPay", "partnerid", str(pay, "wxPartnerId"),
                "prepayid", "wx" + order.get("orderNo") + randomHex(5),
                "timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        StringBuilder text = new StringBuilder();
        signed.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        Map<String, String> reply = pairs("partnerid", signed.get("partnerid"), "prepayid", signed.get("prepayid"),
                "noncestr", signed.get("noncestr"), "timestamp", signed.get("timestamp"),
                "sign", digest("MD5", text.toString()).toUpperCase());
        order.putAll(reply);
        orders.add(Collections.unmodifiableMap(order));
        return reply;
    }

    private Object smsCode(Map<String, String> p) {
        String phone = p.get("phonenumber");
        if (phone == null || !phone.matches("1\\d{10}")) throw new Refusal("400", "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[sms stand-in] code for " + phone + ": " + code);
        return null;
    }

    private Object login(Map<String, String> p) {
        checkApp(p);
        String phone = p.get("phonenumber");
        String sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || !sent.equals(p.get("code")) || !smsCodes.remove(phone, sent)) {
            throw new Refusal("400", "验证码错误");
        }
        Map<String, String> reply = new LinkedHashMap<>();
        reply.put(TOKEN, issueToken(phone));
        reply.putAll(memberView(phone));
        return reply;
    }

    // ---- state helpers ----

    private JsonObject checkApp(Map<String, String> p) {
        if (!appCode.equals(p.get("appCode"))) throw new Refusal("400", "应用不存在");
        return data;
    }

    /** The phonenumber of the token's member; refuses with 401 when the token is missing or unknown. */
    private String memberOf(Map<String, String> p) {
        String token = p.get(TOKEN);
        String phone = token == null ? null : tokens.get(token);
        if (phone == null || !members.containsKey(phone)) {
            throw new Refusal("401", "登录状态已失效,请重新登录");
        }
        return phone;
    }

    private String issueToken(String phone) {
        members.computeIfAbsent(phone, k -> pairs("userName", "用户" + k.substring(Math.max(0, k.length() - 4)),
                "memberFlag", "0", "vipExpirationTime", "", "phonenumber", k));
        String token = randomHex(16);
        tokens.put(token, phone);
        return token;
    }

    private Map<String, String> memberView(String phone) {
        Map<String, String> m = members.get(phone);
        return pairs("userName", m.get("userName"), "memberFlag", m.get("memberFlag"),
                "vipExpirationTime", m.get("vipExpirationTime"), "phonenumber", phone);
    }

    private Map<String, String> materialView(JsonObject m) {
        String id = str(m, "materialId");
        String scene = str(m, "scenesAbbreviation");
        return pairs("materialId", id, "materialName", str(m, "materialName"),
                "materialCover", baseUrl() + str(m, "materialCover"),
                "materialPreview", baseUrl() + str(m, "materialPreview"),
                "materialContent", baseUrl() + str(m, "materialContent"),
                "materialClickVolume", String.valueOf(clicks.get(id)),
                "scenesAbbreviation", scene, "scenesName", sceneNames.getOrDefault(scene, ""));
    }

    private JsonObject plan(String planId) {
        for (JsonElement e : data.getAsJsonArray("plans")) {
            if (str(e.getAsJsonObject(), "planId").equals(planId)) return e.getAsJsonObject();
        }
        throw new Refusal("404", "套餐不存在");
    }

    /** Checks appCode, token and plan; returns a new order (not yet kept) with a unique orderNo. */
    private Map<String, String> newOrder(Map<String, String> p, String payMode) {
        checkApp(p);
        String phone = memberOf(p);
        plan(p.get("planId"));
        String orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                + String.format("%06d", orderCounter.incrementAndGet() % 1_000_000);
        return pairs("orderNo", orderNo, "payMode", payMode, "planId", p.get("planId"), "phonenumber", phone);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod()) && (path.startsWith("/files/") || path.startsWith("/pages/"))) {
                serveFile(ex, path);
                return;
            }
            Map<String, String> form = readForm(ex);
            Map<String, Object> reply = new LinkedHashMap<>(pairs("code", "200", "msg", "操作成功"));
            try {
                Function<Map<String, String>, Object> route = routes.get(path);
                if (route == null) throw new Refusal("404", "接口不存在");
                if (!"POST".equals(ex.getRequestMethod())) throw new Refusal("405", "请使用POST请求");
                Object result = route.apply(form);
                if (result != null) reply.put("data", result);
            } catch (Refusal r) {
                reply.putAll(pairs("code", r.code, "msg", r.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.putAll(pairs("code", "500", "msg", "服务器内部错误"));
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    /** Form pairs of the body; a body that isn't form-encoded gives no pairs. */
    private static Map<String, String> readForm(HttpExchange ex) throws IOException {
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> form = new LinkedHashMap<>();
        if (type != null && !type.toLowerCase().contains("application/x-www-form-urlencoded")) return form;
        try {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8);
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        } catch (IllegalArgumentException e) {
            form.clear();
        }
        return form;
    }

    private void serveFile(HttpExchange ex, String path) throws IOException {
        JsonObject owner = materials.values().stream()
                .filter(m -> path.equals(str(m, "materialCover")) || path.equals(str(m, "materialPreview"))
                        || path.equals(str(m, "materialContent")))
                .findFirst().orElse(null);
        JsonObject version = data.getAsJsonObject("version");
        if (path.equals(str(data.getAsJsonObject("customerService"), "wxQr"))) {
            send(ex, 200, "image/png", png(null));
        } else if (path.equals(str(version, "appDownloadUrl"))) {
            byte[] apk = new byte[64 * 1024];
            new Random((str(version, "appVersionCode") + str(version, "appVersionName")).hashCode()).nextBytes(apk);
            send(ex, 200, "application/vnd.android.package-archive", apk);
        } else if (owner == null) {
            send(ex, 404, "text/plain; charset=utf-8", "Not Found".getBytes(UTF_8));
        } else if (path.endsWith(".png")) {
            send(ex, 200, "image/png", png(str(owner, "materialId")));
        } else if (path.endsWith(".mp4")) {
            send(ex, 200, "video/mp4", videoPlaceholder(str(owner, "materialId")));
        } else {
            String name = str(owner, "materialName").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head>"
                    + "<body><h1>" + name + "</h1><p>" + sceneNames.getOrDefault(str(owner, "scenesAbbreviation"), "")
                    + "</p></body></html>";
            send(ex, 200, "text/html; charset=utf-8", html.getBytes(UTF_8));
        }
    }

    /** A cover in a solid colour derived from the material id, or (id null) a QR-like black and white grid. */
    private static byte[] png(String materialId) throws IOException {
        boolean qr = materialId == null;
        BufferedImage image = new BufferedImage(qr ? 150 : 320, qr ? 150 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        float hue = qr ? 0 : Math.floorMod(materialId.hashCode() * 37, 360) / 360f;
        g.setColor(qr ? Color.WHITE : Color.getHSBColor(hue, 0.55f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        Random cells = new Random(42);
        for (int i = 0; qr && i < 25 * 25; i++) {
            if (cells.nextBoolean()) g.fillRect(i % 25 * 6, i / 25 * 6, 6, 6);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A few KB standing in for a video: an MP4 'ftyp' box, then a 'free' box of bytes derived from the id. */
    private static byte[] videoPlaceholder(String materialId) {
        byte[] bytes = new byte[4096 + Math.floorMod(materialId.hashCode(), 4096)];
        new Random(materialId.hashCode()).nextBytes(bytes);
        ByteBuffer.wrap(bytes).putInt(24).put("ftypisom".getBytes(UTF_8)).putInt(0x200)
                .put("isommp42".getBytes(UTF_8)).putInt(bytes.length - 24).put("free".getBytes(UTF_8));
        return bytes;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- small utilities ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** An ordered, modifiable map of the given key, value, key, value ... */
    private static Map<String, String> pairs(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    private static Map<String, String> strings(JsonObject o) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : o.keySet()) map.put(key, str(o, key));
        return map;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static String digest(String algorithm, String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
