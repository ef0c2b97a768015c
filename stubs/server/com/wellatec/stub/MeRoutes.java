// Part of the stand-in servers: the routes of wallet, coupons, points, profile and cars.
// The member's balance and points live in the "members" row; a recharge waits unpaid in "payments"
// (the payment is made with the pay SDK, which here answers unpaid), so the balance stays.
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

final class MeRoutes {

    private MeRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-me.json");

        // wallet
        server.api("/member/profile/balance", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            return member == null ? StubServer.fail("用户不存在") : StubServer.ok(number(member, "balance"));
        });
        server.api("/member/diposit/recharge", r -> {
            if (store.first("members", "memberId", r.get("memberId")) == null) {
                return StubServer.fail("用户不存在");
            }
            float money;
            try {
                money = Float.parseFloat(r.get("money"));
            } catch (NumberFormatException | NullPointerException e) {
                return StubServer.fail("充值金额无效");
            }
            if (money <= 0) {
                return StubServer.fail("充值金额无效");
            }
            JsonObject payment = new JsonObject();
            payment.addProperty("member", r.get("memberId"));
            payment.addProperty("sn", "R" + store.nextId());
            payment.addProperty("type", 1);
            payment.addProperty("method", Integer.parseInt(r.get("paymentMethod")));
            payment.addProperty("amount", money);
            payment.addProperty("status", 0);
            payment.addProperty("createDate", Store.now());
            store.insert("payments", "paymentId", payment);
            JsonObject pay = new JsonObject();
            pay.add("sn", payment.get("sn"));
            pay.addProperty("amount", money);
            pay.add("paymentMethod", payment.get("method"));
            pay.addProperty("isSplit", 0);
            return StubServer.ok(pay);
        });
        // type 1: money in (recharges, refunds), type 0: money out; paid records only, newest first
        server.api("/member/payment/list", r -> {
            boolean in = "1".equals(r.get("type"));
            List<JsonObject> rows = store.where("payments", p -> p.get("member").getAsString().equals(r.get("memberId"))
                    && p.get("status").getAsInt() == 1
                    && in == (p.get("type").getAsInt() == 1 || p.get("type").getAsInt() == 6));
            Collections.reverse(rows);
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });

        // coupons and points
        server.api("/member/coupon/list", r ->
                StubServer.ok(Store.page(store.where("memberCoupons", "memberId", r.get("memberId")), r.get("pageNumber"))));
        server.api("/coupon/list", r -> StubServer.ok(Store.page(store.table("coupons"), r.get("pageNumber"))));
        server.api("/member/profile/point", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            return member == null ? StubServer.fail("用户不存在") : StubServer.ok(number(member, "point"));
        });
        server.api("/integeral/index", r -> {
            JsonObject rule = store.first("pointRules", "communityId", r.get("communityId"));
            return rule == null ? StubServer.fail("暂无积分说明") : StubServer.ok(rule.get("content"));
        });
        server.api("/coupon/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            JsonObject coupon = store.first("coupons", "couponId", r.get("couponId"));
            if (member == null || coupon == null) {
                return StubServer.fail(member == null ? "用户不存在" : "电子券不存在");
            }
            int left = Integer.parseInt(number(member, "point")) - coupon.get("point").getAsInt();
            if (left < 0) {
                return StubServer.fail("积分不足");
            }
            member.addProperty("point", left);
            JsonObject mine = coupon.deepCopy();
            mine.remove("point");
            mine.addProperty("memberId", r.get("memberId"));
            mine.addProperty("code", String.valueOf(ThreadLocalRandom.current().nextInt(10000000, 100000000)));
            mine.addProperty("key", store.nextId() + String.valueOf(ThreadLocalRandom.current().nextInt(1000000, 10000000)));
            mine.addProperty("isUse", false);
            store.insert("memberCoupons", "memberCouponId", mine);
            return StubServer.ok(null);
        });

        // profile: the row StartRoutes' /member/profile/index answers from; an empty img keeps the avatar
        server.api("/member/profile/edit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            for (String field : new String[]{"name", "mobile", "height", "weight"}) {
                if (!empty(r.get(field))) {
                    member.addProperty(field, r.get(field));
                }
            }
            // the avatar as the upload route named it, kept as the address the app shows it from
            if (!empty(r.get("img"))) {
                member.addProperty("img", url(r, r.get("img")));
            }
            return StubServer.ok(null);
        });

        // cars: kept with their owner, listed with it as memberId; new cars wait for review
        server.api("/member/car/list", r -> {
            List<JsonObject> rows = store.where("cars", c -> c.get("owner").getAsString().equals(r.get("memberId"))
                    && ("0".equals(r.get("status")) || c.get("verify").getAsInt() == 1));
            List<JsonObject> shown = new ArrayList<>();
            rows.forEach(c -> shown.add(withUrls(r, c)));
            return StubServer.ok("-1".equals(r.get("pageNumber")) ? all(shown) : Store.page(shown, r.get("pageNumber")));
        });
        server.api("/member/car/submit", r -> {
            if (empty(r.get("carNum")) || empty(r.get("image")) || empty(r.get("license"))) {
                return StubServer.fail("请填写车牌并上传车辆和行驶证照片");
            }
            JsonObject car = new JsonObject();
            car.addProperty("owner", r.get("memberId"));
            car.addProperty("carNum", r.get("carNum"));
            car.addProperty("img", r.get("image"));
            car.addProperty("license", r.get("license"));
            car.addProperty("verify", 0);
            car.addProperty("status", 0);
            car.addProperty("createDate", Store.now());
            store.insert("cars", "carId", car);
            return StubServer.ok(null);
        });
        server.api("/member/car/update", r -> {
            JsonObject car = store.first("cars", "carId", r.get("carId"));
            if (car == null) {
                return StubServer.fail("车辆不存在");
            }
            if (!empty(r.get("carNum"))) {
                car.addProperty("carNum", r.get("carNum"));
            }
            if (!empty(r.get("image"))) {
                car.addProperty("img", r.get("image"));
            }
            if (!empty(r.get("license"))) {
                car.addProperty("license", r.get("license"));
            }
            return StubServer.ok(null);
        });
    }

    /** A member's balance or points as the app reads them, as text; a new member has none. */
    private static String number(JsonObject member, String field) {
        return member.has(field) ? member.get(field).getAsString() : "0";
    }

    /** A car as the app shows it: its photos, kept as the upload route's paths, as full addresses; expired once its paid period has ended. */
    private static JsonObject withUrls(StubServer.Request r, JsonObject car) {
        JsonObject copy = car.deepCopy();
        copy.addProperty("hasExpire", car.has("endDate") && Store.past(car.get("endDate").getAsString()));
        copy.add("memberId", car.get("owner"));
        for (String field : new String[]{"img", "license"}) {
            copy.addProperty(field, url(r, car.get(field).getAsString()));
        }
        return copy;
    }

    /** The address of a stored file, from its path under /aplus, on the host the app asked. */
    private static String url(StubServer.Request r, String path) {
        return path.startsWith("/") ? "http://" + r.headers.get("host") + "/aplus" + path : path;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static JsonArray all(List<JsonObject> rows) {
        JsonArray out = new JsonArray();
        rows.forEach(out::add);
        return out;
    }
}
