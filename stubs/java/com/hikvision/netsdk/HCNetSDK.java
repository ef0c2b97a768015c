// Stand-in for the Hikvision network SDK (com.hikvision.netsdk.HCNetSDK), the DVR/camera client: a
// plain DVR that keeps what it is told. Login succeeds when something answers at the address and
// port given (a TCP connect) and reports CHANNELS analogue channels from 1; the session keeps the
// address and user until logout. A preview of a session's channel returns a handle and draws
// nothing. Failures return false / -1 and leave their reason for NET_DVR_GetLastError.
package com.hikvision.netsdk;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HCNetSDK {

    public static final int NET_DVR_NOERROR = 0;
    public static final int NET_DVR_NOINIT = 3;
    public static final int NET_DVR_CHANNEL_ERROR = 4;
    public static final int NET_DVR_NETWORK_FAIL_CONNECT = 7;
    public static final int NET_DVR_PARAMETER_ERROR = 17;
    public static final int NET_DVR_USERNOTEXIST = 47;

    /** Analogue channels of the stand-in DVR, numbered from 1. */
    public static final int CHANNELS = 16;

    private static final int CONNECT_TIMEOUT_MS = 2000;
    private static final HCNetSDK INSTANCE = new HCNetSDK();

    private boolean initialised;
    private int lastError = NET_DVR_NOERROR;
    private int nextId = 0;
    /** Kept for a dropped connection, which the stand-in DVR never has. */
    private ExceptionCallBack exceptionCallBack;
    /** login id -> {address, port, user} */
    private final Map<Integer, String[]> sessions = new HashMap<Integer, String[]>();
    /** preview handle -> login id */
    private final Map<Integer, Integer> previews = new HashMap<Integer, Integer>();

    public static HCNetSDK getInstance() {
        return INSTANCE;
    }

    public synchronized boolean NET_DVR_Init() {
        initialised = true;
        lastError = NET_DVR_NOERROR;
        return true;
    }

    public synchronized boolean NET_DVR_Cleanup() {
        sessions.clear();
        previews.clear();
        exceptionCallBack = null;
        initialised = false;
        return true;
    }

    /** The stand-in keeps no log. */
    public boolean NET_DVR_SetLogToFile(int level, String dir, boolean autoDelete) {
        return true;
    }

    public synchronized boolean NET_DVR_SetExceptionCallBack(ExceptionCallBack callBack) {
        if (!initialised) {
            return fail(NET_DVR_NOINIT);
        }
        exceptionCallBack = callBack;
        return true;
    }

    public synchronized int NET_DVR_GetLastError() {
        return lastError;
    }

    public int NET_DVR_Login_V30(String ip, int port, String user, String password,
                                 NET_DVR_DEVICEINFO_V30 info) {
        synchronized (this) {
            if (!initialised) {
                fail(NET_DVR_NOINIT);
                return -1;
            }
            if (ip == null || ip.isEmpty() || port <= 0 || port > 65535 || info == null) {
                fail(NET_DVR_PARAMETER_ERROR);
                return -1;
            }
        }
        if (!reachable(ip, port)) {
            synchronized (this) {
                fail(NET_DVR_NETWORK_FAIL_CONNECT);
            }
            return -1;
        }
        synchronized (this) {
            info.byChanNum = CHANNELS;
            info.byStartChan = 1;
            info.byIPChanNum = 0;
            info.byStartDChan = 0;
            info.byHighDChanNum = 0;
            int id = nextId++;
            sessions.put(id, new String[]{ip, String.valueOf(port), user});
            lastError = NET_DVR_NOERROR;
            return id;
        }
    }

    public synchronized boolean NET_DVR_Logout_V30(int userId) {
        if (sessions.remove(userId) == null) {
            return fail(NET_DVR_USERNOTEXIST);
        }
        for (Iterator<Integer> it = previews.values().iterator(); it.hasNext(); ) {
            if (it.next() == userId) {
                it.remove();
            }
        }
        return true;
    }

    /** Starts showing a channel (1..CHANNELS) of a session; returns the preview handle or -1. */
    public synchronized int NET_DVR_RealPlay_V40(int userId, NET_DVR_PREVIEWINFO info, RealPlayCallBack callBack) {
        if (!sessions.containsKey(userId)) {
            fail(NET_DVR_USERNOTEXIST);
            return -1;
        }
        if (info == null || info.lChannel < 1 || info.lChannel > CHANNELS) {
            fail(NET_DVR_CHANNEL_ERROR);
            return -1;
        }
        int handle = nextId++;
        previews.put(handle, userId);
        lastError = NET_DVR_NOERROR;
        return handle;
    }

    public synchronized boolean NET_DVR_StopRealPlay(int handle) {
        if (previews.remove(handle) == null) {
            return fail(NET_DVR_PARAMETER_ERROR);
        }
        return true;
    }

    private boolean fail(int error) {
        lastError = error;
        return false;
    }

    /** A TCP connect on a worker thread, so that a login from the main thread works too. */
    private static boolean reachable(final String ip, final int port) {
        final boolean[] ok = new boolean[1];
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                try {
                    socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
                    ok[0] = true;
                } catch (IOException | IllegalArgumentException e) {
                    ok[0] = false;
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }, "HCNetSDK-login");
        t.start();
        try {
            t.join(CONNECT_TIMEOUT_MS + 500);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return ok[0];
    }
}
