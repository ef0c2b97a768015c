/*
 * Response with a header plus a single typed payload, returned by getObject.
 */
package com.wellatec.network;

public class BaseObjectType<T> extends BaseHeader {

    public T data;

    public T getObject() {
        return data;
    }
}
