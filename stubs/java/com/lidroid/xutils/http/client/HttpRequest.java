// Stand-in for xUtils 2's request class (com.lidroid.xutils.http.client.HttpRequest), for its
// HttpMethod enum.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
