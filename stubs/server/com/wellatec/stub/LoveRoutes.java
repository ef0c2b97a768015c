// Part of the stand-in servers: the routes of the watch server under /watch_1/ and the family-love routes of the main API.
package com.wellatec.stub;

final class LoveRoutes {

    private LoveRoutes() {}

    static void register(StubServer server) {
    }
}
