// Part of the stand-in servers: the routes of door opening, QR passes and smart life (guest parking,
// ground locks, parking-space fees and records). The door controller itself is DoorController.
package com.wellatec.stub;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Registers HTTP handlers on the stub server for door opening, visitor QR codes, guest parking and
 * member cars, after loading the door seed data into the shared Store. Each handler reads request
 * fields through r.get, finds rows in Store tables such as members, doors, qcodes, guests, cars,
 * carAlarms and prices, changes those JsonObjects in place, and answers with StubServer.ok or
 * fail. ownCar and guest return a row only when it belongs to the requesting member. charge takes
 * money from a balance and refuses when the balance is short, due bills a guest per started hour
 * at the community's visitor price, and newestFirst orders rows by comparing their date text.
 */
final class DoorRoutes {

    static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private DoorRoutes() {}

    static void register(StubServer server) {
        Store store = server.store;
        store.load("/seed-door.json");

        // door: an open the controller answered, and the member's history
        server.api("/accessSystem/open", r -> {
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (member == null || store.first("doors", "recode", r.get("systemId")) == null) {
                return StubServer.fail("门禁不存在");
            }
            JsonObject row = new JsonObject();
            row.addProperty("memberId", r.get("memberId"));
            row.addProperty("memberName", member.get("name").getAsString());
            row.addProperty("systemId", r.get("systemId"));
            row.addProperty("codeId", r.get("codeId"));
            row.addProperty("operation", r.get("operation"));
            row.addProperty("operationType", r.get("operationType"));
            row.addProperty("date", Store.now());
            store.insert("accessRecords", "id", row);
            return StubServer.ok(null);
        });
        server.api("/accessRecord/list", r ->
                StubServer.ok(Store.page(newestFirst(store.where("accessRecords", "memberId", r.get("memberId")), "date"), r.get("pageNumber"))));

        // visitor QR codes (ManagerRoutes makes and lists them, in "qcodes")
        server.api("/code/getCode", r -> {
            JsonObject row = store.first("qcodes", "codeId", r.get("codeId"));
            return row == null ? StubServer.fail("二维码不存在") : StubServer.ok(code(row));
        });
        server.api("/code/abolish", r -> {
            JsonObject row = store.first("qcodes", "codeId", r.get("codeId"));
            if (row == null || row.get("status").getAsInt() != 0) {
                return StubServer.fail("二维码不能废除");
            }
            row.addProperty("status", 2);
            return StubServer.ok(null);
        });

        // guest parking (ManagerRoutes takes and lists the bookings, in "guests")
        server.api("/member/guest/cancel", r -> {
            JsonObject row = guest(store, r);
            if (row == null || row.get("status").getAsInt() != 0) {
                return StubServer.fail("该预约不能取消");
            }
            row.addProperty("status", 2);
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            charge(member, -Double.parseDouble(row.get("amountPaid").getAsString()));
            return done("取消成功");
        });
        server.api("/member/guest/calculatePayAmount", r -> {
            JsonObject row = guest(store, r);
            return row == null || row.get("status").getAsInt() != 1
                    ? StubServer.fail("当前无需支付") : StubServer.ok(money(due(store, row)));
        });
        server.api("/member/guest/pay", r -> {
            JsonObject row = guest(store, r);
            if (row == null || row.get("status").getAsInt() != 1) {
                return StubServer.fail("当前无需支付");
            }
            double due = due(store, row);
            if (!charge(store.first("members", "memberId", r.get("memberId")), due)) {
                return StubServer.fail("余额不足");
            }
            row.addProperty("amountPaid", money(Double.parseDouble(row.get("amountPaid").getAsString()) + due));
            return StubServer.ok(null);
        });

        // cars (MeRoutes keeps and lists them, in "cars", owner = memberId): ground locks, alarms,
        // parking-space fees and records; what the parking gate and the alarms report is kept on the car
        server.api("/member/car/lock", r -> {
            JsonObject car = ownCar(store, r);
            boolean lock = Boolean.parseBoolean(r.get("lock"));
            if (car == null || lock && !flag(car, "isInPark")) {
                return StubServer.fail("爱车不在车库中，锁定无效");
            }
            car.addProperty("isLock", lock);
            return StubServer.ok(null);
        });
        server.api("/member/carAlarm/grant", r -> {
            JsonObject alarm = store.first("carAlarms", "alarmId", r.get("alarmId"));
            JsonObject car = alarm == null ? null : store.first("cars", "carId", alarm.get("carId").getAsString());
            if (car == null || !car.get("owner").getAsString().equals(r.get("memberId"))) {
                return StubServer.fail("报警不存在");
            }
            alarm.addProperty("status", 2);
            car.remove("alarmId");
            return done("授权成功");
        });
        server.api("/member/carAlarm/list", r -> {
            JsonObject car = ownCar(store, r);
            return car == null ? StubServer.fail("车辆不存在")
                    : StubServer.ok(Store.page(newestFirst(store.where("carAlarms", "carId", r.get("carId")), "createDate"), r.get("pageNumber")));
        });
        server.api("/member/carFee/getStartDate", r -> {
            JsonObject car = ownCar(store, r);
            if (car == null) {
                return StubServer.fail("车辆不存在");
            }
            boolean running = flag(car, "hasPay") && !Store.past(car.get("endDate").getAsString());
            return StubServer.ok(running ? car.get("endDate").getAsString() : LocalDate.now().toString());
        });
        server.api("/member/carFee/submit", r -> {
            JsonObject car = ownCar(store, r);
            JsonObject member = store.first("members", "memberId", r.get("memberId"));
            if (car == null) {
                return StubServer.fail("车辆不存在");
            }
            long days = ChronoUnit.DAYS.between(LocalDate.parse(r.get("start")), LocalDate.parse(r.get("end")));
            if (days <= 0) {
                return StubServer.fail("结束时间无效");
            }
            double amount = days * price(store, r.get("communityId"), 4);
            if (!charge(member, amount)) {
                return StubServer.fail("余额不足");
            }
            if (!flag(car, "hasPay") || Store.past(car.get("endDate").getAsString())) {
                car.addProperty("startDate", r.get("start"));
            }
            car.addProperty("endDate", r.get("end"));
            car.addProperty("hasPay", true);
            JsonObject fee = new JsonObject();
            fee.addProperty("carId", r.get("carId"));
            fee.addProperty("memberId", r.get("memberId"));
            fee.addProperty("start", r.get("start"));
            fee.addProperty("end", r.get("end"));
            fee.addProperty("amount", money(amount));
            store.insert("carFees", "feeId", fee);
            return done("缴费成功");
        });
        server.api("/member/carRecord/list", r -> {
            String field = "1".equals(r.get("type")) ? "outDate" : "inDate";
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject row : store.where("carRecords", "carNum", r.get("carNum"))) {
                String date = row.has(field) ? row.get(field).getAsString().substring(0, 10) : null;
                if (date != null && row.get("memberId").getAsString().equals(r.get("memberId"))
                        && (empty(r.get("start")) || date.compareTo(r.get("start")) >= 0)
                        && (empty(r.get("end")) || date.compareTo(r.get("end")) <= 0)) {
                    rows.add(row);
                }
            }
            return StubServer.ok(Store.page(newestFirst(rows, "createDate"), r.get("pageNumber")));
        });
    }

    /** A QR code as the app reads it: whether it has expired is worked out now. */
    static JsonObject code(JsonObject row) {
        JsonObject copy = row.deepCopy();
        if (row.has("expireDate") && !row.get("expireDate").isJsonNull()) {
            copy.addProperty("isExpire", row.get("expireDate").getAsString().compareTo(LocalDateTime.now().format(MINUTE)) < 0);
        }
        return copy;
    }

    private static JsonObject ownCar(Store store, StubServer.Request r) {
        JsonObject car = store.first("cars", "carId", r.get("carId"));
        return car != null && car.get("owner").getAsString().equals(r.get("memberId")) ? car : null;
    }

    private static JsonObject guest(Store store, StubServer.Request r) {
        JsonObject row = store.first("guests", "guestId", r.get("guestId"));
        return row != null && row.get("memberId").getAsString().equals(r.get("memberId")) ? row : null;
    }

    /** What an arrived guest owes now: each started hour since arrival at the visitor price (type 5), less what was paid. */
    private static double due(Store store, JsonObject guest) {
        String since = guest.get(guest.has("actualStart") ? "actualStart" : "startDate").getAsString();
        long minutes = ChronoUnit.MINUTES.between(LocalDateTime.parse(since, MINUTE), LocalDateTime.now());
        double owed = price(store, guest.get("communityId").getAsString(), 5) * Math.max(1, Math.ceil(minutes / 60.0));
        return Math.max(0, owed - Double.parseDouble(guest.get("amountPaid").getAsString()));
    }

    static double price(Store store, String communityId, int dataType) {
        for (JsonObject row : store.where("prices", "communityId", communityId)) {
            if (row.get("dataType").getAsInt() == dataType) {
                return Double.parseDouble(row.get("price").getAsString());
            }
        }
        return 0;
    }

    /** Takes the amount from the member's balance (a negative amount refunds); false when it is short. */
    private static boolean charge(JsonObject member, double amount) {
        double balance = member.get("balance").getAsDouble();
        if (balance < amount) {
            return false;
        }
        member.addProperty("balance", balance - amount);
        return true;
    }

    /** A success reply with its own message, for the screens that show it. */
    private static JsonObject done(String message) {
        JsonObject reply = StubServer.ok(null);
        reply.addProperty("message", message);
        return reply;
    }

    static String money(double value) {
        return String.format("%.2f", value);
    }

    /** A state of a car; false until the gate, the alarms or a payment set it. */
    private static boolean flag(JsonObject row, String field) {
        return row.has(field) && row.get(field).getAsBoolean();
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    /** The rows by their date field, newest first. */
    private static List<JsonObject> newestFirst(List<JsonObject> rows, String field) {
        List<JsonObject> copy = new ArrayList<>(rows);
        copy.sort(Comparator.comparing((JsonObject row) -> row.get(field).getAsString()).reversed());
        return copy;
    }
}
