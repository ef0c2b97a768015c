package com.wellatec.activity.device.security;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_PREVIEWINFO;

/**
 * One camera's live picture: asks the logged-in DVR to play a channel's real-time stream on this
 * surface.
 */
public class PlaySurfaceView extends SurfaceView {

    private static final String TAG = "PlaySurfaceView";

    /** Real-play handle of the DVR, -1 when not playing. */
    public int m_iPreviewHandle = -1;
    private int curWidth;
    private int curHeight;

    public PlaySurfaceView(Context context) {
        super(context);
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
        NET_DVR_PREVIEWINFO previewInfo = new NET_DVR_PREVIEWINFO();
        previewInfo.lChannel = channel;
        previewInfo.hHwnd = getHolder();
        m_iPreviewHandle = HCNetSDK.getInstance().NET_DVR_RealPlay_V40(logId, previewInfo, null);
        if (m_iPreviewHandle < 0) {
            Log.e(TAG, "NET_DVR_RealPlay is failed!Err:" + HCNetSDK.getInstance().NET_DVR_GetLastError());
        }
    }

    public void stopPreview() {
        if (m_iPreviewHandle >= 0) {
            HCNetSDK.getInstance().NET_DVR_StopRealPlay(m_iPreviewHandle);
            m_iPreviewHandle = -1;
        }
    }
}
