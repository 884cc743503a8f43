package gateway;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import gateway.GatewayServer.Api;
import gateway.GatewayServer.ApiError;
import gateway.GatewayServer.Call;

/**
 * Credit and orders of the logged-in user: the credit card on Home, the loan check before borrowing,
 * bills, loan records, repayments, VIP (right) purchases and info, and the union login to a partner
 * lender. Order statuses are the app's: 1000 lending, 1001 lending failed, 1002/1100 repaying or
 * unpaid, 1200 settled, 1300 overdue, 1500 queued. subBizType "SZ" is a VIP fee, "CL" a cash loan.
 */
final class LoanApi {

    private static final List<String> UNSETTLED = Arrays.asList("1002", "1100", "1300", "1500");
    private static final List<String> IN_PROGRESS = Arrays.asList("1000", "1500");

    private LoanApi() {
    }

    static void register(Map<String, Api> apis) {
        apis.put("creditAPI.queryCreditInfo", LoanApi::creditInfo);
        apis.put("userAPI.queryLoanBasicInfo", LoanApi::loanBasicInfo);
        apis.put("userAPI.queryLoanList", LoanApi::loanList);
        apis.put("userAPI.queryRightLoanList", LoanApi::rightLoanList);
        apis.put("repayAPI.queryRepayListPage", LoanApi::repayList);
        apis.put("rightAPI.queryRightBasicInfo", LoanApi::rightInfo);
        apis.put("artermisAuthAPI.supplierUnionLogin", LoanApi::supplierUnionLogin);
    }

    /** (no param) -> CreditInfo: the credit record, with what is still free of the limit and the open orders. */
    static JsonElement creditInfo(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject credit = user.obj("credit");
        int status = credit.get("creditStatus").getAsInt();
        BigDecimal owed = BigDecimal.ZERO;
        int open = 0;
        for (JsonElement e : orders(user)) {
            JsonObject order = e.getAsJsonObject();
            String state = order.get("orderStatus").getAsString();
            if (UNSETTLED.contains(state)) {
                open++;
                if ("CL".equals(order.get("subBizType").getAsString())) {
                    owed = owed.add(new BigDecimal(order.get("orderAmount").getAsString()));
                }
            }
        }
        BigDecimal limit = credit.get("creditAmount").getAsBigDecimal();
        JsonObject reply = new JsonObject();
        reply.addProperty("creditStatus", status);
        reply.addProperty("creditAmount", limit);
        reply.addProperty("availableAmount", status == 3 ? limit.subtract(owed).max(BigDecimal.ZERO) : BigDecimal.ZERO);
        reply.add("totalCreditStep", credit.get("totalCreditStep"));
        reply.add("finishedCreditStep", credit.get("finishedCreditStep"));
        reply.add("creditRetryDays", credit.get("creditRetryDays"));
        reply.add("creditRetryDaysRate", credit.get("creditRetryDaysRate"));
        reply.add("dayAssetRate", credit.get("dayAssetRate"));
        reply.addProperty("unclearedLoanOrderNums", open);
        reply.add("isDiversionUser", credit.get("isDiversionUser"));
        // a record on a mutually exclusive product, when the seed gives one; the user's own orders are no such record
        if (credit.has("mutexInfo")) {
            reply.add("mutexInfo", credit.get("mutexInfo"));
        }
        return reply;
    }

    /** (no param) -> {isExistLoaningRecord, isExistOverdueBill} as 0/1, read before the loan page opens. */
    static JsonElement loanBasicInfo(Call c) throws ApiError {
        Store.User user = c.user();
        int lending = 0;
        int overdue = 0;
        for (JsonElement e : user.list("loans")) {
            String state = e.getAsJsonObject().get("orderStatus").getAsString();
            lending |= IN_PROGRESS.contains(state) ? 1 : 0;
            overdue |= "1300".equals(state) ? 1 : 0;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("isExistLoaningRecord", lending);
        reply.addProperty("isExistOverdueBill", overdue);
        reply.add("creditAmount", user.obj("credit").get("creditAmount"));
        return reply;
    }

    /**
     * {queryType, sortType, forClOrder} -> OrderModule.orderList. queryType 1: every order (loan
     * records); 2: the unsettled bills, VIP fees included. forClOrder true keeps cash loans only;
     * sortType 1 puts the newest first.
     */
    static JsonElement loanList(Call c) throws ApiError {
        Store.User user = c.user();
        boolean clOnly = "true".equals(c.str("forClOrder"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : clOnly ? user.list("loans") : orders(user)) {
            JsonObject order = e.getAsJsonObject();
            if (c.integer("queryType", 1) != 2 || UNSETTLED.contains(order.get("orderStatus").getAsString())) {
                list.add(order);
            }
        }
        if (c.integer("sortType", 0) == 1) {
            list.sort((a, b) -> b.get("orderDate").getAsString().compareTo(a.get("orderDate").getAsString()));
        }
        return orderList("orderList", list);
    }

    /** {queryType} -> OrderModule.orderList of VIP (right) purchases: 1 the unpaid ones, 2 all of them. */
    static JsonElement rightLoanList(Call c) throws ApiError {
        Store.User user = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : user.list("purchases")) {
            JsonObject order = e.getAsJsonObject();
            if (c.integer("queryType", 2) != 1 || UNSETTLED.contains(order.get("orderStatus").getAsString())) {
                list.add(order);
            }
        }
        return orderList("orderList", list);
    }

    /** {currentPage (from 1), pageSize} -> OrderModule as repayDetailList, newest first, one page of it. */
    static JsonElement repayList(Call c) throws ApiError {
        Store.User user = c.user();
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : user.list("repayments")) {
            all.add(e.getAsJsonObject());
        }
        int size = Math.max(c.integer("pageSize", 15), 1);
        int page = Math.max(c.integer("currentPage", 1), 1);
        List<JsonObject> slice = all.subList(Math.min((page - 1) * size, all.size()), Math.min(page * size, all.size()));
        JsonObject reply = orderList("repayDetailList", slice);
        reply.addProperty("totalSize", all.size());
        reply.addProperty("currentPage", page);
        return reply;
    }

    /** (no param) -> RightInfoResponse; isAlreadyBuyRights when a VIP fee has been paid. */
    static JsonElement rightInfo(Call c) throws ApiError {
        Store.User user = c.user();
        JsonObject reply = user.obj("right").deepCopy();
        boolean bought = false;
        for (JsonElement e : user.list("purchases")) {
            bought |= "1200".equals(e.getAsJsonObject().get("orderStatus").getAsString());
        }
        reply.addProperty("isAlreadyBuyRights", bought);
        return reply;
    }

    /** {productCode, flowNo, token} -> {message, targetUrl}: the partner's entry page with a one-time union token. */
    static JsonElement supplierUnionLogin(Call c) throws ApiError {
        Store.User user = c.user();
        for (JsonElement e : c.store.seed.getAsJsonArray("partners")) {
            JsonObject partner = e.getAsJsonObject();
            if (partner.get("productCode").getAsString().equals(c.str("productCode"))) {
                String flowNo = c.str("flowNo").isEmpty() ? partner.get("flowNo").getAsString() : c.str("flowNo");
                String unionToken = Store.md5Hex(user.phone + partner + c.store.nextRecordId());
                JsonObject reply = new JsonObject();
                reply.addProperty("message", "联合登录成功");
                reply.addProperty("targetUrl", partner.get("entryUrl").getAsString()
                        + "?flowNo=" + flowNo + "&unionToken=" + unionToken);
                return reply;
            }
        }
        throw new ApiError(GatewayServer.BIZ_NOT_FOUND, "合作产品不存在");
    }

    private static JsonArray orders(Store.User user) {
        JsonArray all = new JsonArray();
        all.addAll(user.list("loans"));
        all.addAll(user.list("purchases"));
        return all;
    }

    private static JsonObject orderList(String key, List<JsonObject> list) {
        JsonArray array = new JsonArray();
        for (JsonObject o : list) {
            array.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add(key, array);
        return reply;
    }
}
