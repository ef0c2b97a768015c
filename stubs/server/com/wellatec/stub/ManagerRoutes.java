// Part of the stand-in servers: the routes of property fees, complaints, repairs, parcels, visitor passes and parking.
package com.wellatec.stub;

final class ManagerRoutes {

    private ManagerRoutes() {}

    static void register(StubServer server) {
    }
}
