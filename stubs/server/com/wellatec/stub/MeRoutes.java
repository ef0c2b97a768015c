// Part of the stand-in servers: the routes of wallet, coupons, points, profile and cars.
package com.wellatec.stub;

final class MeRoutes {

    private MeRoutes() {}

    static void register(StubServer server) {
    }
}
