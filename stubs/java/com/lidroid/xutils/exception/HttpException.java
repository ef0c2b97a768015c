// Stand-in for xUtils 2's HTTP failure (com.lidroid.xutils.exception.HttpException): why the
// request got no good reply.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String msg) {
        super(msg);
    }
}
