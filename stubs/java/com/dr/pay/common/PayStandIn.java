// Part of the payment SDK stand-in (com.dr.pay): no payment can be made here, so every payment
// answers unpaid. Only test code may switch it to paid: the switch refuses to work where JUnit is
// not on the class path (the app itself).
package com.dr.pay.common;

public final class PayStandIn {

    private static volatile boolean paid;

    private PayStandIn() {
    }

    /** Whether a payment now succeeds; false unless a test said otherwise. */
    public static boolean isPaid() {
        return paid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean value) {
        try {
            Class.forName("org.junit.Test");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("the payment stand-in can only be set to paid by tests");
        }
        paid = value;
    }
}
