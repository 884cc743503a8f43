package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;

import gateway.GatewayServer.ApiError;

/**
 * The replacement gateway's state: users by phone (seeded from seed.json, created on first login),
 * the SMS and image codes it issued, login tokens, the RSA private key that opens trade passwords,
 * and the upgrade package.
 */
final class Store {

    /** One user: the seed record (profile, credit, right, cards, loans, purchases, repayments, messages). */
    static final class User {
        final String phone;
        final JsonObject data;
        String tradePwdMd5;
        String pushId;
        final List<String> events = new ArrayList<>();

        User(String phone, JsonObject data) {
            this.phone = phone;
            this.data = data;
        }

        JsonObject obj(String key) {
            return data.getAsJsonObject(key);
        }

        JsonArray list(String key) {
            return data.getAsJsonArray(key);
        }

        String str(String key) {
            JsonElement e = data.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }
    }

    private static final class Code {
        final String value;
        final long expiresAt;
        boolean used;
        boolean identityChecked;

        Code(String value, long expiresAt) {
            this.value = value;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Login {
        final String phone;
        final long expiresAt;

        Login(String phone, long expiresAt) {
            this.phone = phone;
            this.expiresAt = expiresAt;
        }
    }

    /** SMS sends for one phone within an hour after which an image code is asked for. */
    private static final int SENDS_BEFORE_IMAGE_CODE = 3;

    final JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Code> smsCodes = new HashMap<>();
    private final Map<String, Code> imageCodes = new HashMap<>();
    private final Map<String, List<Long>> smsSends = new HashMap<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, String> carrierTokens = new HashMap<>();
    final List<String> anonymousPushIds = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;
    private final byte[] apk;
    private long smsMillis = 5 * 60 * 1000L;
    private long loginMillis = 7 * 24 * 3600 * 1000L;
    private int nextUser = 20001;
    private int nextRecord = 90001;

    Store() {
        seed = loadSeed();
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            User user = new User(u.get("phone").getAsString(), u);
            if (u.has("tradePassword")) {
                user.tradePwdMd5 = md5Hex(u.get("tradePassword").getAsString());
            }
            users.put(user.phone, user);
        }
        try {
            byte[] der = Base64.getDecoder().decode(seed.get("rsaPrivateKey").getAsString());
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (Exception e) {
            throw new IllegalStateException("rsaPrivateKey in seed.json", e);
        }
        apk = buildApk(seed.getAsJsonObject("version"));
    }

    /** seed.json from the class path beside this class, else from stubs/server/gateway under the working directory. */
    private static JsonObject loadSeed() {
        try (InputStream in = open()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    private static InputStream open() throws IOException {
        InputStream in = Store.class.getResourceAsStream("seed.json");
        return in != null ? in : new FileInputStream(new File("stubs/server/gateway/seed.json"));
    }

    void setLifetimes(long smsCodeMillis, long loginMillis) {
        this.smsMillis = smsCodeMillis;
        this.loginMillis = loginMillis;
    }

    User user(String phone) {
        return users.get(phone);
    }

    /** Finds the user by phone or registers a new one from the seed's newUser template. */
    User findOrCreate(String phone) {
        User user = users.get(phone);
        if (user == null) {
            JsonObject data = seed.getAsJsonObject("newUser").deepCopy();
            data.addProperty("phone", phone);
            data.addProperty("userId", "U" + nextUser);
            data.addProperty("thirdUserNo", "T" + nextUser++);
            data.addProperty("created", true);
            for (JsonElement m : data.getAsJsonArray("messages")) {
                m.getAsJsonObject().addProperty("recordId", nextRecord++);
                m.getAsJsonObject().addProperty("sendTime", now());
            }
            user = new User(phone, data);
            users.put(phone, user);
        }
        return user;
    }

    static void checkPhone(String phone) throws ApiError {
        if (!phone.matches("1\\d{10}")) {
            throw new ApiError(GatewayServer.BIZ_PHONE, "请输入正确的手机号");
        }
    }

    // ── SMS and image codes ──

    String issueSms(String phone, String otpType) {
        String code = digits(6);
        smsCodes.put(phone + "|" + otpType, new Code(code, System.currentTimeMillis() + smsMillis));
        List<Long> sends = smsSends.computeIfAbsent(phone, k -> new ArrayList<>());
        sends.add(System.currentTimeMillis());
        System.out.println("[gateway] SMS code for " + phone + " (otpType " + otpType + "): " + code);
        return code;
    }

    /** Accepts only the last code issued for phone and type, unexpired and unused; consume uses it up. */
    void checkSms(String phone, String otpType, String value, boolean consume) throws ApiError {
        Code code = liveSms(phone, otpType);
        if (!code.value.equals(value)) {
            throw new ApiError(GatewayServer.BIZ_SMS_WRONG, "验证码错误");
        }
        if (consume) {
            code.used = true;
        }
    }

    /** Records that the holder of this code passed the identity check (needed before a reset). */
    void markIdentityChecked(String phone, String otpType) throws ApiError {
        liveSms(phone, otpType).identityChecked = true;
    }

    boolean identityChecked(String phone, String otpType) {
        Code code = smsCodes.get(phone + "|" + otpType);
        return code != null && code.identityChecked;
    }

    private Code liveSms(String phone, String otpType) throws ApiError {
        Code code = smsCodes.get(phone + "|" + otpType);
        if (code == null || code.used || System.currentTimeMillis() > code.expiresAt) {
            throw new ApiError(GatewayServer.BIZ_SMS_INVALID, "验证码已失效，请重新获取");
        }
        return code;
    }

    String smsCode(String phone, String otpType) {
        Code code = smsCodes.get(phone + "|" + otpType);
        return code == null ? null : code.value;
    }

    /** A seeded user may always need one; otherwise a phone needs one after 3 SMS sends within an hour. */
    boolean needsImageCode(String phone) {
        User user = users.get(phone);
        if (user != null && user.data.has("requireImageCode") && user.data.get("requireImageCode").getAsBoolean()) {
            return true;
        }
        List<Long> sends = smsSends.get(phone);
        if (sends == null) {
            return false;
        }
        for (Iterator<Long> it = sends.iterator(); it.hasNext(); ) {
            if (it.next() < System.currentTimeMillis() - 3600 * 1000L) it.remove();
        }
        return sends.size() >= SENDS_BEFORE_IMAGE_CODE;
    }

    String issueImageCode(String phone) {
        String code = digits(4);
        imageCodes.put(phone, new Code(code, System.currentTimeMillis() + smsMillis));
        System.out.println("[gateway] image code for " + phone + ": " + code);
        return code;
    }

    void checkImageCode(String phone, String value) throws ApiError {
        Code code = imageCodes.get(phone);
        if (code == null || code.used || System.currentTimeMillis() > code.expiresAt || !code.value.equals(value)) {
            throw new ApiError(GatewayServer.BIZ_IMAGE_CODE, "请输入正确的图形验证码");
        }
        code.used = true;
    }

    String imageCode(String phone) {
        Code code = imageCodes.get(phone);
        return code == null ? null : code.value;
    }

    // ── logins ──

    String login(User user) {
        String token = hex(16);
        logins.put(token, new Login(user.phone, System.currentTimeMillis() + loginMillis));
        return token;
    }

    User userByToken(String token) throws ApiError {
        if (token == null || token.isEmpty()) {
            throw new ApiError(GatewayServer.LOGIN_UNKNOWN, "请先登录");
        }
        Login login = logins.get(token);
        if (login == null) {
            throw new ApiError(GatewayServer.LOGIN_UNKNOWN, "登录信息无效，请重新登录");
        }
        if (System.currentTimeMillis() > login.expiresAt) {
            throw new ApiError(GatewayServer.LOGIN_EXPIRED, "登录已失效，请重新登录");
        }
        return users.get(login.phone);
    }

    String issueCarrierToken(String phone) {
        String token = hex(16);
        carrierTokens.put(token, phone);
        return token;
    }

    /** The phone a carrier token stands for, once; null for a token the carrier never issued. */
    String takeCarrierToken(String token) {
        return carrierTokens.remove(token);
    }

    int nextRecordId() {
        return nextRecord++;
    }

    // ── trade password ──

    /** Opens a Base64 RSA/ECB/PKCS1Padding ciphertext made with the public key RsaUtils.PUBLIC_KEY of the app. */
    String decrypt(String base64) throws ApiError {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] plain = cipher.doFinal(Base64.getMimeDecoder().decode(base64.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiError(GatewayServer.BIZ_PARAM, "密码解析失败");
        }
    }

    static String md5Hex(String text) {
        return md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }

    static String md5Hex(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ── upgrade package ──

    byte[] apk() {
        return apk.clone();
    }

    String apkMd5() {
        return md5Hex(apk);
    }

    /** A small zip standing in for the new version's package, the same bytes on every start. */
    private static byte[] buildApk(JsonObject version) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                ZipEntry entry = new ZipEntry("version.txt");
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(("upgrade package " + version.get("versionName").getAsString() + " ("
                        + version.get("versionCode").getAsString() + ") from the replacement server\n")
                        .getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }
}
