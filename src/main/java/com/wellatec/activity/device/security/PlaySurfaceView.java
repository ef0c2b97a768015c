package com.wellatec.activity.device.security;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;

import org.MediaPlayer.PlayM4.Player;

/**
 * One camera's live picture: asks the logged-in DVR for a channel's real-time stream and hands
 * the stream to a PlayM4 port that draws on this surface.
 */
public class PlaySurfaceView extends SurfaceView implements SurfaceHolder.Callback, RealPlayCallBack {

    private static final String TAG = "PlaySurfaceView";
    private static final int STREAM_BUFFER = 2 * 1024 * 1024;

    /** Real-play handle of the DVR, -1 when not playing. */
    public int m_iPreviewHandle = -1;
    private int m_iPort = -1;
    private int curWidth;
    private int curHeight;

    public PlaySurfaceView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** Two views side by side across the given width, 4:3 each. */
    public void setParam(int width) {
        curWidth = width / 2;
        curHeight = curWidth * 3 / 4;
    }

    /** Full-screen variant: two views across the given width, 16:9 each. */
    public void setParam2(int width) {
        curWidth = width / 2;
        curHeight = curWidth * 9 / 16;
    }

    public int getCurWidth() {
        return curWidth;
    }

    public int getCurHeight() {
        return curHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(curWidth, curHeight);
    }

    public void startPreview(int logId, int channel) {
        NET_DVR_CLIENTINFO clientInfo = new NET_DVR_CLIENTINFO();
        clientInfo.lChannel = channel;
        m_iPreviewHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V30(logId, clientInfo, this, true);
        if (m_iPreviewHandle < 0) {
            Log.e(TAG, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
    }

    public void stopPreview() {
        if (m_iPreviewHandle >= 0) {
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPreviewHandle);
            m_iPreviewHandle = -1;
        }
        if (m_iPort >= 0) {
            Player.getInstance().stop(m_iPort);
            Player.getInstance().closeStream(m_iPort);
            Player.getInstance().freePort(m_iPort);
            m_iPort = -1;
        }
    }

    /** The stream head opens a play port on this surface; the data after it feeds that port. */
    @Override
    public void fRealDataCallBack(int handle, int dataType, byte[] buffer, int size) {
        if (dataType == HCNetSDK.NET_DVR_SYSHEAD) {
            m_iPort = Player.getInstance().getPort();
            if (m_iPort < 0 || !Player.getInstance().openStream(m_iPort, buffer, size, STREAM_BUFFER)
                    || !Player.getInstance().play(m_iPort, getHolder())) {
                Log.e(TAG, "Player can't play the stream");
            }
        } else if (m_iPort >= 0) {
            Player.getInstance().inputData(m_iPort, buffer, size);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (m_iPort >= 0) {
            Player.getInstance().setVideoWindow(m_iPort, 0, holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (m_iPort >= 0) {
            Player.getInstance().setVideoWindow(m_iPort, 0, null);
        }
    }
}
