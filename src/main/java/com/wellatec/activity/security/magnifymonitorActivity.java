/*
 * Shows one camera channel full-screen through the HCNetSDK network SDK. onCreate initializes the
 * SDK, sizes the surface to the display and reads the SecurityChannel from the intent, and
 * onResume posts a login message when no login handle is held. The handler runs login on message
 * 1. A successful login installs an exception callback and posts message 2 after 500 ms, which
 * runs preview and starts one PlaySurfaceView on the channel. m_iLogID (negative when logged out)
 * and m_bMultiPlay are the shared state that decide whether login and preview start or stop.
 * onStop stops the preview and logs out, and clears m_iLogID when the SDK logout succeeds.
 */
package com.wellatec.activity.security;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.security.PlaySurfaceView;
import com.hikvision.netsdk.AlarmCallBack_V30;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMER;
import com.hikvision.netsdk.NET_DVR_BASE_ALARM;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

public class magnifymonitorActivity extends HeaderActivity implements
        SurfaceHolder.Callback, AlarmCallBack_V30 {

    private SurfaceView m_osurfaceView = null;
    private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null;
    /**
     * Login handle returned by NET_DVR_Login_V30; a negative value means not logged in, and
     * onResume, login, preview and logout all branch on its sign.
     */
    private int m_iLogID = -1;
    private int m_iPlayID = -1;
    private int m_iPlaybackID = -1;
    private int m_iPort = -1;
    /**
     * Start channel and channel count, filled by loginDevice from the device info after a
     * successful login.
     */
    private int m_iStartChan = 0;
    private int m_iChanNum = 0;

    /**
     * Toggle read by previewMutilChannel: false means the next preview call starts playback, true
     * means it stops it.
     */
    private boolean m_bMultiPlay = false;
    private boolean m_bNeedDecode = true;

    private boolean is_login = false;
    private boolean is_preview = false;
    /**
     * Static view array; startMultiPreview replaces it with a new array of channelSize entries.
     */
    private static PlaySurfaceView playView[] = new PlaySurfaceView[1];
    private final String TAG = "DemoActivity";

    /**
     * Camera to show, read from the "channel" intent extra in initView; loginDevice reads its
     * address, port and credentials, and startMultiPreview reads its channel number.
     */
    private SecurityChannel channel;
    /**
     * Number of play views to build; login sets it to 1, so startMultiPreview creates a single
     * view.
     */
    private int channelSize;

    public magnifymonitorActivity() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the orientation from the current resources and only shows a landscape or portrait
        // toast; no layout is changed here.
        if(this.getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE){
            Toast.makeText(getApplicationContext(), "横屏", Toast.LENGTH_LONG).show();
        }else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
            Toast.makeText(getApplicationContext(), "竖屏", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_magnify);

        // If SDK init or view setup returns false, the activity finishes before initView reads the
        // channel.
        if (false == initeSdk()) {
            this.finish();
            return;
        }
        if (false == initeActivity()) {
            this.finish();
            return;
        }
        initView();
    }

    private void initView() {
        channel = (SecurityChannel) this.getIntent().getSerializableExtra("channel");
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.LEFT, "放大监控");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login is started only when no handle is held; updateCamera posts message 1, so login
        // runs on a later pass of the main loop rather than inside onResume.
        if (m_iLogID < 0) {
            updateCamera(channel);
        }

    }

    // 消息处理Handler
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 runs login and message 2 runs preview; only login posts message 2, and
            // only after a successful login, so preview follows login.
            switch (msg.what) {
                case 1:
                    login();
                    break;
                case 2:
                    preview();
                    break;
            }
        }
    };

    /**
     * Alarm callback required by AlarmCallBack_V30; incoming alarms are ignored.
     */
    @Override
    public void fMSGCallBack(int iCommand, NET_DVR_ALARMER struAlarmer,
                             NET_DVR_BASE_ALARM pBaseAlarm) {

    }

    /**
     * Surface callbacks registered in initeActivity; playback goes through the PlaySurfaceView
     * views added in startMultiPreview, so these bodies are empty.
     */
    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {

    }

    private boolean initeSdk() {

        // init net sdk
        if (!HCNetSDK.getInstance().NET_DVR_Init()) {
            Log.e(TAG, "HCNetSDK init is failed!");
            return false;
        }

        // Turns on SDK logging to a directory on external storage; the result is not checked, so
        // init still returns true if this call fails.
        HCNetSDK.getInstance()
                .NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
        return true;
    }

    private boolean initeActivity() {
        m_osurfaceView = (SurfaceView) findViewById(R.id.Sur_Player);

        // Sizes the surface view to the full display width and height in pixels, then registers
        // this activity as its holder callback.
        DisplayMetrics oMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(oMetric);

        m_osurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                oMetric.widthPixels, oMetric.heightPixels));
        m_osurfaceView.invalidate();
        m_osurfaceView.getHolder().addCallback(this);
        return true;
    }

    /**
     * Starts the device login through the handler.
     */
    private void updateCamera(SecurityChannel list) {
        // Posting the message defers login until after onResume has returned.
        handler.sendEmptyMessage(1);
    }

    /**
     * Works as a toggle. With no handle it logs in, installs the exception callback, sets
     * channelSize to 1 and posts preview. With a handle it logs out and resets m_iLogID.
     */
    public void login() {
        try {
            if (m_iLogID < 0) {
                m_iLogID = loginDevice();
                if (m_iLogID < 0) {
                    // A failed login leaves m_iLogID negative and shows a network connection
                    // failure toast.
                    Log.e(TAG, "This device logins failed!");
                    String errorMessage = "摄像头连接失败，请检查你的网络";
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // If the exception callback cannot be installed, the method returns with
                    // m_iLogID already set, so is_login stays false and preview is never posted.
                    ExceptionCallBack oexceptionCbf = getExceptiongCbf();
                    if (oexceptionCbf == null) {
                        Log.e(TAG, "ExceptionCallBack object is failed!");
                        return;
                    }

                    if (!HCNetSDK.getInstance().NET_DVR_SetExceptionCallBack(
                            oexceptionCbf)) {
                        Log.e(TAG, "NET_DVR_SetExceptionCallBack is failed!");
                        return;
                    }
                    is_login = true;
                    channelSize = 1;
                    // Preview runs 500 ms later through message 2, after channelSize has been set.
                    handler.sendEmptyMessageDelayed(2, 500);
                    Log.i(TAG, "Login sucess ****************************1***************************");
                    return;
                }
            } else {
                if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
                    Log.e(TAG, " NET_DVR_Logout is failed!");
                    return;
                }
                is_login = false;
                m_iLogID = -1;
            }
        } catch (Exception err) {
            // Any exception, such as a NumberFormatException from parsing the port in loginDevice,
            // is logged and shown as the same connection failure toast.
            Log.e(TAG, "error: " + err.toString());
            Toast.makeText(getApplicationContext(), "摄像头连接失败，请检查你的网络", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns the SDK login handle, or -1 on failure; on success it also fills
     * m_oNetDvrDeviceInfoV30 and derives the start channel and channel count from it.
     */
    private int loginDevice() {
        int iLogID = -1;
        m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();

        if (null == m_oNetDvrDeviceInfoV30 || channel == null) {
            Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
            return iLogID;
        }

        String strIP = channel.getChannelIp();
        // The port is stored as text; a non-numeric value throws here, and login's catch turns
        // that into a toast.
        int nPort = Integer.parseInt(channel.getChannelPort());
        String strUser = channel.getChannelAccount();
        String strPsd = channel.getChannelPassword();

        iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort,
                strUser, strPsd, m_oNetDvrDeviceInfoV30);
        if (iLogID < 0) {
            Log.e(TAG, "NET_DVR_Login is failed!Err:"
                    + HCNetSDK.getInstance().NET_DVR_GetLastError());
            return -1;
        } else {
            // Analog channels win when any are present. Otherwise the digital count combines a low
            // byte and a high byte: byIPChanNum 4 and byHighDChanNum 1 give 4 + 1 × 256 = 260
            // channels.
            if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {
                m_iStartChan = m_oNetDvrDeviceInfoV30.byStartChan;
                m_iChanNum = m_oNetDvrDeviceInfoV30.byChanNum;
            } else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
                m_iStartChan = m_oNetDvrDeviceInfoV30.byStartDChan;
                m_iChanNum = m_oNetDvrDeviceInfoV30.byIPChanNum
                        + m_oNetDvrDeviceInfoV30.byHighDChanNum * 256;
            }
            Log.i(TAG, "NET_DVR_Login is Successful!");
        }
        return iLogID;
    }


    /**
     * Resizes the surface and hides the soft keyboard, then toggles playback only when logged in;
     * exceptions here are logged without a toast.
     */
    private void preview() {

        try {
            updateSurfaceViewSize();

            InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMgr.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);

            if (m_iLogID < 0) {
                Log.e(TAG, "please login on device first");
            } else {
                // m_bNeedDecode starts true and is not changed in this class, so a logged-in
                // preview always reaches previewMutilChannel.
                if (m_bNeedDecode) {
                    previewMutilChannel();
                }

            }
        } catch (Exception err) {
            Log.e(TAG, "error: " + err.toString());
        }
    }

    private void updateSurfaceViewSize() {
        DisplayMetrics oMetric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(oMetric);

        m_osurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(
                oMetric.widthPixels, oMetric.heightPixels));
        m_osurfaceView.invalidate();
    }

    private void previewMutilChannel() {
        // is_preview mirrors m_bMultiPlay after each flip.
        if (false == m_bMultiPlay) {
            startMultiPreview();
            m_bMultiPlay = true;
            is_preview = true;
        } else {
            stopMultiPreview();
            m_bMultiPlay = false;
            is_preview = false;
        }
    }

    private void startMultiPreview() {
        // A fresh array is built on each call, so every slot starts null and a new view is created
        // and added for each channel.
        playView = new PlaySurfaceView[channelSize];
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        for (int i = 0; i < channelSize; i++) {
            if (playView[i] == null) {
                playView[i] = new PlaySurfaceView(this);
                playView[i].setParam2(dm.widthPixels * 2);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                // Views are laid out in a two-column grid: index i goes to row i / 2 and column i
                // % 2. For example, i = 3 sits one view height down and one view width across, and
                // i = 0 sits at the top-left.
                params.topMargin = i / 2 * playView[i].getCurHeight();
                params.leftMargin = i % 2 * playView[i].getCurWidth();
                params.gravity = Gravity.TOP | Gravity.LEFT;
                FrameLayout linearLayout = (FrameLayout) findViewById(R.id.camera_pane);
                linearLayout.addView(playView[i], params);
            }
            // The device channel is the start channel from login plus the channel's own number; a
            // start of 1 and a channel number of 2 select channel 3.
            playView[i].startPreview(m_iLogID, (m_iStartChan + channel.getChannelNo()));
        }
        // The first view's preview handle is kept as the play ID.
        m_iPlayID = playView[0].m_iPreviewHandle;
    }

    private void stopMultiPreview() {
        // Acts only when a channel was received. Each live view is stopped, its drawing cache is
        // dropped and its slot is cleared, and then all views are removed from the camera pane.
        if (channel != null) {
            for (int i = 0; i < channelSize; i++) {
                if (playView[i] != null) {
                    playView[i].stopPreview();
                    playView[i].destroyDrawingCache();
                    playView[i] = null;
                }
            }

            FrameLayout linearLayout = (FrameLayout) this
                    .findViewById(R.id.camera_pane);
            linearLayout.removeAllViews();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops playback and resets the toggle so the next preview starts again, then logs out.
        stopMultiPreview();
        m_bMultiPlay = false;
        is_preview = false;
        logout();
    }

    private void logout() {
        // Login state is cleared only after the SDK confirms the logout; after a failure m_iLogID
        // keeps its value.
        if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
            Log.e(TAG, " NET_DVR_Logout is failed!");
            return;
        }
        is_login = false;
        m_iLogID = -1;
    }

    private ExceptionCallBack getExceptiongCbf() {
        // Passed to NET_DVR_SetExceptionCallBack in login; it only prints the exception type.
        ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
            @Override
            public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
                System.out.println("recv exception, type:" + iType);
            }
        };
        return oExceptionCbf;
    }

}
