package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import gateway.GatewayServer.Api;
import gateway.GatewayServer.ApiError;
import gateway.GatewayServer.Call;

/**
 * The trade password (kept as the MD5 of the plain password; it arrives RSA-encrypted) and what its
 * flows need: the SMS code check, the identity check against the user's ID and debit cards, and the
 * bound card list.
 */
final class TradePwdApi {

    private TradePwdApi() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("userAPI.verifyOTP", TradePwdApi::verifyOtp);
        apis.put("userAPI.setUserTradePwd", TradePwdApi::setPassword);
        apis.put("userAPI.verifyPassword", TradePwdApi::verifyPassword);
        apis.put("userAPI.modifyPassword", TradePwdApi::modifyPassword);
        apis.put("userAPI.verifyIdentifyAuth", TradePwdApi::verifyIdentity);
        apis.put("bindCardAPI.queryBindCardList", TradePwdApi::cardList);
    }

    /** {otpType, mobile, verifyCode}: checks the code without using it up (the next step sends it again). */
    static JsonElement verifyOtp(Call c) throws ApiError {
        Store.User user = c.user();
        c.store.checkSms(user.phone, otpType(c), c.str("verifyCode"), false);
        return new JsonObject();
    }

    /** {initType, mobile, verifyCode, password: RSA(plain)}: the first trade password. */
    static JsonElement setPassword(Call c) throws ApiError {
        Store.User user = c.user();
        if (user.tradePwdMd5 != null) {
            throw new ApiError(GatewayServer.BIZ_TRADE_PWD_STATE, "交易密码已设置");
        }
        String plain = plain(c, "password");
        c.store.checkSms(user.phone, "3", c.str("verifyCode"), true);
        user.tradePwdMd5 = Store.md5Hex(plain);
        return new JsonObject();
    }

    /** {passwordType, password: RSA(MD5 hex of plain)}: checks the current trade password. */
    static JsonElement verifyPassword(Call c) throws ApiError {
        Store.User user = c.user();
        String md5 = plain(c, "password");
        if (user.tradePwdMd5 == null) {
            throw new ApiError(GatewayServer.BIZ_TRADE_PWD_STATE, "尚未设置交易密码");
        }
        if (!user.tradePwdMd5.equalsIgnoreCase(md5)) {
            throw new ApiError(GatewayServer.BIZ_TRADE_PWD_WRONG, "交易密码错误");
        }
        return new JsonObject();
    }

    /**
     * operationType "2": {oldPassword, password}, both RSA(plain), changes a known password.
     * operationType "1": {mobile, verifyCode, password} resets it, once the same code has passed the
     * identity check.
     */
    static JsonElement modifyPassword(Call c) throws ApiError {
        Store.User user = c.user();
        String plain = plain(c, "password");
        if ("2".equals(c.str("operationType"))) {
            if (user.tradePwdMd5 == null) {
                throw new ApiError(GatewayServer.BIZ_TRADE_PWD_STATE, "尚未设置交易密码");
            }
            if (!user.tradePwdMd5.equals(Store.md5Hex(plain(c, "oldPassword")))) {
                throw new ApiError(GatewayServer.BIZ_TRADE_PWD_WRONG, "原交易密码错误");
            }
        } else if ("1".equals(c.str("operationType"))) {
            c.store.checkSms(user.phone, "3", c.str("verifyCode"), false);
            if (!c.store.identityChecked(user.phone, "3")) {
                throw new ApiError(GatewayServer.BIZ_IDENTITY, "请先完成身份验证");
            }
            c.store.checkSms(user.phone, "3", c.str("verifyCode"), true);
        } else {
            throw new ApiError(GatewayServer.BIZ_PARAM, "operationType 错误");
        }
        user.tradePwdMd5 = Store.md5Hex(plain);
        return new JsonObject();
    }

    /** {certNo, userName, cardNo, otpType, mobile, verifyCode}: the user's own ID, name and one of their debit cards. */
    static JsonElement verifyIdentity(Call c) throws ApiError {
        Store.User user = c.user();
        c.store.checkSms(user.phone, otpType(c), c.str("verifyCode"), false);
        JsonObject profile = user.obj("profile");
        boolean same = !c.str("certNo").isEmpty()
                && c.str("certNo").equalsIgnoreCase(profile.get("certNo").getAsString())
                && c.str("userName").equals(profile.get("userName").getAsString());
        boolean card = false;
        for (JsonElement e : user.list("cards")) {
            JsonObject bank = e.getAsJsonObject();
            card |= "1".equals(bank.get("bankCardType").getAsString())
                    && bank.get("cardNo").getAsString().equals(c.str("cardNo").replace(" ", ""));
        }
        if (!same || !card) {
            throw new ApiError(GatewayServer.BIZ_IDENTITY, "身份信息与银行卡信息不一致");
        }
        c.store.markIdentityChecked(user.phone, otpType(c));
        return new JsonObject();
    }

    /** {bankCardType} ("1" debit, "2" credit, empty for all) -> BankCardListModel, card numbers masked. */
    static JsonElement cardList(Call c) throws ApiError {
        Store.User user = c.user();
        String type = c.str("bankCardType");
        JsonArray cards = new JsonArray();
        for (JsonElement e : user.list("cards")) {
            JsonObject card = e.getAsJsonObject();
            if (type.isEmpty() || type.equals(card.get("bankCardType").getAsString())) {
                JsonObject copy = card.deepCopy();
                copy.addProperty("cardNo", mask(card.get("cardNo").getAsString()));
                cards.add(copy);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("bankCardList", cards);
        return reply;
    }

    /** 6222020200112233445 -> 622202*********3445 */
    static String mask(String cardNo) {
        if (cardNo.length() <= 10) {
            return cardNo;
        }
        StringBuilder sb = new StringBuilder(cardNo.substring(0, 6));
        for (int i = 6; i < cardNo.length() - 4; i++) sb.append('*');
        return sb.append(cardNo.substring(cardNo.length() - 4)).toString();
    }

    private static String otpType(Call c) {
        return c.str("otpType").isEmpty() ? "3" : c.str("otpType");
    }

    private static String plain(Call c, String key) throws ApiError {
        if (c.str(key).isEmpty()) {
            throw new ApiError(GatewayServer.BIZ_PARAM, key + " 不能为空");
        }
        return c.store.decrypt(c.str(key));
    }
}
