// Part of the stand-in servers: the routes of sport sessions, challenges and ranks.
// Sessions the app submits go to "sportData" (type 0 rope, 1 treadmill, 2 bike); a session's value
// is its steps (rope) or its distance (treadmill, bike). Ranks sum the values of the day, the last
// 7 or the last 30 days per member. A challenge ("pks") waits with status 0 until the recipient
// concedes (1) or submits a result (2).
package com.wellatec.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class SportRoutes {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

    private SportRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-sport.json");
        for (JsonObject row : store.table("sportData")) {
            if (row.has("daysAgo")) {
                row.addProperty("data", LocalDateTime.now().minusDays(row.remove("daysAgo").getAsLong()).format(DATE));
            }
        }

        server.api("/sportData/submit", r -> {
            if (store.first("members", "memberId", r.get("memberId")) == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject row = new JsonObject();
            r.params.forEach(row::addProperty);
            row.addProperty("type", r.get("deviceType"));
            row.addProperty("data", LocalDateTime.now().format(DATE));
            row.addProperty("frequency", r.get("speed"));
            row.addProperty("heartRate", r.get("pulse"));
            row.addProperty("mode", r.get("modeValue"));
            if (r.get("pkId") != null) {
                JsonObject pk = store.first("pks", "pkId", r.get("pkId"));
                if (pk == null || pk.get("status").getAsInt() != 0) {
                    return StubServer.fail("挑战不存在");
                }
                if (r.get("memberId").equals(pk.get("promoterId").getAsString())) {
                    pk.addProperty("promoterResult", value(row));
                } else if (r.get("memberId").equals(pk.get("recipientId").getAsString())) {
                    pk.addProperty("recipientResult", value(row));
                    pk.addProperty("status", 2);
                } else {
                    return StubServer.fail("挑战不存在");
                }
            }
            store.insert("sportData", "sportDataId", row);
            return StubServer.ok(null);
        });
        server.api("/sportData/list", r -> {
            List<JsonObject> rows = store.where("sportData",
                    row -> text(row, "memberId").equals(r.get("memberId")) && text(row, "type").equals(r.get("type")));
            rows.sort(Comparator.comparing((JsonObject row) -> text(row, "data")).reversed());
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });

        server.api("/member/rank/list", r -> {
            List<JsonObject> ranks = ranks(store, r.get("type"), Integer.parseInt(r.get("time")));
            ranks.forEach(rank -> rank.remove("memberId"));
            return StubServer.ok(Store.page(ranks, r.get("pageNumber")));
        });
        // the member's place in this month's ranking (0 without a session), and whether a challenge waits
        server.api("/member/rank/current", r -> {
            JsonObject current = new JsonObject();
            current.addProperty("rank", 0);
            for (JsonObject rank : ranks(store, r.get("type"), 2)) {
                if (rank.remove("memberId").getAsString().equals(r.get("memberId"))) {
                    current.add("rank", rank.get("rankNo"));
                }
            }
            current.addProperty("hasPk", !store.where("pks", pk -> text(pk, "type").equals(r.get("type"))
                    && text(pk, "recipientId").equals(r.get("memberId")) && pk.get("status").getAsInt() == 0).isEmpty());
            return StubServer.ok(current);
        });

        server.api("/member/pk/list", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject pk : store.where("pks", "type", r.get("type"))) {
                if (text(pk, "promoterId").equals(r.get("memberId")) || text(pk, "recipientId").equals(r.get("memberId"))) {
                    rows.add(athletics(store, pk));
                }
            }
            Collections.reverse(rows);
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });
        server.api("/member/pk/submit", r -> {
            JsonObject recipient = store.first("members", "mobile", r.get("mobile"));
            if (store.first("members", "memberId", r.get("promoterId")) == null) {
                return StubServer.fail("用户不存在");
            }
            if (recipient == null) {
                return StubServer.fail("该号码未注册");
            }
            if (text(recipient, "memberId").equals(r.get("promoterId"))) {
                return StubServer.fail("您不能与自己进行竞技比赛");
            }
            JsonObject pk = new JsonObject();
            pk.addProperty("type", Integer.parseInt(r.get("type")));
            pk.addProperty("status", 0);
            pk.addProperty("promoterId", r.get("promoterId"));
            pk.add("recipientId", recipient.get("memberId"));
            return StubServer.ok(athletics(store, store.insert("pks", "pkId", pk)));
        });
        server.api("/member/pk/hanlde", r -> {
            JsonObject pk = store.first("pks", "pkId", r.get("pkId"));
            if (pk == null || !text(pk, "recipientId").equals(r.get("memberId")) || pk.get("status").getAsInt() != 0) {
                return StubServer.fail("挑战不存在");
            }
            pk.addProperty("status", Integer.parseInt(r.get("operat")));
            return StubServer.ok(null);
        });
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : "";
    }

    /** A session's value: steps for the rope, distance for the treadmill and the bike. */
    private static String value(JsonObject row) {
        return "0".equals(text(row, "type")) ? text(row, "steps") : text(row, "distance");
    }

    /** Members ranked by the sum of their values of one type: time 0 today, 1 the last 7 days, 2 the last 30. */
    private static List<JsonObject> ranks(Store store, String type, int time) {
        LocalDate from = LocalDate.now().minusDays(time == 0 ? 0 : time == 1 ? 6 : 29);
        Map<String, Double> sums = new LinkedHashMap<>();
        for (JsonObject row : store.where("sportData", "type", type)) {
            LocalDate day = LocalDateTime.parse(text(row, "data"), DATE).toLocalDate();
            String v = value(row);
            if (!day.isBefore(from) && !v.isEmpty()) {
                sums.merge(text(row, "memberId"), Double.parseDouble(v), Double::sum);
            }
        }
        List<Map.Entry<String, Double>> order = new ArrayList<>(sums.entrySet());
        order.sort(Map.Entry.<String, Double>comparingByValue().reversed());
        List<JsonObject> ranks = new ArrayList<>();
        for (Map.Entry<String, Double> sum : order) {
            JsonObject member = store.first("members", "memberId", sum.getKey());
            JsonObject rank = new JsonObject();
            rank.addProperty("memberId", sum.getKey());
            rank.addProperty("rankNo", ranks.size() + 1);
            rank.addProperty("mobile", member == null ? "" : text(member, "mobile"));
            rank.addProperty("memberName", member == null ? "" : text(member, "name"));
            if (member != null && member.has("img")) {
                rank.add("memberImg", member.get("img"));
            }
            rank.addProperty("value", sum.getValue());
            ranks.add(rank);
        }
        return ranks;
    }

    /** A challenge as the app reads it, with both members' names, phones and pictures. */
    private static JsonObject athletics(Store store, JsonObject pk) {
        JsonObject out = pk.deepCopy();
        for (String side : new String[] {"promoter", "recipient"}) {
            JsonObject member = store.first("members", "memberId", text(pk, side + "Id"));
            if (member != null) {
                out.addProperty(side + "Name", text(member, "username"));
                out.addProperty(side + "Phone", text(member, "mobile"));
                if (member.has("img")) {
                    out.add(side + "Img", member.get("img"));
                }
            }
        }
        return out;
    }
}
