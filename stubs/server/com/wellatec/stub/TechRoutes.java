// Part of the stand-in servers: the routes of blessing and fountain displays, cloud resources and security.
package com.wellatec.stub;

final class TechRoutes {

    private TechRoutes() {}

    static void register(StubServer server) {
    }
}
