package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import gateway.GatewayServer.Api;
import gateway.GatewayServer.ApiError;
import gateway.GatewayServer.Call;

/**
 * Content that needs no login: the client config, advertisements (splash and carousel), the
 * function grids of Home and Mine, the Home floors, the credit card tips, popups and the latest
 * version (the cms host's id, answered as {data: {version}}).
 */
final class CmsApi {

    private CmsApi() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("clientConfigAPI.queryConfig", CmsApi::config);
        apis.put("cmsAPI.queryEffectAdvertise", c -> {
            JsonObject reply = new JsonObject();
            reply.add("dataList", advertises(c));
            return reply;
        });
        apis.put("appAdvertiseAPI.queryAdvertiseInfo", c -> {
            JsonObject reply = new JsonObject();
            reply.addProperty("type", "Carousel");
            reply.add("list", advertises(c));
            return reply;
        });
        apis.put("appPageAPI.queryPageInfo", CmsApi::pageInfo);
        apis.put("recommendContentAPI.queryHomePageContents", c -> {
            JsonObject reply = new JsonObject();
            reply.add("homePageConfigInfoList", c.store.seed.get("floors"));
            return reply;
        });
        apis.put("appCardAPI.queryCardInfo", c -> {
            JsonObject reply = new JsonObject();
            reply.add("dataList", matching(c.store.seed.getAsJsonArray("cardInfos"), "modelType", c.str("modelType")));
            return reply;
        });
        apis.put("appPopAPI.popUpShow", c -> {
            JsonObject reply = new JsonObject();
            reply.add("items", matching(c.store.seed.getAsJsonArray("popups"), "popUpPage", c.str("popUpPage")));
            return reply;
        });
        apis.put(GatewayServer.VERSION_API, CmsApi::version);
    }

    /** (no param) -> {configKey, configValue}: configValue is the config as a JSON string ({"switchNative": ...}). */
    static JsonElement config(Call c) {
        JsonObject reply = new JsonObject();
        reply.addProperty("configKey", "app_config");
        reply.addProperty("configValue", GatewayServer.GSON.toJson(c.store.seed.get("config")));
        return reply;
    }

    /** {channelId, advertiseType, subType}: advertiseType "2" the splash, "1" with subType "4" the carousel. */
    private static JsonArray advertises(Call c) {
        JsonArray ads = matching(c.store.seed.getAsJsonArray("advertises"), "advertiseType", c.str("advertiseType"));
        return c.str("subType").isEmpty() ? ads : matching(ads, "subType", c.str("subType"));
    }

    /** {channelId, componentType} ("2" Home, "3" Mine) -> {componentType, type, list} of function entries. */
    static JsonElement pageInfo(Call c) throws ApiError {
        JsonElement list = c.store.seed.getAsJsonObject("pages").get(c.str("componentType"));
        JsonObject reply = new JsonObject();
        reply.addProperty("componentType", c.str("componentType"));
        reply.addProperty("type", "Function");
        reply.add("list", list == null ? new JsonArray() : list);
        return reply;
    }

    /**
     * {appChannel, platform, versionCode, mobile, marketingChannel} -> {version: {versionCode,
     * versionName, versionInfo, downUrl, md5Verify, forceStatus}} when the seed's version is newer than
     * versionCode, else {} (no upgrade).
     */
    static JsonElement version(Call c) {
        JsonObject latest = c.store.seed.getAsJsonObject("version");
        JsonObject reply = new JsonObject();
        if (c.integer("versionCode", 0) < latest.get("versionCode").getAsInt()) {
            JsonObject version = latest.deepCopy();
            version.addProperty("downUrl", c.baseUrl + "/download/loan-" + latest.get("versionName").getAsString() + ".apk");
            if (!latest.has("md5Verify") || latest.get("md5Verify").isJsonNull()) {
                version.addProperty("md5Verify", c.store.apkMd5());
            }
            reply.add("version", version);
        }
        return reply;
    }

    private static JsonArray matching(JsonArray items, String key, String value) {
        JsonArray out = new JsonArray();
        for (JsonElement e : items) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                out.add(e);
            }
        }
        return out;
    }
}
