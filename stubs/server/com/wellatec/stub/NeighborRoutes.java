// Part of the stand-in servers: the routes of neighbourhood posts, comments and notices.
package com.wellatec.stub;

final class NeighborRoutes {

    private NeighborRoutes() {}

    static void register(StubServer server) {
    }
}
