// Part of the stand-in servers: the routes of shops, service providers, goods, cart, orders and
// payment, and the flea market. Merchants and goods come from seed-shop.json; carts, orders and
// listings are kept as the app sends them. The wallet (method 0) pays from the member's balance;
// Alipay and WeChat orders stay unpaid here (the payment SDK's notice never comes to a stand-in).
package com.wellatec.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the shop, service and flea-market flows over the shared Store's rows. Cart rows belong to
 * one member each. Order submit groups them by each goods' merchant into one order per merchant,
 * all sharing one paySn, while o2o books a single service. Each cart route ends with cartChanged
 * so the member's quantity field follows the cart.
 */
final class ShopRoutes {

    private ShopRoutes() {}

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString() : null;
    }

    private static boolean contains(JsonObject row, String field, String keyword) {
        String value = text(row, field);
        return value != null && value.contains(keyword);
    }

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-shop.json");

        // shops (type 0) and service providers (type 1) of a community, by name when a keyword is given
        server.api("/member/goods/merchantList", r -> {
            String keyword = r.get("keyword");
            return StubServer.ok(Store.page(store.where("merchants", m ->
                    r.get("communityId") != null && r.get("communityId").equals(text(m, "communityId"))
                            && r.get("type").equals(text(m, "type"))
                            && (keyword == null || contains(m, "name", keyword))), r.get("pageNumber")));
        });
        server.api("/member/goods/goodsList", r -> {
            JsonObject merchant = store.first("merchants", "merchantId", r.get("merchantId"));
            // The type must match the merchant's own type, so asking for shop goods of a service
            // provider gives an empty list rather than an error.
            if (merchant == null || !text(merchant, "type").equals(r.get("type"))) {
                return StubServer.ok(new JsonArray());
            }
            return StubServer.ok(Store.page(store.where("goods", g -> r.get("merchantId").equals(text(g, "merchantId"))
                    && g.get("isSale").getAsBoolean()), r.get("pageNumber")));
        });
        // the cloud hub's services (water delivery type 2, house rent and sale type 0) of a community
        server.api("/member/goods/goodsListByType", r -> StubServer.ok(Store.page(store.where("goods", g -> {
            JsonObject merchant = store.first("merchants", "merchantId", text(g, "merchantId"));
            return merchant != null && text(merchant, "communityId").equals(r.get("communityId"))
                    && "1".equals(text(merchant, "type")) && r.get("type").equals(text(g, "type"))
                    && g.get("isSale").getAsBoolean();
        }), r.get("pageNumber"))));
        server.api("/member/goods/getGoods", r -> {
            JsonObject goods = store.first("goods", "goodsId", r.get("goodsId"));
            return goods == null ? StubServer.fail("商品不存在") : StubServer.ok(goods);
        });

        // cart
        server.api("/member/cart/add", r -> {
            JsonObject goods = store.first("goods", "goodsId", r.get("goodsId"));
            if (goods == null || !goods.get("isSale").getAsBoolean()) {
                return StubServer.fail("商品已下架");
            }
            int quantity = Integer.parseInt(r.get("quantity"));
            for (JsonObject item : store.where("cart", "memberId", r.get("memberId"))) {
                // Goods already in the cart raise that row's quantity instead of adding a second
                // row: 2 in the cart plus 3 gives 5.
                if (r.get("goodsId").equals(text(item, "goodsId"))) {
                    item.addProperty("quantity", item.get("quantity").getAsInt() + quantity);
                    return cartChanged(store, r.get("memberId"));
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("memberId", r.get("memberId"));
            item.addProperty("goodsId", r.get("goodsId"));
            item.addProperty("goodsName", text(goods, "name"));
            item.addProperty("quantity", quantity);
            item.add("price", goods.get("price"));
            item.addProperty("isSale", true);
            store.insert("cart", "itemId", item);
            return cartChanged(store, r.get("memberId"));
        });
        server.api("/member/cart/edit", r -> {
            JsonObject item = cartItem(store, r);
            if (item == null) {
                return StubServer.fail("购物车中没有该商品");
            }
            item.addProperty("quantity", Integer.parseInt(r.get("quantity")));
            return cartChanged(store, r.get("memberId"));
        });
        server.api("/member/cart/delete", r -> {
            JsonObject item = cartItem(store, r);
            if (item == null) {
                return StubServer.fail("购物车中没有该商品");
            }
            store.table("cart").remove(item);
            return cartChanged(store, r.get("memberId"));
        });
        server.api("/member/cart/clear", r -> {
            store.table("cart").removeAll(store.where("cart", "memberId", r.get("memberId")));
            return cartChanged(store, r.get("memberId"));
        });
        server.api("/member/cart/list", r -> StubServer.ok(store.where("cart", "memberId", r.get("memberId"))));
        server.api("/member/cart/quantity", r -> StubServer.ok(cartQuantity(store, r.get("memberId"))));

        // orders: one per shop from the cart, or one service booking
        server.api("/member/order/submit", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            List<JsonObject> items = store.where("cart", "memberId", r.get("memberId"));
            if (member == null || items.isEmpty()) {
                return StubServer.fail("购物车是空的");
            }
            Map<String, List<JsonObject>> byMerchant = new LinkedHashMap<>();
            double amount = 0;
            for (JsonObject item : items) {
                JsonObject goods = store.first("goods", "goodsId", text(item, "goodsId"));
                byMerchant.computeIfAbsent(text(goods, "merchantId"), k -> new ArrayList<>()).add(item);
                // The total uses the price copied into the cart row when it was added: 2 at 3.5
                // plus 1 at 4 charges 11.0.
                amount += item.get("price").getAsDouble() * item.get("quantity").getAsInt();
            }
            int method = Integer.parseInt(r.get("paymentMethod"));
            String sn = store.nextId();
            // The wallet is charged once for the whole cart before any order exists; with a short
            // balance, no order is created and the cart stays.
            if (method == 0 && !payFromWallet(store, member, amount, sn)) {
                return StubServer.fail("余额不足");
            }
            for (List<JsonObject> group : byMerchant.values()) {
                // Each merchant's orderSn is sn plus a fresh id, so two shops give two orders
                // whose paySn both equal sn.
                JsonObject order = order(store, member, r, group, 0, method, sn + "-" + store.nextId());
                order.addProperty("paySn", sn);
            }
            store.table("cart").removeAll(items);
            cartChanged(store, r.get("memberId"));
            return StubServer.ok(pay(sn, amount, method, byMerchant.size() > 1 ? 1 : 0));
        });
        server.api("/member/order/o2o", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            JsonObject goods = store.first("goods", "goodsId", r.get("goodsId"));
            if (member == null || goods == null || !goods.get("isSale").getAsBoolean()) {
                return StubServer.fail("服务已下架");
            }
            JsonObject item = new JsonObject();
            item.addProperty("goodsId", r.get("goodsId"));
            item.add("price", goods.get("price"));
            item.addProperty("quantity", Integer.parseInt(r.get("quantity")));
            // The charged amount and the order's own total are both price times quantity: a price
            // of 20 with quantity 3 gives 60.0.
            double amount = goods.get("price").getAsDouble() * Integer.parseInt(r.get("quantity"));
            int method = Integer.parseInt(r.get("paymentMethod"));
            String sn = store.nextId();
            if (method == 0 && !payFromWallet(store, member, amount, sn)) {
                return StubServer.fail("余额不足");
            }
            JsonObject order = order(store, member, r, Collections.singletonList(item), 1, method, sn);
            return StubServer.ok(pay(text(order, "orderSn"), amount, method, 0));
        });
        server.api("/member/order/list", r ->
                StubServer.ok(Store.page(Store.newestFirst(store.where("orders", "memberId", r.get("memberId"))), r.get("pageNumber"))));
        server.api("/member/order/pay", r -> {
            JsonObject order = store.first("orders", "orderSn", r.get("sn"));
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (order == null || member == null || !text(order, "memberId").equals(r.get("memberId"))) {
                return StubServer.fail("订单不存在");
            }
            if (order.get("paymentStatus").getAsInt() != 0 || order.get("orderStatus").getAsInt() == 3) {
                return StubServer.fail("订单无需支付");
            }
            double amount = order.get("price").getAsDouble();
            int method = Integer.parseInt(r.get("paymentMethod"));
            if (method == 0) {
                if (!payFromWallet(store, member, amount, text(order, "orderSn"))) {
                    return StubServer.fail("余额不足");
                }
                order.addProperty("paymentStatus", 1);
            }
            order.addProperty("paymentMethod", method);
            return StubServer.ok(pay(text(order, "orderSn"), amount, method, 0));
        });
        server.api("/member/order/cancel", r -> {
            JsonObject order = store.first("orders", "orderSn", r.get("sn"));
            if (order == null || order.get("shippingStatus").getAsInt() != 0 || order.get("hasDistribute").getAsBoolean()
                    || order.get("orderStatus").getAsInt() == 3) {
                return StubServer.fail("订单不能取消");
            }
            // Only wallet-paid orders get a refund to the balance, along with a type 6 record that
            // /member/payment/list counts as money in.
            if (order.get("paymentStatus").getAsInt() == 1 && order.get("paymentMethod").getAsInt() == 0) {
                JsonObject member = store.first("members", "memberId", text(order, "memberId"));
                member.addProperty("balance", member.get("balance").getAsDouble() + order.get("price").getAsDouble());
                walletRecord(store, member, 6, order.get("price").getAsDouble(), text(order, "orderSn"));
            }
            order.addProperty("orderStatus", 3);
            return StubServer.ok(null);
        });
        server.api("/member/order/receipt", r -> {
            JsonObject order = store.first("orders", "orderSn", r.get("sn"));
            if (order == null || order.get("shippingStatus").getAsInt() != 1) {
                return StubServer.fail("订单尚未发货");
            }
            order.addProperty("shippingStatus", 2);
            return StubServer.ok(null);
        });

        // flea market: listings of members, bookings of other members, the buyer the seller picks
        server.api("/member/product/otherList", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            String community = r.get("communityId") != null ? r.get("communityId") : member == null ? null : text(member, "communityId");
            String keyword = r.get("keyword");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : Store.newestFirst(store.table("products"))) {
                // Only other members' listings appear here: approved (status 1), on sale, not yet
                // given to a buyer, and matching the keyword in name or description.
                if (!r.get("memberId").equals(text(p, "memberId")) && p.get("status").getAsInt() == 1
                        && p.get("isSale").getAsBoolean() && !p.get("isComplete").getAsBoolean()
                        && text(p, "communityId").equals(community)
                        && (keyword == null || contains(p, "name", keyword) || contains(p, "discript", keyword))) {
                    rows.add(product(store, p, r.get("memberId")));
                }
            }
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });
        server.api("/member/product/myList", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject p : Store.newestFirst(store.where("products", "memberId", r.get("memberId")))) {
                rows.add(product(store, p, r.get("memberId")));
            }
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });
        server.api("/member/product/myOrder", r -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject join : Store.newestFirst(store.where("productJoins", "memberId", r.get("memberId")))) {
                JsonObject p = product(store, store.first("products", "productId", text(join, "productId")), r.get("memberId"));
                p.add("isWinner", join.get("isWinner"));
                rows.add(p);
            }
            return StubServer.ok(Store.page(rows, r.get("pageNumber")));
        });
        server.api("/member/product/create", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null) {
                return StubServer.fail("用户不存在");
            }
            JsonObject p = new JsonObject();
            p.addProperty("memberId", r.get("memberId"));
            p.addProperty("communityId", text(member, "communityId"));
            p.addProperty("memberName", text(member, "name"));
            p.addProperty("memberMobile", text(member, "mobile"));
            for (String field : new String[]{"name", "discript", "img", "price"}) {
                p.addProperty(field, r.get(field));
            }
            p.addProperty("status", 0);
            p.addProperty("isSale", true);
            p.addProperty("isComplete", false);
            p.addProperty("createDate", Store.now());
            store.insert("products", "productId", p);
            return StubServer.ok(null);
        });
        server.api("/member/product/getProduct", r -> {
            JsonObject p = store.first("products", "productId", r.get("productId"));
            if (p == null) {
                return StubServer.fail("商品不存在");
            }
            JsonObject detail = product(store, p, text(p, "memberId"));
            JsonArray members = new JsonArray();
            store.where("productJoins", "productId", r.get("productId")).forEach(members::add);
            detail.add("members", members);
            return StubServer.ok(detail);
        });
        server.api("/member/product/sale", r -> {
            JsonObject p = store.first("products", "productId", r.get("productId"));
            if (p == null) {
                return StubServer.fail("商品不存在");
            }
            p.addProperty("isSale", Boolean.parseBoolean(r.get("isSale")));
            return StubServer.ok(null);
        });
        server.api("/member/product/delete", r -> {
            JsonObject p = store.first("products", "productId", r.get("productId"));
            if (p == null) {
                return StubServer.fail("商品不存在");
            }
            store.table("products").remove(p);
            store.table("productJoins").removeAll(store.where("productJoins", "productId", r.get("productId")));
            return StubServer.ok(null);
        });
        server.api("/member/product/join", r -> {
            JsonObject p = store.first("products", "productId", r.get("productId"));
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (p == null || member == null || !p.get("isSale").getAsBoolean() || p.get("isComplete").getAsBoolean()) {
                return StubServer.fail("商品已下架");
            }
            if (r.get("memberId").equals(text(p, "memberId"))) {
                return StubServer.fail("不能预约自己的商品");
            }
            if (joined(store, r.get("productId"), r.get("memberId")) != null) {
                return StubServer.fail("您已预约过该商品");
            }
            JsonObject join = new JsonObject();
            join.addProperty("productId", r.get("productId"));
            join.addProperty("memberId", r.get("memberId"));
            join.addProperty("memberName", text(member, "name"));
            join.addProperty("memberMobile", text(member, "mobile"));
            join.add("memberImg", member.get("img"));
            join.addProperty("memberAddress", text(member, "communityName") + " - " + text(member, "doorNum"));
            join.addProperty("isWinner", false);
            // Bookings go straight into the table, not through insert, and are found by productId
            // and memberId in joined.
            store.table("productJoins").add(join);
            return StubServer.ok(null);
        });
        server.api("/member/product/bingo", r -> {
            JsonObject p = store.first("products", "productId", r.get("productId"));
            JsonObject join = joined(store, r.get("productId"), r.get("winnerId"));
            if (p == null || join == null || p.get("isComplete").getAsBoolean()) {
                return StubServer.fail("该会员没有预约此商品");
            }
            join.addProperty("isWinner", true);
            p.addProperty("isComplete", true);
            return StubServer.ok(null);
        });
    }

    /** How many pieces the member's cart holds. */
    private static int cartQuantity(Store store, String memberId) {
        int quantity = 0;
        for (JsonObject item : store.where("cart", "memberId", memberId)) {
            quantity += item.get("quantity").getAsInt();
        }
        return quantity;
    }

    /** Keeps the count on the member too, where the login and profile replies carry it. */
    private static JsonObject cartChanged(Store store, String memberId) {
        JsonObject member = store.first("members", "memberId", memberId);
        if (member != null) {
            member.addProperty("quantity", cartQuantity(store, memberId));
        }
        return StubServer.ok(null);
    }

    private static JsonObject cartItem(Store store, StubServer.Request r) {
        JsonObject item = store.first("cart", "itemId", r.get("itemId"));
        // An item belonging to another member counts as absent, so edit and delete fail with the
        // not-in-cart message.
        return item != null && r.get("memberId").equals(text(item, "memberId")) ? item : null;
    }

    /** Takes the amount from the member's balance; false when the balance is short. */
    private static boolean payFromWallet(Store store, JsonObject member, double amount, String sn) {
        double balance = member.get("balance").getAsDouble();
        if (balance < amount) {
            return false;
        }
        member.addProperty("balance", balance - amount);
        walletRecord(store, member, 0, amount, sn);
        return true;
    }

    /** The wallet's record (MeRoutes' "payments"): type 0 an order paid, 6 a refund. */
    private static void walletRecord(Store store, JsonObject member, int type, double amount, String sn) {
        JsonObject payment = new JsonObject();
        payment.add("member", member.get("memberId"));
        payment.addProperty("sn", sn);
        payment.addProperty("type", type);
        payment.addProperty("method", 0);
        payment.addProperty("amount", amount);
        payment.addProperty("status", 1);
        payment.addProperty("createDate", Store.now());
        store.insert("payments", "paymentId", payment);
    }

    /** A new order of the member's, from cart items or a booked service (goodsId, price, quantity). */
    private static JsonObject order(Store store, JsonObject member, StubServer.Request r, List<JsonObject> items,
                                    int type, int method, String sn) {
        JsonObject merchant = null;
        JsonArray lines = new JsonArray();
        double amount = 0;
        for (JsonObject item : items) {
            JsonObject goods = store.first("goods", "goodsId", text(item, "goodsId"));
            // The merchant ends up as the last item's merchant; cart orders arrive already grouped
            // by merchant, so every item agrees.
            merchant = store.first("merchants", "merchantId", text(goods, "merchantId"));
            JsonObject line = new JsonObject();
            line.addProperty("goodsId", text(goods, "goodsId"));
            line.addProperty("goodsName", text(goods, "name"));
            line.add("img", goods.get("imgs"));
            line.add("goodPrice", item.get("price"));
            line.add("goodsNum", item.get("quantity"));
            line.add("isSale", goods.get("isSale"));
            lines.add(line);
            amount += item.get("price").getAsDouble() * item.get("quantity").getAsInt();
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderSn", sn);
        order.addProperty("memberId", text(member, "memberId"));
        order.addProperty("createDate", Store.now());
        order.addProperty("orderStatus", 0);
        order.addProperty("price", String.valueOf(amount));
        order.addProperty("type", type);
        order.addProperty("memberName", text(member, "name"));
        order.addProperty("memberMobile", text(member, "mobile"));
        order.addProperty("memberAddress", text(member, "communityName") + " - " + text(member, "doorNum"));
        order.addProperty("merchantName", text(merchant, "name"));
        order.add("merchantImg", merchant.get("avatar"));
        order.add("merchantMobile", merchant.get("mobile"));
        order.add("merchantAddress", merchant.get("address"));
        order.addProperty("memo", r.get("memo"));
        order.add("goods", lines);
        order.addProperty("paymentMethod", method);
        // Only wallet orders start paid, because payFromWallet has already run before order is
        // called.
        order.addProperty("paymentStatus", method == 0 ? 1 : 0);
        order.addProperty("shippingStatus", 0);
        order.addProperty("isMerchantShipping", false);
        order.addProperty("hasDistribute", false);
        order.addProperty("distributeDate", r.get("distributeDate"));
        return store.insert("orders", "orderId", order);
    }

    private static JsonObject pay(String sn, double amount, int method, int isSplit) {
        JsonObject pay = new JsonObject();
        pay.addProperty("sn", sn);
        pay.addProperty("amount", amount);
        pay.addProperty("paymentMethod", method);
        pay.addProperty("isSplit", isSplit);
        return pay;
    }

    private static JsonObject joined(Store store, String productId, String memberId) {
        for (JsonObject join : store.where("productJoins", "productId", productId)) {
            if (join.get("memberId").getAsString().equals(memberId)) {
                return join;
            }
        }
        return null;
    }

    /** A listing as a member sees it: how many booked it, and whether this member did. */
    private static JsonObject product(Store store, JsonObject p, String memberId) {
        JsonObject copy = p.deepCopy();
        copy.addProperty("count", store.where("productJoins", "productId", text(p, "productId")).size());
        copy.addProperty("hasChoose", joined(store, text(p, "productId"), memberId) != null);
        return copy;
    }
}
