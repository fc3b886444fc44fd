/*
 * Stand-in for the app's backend server (accounts, cars, billing, shares, ads, commands to cars over
 * the network, test-build data). JDK only; all state is in memory and lost on exit. Car models,
 * device categories, packages, firmware and the app version come from apiserver-data.txt beside
 * this file. Nothing here completes a payment: days left stay 0 unless a test calls setPaid.
 * Run: java stubs/test/com/app/smartbluetoothkey/server/ApiServer.java 8800
 * Every request is a POST of form fields to /api/<name>, as net.HttpApi sends them.
 */
package com.app.smartbluetoothkey.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ApiServer {
    private static final String DATA = "apiserver-data.txt";
    private static final long DAY = 24 * 3600 * 1000L;

    private final HttpServer server;
    private final Random random = new Random();
    private final Map<String, String[]> users = new HashMap<>();        // phone -> {uid, password}
    private final Map<String, String> smsCodes = new HashMap<>();       // phone -> code
    private final Map<String, Map<String, Map<String, Object>>> cars = new HashMap<>(); // uid -> code -> car
    private final Map<String, Long> paidUntil = new HashMap<>();        // device code -> millis
    private final Map<String, String[]> orders = new LinkedHashMap<>(); // orderNo -> {uid, did, id, payType}
    private final Map<String, String[]> shares = new LinkedHashMap<>(); // id -> {uid, did, endMillis}
    private final Map<String, List<String[]>> frames = new HashMap<>(); // did -> {content, "True"/"False"}
    private final Set<String> modeAsked = new HashSet<>();
    private final Map<String, int[]> settings = new HashMap<>(); // did -> {auto lock, auto unlock, close-window action, sensitivity}
    private final Map<String, String> sta = new HashMap<>();
    private final List<String[]> data = new ArrayList<>();
    private String[] appVersion;
    private int nextUser = 1;

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(args.length > 0 ? Integer.parseInt(args[0]) : 8800);
        server.start();
        System.out.println("ApiServer listening on http://127.0.0.1:" + server.getPort());
    }

    public ApiServer(int port) throws IOException {
        String source = System.getProperty("jdk.launcher.sourcefile");
        File file = source != null ? new File(new File(source).getAbsoluteFile().getParentFile(), DATA)
                : new File("stubs/test/com/app/smartbluetoothkey/server/" + DATA);
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                data.add(line.split("\\|"));
            }
        }
        appVersion = rows("app").get(0);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    // ---------------- for tests ----------------

    /** Moves the device's paid-until date to now + days, as a completed payment would. */
    public synchronized void setPaid(String deviceCode, int days) {
        paidUntil.put(deviceCode, System.currentTimeMillis() + days * DAY);
    }

    /** The SMS code last sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Marks every frame sent to the car as answered, so the order list reports it confirmed; settings frames take effect. */
    public synchronized void markCarAnswered(String deviceCode) {
        for (String[] frame : framesOf(deviceCode)) {
            if ("False".equals(frame[1])) applySetting(deviceCode, frame[0]);
            frame[1] = "True";
        }
    }

    /** The last frame sent to the car over the network, or null. */
    public synchronized String lastFrame(String deviceCode) {
        List<String[]> list = framesOf(deviceCode);
        return list.isEmpty() ? null : list.get(list.size() - 1)[0];
    }

    /** The package id and pay type ("1" WeChat, "2" Alipay) of the last order made for the device, e.g. "2/1", or null. */
    public synchronized String lastOrder(String deviceCode) {
        String last = null;
        for (String[] order : orders.values()) {
            if (order[1].equals(deviceCode)) last = order[2] + "/" + order[3];
        }
        return last;
    }

    /** Sets the version the server offers; forced "1" hides the dialog's close link. */
    public synchronized void setAppVersion(int versionCode, String versionName, String forced) {
        appVersion = new String[]{"app", "" + versionCode, versionName, forced, "新版本 " + versionName};
    }

    private int[] settingsOf(String did) {
        return settings.computeIfAbsent(did, k -> new int[]{0, 0, 0, 1});
    }

    // A hex frame as the car reads it: 7E, the logical frame (parameter count, id, msg id, serial, CRC,
    // parameter) reversed with 1 added to each byte, 0D 0A. 0x21 auto lock, 0x20 auto unlock,
    // 0x23 close-window action, 0x31 sensitivity; a frame with no parameter carries 0.
    private void applySetting(String did, String content) {
        byte[] w = new byte[content.length() / 2];
        for (int i = 0; i < w.length; i++) {
            w[i] = (byte) Integer.parseInt(content.substring(2 * i, 2 * i + 2), 16);
        }
        if (w.length < 11 || w[0] != 0x7E) return;
        int id = (w[w.length - 4] - 1) & 0xFF;
        int value = w.length > 11 && w[w.length - 3] - 1 == 1 ? (w[w.length - 11] - 1) & 0xFF : 0;
        int index = id == 0x21 ? 0 : id == 0x20 ? 1 : id == 0x23 ? 2 : id == 0x31 ? 3 : -1;
        if (index >= 0) settingsOf(did)[index] = value;
    }

    // ---------------- requests ----------------

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), p);
        if (path.startsWith("/static/") || path.startsWith("/download/")) {
            page(exchange, path, p);
            return;
        }
        String body;
        try {
            body = api(path.substring(path.lastIndexOf('/') + 1), p);
        } catch (RuntimeException e) {
            body = fail(String.valueOf(e.getMessage()));
        }
        if (body == null) {
            send(exchange, 404, "text/plain", "no such path".getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private String api(String name, Map<String, String> p) {
        String phone = p.getOrDefault("phone", ""), uid = p.getOrDefault("uid", ""), did = p.getOrDefault("did", "");
        String[] user = users.get(phone);
        switch (name) {
            case "verifyCellPhone":
                return user == null ? ok(null) : fail("该手机号已注册");
            case "getVerifyCode": {
                if (!phone.matches("1\\d{10}")) return fail("手机号格式不正确");
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS to " + phone + ": verify code " + code);
                return ok(null);
            }
            case "regist":
                if (user != null) return fail("该手机号已注册");
                if (!codeMatches(phone, p.get("verifyCode"))) return fail("验证码错误");
                if (p.getOrDefault("password", "").isEmpty()) return fail("请输入密码");
                users.put(phone, new String[]{"" + nextUser++, p.get("password")});
                smsCodes.remove(phone);
                return ok(null);
            case "login":
                if (user == null) return fail("该手机号未注册");
                if (!user[1].equals(p.get("password"))) return fail("密码错误");
                return ok(user[0]);
            case "findPassword":
                if (user == null) return fail("该手机号未注册");
                if (!codeMatches(phone, p.get("verifyCode"))) return fail("验证码错误");
                if (p.getOrDefault("newPwd", "").isEmpty()) return fail("请输入新密码");
                user[1] = p.get("newPwd");
                smsCodes.remove(phone);
                return ok(null);
            case "expires":
                users.values().removeIf(u -> u[0].equals(uid));
                cars.remove(uid);
                shares.values().removeIf(s -> s[0].equals(uid));
                return ok(null);
            case "getCarList":
                return ok(new ArrayList<>(carsOf(uid).values()));
            case "addCar": {
                String code = p.getOrDefault("code", "").trim();
                if (!users.values().stream().anyMatch(u -> u[0].equals(uid))) return fail("请先登录");
                if (code.isEmpty()) return fail("请输入设备码");
                if (p.getOrDefault("carNo", "").trim().isEmpty()) return fail("请输入车牌号");
                if (ownerOf(code) != null) return fail("该设备已被绑定");
                Map<String, Object> car = map("code", code, "carNo", p.get("carNo").trim(), "cateCode", cateCode(code),
                        "brandId", p.get("brandId"), "seriesId", p.get("seriesId"), "typeId", p.get("typeId"));
                carsOf(uid).put(code, car);
                return ok(car);
            }
            case "delCar":
                return carsOf(uid).remove(p.getOrDefault("code", "")) != null ? ok(null) : fail("车辆不存在");
            case "getCarBrand": {
                // Children of parentId whatever the level, so a series id asked at level 3 or 4 answers alike.
                List<Object> list = new ArrayList<>();
                for (String[] row : rows("car")) {
                    if (row[2].equals(p.get("parentId"))) list.add(map("id", row[1], "name", row[3]));
                }
                return ok(list);
            }
            case "getOverTime":
                return ok(did.isEmpty() ? null : daysLeft(did));
            case "rateOfFlowInformation": {
                Long until = paidUntil.get(did);
                String simNo = did.isEmpty() ? "" : "8986" + String.format("%016d", Math.abs((long) did.hashCode()));
                return ok(map("simNo", simNo, "days", did.isEmpty() ? 0 : daysLeft(did),
                        "endTime", until == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(until))));
            }
            case "rateOfBigList": {
                if (did.isEmpty()) return ok(null);
                List<Object> list = new ArrayList<>();
                for (String[] row : rows("package")) {
                    list.add(map("id", Integer.parseInt(row[1]), "name", row[2], "discountPrice", Integer.parseInt(row[3]),
                            "dimension", Integer.parseInt(row[4]), "num", Integer.parseInt(row[5])));
                }
                return ok(list);
            }
            case "pay": {
                String[] pkg = null;
                for (String[] row : rows("package")) if (row[1].equals(p.get("id"))) pkg = row;
                if (pkg == null || did.isEmpty()) return fail("请选择套餐");
                String orderNo = "SO" + System.currentTimeMillis() + orders.size();
                orders.put(orderNo, new String[]{uid, did, pkg[1], p.get("payType")});
                if ("1".equals(p.get("payType"))) {
                    String nonce = Long.toHexString(random.nextLong()), time = "" + System.currentTimeMillis() / 1000;
                    return ok(map("appid", "YOUR_WECHAT_APP_ID", "partnerid", "standin", "prepayid", orderNo,
                            "noncestr", nonce, "package", "Sign=WXPay", "timestamp", time, "sign", md5(orderNo + nonce + time)));
                }
                if ("2".equals(p.get("payType"))) {
                    return ok(map("result", "out_trade_no=" + orderNo + "&total_amount=" + Integer.parseInt(pkg[3]) / 100.0
                            + "&subject=" + pkg[2]));
                }
                return fail("支付方式错误");
            }
            case "getAdvertList":
                return ok(new ArrayList<>());
            case "queryAppCustomInfo":
                return ok(map("controlAd", map("adList", new ArrayList<>()), "appCustom", map()));
            case "getAppVersion":
                return ok(map("versionCode", Integer.parseInt(appVersion[1]), "versionName", appVersion[2],
                        "versionUpdate", appVersion[3], "content", appVersion[4]));
            case "getCarNetData": {
                List<Object> list = new ArrayList<>();
                if (isNetCar(did)) {
                    list.add(map("gprs", "31", "isOnline", "True", "sta", sta.getOrDefault(did, "熄火"),
                            "itvtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
                }
                return json(map("list", map("car", list)));
            }
            case "sendDeviceCmd":
                if (!isNetCar(did)) return fail("设备不在线");
                framesOf(did).add(new String[]{p.getOrDefault("content", ""), "False"});
                return ok(null);
            case "getOrderList": {
                // Only the latest frame with this content: an older answered one must not confirm a new send.
                List<Object> list = new ArrayList<>();
                for (String[] frame : framesOf(did)) {
                    if (frame[0].equals(p.get("content"))) {
                        list.clear();
                        list.add(map("cmd", "BLE", "isOK", frame[1], "isReceive", frame[1], "response_message", ""));
                    }
                }
                return json(map("data", list));
            }
            case "sendDeviceMode":
                modeAsked.add(did);
                return ok(null);
            case "getOrderListMode": {
                // The settings the server holds for the car: auto lock, auto unlock, close-window action, sensitivity.
                List<Object> list = new ArrayList<>();
                if (modeAsked.contains(did) && isNetCar(did)) {
                    int[] set = settingsOf(did);
                    list.add(map("cmd", "BLE", "isOK", "True", "isReceive", "True", "response_message",
                            "BPARAMS," + set[0] + "," + set[1] + "," + set[2] + "," + set[3]));
                }
                return json(map("data", list));
            }
            case "postCommandHis":
                if ("START_CAR".equals(p.get("command"))) sta.put(did, "启动");
                if ("STOP_CAR".equals(p.get("command"))) sta.put(did, "熄火");
                return ok(null);
            case "postLocation":
                return ok(null);
            case "controlShare": {
                String time = p.getOrDefault("time", "");
                if (did.isEmpty()) return fail("请绑定设备再操作");
                if (!time.matches("\\d+:\\d+:\\d+:\\d+")) return fail("共享时长格式错误");
                String[] t = time.split(":");
                long millis = ((Long.parseLong(t[0]) * 24 + Long.parseLong(t[1])) * 60 + Long.parseLong(t[2])) * 60000
                        + Long.parseLong(t[3]) * 1000;
                String id;
                do {
                    id = String.format("%06d", random.nextInt(1000000));
                } while (shares.containsKey(id));
                shares.put(id, new String[]{uid, did, "" + (System.currentTimeMillis() + millis)});
                return ok(id);
            }
            case "getControlShareRecord":
            case "getControlShareRecordList": {
                List<Object> list = new ArrayList<>();
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                for (Map.Entry<String, String[]> e : shares.entrySet()) {
                    String[] s = e.getValue();
                    if (s[0].equals(uid) && s[1].equals(did) && Long.parseLong(s[2]) > System.currentTimeMillis()) {
                        String end = format.format(new Date(Long.parseLong(s[2])));
                        list.add(name.endsWith("List") ? map("id", e.getKey(), "cipher", e.getKey(), "overTime", end)
                                : map("id", e.getKey(), "endTime", end));
                    }
                }
                return ok(list);
            }
            case "closeControlShare": {
                String[] s = shares.get(p.getOrDefault("id", ""));
                if (s == null || !s[0].equals(uid)) return fail("共享不存在");
                shares.remove(p.get("id"));
                // obj repeats the outcome: ControlShareRecordActivity reads it as the result.
                return json(map("code", 0, "msg", "ok", "obj", map("code", 0), "status", "success"));
            }
            case "queryBluetoothSeed": {
                String code = p.getOrDefault("code", "");
                return json(code.isEmpty() ? map("code", "0", "data", "") : map("code", "1", "data", md5(code)));
            }
            case "listBluetoothDeviceVersion": {
                List<Object> list = new ArrayList<>();
                for (String[] row : rows("firmware")) if (row[1].equals(p.get("categoryId"))) list.add(row[2]);
                return json(map("status", "success", "code", 0, "obj", list));
            }
            case "listBluetoothDevicePackage":
                for (String[] row : rows("firmware")) {
                    if (row[1].equals(p.get("categoryId")) && row[2].equals(p.get("versionNo"))) {
                        List<Object> list = new ArrayList<>();
                        for (int i = 0; i < Integer.parseInt(row[3]); i++) {
                            StringBuilder hex = new StringBuilder();
                            for (int j = 0; j < 1024; j++) hex.append(String.format("%02x", (row[2].hashCode() + i * 7 + j) & 0xff));
                            list.add(hex.toString());
                        }
                        return json(map("status", "success", "code", 0, "obj", map("package", list)));
                    }
                }
                return json(map("status", "fail", "code", 1, "msg", "没有该版本的升级包"));
            default:
                return null;
        }
    }

    private void page(HttpExchange exchange, String path, Map<String, String> p) throws IOException {
        String html;
        if (path.equals("/static/carh5/setCarShareTime/index.html")) {
            // WebControlActivity takes what follows "=" in the link as the duration dd:hh:mm:ss.
            StringBuilder links = new StringBuilder();
            String[][] times = {{"5分钟", "00:00:04:59"}, {"1小时", "00:00:59:59"}, {"1天", "00:23:59:59"},
                    {"7天", "06:23:59:59"}, {"30天", "29:23:59:59"}};
            for (String[] t : times) links.append("<p><a href=\"?time=").append(t[1]).append("\">").append(t[0]).append("</a></p>");
            html = "<h3>设置分享时间</h3>" + links;
        } else if (path.equals("/static/carControl/shareCar.html")) {
            html = "<h3>车辆控制共享</h3><p>shareId: " + decode64(p.get("shareId")) + "</p><p>车牌: "
                    + decode64(p.get("carNumber")) + "</p>";
        } else if (path.equals("/download/app-release.apk")) {
            byte[] apk = new byte[256 * 1024];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
            send(exchange, 200, "application/vnd.android.package-archive", apk);
            return;
        } else {
            send(exchange, 404, "text/plain", "no such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/html; charset=utf-8",
                ("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---------------- helpers ----------------

    private List<String[]> rows(String kind) {
        List<String[]> list = new ArrayList<>();
        for (String[] row : data) if (row[0].equals(kind)) list.add(row);
        return list;
    }

    private String cateCode(String code) {
        for (String[] row : rows("device")) if (row[1].equals(code)) return row[2];
        return "AMJ-BT";
    }

    private boolean isNetCar(String did) {
        return ownerOf(did) != null && (cateCode(did).contains("AMJ-NET") || cateCode(did).contains("AMJ-ST"));
    }

    private String ownerOf(String code) {
        for (Map.Entry<String, Map<String, Map<String, Object>>> e : cars.entrySet()) {
            if (e.getValue().containsKey(code)) return e.getKey();
        }
        return null;
    }

    private Map<String, Map<String, Object>> carsOf(String uid) {
        return cars.computeIfAbsent(uid, k -> new LinkedHashMap<>());
    }

    private List<String[]> framesOf(String did) {
        return frames.computeIfAbsent(did, k -> new ArrayList<>());
    }

    private int daysLeft(String did) {
        Long until = paidUntil.get(did);
        long left = until == null ? 0 : until - System.currentTimeMillis();
        return left <= 0 ? 0 : (int) ((left + DAY - 1) / DAY);
    }

    private boolean codeMatches(String phone, String code) {
        return smsCodes.get(phone) != null && smsCodes.get(phone).equals(code);
    }

    private static String ok(Object obj) {
        return json(map("code", 0, "msg", "ok", "obj", obj, "status", "success"));
    }

    private static String fail(String msg) {
        return json(map("code", 1, "msg", msg, "obj", null, "status", "fail"));
    }

    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }

    private static String json(Object value) {
        if (value == null) return "null";
        if (value instanceof Number || value instanceof Boolean) return value.toString();
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (value instanceof List) {
            for (Object o : (List<?>) value) sb.append(sb.length() == 0 ? "[" : ",").append(json(o));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode64(String text) {
        try {
            return new String(java.util.Base64.getDecoder().decode(text == null ? "" : text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
