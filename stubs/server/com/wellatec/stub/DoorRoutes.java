// Part of the stand-in servers: the routes of door opening, QR passes and smart life.
package com.wellatec.stub;

final class DoorRoutes {

    private DoorRoutes() {}

    static void register(StubServer server) {
    }
}
