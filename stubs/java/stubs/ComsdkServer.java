/*
 * Stand-in for the comsdk back end, which can't be had here: a small HTTP server on 127.0.0.1
 * that answers each path the SDK posts to with JSON computed from the request. pointQdConfigAtIt()
 * points QdConfig's public URL fields at it; that is the setting that sends a run to this machine.
 */
package stubs;

import com.obvifen.commonsdk.configure.QdConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ComsdkServer {
    private final HttpServer server;
    private final String realBoard;
    private final Random random = new Random();
    private final Map<String, String> comsdkUids = new HashMap<>();      // sdk uid -> comsdk uid
    private final Map<String, String[]> accounts = new HashMap<>();      // comsdk uid -> user_type, gift_qualification
    private final Set<String> tokens = new HashSet<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, String> boundPhones = new HashMap<>();     // comsdk uid -> phone
    private final Map<String, JSONObject> pushedLists = new HashMap<>(); // game|device -> app lists
    private final Map<String, Integer> launches = new HashMap<>();       // path|app|device -> count
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();
    private byte[] report;
    private int orders = 0;

    /** realBoard: the real-name form that login hands out, "1" with phone or "2" without. */
    public static ComsdkServer start(String realBoard) throws IOException {
        return new ComsdkServer(realBoard);
    }

    private ComsdkServer(String realBoard) throws IOException {
        this.realBoard = realBoard;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void pointQdConfigAtIt() {
        QdConfig.Report_Log_Url = local(QdConfig.Report_Log_Url);
        QdConfig.ConFigUrl = local(QdConfig.ConFigUrl);
        QdConfig.PayNoUrl = local(QdConfig.PayNoUrl);
        QdConfig.UserIdentityUrl = local(QdConfig.UserIdentityUrl);
        QdConfig.UserPhoneUrl = local(QdConfig.UserPhoneUrl);
        QdConfig.LoginEntranceUrl = local(QdConfig.LoginEntranceUrl);
        QdConfig.DeviceAppUrl = local(QdConfig.DeviceAppUrl);
        QdConfig.CreateVodeUrl = local(QdConfig.CreateVodeUrl);
        QdConfig.ActivateUrl = local(QdConfig.ActivateUrl);
        QdConfig.Log_Engine_sdkUrl = local(QdConfig.Log_Engine_sdkUrl);
    }

    private String local(String url) {
        URI uri = URI.create(url);
        return "http://127.0.0.1:" + server.getAddress().getPort() + uri.getRawPath()
                + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
    }

    /** How many requests reached path. */
    public synchronized int count(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The last form posted to path, or null. */
    public synchronized Map<String, String> lastForm(String path) {
        return lastForms.get(path);
    }

    /** The verify code last sent to phone, or null. */
    public synchronized String codeFor(String phone) {
        return phoneCodes.get(phone);
    }

    /** The bytes of the last uploaded log file, or null. */
    public synchronized byte[] lastReport() {
        return report;
    }

    private void handle(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1) body.write(buf, 0, len);
        String path = exchange.getRequestURI().getPath();
        String answer;
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
            if (path.equals("/report_comsdk.php")) {
                answer = keepReport(body.toByteArray(), exchange.getRequestHeaders().getFirst("Content-Type"));
            } else {
                Map<String, String> form = parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8));
                lastForms.put(path, form);
                try {
                    answer = answer(path, form);
                } catch (JSONException e) {
                    answer = reply(1, "bad data: " + e.getMessage(), null);
                }
            }
        }
        System.out.println("[comsdk stand-in] " + path + " -> " + answer);
        byte[] out = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private String answer(String path, Map<String, String> form) throws JSONException {
        switch (path) {
            case "/comsdk/login.php": return login(json(form.get("data")).optJSONObject("userInfo"));
            case "/comsdk/charge.php":
                if (!tokens.contains(form.get("comsdk_token"))) return reply(1, "comsdk_token 无效", null);
                return reply(0, "", new JSONObject().put("comsdkOrder",
                        "CO" + System.currentTimeMillis() + String.format("%04d", ++orders)));
            case "/comsdk/create_vcode.php": return createCode(form.getOrDefault("phone", ""));
            case "/comsdk/user_identity.php":
                return identify(userInfo(form), "1".equals(form.get("friendly_warning")));
            case "/comsdk/user_phone.php": {
                JSONObject user = userInfo(form);
                String uid = user.optString("commonPlatUserName");
                String phone = user.optString("phoneNumber");
                if (!accounts.containsKey(uid) || !phone.matches("\\d{11}")) return reply(1, "手机号绑定失败", null);
                boundPhones.put(uid, phone);
                return reply(0, "手机号绑定成功", null);
            }
            case "/comsdk/device_app.php": return deviceApps(form.get("action"), json(form.get("data")));
            case "/comsdk/activate.php":
                return launch(path, form.get("appid"), first(form.get("device"), form.get("reg_mac")));
            case "/api/sdk.php": return launch(path, form.get("prj_id"), form.get("mac_addr"));
            default: return reply(1, "unknown path " + path, null);
        }
    }

    private String login(JSONObject user) throws JSONException {
        String sdkUid = user == null ? "" : user.optString("sdk_uid");
        if (sdkUid.isEmpty()) return reply(1, "缺少 sdk_uid", null);
        String uid = comsdkUids.get(sdkUid);
        if (uid == null) {
            uid = String.valueOf(880000 + comsdkUids.size() + 1);
            comsdkUids.put(sdkUid, uid);
            accounts.put(uid, new String[] {"0", "0"});
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.add(token);
        String[] account = accounts.get(uid);
        return reply(0, "", new JSONObject().put("comsdk_uid", uid).put("comsdk_token", token)
                .put("comsdk_time", String.valueOf(System.currentTimeMillis() / 1000))
                .put("user_type", account[0]).put("gift_qualification", account[1])
                .put("real_board", realBoard));
    }

    private String createCode(String phone) throws JSONException {
        if (!phone.matches("1\\d{10}")) return reply(1, "手机号码格式不正确", null);
        String code = String.format("%06d", random.nextInt(1000000));
        phoneCodes.put(phone, code);
        System.out.println("[comsdk stand-in] verify code for " + phone + ": " + code);
        return reply(0, "验证码已发送", null);
    }

    private String identify(JSONObject user, boolean friendlyWarning) throws JSONException {
        String uid = user.optString("commonPlatUserName");
        if (!accounts.containsKey(uid)) return reply(1, "commonPlatUserName 未登录", null);
        if (user.optString("userRealName").trim().isEmpty()) return reply(1, "userRealName 不能为空", null);
        Integer age = age(user.optString("userIdNumber"));
        if (age == null) return reply(1, "userIdNumber 身份证号码不正确", null);
        String phone = user.optString("phoneNumber");
        if (!phone.isEmpty() && !user.optString("verifyCode").equals(phoneCodes.get(phone))) {
            return reply(1, "verifyCode 验证码不正确", null);
        }
        boolean adult = age >= 18;
        if (!adult && friendlyWarning) return reply(4, "未成年人", null);
        String[] account = adult ? new String[] {"1", "1"} : new String[] {"2", "0"};
        accounts.put(uid, account);
        return reply(0, "实名认证成功",
                new JSONObject().put("user_type", account[0]).put("gift_qualification", account[1]));
    }

    /** The holder's age from an 18-character id number, or null when it is not a valid one. */
    private static Integer age(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return null;
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : Period.between(birth, LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String deviceApps(String action, JSONObject data) throws JSONException {
        if ("check".equals(action)) {
            String key = data.optString("commonGameID") + "|" + first(data.optString("imei"), data.optString("mac_addr"));
            return pushedLists.containsKey(key) ? reply(0, "已上报", null) : reply(1, "未上报", null);
        }
        if ("push_data".equals(action)) {
            JSONObject device = data.optJSONObject("qdDeviceInfo");
            JSONObject sdk = data.optJSONObject("qdCommonSdkInfo");
            if (device == null || sdk == null) return reply(1, "缺少设备信息", null);
            String key = sdk.optString("commonGameID") + "|" + first(device.optString("imei"), device.optString("mac_addr"));
            pushedLists.put(key, new JSONObject().put("system", data.opt("userDeviceSystemAppList"))
                    .put("installed", data.opt("userDeviceInstallAppList")));
            return reply(0, "上报成功", null);
        }
        return reply(1, "unknown action " + action, null);
    }

    private String launch(String path, String app, String device) throws JSONException {
        int count = launches.merge(path + "|" + app + "|" + device, 1, Integer::sum);
        return reply(0, "", new JSONObject().put("count", count));
    }

    private String keepReport(byte[] body, String contentType) {
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        int end = text.indexOf(boundary, start);
        if (start < 4 || end < 0) return reply(1, "no log file", null);
        report = Arrays.copyOfRange(body, start, end);
        return reply(0, "", null);
    }

    private static String first(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

    private static JSONObject json(String text) throws JSONException {
        return new JSONObject(text == null || text.isEmpty() ? "{}" : text);
    }

    private static JSONObject userInfo(Map<String, String> form) throws JSONException {
        JSONObject user = json(form.get("data")).optJSONObject("userInfo");
        return user == null ? new JSONObject() : user;
    }

    private static String reply(int code, String msg, JSONObject data) {
        try {
            JSONObject reply = new JSONObject().put("code", code).put("msg", msg);
            if (data != null) reply.put("data", data);
            return reply.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }
}
