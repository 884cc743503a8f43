package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import gateway.GatewayServer.Api;
import gateway.GatewayServer.ApiError;
import gateway.GatewayServer.Call;

/** The user's messages (paged, with a read state that stays) and the public notices of the Home marquee. */
final class MessageApi {

    private MessageApi() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("userAPI.queryUserMessage", MessageApi::userMessages);
        apis.put("userAPI.updateMessageState", MessageApi::markRead);
        apis.put("userAPI.queryBankMessage", MessageApi::notices);
    }

    /** {currentPage (from 1), pageSize, msgShowType} -> NotificationListResponse, in the stored order (newest first). */
    static JsonElement userMessages(Call c) throws ApiError {
        return page(c, c.user().list("messages"));
    }

    /** {recordId, msgShowType}: marks one of the user's messages read (isRead "1"). */
    static JsonElement markRead(Call c) throws ApiError {
        Store.User user = c.user();
        for (JsonElement e : user.list("messages")) {
            JsonObject message = e.getAsJsonObject();
            if (message.get("recordId").getAsInt() == c.integer("recordId", -1)) {
                message.addProperty("isRead", "1");
                return new JsonObject();
            }
        }
        throw new ApiError(GatewayServer.BIZ_NOT_FOUND, "消息不存在");
    }

    /** {currentPage, msgShowType} -> NotificationListModel of notices (labels for the marquee); no login needed. */
    static JsonElement notices(Call c) throws ApiError {
        return page(c, c.store.seed.getAsJsonArray("notices"));
    }

    private static JsonObject page(Call c, JsonArray messages) {
        String showType = c.str("msgShowType");
        JsonArray matching = new JsonArray();
        for (JsonElement e : messages) {
            if (showType.isEmpty() || showType.equals(e.getAsJsonObject().get("msgShowType").getAsString())) {
                matching.add(e);
            }
        }
        int size = Math.max(c.integer("pageSize", 10), 1);
        int page = Math.max(c.integer("currentPage", 1), 1);
        JsonArray slice = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(page * size, matching.size()); i++) {
            slice.add(matching.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("totalSize", matching.size());
        reply.addProperty("totalPage", (matching.size() + size - 1) / size);
        reply.addProperty("currentPage", page);
        reply.addProperty("size", size);
        reply.add("messageDtos", slice);
        return reply;
    }
}
