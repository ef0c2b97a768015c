// Part of the stand-in servers: the routes of sport sessions, challenges and ranks.
package com.wellatec.stub;

final class SportRoutes {

    private SportRoutes() {}

    static void register(StubServer server) {
    }
}
