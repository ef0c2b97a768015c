// Part of the stand-in servers: the routes of property fees, complaints, repairs, parcels, visitor passes and parking.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class ManagerRoutes {

    private ManagerRoutes() {}

    /** The stored names the upload route gave ("/upload/a,/upload/b") as full image addresses. */
    private static JsonArray images(StubServer.Request r, String names) {
        JsonArray out = new JsonArray();
        if (names != null) {
            for (String name : names.split(",")) {
                if (!name.isEmpty()) {
                    out.add("http://" + r.headers.get("host") + "/aplus" + name);
                }
            }
        }
        return out;
    }

    /** One step of a timeline (ManagerState). */
    private static JsonArray times(String name, int status) {
        JsonObject step = new JsonObject();
        step.addProperty("name", name);
        step.addProperty("date", Store.now());
        step.addProperty("status", status);
        JsonArray times = new JsonArray();
        times.add(step);
        return times;
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-manager.json");

        // property fees: bills of the "bills" table, status 0 unpaid, 1 paid
        server.api("/payment/unPayList", r -> StubServer.ok(Store.page(store.where("bills", row ->
                row.get("memberId").getAsString().equals(r.get("memberId"))
                        && row.get("type").getAsString().equals(r.get("type"))
                        && row.get("status").getAsInt() == 0), r.get("pageNumber"))));
        server.api("/payment/getPayment", r -> {
            JsonObject bill = store.first("bills", "paymentId", r.get("paymentId"));
            return bill == null ? StubServer.fail("账单不存在") : StubServer.ok(bill);
        });
        server.api("/payment/updatePayment", r -> {
            JsonObject bill = store.first("bills", "paymentId", r.get("id"));
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (bill == null || member == null || !bill.get("memberId").getAsString().equals(r.get("memberId"))) {
                return StubServer.fail("账单不存在");
            }
            if (bill.get("status").getAsInt() != 0) {
                return StubServer.fail("该账单已缴费");
            }
            float total = bill.get("totalamount").getAsFloat();
            if (Float.parseFloat(r.get("amount")) != total) {
                return StubServer.fail("缴费金额与账单不符");
            }
            int method = Integer.parseInt(r.get("paymentMethod"));
            if (method != 0) {
                // Alipay, WeChat: no gateway confirms them here, so the bill stays unpaid
                return StubServer.fail("支付未完成，账单未缴");
            }
            float balance = member.get("balance").getAsFloat();
            if (balance < total) {
                return StubServer.fail("余额不足");
            }
            member.addProperty("balance", balance - total);
            bill.addProperty("status", 1);
            bill.addProperty("paymentMethod", method);
            bill.addProperty("modifyDate", Store.now());
            return StubServer.ok(null);
        });
        server.api("/payment/list", r -> {
            List<JsonObject> paid = new ArrayList<>();
            for (JsonObject bill : store.where("bills", "memberId", r.get("memberId"))) {
                if (bill.get("type").getAsString().equals(r.get("type")) && bill.get("status").getAsInt() == 1) {
                    JsonObject row = new JsonObject();
                    row.addProperty("id", bill.get("paymentId").getAsString());
                    row.addProperty("paymentMethod", bill.get("paymentMethod").getAsInt());
                    row.addProperty("amount", bill.get("totalamount").getAsString());
                    row.addProperty("paymentPrice", bill.get("price").getAsString());
                    row.addProperty("paymentNumber", bill.get("number").getAsString());
                    row.addProperty("paymentUnit", bill.get("unit").getAsString());
                    row.addProperty("modifyDate", bill.get("modifyDate").getAsString());
                    paid.add(row);
                }
            }
            return StubServer.ok(Store.page(Store.newestFirst(paid), r.get("pageNumber")));
        });

        // complaints
        server.api("/member/suggest/list", r ->
                StubServer.ok(Store.page(Store.newestFirst(store.where("suggests", "memberId", r.get("memberId"))), r.get("pageNumber"))));
        server.api("/member/suggest/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("type", r.get("typeValue"));
            row.addProperty("address", r.get("address"));
            row.addProperty("content", r.get("content"));
            row.addProperty("images", r.get("images") == null ? "" : r.get("images"));
            row.addProperty("isShare", Boolean.parseBoolean(r.get("isShare")));
            row.addProperty("mobile", member.get("mobile").getAsString());
            row.addProperty("createDate", Store.now());
            row.addProperty("state", 0);
            store.insert("suggests", "suggestId", row);
            return StubServer.ok(null);
        });
        server.api("/member/suggest/getSuggest", r -> {
            JsonObject row = store.first("suggests", "suggestId", r.get("suggestId"));
            if (row == null) {
                return StubServer.fail("投诉不存在");
            }
            JsonObject detail = row.deepCopy();
            detail.add("images", images(r, row.get("images").getAsString()));
            detail.add("times", times(row.get("type").getAsString(), 1));
            return StubServer.ok(detail);
        });

        // repairs
        server.api("/member/repair/list", r ->
                StubServer.ok(Store.page(Store.newestFirst(store.where("repairs", "memberId", r.get("memberId"))), r.get("pageNumber"))));
        server.api("/member/repair/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("content", r.get("content"));
            row.addProperty("images", r.get("images") == null ? "" : r.get("images"));
            row.addProperty("achieveDate", r.get("achieveDate"));
            row.addProperty("mobile", member.get("mobile").getAsString());
            row.addProperty("date", Store.now());
            row.addProperty("status", 0);
            store.insert("repairs", "repairId", row);
            return StubServer.ok(null);
        });
        server.api("/member/repair/getRepair", r -> {
            JsonObject row = store.first("repairs", "repairId", r.get("repairId"));
            if (row == null) {
                return StubServer.fail("报修单不存在");
            }
            JsonObject detail = row.deepCopy();
            detail.add("images", images(r, row.get("images").getAsString()));
            detail.add("times", times(row.get("content").getAsString(), 1));
            return StubServer.ok(detail);
        });

        // parcels kept at the gate, and the couriers who pick up
        server.api("/member/express/list", r ->
                StubServer.ok(Store.page(Store.newestFirst(store.where("expresses", "memberId", r.get("memberId"))), r.get("pageNumber"))));
        server.api("/member/express/submit", r -> {
            JsonObject parcel = store.first("expresses", "no", r.get("no"));
            if (parcel == null) {
                return StubServer.fail("包裹不存在");
            }
            if (parcel.get("isSign").getAsBoolean() || parcel.get("isDelivery").getAsBoolean()) {
                return StubServer.fail("该包裹已申请配送或已领取");
            }
            parcel.addProperty("isDelivery", true);
            parcel.addProperty("status", 0);
            parcel.addProperty("deliveryDate", Store.now());
            return StubServer.ok(null);
        });
        server.api("/member/express/receipt", r -> {
            JsonObject parcel = store.first("expresses", "expressId", r.get("expressId"));
            if (parcel == null) {
                return StubServer.fail("包裹不存在");
            }
            if (parcel.get("isSign").getAsBoolean()) {
                return StubServer.fail("该包裹已领取");
            }
            parcel.addProperty("isSign", true);
            parcel.addProperty("signDate", Store.now());
            return StubServer.ok(null);
        });
        server.api("/common/getExpress", r -> StubServer.ok(store.table("couriers")));

        // visitor passes and visitor parking
        server.api("/common/getPrice", r -> {
            for (JsonObject price : store.where("prices", "communityId", r.get("communityId"))) {
                if (price.get("dataType").getAsString().equals(r.get("dataType"))) {
                    return StubServer.ok(price.get("price"));
                }
            }
            return StubServer.fail("暂无价格");
        });
        server.api("/code/generate", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            int validNum = Integer.parseInt(r.get("validNum"));
            if (validNum <= 0) {
                return StubServer.fail("有效次数无效");
            }
            JsonObject row = new JsonObject();
            for (String field : new String[]{"memberId", "guestReason", "guestMobile", "guestName", "expireDate"}) {
                row.addProperty(field, r.get(field));
            }
            row.addProperty("validNum", validNum);
            row.addProperty("gender", Integer.parseInt(r.get("genderValue")));
            row.addProperty("isDriver", Boolean.parseBoolean(r.get("isDriver")));
            row.addProperty("codeKey", UUID.randomUUID().toString().replace("-", ""));
            row.addProperty("createDate", Store.now());
            row.addProperty("startDate", r.get("date") != null ? r.get("date") : row.get("createDate").getAsString().substring(0, 16));
            row.addProperty("status", 0);
            return StubServer.ok(DoorRoutes.code(store.insert("qcodes", "codeId", row)));
        });
        server.api("/code/list", r -> {
            List<JsonObject> codes = new ArrayList<>();
            Store.newestFirst(store.where("qcodes", "memberId", r.get("memberId"))).forEach(row -> codes.add(DoorRoutes.code(row)));
            return StubServer.ok(Store.page(codes, r.get("pageNumber")));
        });
        server.api("/member/guest/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            String carNum = r.get("carNum");
            // 0 booked, 1 arrived, 2 cancelled, 3 ended (as the parking history reads them)
            for (JsonObject guest : store.where("guests", "carNum", carNum)) {
                if (guest.get("status").getAsInt() <= 1) {
                    return StubServer.fail("该车辆已有预约");
                }
            }
            String start = r.get("achieveDate") != null ? r.get("achieveDate") : r.get("startDate");
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("memberName", member.get("name").getAsString());
            row.addProperty("communityId", r.get("communityId"));
            row.addProperty("carNum", carNum);
            row.addProperty("guestName", r.get("guestName"));
            row.addProperty("gender", r.get("gender") == null ? 0 : Integer.parseInt(r.get("gender")));
            row.addProperty("objective", r.get("objective") == null ? 0 : Integer.parseInt(r.get("objective")));
            row.addProperty("paymentMethod", Integer.parseInt(r.get("paymentMethod")));
            row.addProperty("startDate", start);
            row.addProperty("achieveDate", start);
            row.addProperty("endDate", r.get("endDate"));
            row.addProperty("createDate", Store.now());
            // the visitor price (type 5) for each started hour booked, as the form works it out
            double price = DoorRoutes.price(store, r.get("communityId"), 5);
            long minutes = ChronoUnit.MINUTES.between(LocalDateTime.parse(start, DoorRoutes.MINUTE), LocalDateTime.parse(r.get("endDate"), DoorRoutes.MINUTE));
            row.addProperty("price", DoorRoutes.money(price));
            row.addProperty("amount", DoorRoutes.money(price * Math.ceil(minutes / 60.0)));
            row.addProperty("amountPaid", "0.00");
            row.addProperty("status", 0);
            store.insert("guests", "guestId", row);
            JsonObject reply = StubServer.ok(null);
            reply.addProperty("message", "预约成功，车牌" + carNum);
            return reply;
        });
        server.api("/member/guest/list", r ->
                StubServer.ok(Store.page(Store.newestFirst(store.where("guests", "memberId", r.get("memberId"))), r.get("pageNumber"))));
        server.api("/common/checkJdbcConnect", r -> {
            JsonObject system = store.first("accessSystems", "communityId", r.get("communityId"));
            return StubServer.ok(system != null && system.get("online").getAsBoolean());
        });
    }
}
