package com.wellatec.network;

/**
 * The one host setting: every server the app talks to (main API, uploads and images, the watch
 * server, the SMS gateway, the door controller) is reached through it. It points at this machine.
 */
public final class Host {

    public static String HOST = "127.0.0.1";
    public static int PORT = 8080;

    private Host() {}

    public static String base() {
        return "http://" + HOST + ":" + PORT;
    }

    /** Images and stored files are served under this path. */
    public static String images() {
        return base() + "/aplus";
    }

    public static String api() {
        return images() + "/api";
    }

    public static String upload() {
        return api() + "/common/upload";
    }
}
