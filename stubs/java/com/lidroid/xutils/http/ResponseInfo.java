// Stand-in for xUtils 2's reply holder (com.lidroid.xutils.http.ResponseInfo): the reply body.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
