// Part of the payment SDK stand-in (com.dr.pay): no payment can be made here, so every payment
// answers unpaid. Nothing in the app can switch it; a test may set the private field `paid`
// by reflection, from the test code alone.
package com.dr.pay.common;

public final class PayStandIn {

    private static volatile boolean paid;

    private PayStandIn() {
    }

    /** Whether a payment now succeeds; false unless a test said otherwise. */
    public static boolean isPaid() {
        return paid;
    }
}
