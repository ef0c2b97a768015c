// Part of the stand-in servers: the routes of shops, goods, cart, orders and payment.
package com.wellatec.stub;

final class ShopRoutes {

    private ShopRoutes() {}

    static void register(StubServer server) {
    }
}
