// Part of the stand-in servers: the routes of blessing and fountain displays, cloud resources and security
// (applications and their wallet payment, camera channels and their alarms, the family setting,
// face-device records). Seeded from seed-tech.json with what the property and the devices create.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class TechRoutes {

    private TechRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-tech.json");
        // prices (ManagerRoutes answers /common/getPrice from "prices"): data type 0 the bless prices a
        // minute by kind, 2 the fountain, 3 the fountain with music
        server.api("/cloudResource/list", r -> StubServer.ok(store.where("cloudResources",
                row -> row.get("communityId").getAsString().equals(r.get("communityId"))
                        && row.get("type").getAsString().equals(r.get("type")))));

        server.api("/bless/submit", r -> {
            JsonObject row = application(store, r);
            if (row == null) {
                return StubServer.fail("用户不存在");
            }
            row.addProperty("endDate", r.get("playEndDate"));
            row.addProperty("type", Integer.parseInt(r.get("dataType")));
            for (String field : new String[]{"content", "image", "music", "radio"}) {
                row.addProperty(field, r.get(field));
            }
            row.addProperty("isRepeat", Boolean.parseBoolean(r.get("isRepeat")));
            row.addProperty("auditStatus", 0);
            row.addProperty("paymentStatus", 0);
            store.insert("blesses", "blessId", row);
            return StubServer.ok(null);
        });
        server.api("/bless/list", r -> StubServer.ok(Store.page(Store.newestFirst(expiry(store.where("blesses", "memberId", r.get("memberId")))), r.get("pageNumber"))));
        server.api("/bless/pay", r -> pay(store, r, "blesses", "blessId", "auditStatus", "paymentStatus"));

        server.api("/fountain/submit", r -> {
            JsonObject row = application(store, r);
            if (row == null) {
                return StubServer.fail("用户不存在");
            }
            row.addProperty("type", Integer.parseInt(r.get("type")));
            row.addProperty("dataType", Integer.parseInt(r.get("dataType")));
            row.addProperty("content", r.get("content"));
            row.addProperty("music", r.get("music"));
            row.addProperty("isMusic", r.get("music") != null && !r.get("music").isEmpty());
            row.addProperty("auditState", 0);
            row.addProperty("paymentState", 0);
            store.insert("fountains", "fountainId", row);
            return StubServer.ok(null);
        });
        server.api("/fountain/list", r -> StubServer.ok(Store.page(Store.newestFirst(expiry(store.where("fountains", "memberId", r.get("memberId")))), r.get("pageNumber"))));
        server.api("/fountain/pay", r -> pay(store, r, "fountains", "fountainId", "auditState", "paymentState"));

        // security: the member's camera channels (type 1 children's places, 2 home), their alarm records
        server.api("/member/security/channelList", r -> {
            List<JsonObject> channels = new ArrayList<>();
            for (JsonObject row : store.where("channels", "memberId", r.get("memberId"))) {
                if (r.get("type") == null || row.get("type").getAsString().equals(r.get("type"))) {
                    JsonObject channel = onHost(row.deepCopy(), r);
                    channel.addProperty("hasSecurity", store.where("records", row2 ->
                            row2.get("channelId").getAsString().equals(row.get("channelId").getAsString())
                                    && row2.get("status").getAsInt() == 0).size());
                    channels.add(channel);
                }
            }
            return StubServer.ok(r.get("pageNumber") == null ? StubServer.GSON.toJsonTree(channels) : Store.page(channels, r.get("pageNumber")));
        });
        server.api("/member/security/recordList", r -> {
            List<JsonObject> records = store.where("records", row -> row.get("memberId").getAsString().equals(r.get("memberId"))
                    && (r.get("status") == null || row.get("status").getAsString().equals(r.get("status"))));
            return StubServer.ok(alerts(store, r, Store.page(Store.newestFirst(records), r.get("pageNumber"))));
        });
        server.api("/member/security/recordListByChannelId", r -> {
            JsonArray records = new JsonArray();
            Store.newestFirst(store.where("records", "channelId", r.get("channelId"))).forEach(records::add);
            return StubServer.ok(alerts(store, r, records));
        });
        server.api("/member/security/getRecord", r -> {
            JsonObject record = store.first("records", "recordId", r.get("recordId"));
            if (record == null) {
                return StubServer.fail("预警不存在");
            }
            JsonArray one = new JsonArray();
            one.add(record);
            return StubServer.ok(alerts(store, r, one).get(0));
        });
        // hands an untouched alarm to the property (status 1) or ignores it (3)
        server.api("/member/security/grant", r -> {
            JsonObject record = store.first("records", "recordId", r.get("recodId"));
            if (record == null || !record.get("memberId").getAsString().equals(r.get("memberId"))) {
                return StubServer.fail("预警不存在");
            }
            if (record.get("status").getAsInt() != 0 || record.get("isGrant").getAsBoolean()) {
                return StubServer.fail("该预警已处理");
            }
            int status = Integer.parseInt(r.get("status"));
            record.addProperty("status", status);
            record.addProperty("isGrant", status == 1);
            return StubServer.ok(null);
        });
        server.api("/member/security/getSetting", r -> StubServer.ok(store.first("securitySettings", "memberId", r.get("memberId"))));
        server.api("/member/security/updateSetting", r -> {
            JsonObject row = store.first("securitySettings", "memberId", r.get("memberId"));
            if (row == null) {
                row = new JsonObject();
                row.addProperty("memberId", r.get("memberId"));
                store.table("securitySettings").add(row);
            }
            row.addProperty("isOpen", Boolean.parseBoolean(r.get("isOpen")));
            row.addProperty("isAllDay", Boolean.parseBoolean(r.get("isAllDay")));
            row.addProperty("start", r.get("start"));
            row.addProperty("end", r.get("end"));
            return StubServer.ok(null);
        });

        server.api("/faceDeviceRecord/deviceList", r -> StubServer.ok(Store.page(store.where("faceDevices", "memberId", r.get("memberId")), r.get("pageNumber"))));
        server.api("/faceDeviceRecord/recordList", r -> StubServer.ok(Store.page(Store.newestFirst(store.where("faceRecords",
                row -> row.get("memberId").getAsString().equals(r.get("memberId"))
                        && (r.get("faceDevicePersonId") == null || row.get("faceDevicePersonId").getAsString().equals(r.get("faceDevicePersonId"))))),
                r.get("pageNumber"))));
    }

    /** The fields a bless and a fountain application share, from the member and the request. */
    private static JsonObject application(Store store, StubServer.Request r) {
        JsonObject member = store.first("members", "memberId", r.get("memberId"));
        if (member == null) {
            return null;
        }
        JsonObject row = new JsonObject();
        row.addProperty("memberId", r.get("memberId"));
        row.addProperty("memberName", member.get("name").getAsString());
        row.addProperty("applicat", r.get("applicat"));
        row.addProperty("startDate", r.get("playStartDate"));
        row.addProperty("cost", r.get("cost"));
        row.addProperty("createDate", Store.now());
        return row;
    }

    /** Marks each application with whether it has expired now. */
    private static List<JsonObject> expiry(List<JsonObject> rows) {
        rows.forEach(row -> row.addProperty("isExpire", expired(row)));
        return rows;
    }

    /** Whether the end of an application's play time (a fountain's: its start) has passed. */
    private static boolean expired(JsonObject row) {
        return Store.past(row.get(row.has("endDate") ? "endDate" : "startDate").getAsString());
    }

    /** Pays an approved, unpaid application of the member from the wallet (method 0). */
    private static JsonObject pay(Store store, StubServer.Request r, String table, String idField, String audit, String payment) {
        JsonObject row = store.first(table, idField, r.get(idField));
        JsonObject member = store.first("members", "memberId", r.get("memberId"));
        if (row == null || member == null || !row.get("memberId").getAsString().equals(r.get("memberId"))) {
            return StubServer.fail("订单不存在");
        }
        if (row.get(audit).getAsInt() != 1 || expired(row)) {
            return StubServer.fail("订单未审核通过");
        }
        if (row.get(payment).getAsInt() != 0) {
            return StubServer.fail("订单已支付");
        }
        if (!"0".equals(r.get("payMethod"))) {
            return StubServer.fail("不支持的支付方式");
        }
        BigDecimal balance = member.get("balance").getAsBigDecimal();
        BigDecimal cost = new BigDecimal(row.get("cost").getAsString());
        if (balance.compareTo(cost) < 0) {
            return StubServer.fail("余额不足");
        }
        member.addProperty("balance", balance.subtract(cost));
        row.addProperty(payment, 1);
        // the wallet's record (MeRoutes' "payments"): type 0, money out
        JsonObject record = new JsonObject();
        record.addProperty("member", r.get("memberId"));
        record.addProperty("sn", "T" + store.nextId());
        record.addProperty("type", 0);
        record.addProperty("method", 0);
        record.addProperty("amount", cost);
        record.addProperty("status", 1);
        record.addProperty("createDate", Store.now());
        store.insert("payments", "paymentId", record);
        return StubServer.ok(null);
    }

    /** A channel as the app reads it: its camera is this machine, at the host and port the app asked (the host setting). */
    private static JsonObject onHost(JsonObject channel, StubServer.Request r) {
        String host = r.headers.get("host");
        channel.addProperty("channelIp", host.substring(0, host.lastIndexOf(':')));
        channel.addProperty("channelPort", host.substring(host.lastIndexOf(':') + 1));
        return channel;
    }

    /** Alarm records as the app reads them: each with its channel's fields. */
    private static JsonArray alerts(Store store, StubServer.Request r, JsonArray records) {
        JsonArray out = new JsonArray();
        for (int i = 0; i < records.size(); i++) {
            JsonObject record = records.get(i).getAsJsonObject();
            JsonObject alert = onHost(store.first("channels", "channelId", record.get("channelId").getAsString()).deepCopy(), r);
            record.entrySet().forEach(e -> alert.add(e.getKey(), e.getValue()));
            out.add(alert);
        }
        return out;
    }
}
