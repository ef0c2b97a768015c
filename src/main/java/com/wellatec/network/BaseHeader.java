/*
 * Shared response header carrying a status code and message text.
 */
package com.wellatec.network;

public abstract class BaseHeader {
    public int status;

    public String message;

}
