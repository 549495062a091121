/*
 * Serves the app's account, order and guard-session calls from state held in memory on the
 * loopback address. Each request is parsed into a Req outside any lock, then logged and routed
 * while holding the server's monitor, so accounts, orders, sessions and the shared seq counter
 * change one request at a time. Orders, session ids and help records all take their numbers from
 * that one seq counter, and heartbeat, end and upload are accepted only for a session that was
 * started and not yet ended. Errors the routes report, and number or JSON errors, come back as
 * HTTP 200 JSON envelopes with a non-zero result; the integral page gives 401 HTML without a login
 * cookie, unknown paths give 404, wrong methods 405 and any other exception 500.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app's backend: the account/order web service (/bodyguardWs), the guard session
 * service (/guard_ws) and its file store (/guard_fs), on 127.0.0.1. State lives in memory and is
 * seeded on every start from stubs/server/seed.json (or -Dguard.seed=path); uploads are kept in
 * -Dguard.uploads or a temp folder.
 */
public final class GuardServer {
    private static final String B = "/bodyguardWs", A = B + "/account/(\\w+)";
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final long H48 = 48 * 3600_000L;

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Path uploads;
    private final JsonObject seed;
    private final Map<String, Acct> accounts = new LinkedHashMap<>();
    private final Map<String, String> logins = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Sess> sessions = new HashMap<>();
    private final List<Map<String, String>> payLogs = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final Random random = new Random();
    private int seq;
    private boolean log;

    private GuardServer(int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(Paths.get(System.getProperty("guard.seed", "stubs/server/seed.json")))).getAsJsonObject();
        String up = System.getProperty("guard.uploads");
        uploads = up != null ? Files.createDirectories(Paths.get(up)) : Files.createTempDirectory("guard-uploads");
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject o = e.getAsJsonObject();
            Acct a = new Acct();
            a.account = s(o, "account");
            a.md5 = md5(s(o, "password"));
            a.dyId = s(o, "dyId");
            a.phone = s(o, "phone");
            a.name = s(o, "name");
            a.nickName = s(o, "nickName");
            a.emergencyPhone = s(o, "emergencyPhone");
            a.imagePath = s(o, "imagePath");
            a.totalScore = o.get("points").getAsInt();
            a.surplusTime = o.get("surplusTime").getAsInt();
            a.safetyDegree = o.get("safetyDegree").getAsInt();
            int vipDays = o.get("vipDays").getAsInt();
            a.vipEnd = vipDays > 0 ? LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).plusDays(vipDays) : null;
            accounts.put(a.dyId, a);
        }
        for (JsonElement e : seed.getAsJsonArray("oldOrders")) {
            JsonObject o = e.getAsJsonObject();
            order(s(o, "dyId"), o.get("type").getAsInt(), o.get("times").getAsInt(), now - o.get("daysAgo").getAsLong() * 24 * 3600_000L);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server with fresh state from the seed on the given port (0 = any free port). */
    public static GuardServer start(int port) {
        try {
            return new GuardServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("GuardServer could not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Folder holding the uploaded files, one subfolder per session id. */
    public Path uploads() {
        return uploads;
    }

    /** The requests served so far, each "METHOD path {params}" (params sorted by name). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        GuardServer server = start(4405);
        server.log = true;
        System.out.println("GuardServer listening on 127.0.0.1:" + server.port() + ", uploads in " + server.uploads);
        Thread.currentThread().join();
    }

    private static final class Acct {
        String account, md5, dyId, phone, name, nickName, emergencyPhone, imagePath, token;
        int totalScore, surplusTime, safetyDegree;
        LocalDateTime vipEnd;
        LocalDate signDay;
        final List<Map<String, Object>> help = new ArrayList<>();
    }

    private static final class Order {
        String dyId, orderId;
        int id, type, times, timeLength, state;
        Integer payType;
        double total;
        long date;
    }

    private static final class Sess {
        String dyId;
        long start;
        boolean ended;
    }

    /** An answer with a non-zero result. */
    private static final class Fail extends RuntimeException {
        final int result;

        Fail(int result, String message) {
            super(message);
            this.result = result;
        }
    }

    private static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** One request: its path match and its params from the query and a form, JSON or multipart body. */
    private static final class Req {
        final HttpExchange ex;
        final String method, path;
        final Map<String, String> p = new HashMap<>(), fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        Matcher m;
        boolean wrongMethod;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
            Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (type.startsWith("multipart/form-data") && bm.find()) {
                multipart(new String(body, ISO_8859_1), bm.group(1));
            } else if (type.contains("json") && body.length > 0) {
                JsonParser.parseString(new String(body, UTF_8)).getAsJsonObject().entrySet().forEach(e ->
                        p.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString()));
            } else {
                form(new String(body, UTF_8));
            }
        }

        private void form(String s) {
            if (s == null || s.isEmpty()) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }

        private void multipart(String body, String boundary) {
            for (String part : body.split(Pattern.quote("--" + boundary))) {
                int h = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
                if (!name.find()) continue;
                String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
                if (file.find()) {
                    files.put(name.group(1), v.getBytes(ISO_8859_1));
                    fileNames.put(name.group(1), file.group(1));
                } else {
                    p.put(name.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
                }
            }
        }

        boolean is(String method, String regex) {
            Matcher mm = Pattern.compile(regex).matcher(path);
            if (!mm.matches()) return false;
            wrongMethod |= !this.method.equals(method);
            m = mm;
            return this.method.equals(method);
        }

        String g(int i) {
            return m.group(i);
        }

        String need(String k) {
            String v = p.get(k);
            if (v == null || v.isEmpty()) throw new Fail(-1, "缺少参数" + k);
            return v;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Res r;
        try {
            Req q = new Req(ex);
            synchronized (this) {
                requests.add(q.method + " " + q.path + " " + new TreeMap<>(q.p));
                r = route(q);
            }
        } catch (Fail f) {
            r = env(f.result, f.getMessage(), null);
        } catch (NumberFormatException | IllegalStateException e) {
            r = env(-1, "参数错误", null);
        } catch (Exception e) {
            r = new Res(500, "application/json;charset=UTF-8", GSON.toJson(map("result", -1, "message", "服务器错误: " + e)).getBytes(UTF_8));
        }
        if (log) System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + r.status + " " + (r.type.contains("json") ? new String(r.body, UTF_8) : r.type));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, r.body.length);
        ex.getResponseBody().write(r.body);
        ex.close();
    }

    private Res route(Req q) throws IOException {
        long now = System.currentTimeMillis();
        if (q.is("POST", B + "/login")) {
            Acct a = accounts.values().stream().filter(x -> x.account.equals(q.p.get("account"))).findFirst().orElse(null);
            if (a == null || !a.md5.equals(q.p.get("password"))) throw new Fail(-1, "用户名或密码错误");
            a.token = hex(16);
            logins.put(a.token, a.dyId);
            q.ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + a.token + "; Path=/");
            return env(0, "登录成功", view(a));
        }
        if (q.is("GET", A + "/view")) return ok(view(acct(q.g(1))));
        if (q.is("GET", A + "/myServiceDuration")) {
            Acct a = acct(q.g(1));
            return ok(map("timeLength", a.surplusTime, "vip", vip(a) ? 1 : 0));
        }
        if (q.is("POST", A + "/signShare")) {
            Acct a = acct(q.g(1));
            if (!"1".equals(q.p.get("type"))) throw new Fail(-1, "不支持的类型");
            if (LocalDate.now().equals(a.signDay)) throw new Fail(1341, "今日已签到");
            int score = seed.get("signScore").getAsInt();
            a.signDay = LocalDate.now();
            a.totalScore += score;
            return env(0, "签到成功", map("score", score));
        }
        if (q.is("GET", A + "/helpRecord")) {
            Acct a = acct(q.g(1));
            Map<String, List<Object>> days = new TreeMap<>(Comparator.reverseOrder());
            for (int i = a.help.size() - 1; i >= 0; i--) {
                days.computeIfAbsent((String) a.help.get(i).get("groupDate"), d -> new ArrayList<>()).add(a.help.get(i));
            }
            List<Object> groups = new ArrayList<>();
            days.forEach((d, list) -> groups.add(map("groupDate", d, "list", list)));
            return ok(groups);
        }
        if (q.is("POST", A + "/modifyMobile")) {
            Acct a = acct(q.g(1));
            String phone = q.need("phone");
            if (!Objects.equals(smsCodes.get(phone), q.p.get("code"))) throw new Fail(-1, "验证码错误");
            smsCodes.remove(phone);
            a.phone = phone;
            return env(0, "绑定成功", view(a));
        }
        if (q.is("POST", A + "/modifyEmergency")) {
            Acct a = acct(q.g(1));
            a.emergencyPhone = q.need("emergencyPhone");
            return env(0, "设置成功", view(a));
        }
        if (q.is("GET", A + "/integral")) {
            Matcher c = Pattern.compile("JSESSIONID=(\\w+)").matcher(Objects.toString(q.ex.getRequestHeaders().getFirst("Cookie"), ""));
            Acct a = c.find() ? accounts.get(logins.get(c.group(1))) : null;
            String body = a == null ? "<p>请先登录</p>" : "<h3>" + a.nickName + "</h3><p>我的积分：<b id=\"points\">" + a.totalScore + "</b></p>";
            return new Res(a == null ? 401 : 200, "text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>我的积分</title></head><body>" + body + "</body></html>").getBytes(UTF_8));
        }
        if (q.is("POST", B + "/sendSms")) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            smsCodes.put(q.need("phone"), code);
            return env(0, "验证码已发送", map("code", code));
        }
        if (q.is("POST", B + "/getAdInfo")) return ok(seed.get("ad"));
        if (q.is("GET", B + "/static/ad\\.png")) return new Res(200, "image/png", adPng());
        if (q.is("POST", B + "/version/check")) return ok(seed.get("version"));
        if (q.is("GET", B + "/payMentCfgShow/(\\d+)")) {
            JsonObject c = cfg(q.g(1));
            return ok(map("productDesc", s(c, "productDesc"), "everyPrice", c.get("everyPrice").getAsDouble(), "moneyUnit", s(c, "moneyUnit")));
        }
        if (q.is("POST", B + "/order/(\\w+)/submitOrder")) {
            Acct a = acct(q.g(1));
            int type = Integer.parseInt(q.need("type")), times = Integer.parseInt(q.need("times"));
            if (type != 0 && type != 1 || times < 1 || times > 99999) throw new Fail(-1, "参数错误");
            Order o = order(a.dyId, type, times, now);
            return ok(map("guardOrderId", o.id, "timeLength", o.timeLength, "totalPayPrice", o.total));
        }
        if (q.is("GET", B + "/order/list")) {
            String dyId = acct(q.need("dyId")).dyId;
            int page = Integer.parseInt(q.p.getOrDefault("page", "1")), size = Integer.parseInt(q.p.getOrDefault("pageSize", "10"));
            List<Object> bills = new ArrayList<>();
            orders.stream().filter(o -> o.dyId.equals(dyId)).sorted(Comparator.comparingLong((Order o) -> o.date).thenComparingInt(o -> o.id).reversed())
                    .skip((long) Math.max(page - 1, 0) * size).limit(Math.max(size, 0)).forEach(o -> bills.add(map(
                            "guardOrderId", o.id, "orderId", o.orderId, "dyId", o.dyId, "payOrderType", o.type, "payStateOrder", o.state,
                            "payType", o.payType, "timeLength", o.timeLength, "totalAmount", o.total,
                            "orderDateString", DT.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(o.date), ZoneId.systemDefault())))));
            return ok(bills);
        }
        if (q.is("POST", B + "/order/(\\w+)/pay/(\\d+)")) {
            Acct a = acct(q.g(1));
            Order o = orders.stream().filter(x -> x.id == Integer.parseInt(q.g(2)) && x.dyId.equals(a.dyId)).findFirst()
                    .orElseThrow(() -> new Fail(-1, "订单不存在"));
            int payType = Integer.parseInt(q.need("payType"));
            if (payType != 1 && payType != 6) throw new Fail(-1, "不支持的支付方式");
            if (o.state != 0) throw new Fail(-1, "订单已支付");
            if (now - o.date >= H48) throw new Fail(1611, "订单已失效");
            if (o.orderId == null) o.orderId = String.format("GD%08d", o.id);
            o.payType = payType;
            Map<String, Object> d = map("totalPayPrice", o.total, "orderId", o.orderId, "extraInfo", null);
            if (payType == 6) {
                String nonce = hex(8), ts = String.valueOf(now / 1000), prepay = "wx" + o.orderId;
                d.put("extraInfo", map("prepayid", prepay, "packageValue", "Sign=WXPay", "noncestr", nonce, "timestamp", ts,
                        "sign", md5("noncestr=" + nonce + "&package=Sign=WXPay&prepayid=" + prepay + "&timestamp=" + ts).toUpperCase()));
            }
            return ok(d);
        }
        if (q.is("POST", B + "/order/insertAlipayCallLog")) {
            Acct a = acct(q.need("dyId"));
            payLogs.add(new HashMap<>(q.p));
            Order o = orders.stream().filter(x -> a.dyId.equals(x.dyId) && Integer.valueOf(1).equals(x.payType) && x.orderId.equals(q.p.get("outTradeNo")))
                    .findFirst().orElseThrow(() -> new Fail(-1, "订单不存在"));
            if (o.state != 0) throw new Fail(-1, "订单已支付");
            o.state = 1;
            if (o.type == 0) {
                a.surplusTime += o.timeLength;
            } else {
                LocalDateTime from = vip(a) ? a.vipEnd : LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
                a.vipEnd = from.plusDays((long) o.times * cfg("3").get("days").getAsInt());
            }
            return env(0, "支付记录已保存", null);
        }
        if (q.is("POST", "/guard_ws/session/(\\w+)/start")) {
            Sess s = new Sess();
            s.dyId = acct(q.g(1)).dyId;
            s.start = now;
            String id = "S" + ++seq + hex(4);
            sessions.put(id, s);
            return env(0, "会话已建立", map("sessionId", id, "dutyPhone", s(seed, "dutyPhone")));
        }
        if (q.is("POST", "/guard_ws/session/(\\w+)/heartbeat")) {
            live(q.g(1));
            return env(0, "ok", null);
        }
        if (q.is("POST", "/guard_ws/session/(\\w+)/end/([01])")) {
            Sess s = live(q.g(1));
            Acct a = accounts.get(s.dyId);
            long secs = Long.parseLong(q.need("serviceSeconds"));
            int type = Integer.parseInt(q.g(2)), min = (int) Math.max(0, (secs + 59) / 60), cut = Math.min(min, Math.max(a.surplusTime, 0));
            a.surplusTime -= cut;
            s.ended = true;
            a.help.add(map("id", ++seq, "type", type, "typeName", type == 1 ? "一键求助" : "安全守护", "requestStartDate", s.start,
                    "callDuration", min, "talkingTime", secs, "feeDeduction", (float) cut,
                    "groupDate", DAY.format(Instant.ofEpochMilli(s.start).atZone(ZoneId.systemDefault()))));
            return env(0, "服务已结束", null);
        }
        if (q.is("POST", "/guard_fs/file/(\\w+)/upload/(\\d+)/(video|audio)")) {
            live(q.g(1));
            byte[] f = q.files.get("file");
            if (f == null) throw new Fail(-100, "缺少文件");
            String name = Objects.toString(q.p.get("fileName"), q.fileNames.get("file")).replaceAll("[^\\w.-]", "_");
            try {
                Path dir = Files.createDirectories(uploads.resolve(q.g(1)));
                Files.write(dir.resolve(name.isEmpty() || name.startsWith(".") ? q.g(2) + "." + q.g(3) : name), f);
            } catch (IOException e) {
                throw new Fail(-100, "文件保存失败");
            }
            return env(0, "上传成功", null);
        }
        String msg = q.wrongMethod ? "不支持的请求方法 " + q.method : "接口不存在 " + q.path;
        return new Res(q.wrongMethod ? 405 : 404, "application/json;charset=UTF-8", GSON.toJson(map("result", -1, "message", msg)).getBytes(UTF_8));
    }

    private Map<String, Object> view(Acct a) {
        Map<String, Object> user = map("dyId", a.dyId, "phone", a.phone, "name", a.name, "nickName", a.nickName,
                "emergencyPhone", a.emergencyPhone, "imagePath", a.imagePath);
        int degree = Math.min(100, a.safetyDegree + (a.phone != null ? 10 : 0) + (a.emergencyPhone != null ? 10 : 0));
        return map("user", user, "score", 0, "totalScore", a.totalScore, "surplusTime", a.surplusTime,
                "orderQuantity", orders.stream().filter(o -> o.dyId.equals(a.dyId)).count(), "safetyDegree", degree,
                "vipEndDate", a.vipEnd == null ? null : DT.format(a.vipEnd), "vip", vip(a), "isSign", LocalDate.now().equals(a.signDay),
                "token", a.token);
    }

    private Order order(String dyId, int type, int times, long date) {
        JsonObject c = cfg(type == 0 ? "2" : "3");
        Order o = new Order();
        o.id = ++seq;
        o.dyId = dyId;
        o.type = type;
        o.times = times;
        o.timeLength = type == 0 ? times * c.get("minutes").getAsInt() : 0;
        o.total = Math.round(times * c.get("everyPrice").getAsDouble() * 100) / 100.0;
        o.date = date;
        orders.add(o);
        return o;
    }

    private Acct acct(String dyId) {
        Acct a = accounts.get(dyId);
        if (a == null) throw new Fail(-1, "用户不存在");
        return a;
    }

    private Sess live(String id) {
        Sess s = sessions.get(id);
        if (s == null || s.ended) throw new Fail(-1, "会话不存在或已结束");
        return s;
    }

    private JsonObject cfg(String id) {
        JsonElement c = seed.getAsJsonObject("paymentConfigs").get(id);
        if (c == null) throw new Fail(-1, "配置不存在");
        return c.getAsJsonObject();
    }

    private static boolean vip(Acct a) {
        return a.vipEnd != null && a.vipEnd.isAfter(LocalDateTime.now());
    }

    private static Res ok(Object data) {
        return env(0, "成功", data);
    }

    private static Res env(int result, String message, Object data) {
        return new Res(200, "application/json;charset=UTF-8", GSON.toJson(map("result", result, "message", message, "data", data)).getBytes(UTF_8));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The ad image: a small generated banner. */
    private static byte[] adPng() throws IOException {
        BufferedImage img = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 40; y++) for (int x = 0; x < 120; x++) img.setRGB(x, y, 0xE0_40_30 + (x << 1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
