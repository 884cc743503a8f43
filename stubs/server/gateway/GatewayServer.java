package gateway;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the app's backend, which can't be had: the loan gateway and the cms host in one plain
 * JDK HTTP server. Every POST is {id, param, param_app_key} (JSON, or form fields); param may be an
 * object, a JSON string or empty. The reply is the gateway envelope that GatewayResult reads
 * (resultCode, resultMsg, success, bizData = the business JSON as a string); the cms id
 * noahMessageAPI.queryVersionInfo gets the cms shape {data: {version}} instead. Requests are taken on
 * any path and also in proxy form (an absolute URI in the request line), so the cms host is reached
 * through the JVM's http proxy settings. GET .../img/NAME_WxH.png serves a plain placeholder image and
 * GET .../download/NAME.apk the upgrade package. State starts from seed.json beside this class.
 */
public class GatewayServer {

    /** BizResult.CODE_SUCCESS, the same "1" as GatewayResult.GW_OK. */
    public static final String OK = "1";
    public static final String GW_BAD_REQUEST = "GW_0001";
    public static final String GW_UNKNOWN_API = "GW_0002";
    public static final String GW_ERROR = "GW_9999";
    /** GatewayResult.GW_2100: the login has expired. */
    public static final String LOGIN_EXPIRED = "2100";
    /** GatewayResult.GW_2200: no login, or a token the server never issued. */
    public static final String LOGIN_UNKNOWN = "2200";
    public static final String BIZ_SMS_WRONG = "1001";
    public static final String BIZ_SMS_INVALID = "1002";
    public static final String BIZ_IMAGE_CODE = "1003";
    public static final String BIZ_PHONE = "1004";
    public static final String BIZ_TRADE_PWD_WRONG = "1005";
    public static final String BIZ_IDENTITY = "1006";
    public static final String BIZ_TRADE_PWD_STATE = "1007";
    public static final String BIZ_PARAM = "1008";
    public static final String BIZ_NOT_FOUND = "1009";
    public static final String BIZ_AUTH_TOKEN = "1010";

    static final String VERSION_API = "noahMessageAPI.queryVersionInfo";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    interface Api {
        JsonElement handle(Call call) throws ApiError;
    }

    /** A business or gateway error: its code and message go out in the envelope. */
    static class ApiError extends Exception {
        final String code;

        ApiError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One request: its param object, the token it carries and the server's own URL. */
    static class Call {
        final JsonObject param;
        final String token;
        final String baseUrl;
        final Store store;

        Call(JsonObject param, String token, String baseUrl, Store store) {
            this.param = param;
            this.token = token;
            this.baseUrl = baseUrl;
            this.store = store;
        }

        /** The logged-in user; 2200 without a known token, 2100 when it has expired. */
        Store.User user() throws ApiError {
            return store.userByToken(token);
        }

        Store.User userOrNull() {
            try {
                return user();
            } catch (ApiError e) {
                return null;
            }
        }

        String str(String key) {
            JsonElement e = param.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
        }

        /** A number as sent, also when it arrives as 2.0 or "2". */
        int integer(String key, int fallback) {
            try {
                return (int) Double.parseDouble(str(key));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final Store store;
    private final Map<String, Api> apis = new HashMap<>();
    private final AtomicLong respNo = new AtomicLong();
    private final List<String> answered = new ArrayList<>();
    private HttpServer server;
    private ExecutorService executor;

    public GatewayServer() {
        store = new Store();
        AccountApi.register(apis);
        TradePwdApi.register(apis);
        LoanApi.register(apis);
        MessageApi.register(apis);
        CmsApi.register(apis);
    }

    /** Starts listening on the loopback address; port 0 takes any free port. Returns the bound port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.start();
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** The last SMS code issued to this phone for this otpType ("0" login, "3" trade password), or null. */
    public String smsCode(String phone, String otpType) {
        synchronized (store) {
            return store.smsCode(phone, otpType);
        }
    }

    /** How many times an API id was asked for, answered or refused. */
    public int calls(String id) {
        return (int) answered().stream().filter(line -> line.startsWith(id + " -> ")).count();
    }

    /** The last image code issued to this phone, or null. */
    public String imageCode(String phone) {
        synchronized (store) {
            return store.imageCode(phone);
        }
    }

    /** Plays the carrier's number check: a one-time token that userAPI.thirdPartyAuthLogin accepts for this phone. */
    public String issueCarrierToken(String phone) {
        synchronized (store) {
            return store.issueCarrierToken(phone);
        }
    }

    /** The client config record clientConfigAPI.queryConfig answers ({"switchNative": ...}); a run may change it. */
    public JsonObject config() {
        synchronized (store) {
            return store.seed.getAsJsonObject("config");
        }
    }

    /** The seed records the server answers from (users with their credit, CMS content); a run may change them. */
    public JsonObject seed() {
        synchronized (store) {
            return store.seed;
        }
    }

    /** Every request answered so far, in order, as "api id -> result code". */
    public List<String> answered() {
        synchronized (answered) {
            return new ArrayList<>(answered);
        }
    }

    /** Lifetimes of SMS codes and of login tokens, in milliseconds (defaults 5 minutes and 7 days). */
    public void setLifetimes(long smsCodeMillis, long loginMillis) {
        synchronized (store) {
            store.setLifetimes(smsCodeMillis, loginMillis);
        }
    }

    /** The latest version's forceStatus (1 forced, 2 optional, 3 none) and the md5 its record gives (null: the package's own). */
    public void setVersion(int forceStatus, String md5Verify) {
        synchronized (store) {
            JsonObject version = store.seed.getAsJsonObject("version");
            version.addProperty("forceStatus", forceStatus);
            version.addProperty("md5Verify", md5Verify);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            String base = baseUrl(ex, path);
            if ("GET".equals(ex.getRequestMethod()) && path.contains("/img/")) {
                send(ex, 200, "image/png", Images.placeholder(path.substring(path.lastIndexOf('/') + 1)));
            } else if ("GET".equals(ex.getRequestMethod()) && path.contains("/download/")) {
                send(ex, 200, "application/vnd.android.package-archive", store.apk());
            } else if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject body = parseBody(read(ex.getRequestBody()));
                String reply = reply(body, ex.getRequestHeaders().getFirst("accessKey"),
                        ex.getRequestHeaders().getFirst("token"), base);
                send(ex, 200, "application/json;charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private String reply(JsonObject body, String headerKey, String headerToken, String base) {
        String id = body == null ? "" : string(body.get("id"));
        JsonObject envelope = new JsonObject();
        if (body != null && body.has("reqNo")) {
            envelope.add("reqNo", body.get("reqNo"));
        }
        envelope.addProperty("respNo", "R" + respNo.incrementAndGet());
        envelope.addProperty("respDate", Store.now());
        String code;
        String message;
        JsonElement data = null;
        try {
            if (body == null || id.isEmpty()) {
                throw new ApiError(GW_BAD_REQUEST, "请求格式错误");
            }
            Api api = apis.get(id);
            if (api == null) {
                throw new ApiError(GW_UNKNOWN_API, "接口不存在: " + id);
            }
            JsonObject param = param(body.get("param"));
            String token = first(headerKey, headerToken, string(body.get("accessKey")), string(body.get("token")),
                    string(param.get("accessKey")), string(param.get("token")));
            synchronized (store) {
                data = api.handle(new Call(param, token, base, store));
            }
            code = OK;
            message = "成功";
        } catch (ApiError e) {
            code = e.code;
            message = e.getMessage();
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = GW_ERROR;
            message = "系统繁忙，请稍后重试";
        }
        System.out.println("[gateway] " + id + " -> " + code + (OK.equals(code) ? "" : " " + message));
        synchronized (answered) {
            answered.add(id + " -> " + code);
        }
        envelope.addProperty("resultCode", code);
        envelope.addProperty("resultMsg", message);
        envelope.addProperty("success", OK.equals(code));
        if (VERSION_API.equals(id)) {
            envelope.add("data", data);
            return GSON.toJson(envelope).replace("{base}", base);
        }
        envelope.addProperty("bizData", data == null ? null : GSON.toJson(data).replace("{base}", base));
        return GSON.toJson(envelope);
    }

    /** The URL of the directory the request was posted to (host from the absolute URI or the Host header). */
    private static String baseUrl(HttpExchange ex, String path) {
        URI uri = ex.getRequestURI();
        String host = uri.getHost() != null
                ? uri.getHost() + (uri.getPort() > 0 ? ":" + uri.getPort() : "")
                : ex.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = "127.0.0.1:" + ex.getLocalAddress().getPort();
        }
        return "http://" + host + path.substring(0, path.lastIndexOf('/') + 1).replaceAll("/$", "");
    }

    /** A JSON object body, or form fields whose values may themselves be JSON text. */
    private static JsonObject parseBody(String body) {
        try {
            if (!body.trim().startsWith("{")) {
                JsonObject form = new JsonObject();
                for (String pair : body.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq <= 0) continue;
                    String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                    String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                    JsonElement parsed;
                    try {
                        parsed = new JsonParser().parse(value);
                    } catch (RuntimeException e) {
                        parsed = null;
                    }
                    if (parsed != null && !parsed.isJsonNull()) {
                        form.add(key, parsed);
                    } else {
                        form.addProperty(key, value);
                    }
                }
                return form;
            }
            JsonElement parsed = new JsonParser().parse(body);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** param as sent: an object, a JSON string holding one, or nothing. */
    private static JsonObject param(JsonElement param) throws ApiError {
        if (param != null && param.isJsonPrimitive() && !param.getAsString().trim().isEmpty()) {
            try {
                param = new JsonParser().parse(param.getAsString());
            } catch (RuntimeException e) {
                throw new ApiError(GW_BAD_REQUEST, "param 格式错误");
            }
        }
        return param != null && param.isJsonObject() ? param.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonElement e) {
        return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    private static String first(String... values) {
        for (String v : values) {
            if (v != null && !v.isEmpty()) return v;
        }
        return "";
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs on its own: java ... gateway.GatewayServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        int port = new GatewayServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Gateway replacement server listening on http://127.0.0.1:" + port + "/"
                + " (gateway: any path, e.g. http://127.0.0.1:" + port + "/gateway/fcpGateway;"
                + " cms host through an http proxy setting of 127.0.0.1:" + port + "). SMS codes are printed here.");
    }
}
