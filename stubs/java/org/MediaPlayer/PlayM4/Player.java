// Stand-in for the Hikvision PlayM4 player (org.MediaPlayer.PlayM4.Player), which decodes a stream
// onto a surface through a play port. The stand-in DVR sends no stream, so no play port is ever
// opened: calls for a port answer false, as the real player does for a port that isn't open.
package org.MediaPlayer.PlayM4;

import android.view.SurfaceHolder;

public class Player {

    private static final Player INSTANCE = new Player();

    public static Player getInstance() {
        return INSTANCE;
    }

    /** Attaches (or, with null, detaches) the surface of an open port. */
    public boolean setVideoWindow(int port, int regionNum, SurfaceHolder holder) {
        return false;
    }

    public boolean freePort(int port) {
        return false;
    }
}
