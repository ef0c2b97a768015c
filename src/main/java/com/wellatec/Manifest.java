/*
 * Declares the app's custom permission name as a constant for code references.
 */
package com.wellatec;

public final class Manifest {

    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.wellatec.permission.JPUSH_MESSAGE";
    }
}
