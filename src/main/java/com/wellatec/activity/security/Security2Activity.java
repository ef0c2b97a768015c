/*
 * Shows a live camera feed from one security channel fetched from the server, next to buttons that
 * open the other security screens. onCreate starts HCNetSDK and asks the server for the user's
 * channels. The first channel is stored and message 1 is posted to the handler, which logs in to
 * the device with that channel's address, port and credentials. A successful login posts message 2
 * after 500 ms, and preview sizes the surface and toggles a PlaySurfaceView preview inside
 * camera_pane. The login handle, play views and preview flags carry state between these steps, and
 * onDestroy unwinds them: stop preview, log out, free the play port, clean up the SDK.
 */
package com.wellatec.activity.security;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.activity.device.security.PlaySurfaceView;
import com.wellatec.activity.device.security.SecurityAlertActivity;
import com.wellatec.network.BaseSequenceType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.hikvision.netsdk.AlarmCallBack_V30;
import com.hikvision.netsdk.ExceptionCallBack;
import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_ALARMER;
import com.hikvision.netsdk.NET_DVR_BASE_ALARM;
import com.hikvision.netsdk.NET_DVR_DEVICEINFO_V30;

import org.MediaPlayer.PlayM4.Player;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Security2Activity extends HeaderActivity implements SurfaceHolder.Callback,
	AlarmCallBack_V30 {

	private SurfaceView m_osurfaceView = null;

	/**
	 * Static, so it is shared by every instance of this activity; startMultiPreview replaces it
	 * with a new array of channelSize entries.
	 */
	private static PlaySurfaceView playView[] = new PlaySurfaceView[1];

	private NET_DVR_DEVICEINFO_V30 m_oNetDvrDeviceInfoV30 = null;

	/**
	 * Set by updateCamera; loginDevice reads its connection details and startMultiPreview reads
	 * its channel number.
	 */
	private SecurityChannel channel;
	/**
	 * How many play views startMultiPreview builds: reset to 0 when a channel arrives and set to 1
	 * only after a successful login.
	 */
	private int channelSize;

	/**
	 * Negative means not logged in; login and preview decide what to do by its sign.
	 */
	private int m_iLogID = -1; // return by NET_DVR_Login_v30
	private int m_iPlayID = -1; // preview handle of the first play view
	private int m_iPlaybackID = -1;
	/**
	 * Stays -1 unless onRestoreInstanceState reads a saved value, and the surface callbacks do
	 * nothing while it is -1.
	 */
	private int m_iPort = -1; // play port
	/**
	 * Filled by loginDevice and added to the channel's number to pick the stream to preview.
	 */
	private int m_iStartChan = 0; // start channel no
	private int m_iChanNum = 0; // channel number

	private final String TAG = "DemoActivity";

	/**
	 * Toggle state for previewMutilChannel: false means the next call starts preview, true means
	 * it stops it.
	 */
	private boolean m_bMultiPlay = false;

	/**
	 * Never changed in this class, so preview always goes on to previewMutilChannel once logged
	 * in.
	 */
	private boolean m_bNeedDecode = true;
	private boolean is_login = false;
	private boolean is_preview = false;
	/**
	 * Set in onDestroy so that a server reply arriving afterwards does not post a login.
	 */
	private boolean is_destroyed = false;

	private boolean initeSdk() {
		// init net sdk
		if (!HCNetSDK.getInstance().NET_DVR_Init()) {
			Log.e(TAG, "HCNetSDK init is failed!");
			return false;
		}
		HCNetSDK.getInstance().NET_DVR_SetLogToFile(3, "/mnt/sdcard/sdklog/", true);
		return true;
	}

	private boolean initeActivity() {
		m_osurfaceView = (SurfaceView)findViewById(R.id.Sur_Player);
		// Registering the activity makes surfaceCreated and surfaceDestroyed attach and detach the
		// play port as the surface comes and goes.
		m_osurfaceView.getHolder().addCallback(this);
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_test);
		// Finishing and returning here keeps the views and the channel request from being set up
		// without a working SDK.
		if (!initeSdk()) {
			this.finish();
			return;
		}

		if (!initeActivity()) {
			this.finish();
			return;
		}
		initView();

		NetworkRequest.getInstance().getSecurityChannel(DRApplication.getInstance().getUser_2().id, 2, new retrofit.Callback<BaseSequenceType<SecurityChannel>>() {
			@Override
			public void success(BaseSequenceType<SecurityChannel> securityChannelBaseSequenceType, Response response) {
				// Only the first channel of the list is used; a null or empty reply, or a failed
				// request, leaves the screen without video.
				if(securityChannelBaseSequenceType != null && securityChannelBaseSequenceType.getSize() != 0){
					updateCamera(securityChannelBaseSequenceType.getList().get(0));
				}
			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	private void initView(){
		findViewById(R.id.child_tv).setOnClickListener(this);
		findViewById(R.id.family_tv).setOnClickListener(this);
		findViewById(R.id.alert_tv).setOnClickListener(this);
		findViewById(R.id.setting_tv).setOnClickListener(this);
		findViewById(R.id.face_tv).setOnClickListener(this);
		findViewById(R.id.family_tv2).setOnClickListener(this);
	}

	@Override
	protected void initHeaderView() {
		super.initHeaderView();
		initHeaderStyle(HeaderStyle.LEFT, "安防");
	}

	@Override
	protected void performClick(View v) {
		super.performClick(v);
		// Each known id opens one screen; any other id falls to default and does nothing.
		switch (v.getId()) {
			case R.id.child_tv:
				//儿童安防
				Intent intent0 = new Intent(this, ChildSecurityActivity.class);
				startActivity(intent0);
				break;
			case R.id.family_tv:
				//家庭安防--进行安防操作
				Intent intent01 = new Intent(this, FamilySafeActivity.class);
				startActivity(intent01);
				break;
			case R.id.alert_tv:
				//安防报警
				Intent intent = new Intent(this, SecurityAlertActivity.class);
				startActivity(intent);
				break;
			case R.id.setting_tv:
				//安防设置
				Intent intent2 = new Intent(this, SecuritySettingActivity.class);
				startActivity(intent2);
				break;
			case R.id.face_tv:
				//人脸检测
				Intent intent3 = new Intent(this, FaceActivity.class);
				startActivity(intent3);
				break;
			case R.id.family_tv2:
				Intent intent4 = new Intent(this, FamilySecurityActivity.class);
				startActivity(intent4);
				break;
			default:
				break;
		}
	}

	/*
	 * method to update surface view size
	 */
	private void updateSurfaceViewSize() {
		DisplayMetrics oMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(oMetric);
		// The surface fills the screen width at half that height by integer division, e.g. 1080 px
		// wide gives 1080 * 2 / 4 = 540 px high.
		RelativeLayout.LayoutParams oLayoutPartams = new RelativeLayout.LayoutParams(
				oMetric.widthPixels, oMetric.widthPixels * 2 / 4);
		m_osurfaceView.setLayoutParams(oLayoutPartams);
		m_osurfaceView.invalidate();
	}

	private void updateCamera(SecurityChannel list){
		channel = list;
		// Reset so that no play views are built until login succeeds and sets it to 1.
		channelSize = 0;
		if(channel != null && !is_destroyed){
			// Login runs from the handler as message 1, not inside the network callback.
			handler.sendEmptyMessage(1);
		}
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {

		// realplay mode, attach the surface to the play port
		m_osurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		Log.i(TAG, "surface is created" + m_iPort);
		// With no play port there is nothing to attach the surface to.
		if (-1 == m_iPort) {
			return;
		}
		Surface surface = surfaceholder.getSurface();
		// Only a valid surface can be handed to the player as its video window.
		if (true == surface.isValid()) {
			if (false == Player.getInstance().setVideoWindow(m_iPort, 0,
					surfaceholder)) {
				Log.e(TAG, "Player setVideoWindow failed!");
			}
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Player setVideoWindow release!" + m_iPort);
		if (-1 == m_iPort) {
			return;
		}
		Surface surface = surfaceholder.getSurface();
		if (true == surface.isValid()) {
			// Passing null detaches the window so the player stops drawing into a surface that is
			// going away.
			if (false == Player.getInstance().setVideoWindow(m_iPort, 0, null)) {
				Log.e(TAG, "Player setVideoWindow failed!");
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the port lets a recreated activity attach it again in surfaceCreated.
		outState.putInt("m_iPort", m_iPort);
		super.onSaveInstanceState(outState);
		Log.i(TAG, "onSaveInstanceState");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		m_iPort = savedInstanceState.getInt("m_iPort");
		super.onRestoreInstanceState(savedInstanceState);
		Log.i(TAG, "onRestoreInstanceState");
	}

	public void login() {
		try {
			// Works as a toggle: with no handle it logs in, with a handle it logs out and clears
			// it.
			if (m_iLogID < 0) {
				// login on the device
				m_iLogID = loginDevice();
				if (m_iLogID < 0) {
					Log.e(TAG, "This device logins failed!");
					return;
				}
				// get instance of exception callback and set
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
				// These flags change only after login and the exception callback both succeed, so
				// a failure leaves channelSize at 0 and posts no preview.
				is_login = true;
				channelSize = 1;
				// Message 2 runs preview half a second later; onDestroy removes it if the activity
				// closes first.
				handler.sendEmptyMessageDelayed(2, 500);
				Log.i(TAG, "Login sucess ****************************1***************************");
			} else {
				// whether we have logout
				if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
					Log.e(TAG, " NET_DVR_Logout is failed!");
					return;
				}
				is_login = false;
				m_iLogID = -1;
			}
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
		}
		return;
	}

	private void logout() {
		if (!HCNetSDK.getInstance().NET_DVR_Logout_V30(m_iLogID)) {
			Log.e(TAG, " NET_DVR_Logout is failed!");
			return;
		}
		is_login = false;
		m_iLogID = -1;
	}

	private void preview() {
		try {
			// Sizing comes before the login check, so the surface is resized even when preview
			// returns early.
			updateSurfaceViewSize();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(
							getWindow().getDecorView().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

			if (m_iLogID < 0) {
				Log.e(TAG, "please login on device first");
				return;
			}
			if (m_bNeedDecode) {
				previewMutilChannel();
			}
		} catch (Exception err) {
			Log.e(TAG, "error: " + err.toString());
		}
	}

	private void previewMutilChannel() {
		// toggle preview
		if (!m_bMultiPlay) {
			startMultiPreview();
			m_bMultiPlay = true;
			is_preview = true;
		} else {
			stopMultiPreview();
			m_bMultiPlay = false;
			is_preview = false;
		}
		return;
	}

	/*
	 * method to start preview
	 */
	private void startMultiPreview() {
		// start preview
		playView = new PlaySurfaceView[channelSize];
		DisplayMetrics oMetric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(oMetric);

		// The array was just allocated, so every slot is null and a view is created and placed for
		// each channel.
		for (int i = 0; i < channelSize; i++) {
			if (playView[i] == null) {
				// create player view
				playView[i] = new PlaySurfaceView(this);
				playView[i].setParam(oMetric.widthPixels*2);
				FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.WRAP_CONTENT,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// Views form a two-column grid: index 0 sits at (0,0), 1 one width to the right, 2
				// one height down on the left.
				lParam.topMargin = (i / 2) * playView[i].getCurHeight();
				lParam.leftMargin = (i % 2) * playView[i].getCurWidth();
				lParam.gravity = Gravity.TOP | Gravity.LEFT;

				FrameLayout oLinearLayout = (FrameLayout) findViewById(R.id.camera_pane);
				oLinearLayout.addView(playView[i], lParam);

			}
			// The stream is the device's start channel plus the channel number, e.g. start 33 and
			// channel number 1 give 34.
			playView[i].startPreview(m_iLogID, m_iStartChan + channel.getChannelNo());
		}

		// The first view's preview handle is kept as the activity's play handle.
		m_iPlayID = playView[0].m_iPreviewHandle;
	}

	/*
	 * method to stop preview
	 */
	private void stopMultiPreview() {
		// stop preview
		if(channel != null){
			// Nothing is stopped when no channel ever arrived, because then no views were built.
			for (int i = 0; i < channelSize; i++) {
				if (playView[i] != null) {
					playView[i].stopPreview();
					playView[i].destroyDrawingCache();
					// Clearing the slot keeps a later stop from stopping the same view twice.
					playView[i] = null;
				}
			}

			// remove all play windows
			FrameLayout oLinearLayout = (FrameLayout) findViewById(R.id.camera_pane);
			// Removing every child of camera_pane clears the views added in startMultiPreview.
			oLinearLayout.removeAllViews();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		is_destroyed = true;
		// Dropping pending messages first keeps a delayed login or preview from running on a
		// destroyed activity.
		handler.removeCallbacksAndMessages(null);
		// Teardown runs in reverse of setup: preview stops before logout, and the SDK is cleaned
		// up last.
		stopMultiPreview();
		logout();
		Cleanup();
	}

	/*
	 * method to cleanup
	 */
	public void Cleanup() {
		// release player resource
		Player.getInstance().freePort(m_iPort);
		// Resetting to -1 makes the surface callbacks skip the freed port.
		m_iPort = -1;

		// release net SDK resource
		HCNetSDK.getInstance().NET_DVR_Cleanup();
	}

	/*
	 * method to login on the device
	 */
	private int loginDevice() {
		// get instance
		m_oNetDvrDeviceInfoV30 = new NET_DVR_DEVICEINFO_V30();
		if (null == m_oNetDvrDeviceInfoV30) {
			Log.e(TAG, "HKNetDvrDeviceInfoV30 new is failed!");
			return -1;
		}
		String strIP = channel.getChannelIp();
		// Throws if the port string is null or not a number; login catches it and stays logged
		// out.
		int nPort = Integer.parseInt(channel.getChannelPort());
		String strUser = channel.getChannelAccount();
		String strPsd = channel.getChannelPassword();
		// call NET_DVR_Login_v30 to login on the channel's device
		int iLogID = HCNetSDK.getInstance().NET_DVR_Login_V30(strIP, nPort,
				strUser, strPsd, m_oNetDvrDeviceInfoV30);
		if (iLogID < 0) {
			Log.e(TAG, "NET_DVR_Login is failed!Err:"
					+ HCNetSDK.getInstance().NET_DVR_GetLastError());
			return -1;
		}
		// Devices with analog channels use those; otherwise the IP channel count combines a low
		// and a high byte, e.g. 4 + 1 * 256 = 260.
		if (m_oNetDvrDeviceInfoV30.byChanNum > 0) {
			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartChan;
			m_iChanNum = m_oNetDvrDeviceInfoV30.byChanNum;
		} else if (m_oNetDvrDeviceInfoV30.byIPChanNum > 0) {
			m_iStartChan = m_oNetDvrDeviceInfoV30.byStartDChan;
			m_iChanNum = m_oNetDvrDeviceInfoV30.byIPChanNum
					+ m_oNetDvrDeviceInfoV30.byHighDChanNum * 256;
		}
		Log.i(TAG, "NET_DVR_Login is Successful!");
		return iLogID;
	}

	/*
	 * method to get instance of exception callback
	 */
	private ExceptionCallBack getExceptiongCbf() {
		ExceptionCallBack oExceptionCbf = new ExceptionCallBack() {
			// Device exceptions are only printed with their type; no state is changed.
			public void fExceptionCallBack(int iType, int iUserID, int iHandle) {
				System.out.println("recv exception, type:" + iType);
			}
		};
		return oExceptionCbf;
	}
	@Override
	public void fMSGCallBack(int command, NET_DVR_ALARMER alarmer, NET_DVR_BASE_ALARM alarmInfo) {
		Toast toast = Toast.makeText(getApplicationContext(),"报警启动哦",Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		// This overrides the long duration given to makeText, so the toast is shown for the short
		// time.
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
		Log.e(TAG, "xxxxxxxxxxxxxxxxxxxxxxxxxxxx---------------------");
	}

	// 1: login on the device, 2: start preview
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 logs in (posted by updateCamera); message 2 starts or stops preview
			// (posted 500 ms after login).
			switch (msg.what) {
				case 1:
					login();
					break;
				case 2:
				preview();
					break;
				default:
					break;
		}
	}
};
}
