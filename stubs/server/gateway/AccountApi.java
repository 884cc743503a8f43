/*
 * Each gateway API name is mapped to a handler that reads its request fields through Call and
 * keeps its state in the shared Store. Image codes gate SMS sending, and SMS codes or a carrier
 * token gate login. Both logins go through loginReply, which creates the user the first time the
 * phone is seen and returns the accessKey issued by store.login. The remaining handlers read the
 * user from the call or record data on them.
 */
package gateway;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;
import java.util.Map;

import gateway.GatewayServer.Api;
import gateway.GatewayServer.ApiError;
import gateway.GatewayServer.Call;

/**
 * Sign-in and the user record: image code, SMS code, SMS login, carrier-token login, user info,
 * the modify-phone config, the push id and app events.
 */
final class AccountApi {

    private AccountApi() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("userAPI.getImgVerifyCode", AccountApi::imageCode);
        apis.put("userAPI.sendOTP", AccountApi::sendOtp);
        apis.put("userAPI.login", AccountApi::login);
        apis.put("userAPI.thirdPartyAuthLogin", AccountApi::thirdPartyLogin);
        apis.put("userAPI.queryUserInfo", AccountApi::userInfo);
        apis.put("userAPI.modifyPhoneNumberConfig", c -> {
            c.user();
            return c.store.seed.get("modifyPhoneConfig");
        });
        apis.put("userExternalAPI.saveExternalInfo", AccountApi::saveExternalInfo);
        apis.put("behaviorEventAPI.appEventReport", AccountApi::eventReport);
    }

    /** {otpType, mobile} -> ImageCodeResponse: a fresh image code when this phone needs one. */
    static JsonElement imageCode(Call c) throws ApiError {
        String phone = c.str("mobile");
        Store.checkPhone(phone);
        JsonObject reply = new JsonObject();
        boolean need = c.store.needsImageCode(phone);
        reply.addProperty("isNeedImageVerifyCode", need);
        reply.addProperty("base64Image",
                need ? "data:image/png;base64," + Base64.getEncoder().encodeToString(Images.captcha(c.store.issueImageCode(phone))) : "");
        return reply;
    }

    /**
     * {otpType, mobile, imgVerifyCode} -> SMSResponse. Type "0" (login) is open to anyone, with the
     * image code when the phone needs one; other types go to the logged-in user's own phone.
     */
    static JsonElement sendOtp(Call c) throws ApiError {
        String type = c.str("otpType").isEmpty() ? "0" : c.str("otpType");
        String phone = c.str("mobile");
        if ("0".equals(type)) {
            Store.checkPhone(phone);
            if (c.store.needsImageCode(phone)) {
                c.store.checkImageCode(phone, c.str("imgVerifyCode"));
            }
        } else {
            Store.User user = c.user();
            if (!phone.isEmpty() && !phone.equals(user.phone)) {
                throw new ApiError(GatewayServer.BIZ_PHONE, "手机号与登录账号不一致");
            }
            phone = user.phone;
        }
        c.store.issueSms(phone, type);
        JsonObject reply = new JsonObject();
        reply.addProperty("respNo", "SMS" + c.store.nextRecordId());
        return reply;
    }

    /** {loginType, mobile, verifyCode, ...} -> LoginResponse with the accessKey later calls carry. */
    static JsonElement login(Call c) throws ApiError {
        String phone = c.str("mobile");
        Store.checkPhone(phone);
        c.store.checkSms(phone, "0", c.str("verifyCode"), true);
        return loginReply(c.store, phone);
    }

    /** {accessToken, type, appChannelId} -> ThirdPartyAuthResponse; the token comes from the carrier's number check. */
    static JsonElement thirdPartyLogin(Call c) throws ApiError {
        String phone = c.store.takeCarrierToken(c.str("accessToken"));
        if (phone == null) {
            throw new ApiError(GatewayServer.BIZ_AUTH_TOKEN, "一键登录认证失败，请使用手机号登录");
        }
        return loginReply(c.store, phone);
    }

    private static JsonObject loginReply(Store store, String phone) {
        boolean existed = store.user(phone) != null;
        Store.User user = store.findOrCreate(phone);
        boolean firstLogin = !user.data.has("loggedIn");
        user.data.addProperty("loggedIn", true);
        JsonObject profile = user.obj("profile");
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.str("userId"));
        reply.addProperty("thirdUserNo", user.str("thirdUserNo"));
        reply.addProperty("mobile", phone);
        reply.addProperty("accessKey", store.login(user));
        reply.addProperty("businessType", "ZAXD");
        reply.addProperty("loginName", phone);
        reply.addProperty("email", "");
        reply.addProperty("status", "1");
        reply.add("userName", profile.get("userName"));
        reply.addProperty("nickName", "");
        reply.addProperty("engName", "");
        reply.addProperty("imgUrl", "");
        reply.addProperty("sex", "");
        reply.addProperty("isSilentRegister", !existed);
        reply.addProperty("isNewUserData", firstLogin);
        return reply;
    }

    /** {accessKey} -> QryUserResponse: the profile with the states worked out from cards, password and credit. */
    static JsonElement userInfo(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject reply = user.obj("profile").deepCopy();
        reply.addProperty("phoneNo", user.phone);
        reply.addProperty("isTxnPwdSet", user.tradePwdMd5 == null ? 0 : 1);
        reply.addProperty("creditStatus", creditStatusName(user.obj("credit").get("creditStatus").getAsInt()));
        JsonObject debit = null;
        boolean creditCard = false;
        for (JsonElement e : user.list("cards")) {
            JsonObject card = e.getAsJsonObject();
            if ("2".equals(card.get("bankCardType").getAsString())) {
                creditCard = true;
            } else if (debit == null || card.get("isDefaultCard").getAsInt() == 1) {
                debit = card;
            }
        }
        reply.addProperty("isDebitCardBind", debit == null ? 0 : 1);
        reply.addProperty("isCreditCardBind", creditCard ? 1 : 0);
        if (debit != null) {
            JsonObject info = new JsonObject();
            info.addProperty("cardNo", TradePwdApi.mask(debit.get("cardNo").getAsString()));
            info.add("bankCode", debit.get("bankCode"));
            info.add("bankName", debit.get("bankName"));
            info.add("phoneNo", debit.get("phoneNo"));
            info.add("isAgreementAuth", debit.get("isAgreementAuth"));
            reply.add("debitCardInfo", info);
        }
        return reply;
    }

    /** CreditInfo's numeric status as QryUserResponse names it. */
    static String creditStatusName(int status) {
        switch (status) {
            case 2:
                return "PROCESSING";
            case 3:
                return "SUCCESS";
            case 4:
            case 99:
                return "FAILED";
            default:
                return "NOT_APPLIED";
        }
    }

    /** {auroraRegisterId}: kept on the logged-in user, or among the anonymous devices. */
    static JsonElement saveExternalInfo(Call c) throws ApiError {
        String id = c.str("auroraRegisterId");
        if (id.isEmpty()) {
            throw new ApiError(GatewayServer.BIZ_PARAM, "auroraRegisterId 不能为空");
        }
        Store.User user = c.userOrNull();
        if (user != null) {
            user.pushId = id;
        } else if (!c.store.anonymousPushIds.contains(id)) {
            c.store.anonymousPushIds.add(id);
        }
        return new JsonObject();
    }

    /** {eventType}: recorded on the logged-in user with its time. */
    static JsonElement eventReport(Call c) throws ApiError {
        Store.User user = c.user();
        String type = c.str("eventType");
        if (type.isEmpty()) {
            throw new ApiError(GatewayServer.BIZ_PARAM, "eventType 不能为空");
        }
        user.events.add(Store.now() + " " + type);
        JsonObject reply = new JsonObject();
        reply.addProperty("eventCount", user.events.size());
        return reply;
    }
}
