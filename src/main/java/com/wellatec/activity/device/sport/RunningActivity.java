/*
 * Runs a treadmill session over Bluetooth: it binds BLEService, lets the user pick a scanned
 * device, shows live readings, and when the device disconnects it submits the session and shows a
 * result dialog. BLE callbacks write readings into the volatile rope and post numbered messages to
 * a Handler built on the main thread, and handleMessage turns those messages into device-list
 * updates, connection changes and display refreshes. The first reading after each reset is cloned
 * into oldRope as a baseline, and SportData.newSportData combines the baseline with the latest
 * reading for both display and submission. A match returned by AthleticsActivity switches the
 * layout to show the opponent and routes the submission to the match request.
 */
package com.wellatec.activity.device.sport;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellatec.R;
import com.wellatec.activity.HeaderActivity;
import com.wellatec.network.BaseObjectType;
import com.wellatec.network.DRApplication;
import com.wellatec.network.NetworkRequest;
import com.wellatec.utils.BluetoothUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

import tv.lanbefen.blemodule.bean.CPBluetoothDevice;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.service.BLEService;
import tv.lanbefen.blemodule.service.ShareServerService;
import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.type.CPJumpingType;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.type.CPShakingType;

/**
 * Acts as its own click, Handler, selector-dialog and tips-dialog listener, so those dialogs and
 * the Handler call straight back into this activity.
 */
public class RunningActivity extends HeaderActivity implements BluetoothSelectorDialog.OnSelectorBluetooth,
		Handler.Callback,
		BluetoothSelectorDialog.OnRefreshOnclick,
		BluetoothTipsDialog.OnCancelListener {

	/**
	 * Device type passed to the service on each scan and on each selection before a disconnect.
	 */
	private CPDevice cpDevice = CPDevice.RUNING;
	/**
	 * Cleared by checkHardware when Bluetooth is off; while false, initView creates no Handler and
	 * binds no service, and onDestroy skips the matching unbind.
	 */
	private boolean isEnable = true;
	private TextView time, power, pulse, distance, speed, slope, rank;

	/**
	 * Latest readings from the device, created by the first data callback after it was cleared.
	 * Written by service callbacks and read in handleMessage, and set to null on disconnect and
	 * destroy so the next session builds a new object.
	 */
	private volatile SportData rope;
	/**
	 * Snapshot of rope taken at the first reading after reset; every displayed or submitted value
	 * combines it with rope, and reset clears it so the next reading becomes the new baseline.
	 */
	private SportData oldRope;

	private RunningResultDialog resultDialog;

	/**
	 * Set in onDestroy so late connection or data messages no longer touch the views.
	 */
	private boolean isDestory;

	private RelativeLayout control;
	private ImageView pk;
	private BluetoothSelectorDialog bluetoothDialog;
	private BluetoothTipsDialog tipsDialog;
	private List<CPBluetoothDevice> deviceList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.running_layout);

		// Runs before initView because it may clear isEnable, which decides whether the service is
		// bound at all.
		checkHardware();
		initView();

	}

	private void initView() {
		time = (TextView) findViewById(R.id.persist_time);
		power = (TextView) findViewById(R.id.persist_power);
		pulse = (TextView) findViewById(R.id.pulse);

		isDestory = false;

		distance = (TextView) findViewById(R.id.distance);
		speed = (TextView) findViewById(R.id.speed);
		slope = (TextView) findViewById(R.id.slope);
		rank = (TextView) findViewById(R.id.rank);
		findViewById(R.id.look_rank).setOnClickListener(this);
		findViewById(R.id.athletics).setOnClickListener(this);

		control = (RelativeLayout) findViewById(R.id.control);
		pk = (ImageView) findViewById(R.id.pk);

		findViewById(R.id.stop).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
		findViewById(R.id.restart).setOnClickListener(this);

		control.setOnClickListener(this);
		// Starts in the disconnected layout: control is clickable and the data panes are hidden.
		hideView();

		if (isEnable) {

			// Created on the main thread, so messages posted from service callbacks are handled
			// there, where views may be changed.
			handler = new Handler(this);

			deviceList = new ArrayList<>();

			startService(new Intent(this, ShareServerService.class));
			bindService(new Intent(this, BLEService.class),
					serviceConnection, BIND_AUTO_CREATE);


		}

		// Starts outside match mode; this also unselects the cancel button, whose state
		// performClick reads.
		endPk();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched on every resume so the rank reflects results submitted meanwhile; a failure or a
		// response without data leaves the current text unchanged.
		NetworkRequest.getInstance().sportRank(SportMainActivity.SportType.RUNNING.ordinal(), DRApplication.getInstance().userID, new retrofit.Callback<BaseObjectType<RankOther>>() {
			@Override
			public void success(BaseObjectType<RankOther> integerBaseObjectType, Response response) {
				RankOther other = integerBaseObjectType.data;
				if (other != null) {
					rank.setText("" + other.rank);
					pk.setSelected(other.hasPk);
				}

			}

			@Override
			public void failure(RetrofitError error) {

			}
		});
	}

	private void checkHardware() {
		// 查看手机是否支持蓝牙
		if (!BluetoothUtil.isSupportBluetooth(this)) {
			Toast.makeText(this, "您设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
			finish();
		}

		// 查看手机蓝牙是否已打开
		if (!BluetoothUtil.isOpen(this)) {
			// 弹出窗口
			tipsDialog = new BluetoothTipsDialog(this,
					R.style.dialog);
			tipsDialog.setOnCancelListener(this);
			tipsDialog.show();
			// The screen then only waits on the tips dialog, whose onCancel and onConfirm both
			// finish the activity.
			isEnable = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Set before the disconnect below so any connection message it causes is ignored by
		// connectResult.
		isDestory = true;
		rope = null;
		reset();

		if (isEnable) {
			// bleService is still null if the binding never connected; then only the unbind and
			// stop run.
			if (bleService != null) {
				bleService.stopScan();
				bleService.setSelectDevice(cpDevice);
				bleService.disconnectDevice();
			}
			// Pairs with the start and bind in initView, which ran only when isEnable was true.
			unbindService(serviceConnection);
			stopService(new Intent(this, ShareServerService.class));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		initHeaderStyle(HeaderStyle.BOTH, "跑步机");
		right.setImageResource(R.mipmap.rope_history);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		Intent intent = new Intent(this, RunningHistoryActivity.class);
		startActivity(intent);
	}

	private Athletics athletics;

	/**
	 * Called once AthleticsActivity returns a match; with no match set it changes nothing.
	 */
	private void startPk() {
		if (athletics != null) {
			findViewById(R.id.rank_pane).setVisibility(View.GONE);
			findViewById(R.id.athletics_pane).setVisibility(View.VISIBLE);
			findViewById(R.id.tips).setVisibility(View.INVISIBLE);
			// If the current user is the match's recipient, the promoter is shown as opponent,
			// otherwise the recipient; a missing result shows placeholder text.
			if (athletics.recipientPhone.equals(DRApplication.getInstance().getUser_2().mobile)) {
				ImageLoader.getInstance().displayImage(athletics.promoterImg, (ImageView) findViewById(R.id.receivePicture));
				((TextView)findViewById(R.id.phone_number)).setText(athletics.promoterName);
				((TextView)findViewById(R.id.value)).setText(athletics.promoterResult == null ? "暂无成绩" : athletics.promoterResult);
			}
			else {
				ImageLoader.getInstance().displayImage(athletics.recipientImg, (ImageView) findViewById(R.id.receivePicture));
				((TextView)findViewById(R.id.phone_number)).setText(athletics.recipientName);
				((TextView)findViewById(R.id.value)).setText(athletics.recipientResult == null ? "暂无成绩" : athletics.recipientResult);
			}
			// Restart and stop are hidden during a match, and showView keeps them hidden while
			// athletics is set.
			findViewById(R.id.restart).setVisibility(View.INVISIBLE);
			findViewById(R.id.stop).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Leaves match mode: clears athletics, unselects the cancel button, restores the rank pane and
	 * the opponent placeholders, then returns to the disconnected layout through hideView.
	 */
	private void endPk() {
		athletics = null;
		((ImageView)findViewById(R.id.cancel_button)).setSelected(false);
		((TextView)findViewById(R.id.cancel_text)).setText("取消");
		findViewById(R.id.rank_pane).setVisibility(View.VISIBLE);
		findViewById(R.id.athletics_pane).setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(null, (ImageView) findViewById(R.id.receivePicture));
		((TextView)findViewById(R.id.value)).setText("暂无成绩");
		((TextView)findViewById(R.id.phone_number)).setText("无对战方");
		findViewById(R.id.restart).setVisibility(View.VISIBLE);
		hideView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 100 matches the athletics launch in performClick; a result without the
		// extra is ignored.
		if (requestCode == 100 && resultCode == RESULT_OK && data.hasExtra("athletics")) {
			this.athletics = (Athletics) data.getSerializableExtra("athletics");
			startPk();
		}
	}

	private void scanDevices() {
		// The dialog and the first scan are created only once; later calls just show the dialog
		// again, and further scans come from onRefresh.
		if (bluetoothDialog == null) {

			bluetoothDialog = new BluetoothSelectorDialog(
					this, R.style.dialog);
			bluetoothDialog
					.setOnSelectorBluetoothListener(this);
			bluetoothDialog.setOnRefreshOnclick(this);
			bleService.scanDevices(cpDevice);
		}
		bluetoothDialog.show();
	}

	@Override
	public void performClick(View view) {
		switch (view.getId()) {
			case R.id.cancel:
				// The cancel button is selected by showView and unselected only by endPk, so after
				// a connection it disconnects the device instead of leaving match mode, until
				// endPk runs.
				if (!findViewById(R.id.cancel_button).isSelected()) {
					athletics = null;
					endPk();
				} else {
					bleService.stopScan();
					bleService.setSelectDevice(cpDevice);
					bleService.disconnectDevice();
				}
				break;
			case R.id.restart:
				// Zeroes the display and drops the baseline, so the next reading starts a new
				// count.
				reset();
				break;
			case R.id.control:
				// control is selected while connected, so a scan opens only from the disconnected
				// layout.
				if (!view.isSelected()) {
					scanDevices();
				}
				break;
			case R.id.stop:
				bleService.stopScan();
				bleService.setSelectDevice(cpDevice);
				bleService.disconnectDevice();
				break;
			case R.id.athletics: {
				Intent intent = new Intent(this, AthleticsActivity.class);
				intent.putExtra("type", SportMainActivity.SportType.RUNNING.ordinal());
				startActivityForResult(intent, 100);
			}
			break;
			case R.id.look_rank: {
				Intent intent = new Intent(this, LookRankActivity.class);
				intent.putExtra("type", SportMainActivity.SportType.RUNNING.ordinal());
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onSelectorBluetooth(CPBluetoothDevice device) {
		// The outcome arrives later through onStateChanged as message 1.
		bleService.connectDevice(device.name, device.macAddress);
	}

	// 连接成功与否进行界面的跳转
	private void connectResult(boolean isConnect) {

		if (!isDestory) {

			// A disconnect with readings and a baseline ends the session: the two are combined
			// into one result, submitted, and shown in the result dialog.
			if (!isConnect && this.rope != null) {

				if (oldRope != null) {
					SportData data = SportData.newSportData(oldRope, rope);
					commit(data);
					// 显示结果信息
					resultDialog = new RunningResultDialog(
							RunningActivity.this, data, R.style.dialog);
					resultDialog.setCancelable(false);// 点击屏幕/返回键不会消失
					resultDialog.setCanceledOnTouchOutside(false);// 点击屏幕/返回键不会消失
					resultDialog.show();
				}
			}

			if (isConnect) {
				if (bluetoothDialog != null)
					bluetoothDialog.dismiss();
				showView();
			} else {
				// Cleared so a later connection builds a fresh SportData instead of reusing this
				// session's values.
				rope = null;
				hideView();
			}

		}
	}

	private void commit(SportData sportData) {

		// Without a logged-in user the session is not sent.
		if (DRApplication.getInstance().userID == null) {
			Toast.makeText(RunningActivity.this, "未登录", Toast.LENGTH_SHORT).show();
		} else {

			// A match result carries the match id and ends match mode on success. A plain result
			// is only acknowledged. Failures of either request show a toast.
			if (athletics != null) {
				NetworkRequest.getInstance().sportCommitDataPK(DRApplication.getInstance().userID, "" + SportMainActivity.SportType.RUNNING.ordinal(),
						sportData.count,
						athletics.id,
						sportData.step, sportData.speed, sportData.slope, sportData.distance, sportData.pulse, sportData.calorie, sportData.time, "" + 0, new retrofit.Callback<BaseObjectType>() {
							@Override
							public void success(BaseObjectType baseObjectType, Response response) {
								Toast.makeText(RunningActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
								endPk();
							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(RunningActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						});
			} else {
				NetworkRequest.getInstance().sportCommitData(DRApplication.getInstance().userID, "" + SportMainActivity.SportType.RUNNING.ordinal(),
						sportData.count,
						sportData.step, sportData.speed, sportData.slope, sportData.distance, sportData.pulse, sportData.calorie, sportData.time, "" + 0, new retrofit.Callback<BaseObjectType>() {
							@Override
							public void success(BaseObjectType baseObjectType, Response response) {
								Toast.makeText(RunningActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
							}

							@Override
							public void failure(RetrofitError error) {
								Toast.makeText(RunningActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
							}
						});
			}
		}
	}

	/**
	 * Called by showView, hideView, the restart button and onDestroy; clearing oldRope makes
	 * updateRope take the next reading as the new baseline.
	 */
	private void reset() {
		time.setText("00:00:00");
		pulse.setText("0");
		power.setText("0");
		slope.setText("0");
		distance.setText("0");
		speed.setText("0");

		oldRope = null;
	}

	/**
	 * Connected layout: cancel button selected, data panes shown, and control disabled and
	 * selected so no second scan can start; reset then gives the session a fresh baseline.
	 */
	private void showView() {
		((ImageView)findViewById(R.id.cancel_button)).setSelected(true);
		((TextView)findViewById(R.id.cancel_text)).setText("停止");
		if (athletics != null) {
			findViewById(R.id.restart).setVisibility(View.INVISIBLE);
			findViewById(R.id.stop).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.restart).setVisibility(View.VISIBLE);
			findViewById(R.id.stop).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.tips).setVisibility(View.INVISIBLE);
		findViewById(R.id.speed_pane).setVisibility(View.VISIBLE);
		findViewById(R.id.distance_pane).setVisibility(View.VISIBLE);
		findViewById(R.id.other).setVisibility(View.VISIBLE);
		findViewById(R.id.persist_time).setVisibility(View.VISIBLE);

		control.setEnabled(false);
		control.setSelected(true);

		reset();
	}

	/**
	 * Disconnected layout, the reverse of showView except that the cancel button keeps its state.
	 */
	private void hideView() {
		control.setEnabled(true);
		control.setSelected(false);
		findViewById(R.id.tips).setVisibility(View.VISIBLE);
		findViewById(R.id.speed_pane).setVisibility(View.INVISIBLE);
		findViewById(R.id.distance_pane).setVisibility(View.INVISIBLE);
		findViewById(R.id.other).setVisibility(View.INVISIBLE);
		findViewById(R.id.persist_time).setVisibility(View.INVISIBLE);
		findViewById(R.id.restart).setVisibility(View.INVISIBLE);
		findViewById(R.id.stop).setVisibility(View.INVISIBLE);
		reset();
	}

	private void updateRope() {

		if (!isDestory) {

			// First reading since reset is copied as the baseline; if cloning fails the baseline
			// stays null, nothing is shown, and the next reading tries again.
			if (oldRope == null && rope != null) {
				try {
					oldRope = (SportData) rope.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}

			if (rope != null && oldRope != null) {

				// Displayed values come from the baseline and the latest reading together, not
				// from rope alone.
				SportData updateData = SportData.newSportData(oldRope, rope);

				time.setText(updateData.getTime());
				pulse.setText(updateData.pulse);
				power.setText(updateData.calorie);
				slope.setText(updateData.slope);
				distance.setText(updateData.distance);
				speed.setText(updateData.speed);

			}

		}

	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.BLEBinder bleBinder = (BLEService.BLEBinder) service;
			// Registers the callback and selects the treadmill type as soon as the binder arrives;
			// until then bleService is null.
			bleService = bleBinder.getService();
			if (bleService != null) {
				bleService.addCallBack(callback);
				bleService.setSelectDevice(cpDevice);
			}
		}
	};
	private BLEService bleService;
	// 蓝牙事件接口类的对象。 用于接收蓝牙通知过来的连接等事件
	// 里面是回调函数，即发现蓝牙的时候调用 、连接成功时调用、连接断开时调用
	private CPCallBack callback = new CPCallBack() {

		/**
		 * 蓝牙扫描回调函数
		 *
		 * @param macAddress 蓝牙的Mac地址
		 * @param name       蓝牙名字
		 */
		@Override
		public void onDevicesChanged(String macAddress, String name) {
			Log.i("tag", name + "**onDevicesChanged**" + macAddress);
			CPBluetoothDevice device = new CPBluetoothDevice();
			device.macAddress = macAddress;
			device.name = name;
			System.out.println("name : " + name);
			// Posted as message 0; handleMessage appends the device without checking its address,
			// so a repeated report adds another entry.
			handler.obtainMessage(0, device).sendToTarget();
		}

		/**
		 * 蓝牙连接状态改变回调函数
		 *
		 * @param state 蓝牙连接状态
		 * @see //CPDeviceState
		 */
		@Override
		public void onStateChanged(CPDeviceState state) {
			Log.i("tag", "stateChanged**" + state);
			Message message = Message.obtain();
			message.what = 1;
			// Only connected and disconnected states are forwarded, as message 1 carrying true or
			// false; any other state is dropped.
			if (CPDeviceState.STATE_OK == state) {
				message.obj = true;
			} else if (CPDeviceState.STATE_DISCONNECTED == state) {
				message.obj = false;
			} else {
				return;
			}

			handler.sendMessage(message);
		}

		/**
		 * 跳绳蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPJumpingType
		 */
		@Override
		public void onJumpingDataChanged(CPJumpingType type, String value) {
			// The other device types fill the same rope object, but their messages 2, 3, 5, 7 and
			// 8 either only log or match no case in handleMessage, so they never refresh the
			// display.
			if (rope == null) {
				rope = new SportData();
			}

			switch (type) {
				case TIME:
					rope.time = value;
					break;
				case SPEED:
					rope.speed = value;
					break;
				case CALORIE:
					rope.calorie = value;
					break;
				case STEP:
					Log.d("cxm-step", value + "");
					rope.step = value;
					break;
				default:
					break;
			}


			handler.sendEmptyMessage(2);

		}

		/**
		 * 自行车蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPRidingType
		 */
		@Override
		public void onRidingDataChanged(CPRidingType type, String value) {
			Log.i("tag", type + "**onRidingDataChanged**" + value);
			if (rope == null) {
				rope = new SportData();
			}

			switch (type) {
				case TIME:
					rope.time = value;
					break;
				case SPEED:
					rope.speed = value;
					break;
				case DISTANCE:
					rope.distance = value;
					break;
				case CALORIE:
					rope.calorie = value;
					break;
				case PULSE:
					rope.pulse = value;
					break;
				case MODEL:
					rope.model = value;
					break;
				case DAMP:
					rope.damp = value;
					break;
				default:
					break;
			}


			handler.sendEmptyMessage(3);

		}

		/**
		 * 跑步机蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPRunningType
		 */

		@Override
		public void onRunningDataChanged(CPRunningType type, String value) {
			Log.i("tag", type + "**onRunningDataChanged**" + value);
			// Reads the volatile field once so the creation and every write below go to the same
			// object.
			SportData current = rope;
			if (current == null) {
				current = new SportData();
				rope = current;
			}

			switch (type) {
				case TIME:
					current.time = value;
					break;
				case SPEED:
					current.speed = value;
					break;
				case DISTANCE:
					current.distance = value;
					break;
				case CALORIE:
					current.calorie = value;
					break;
				case PULSE:
					current.pulse = value;
					break;
				case MODEL:
					current.model = value;
					break;
				case SLOPE:
					current.slope = value;
					break;

			}


			// Message 4 is the only data message that refreshes the display.
			handler.sendEmptyMessage(4);

		}

		/**
		 * 摇摆机蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPShakingType
		 */

		@Override
		public void onShakingDataChanged(CPShakingType type, String value) {
			super.onShakingDataChanged(type, value);
			Log.i("tag", type + "**onShakingDataChanged**" + value);
			if (rope == null) {
				rope = new SportData();
			}

			switch (type) {
				case TIME:
					rope.time = value;
					break;
				case STEP:
					rope.step = value;
					break;
				case SPEED:
					rope.speed = value;
					break;
				case CALORIE:
					rope.calorie = value;
					break;
			}


			handler.sendEmptyMessage(5);

		}

		/**
		 * 臂力蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPABPowerType
		 */
		@Override
		public void onABPowerDataChanged(CPABPowerType type, String value) {
			super.onABPowerDataChanged(type, value);
			Log.i("tag", type + "**onABPowerDataChanged**" + value);
			if (rope == null) {
				rope = new SportData();
			}

			switch (type) {
				case TIME:
					rope.time = value;
					break;
				case SPEED:// 频率，
					rope.speed = value;
					break;
				case STEP:
					rope.step = value;
					break;


			}


			handler.sendEmptyMessage(7);
		}

		/**
		 * 室内乐签蓝牙数据回调函数
		 *
		 * @param type  数据类型
		 * @param value 数据内容
		 * @see //CPEMPowerType
		 */
		@Override
		public void onEMPowerDataChanged(CPEMPowerType type, String value) {
			super.onEMPowerDataChanged(type, value);
			Log.i("tag", type + "**onEMPowerDataChanged**" + value);
			if (rope == null) {
				rope = new SportData();
			}
			switch (type) {
				case TIME:
					rope.time = value;
					break;
				case STEP:
					rope.step = value;
					break;
				case CALORIE:
					rope.calorie = value;
					break;
				case DISTANCE:
					rope.distance = value;
					break;
				case SPEED:
					rope.speed = value;
					Log.d("pinlv", value);
					break;
			}

			handler.sendEmptyMessage(8);
		}

	};
	/**
	 * Stays null when isEnable is false, since initView creates it only then.
	 */
	private Handler handler = null;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 0: {
				// deviceList is cleared only by onRefresh, so entries accumulate across openings
				// of the dialog.
				deviceList.add((CPBluetoothDevice) msg.obj);
				bluetoothDialog.updateDevice(deviceList);
			}
			break;
			case 1: {
				Boolean isConnect = (Boolean) msg.obj;
				connectResult(isConnect);
			}
			break;
			case 2: {
				Log.d("tag",
						String.format(
								getResources().getString(R.string.rope_format),
								rope.step, rope.time, rope.speed, rope.calorie));
			}
			break;
			case 3: {
				Log.d("tag", String.format(getResources().getString(
						R.string.ridingtext), rope.time, rope.speed,
						rope.distance, rope.calorie, rope.pulse, rope.damp,
						rope.model));
			}
			break;
			case 4: {
				updateRope();
				// The null check covers a message 4 queued before a disconnect or destroy cleared
				// rope.
				SportData current = rope;
				if (current != null) {
					Log.d("tag",
							String.format(
									getResources().getString(R.string.runningtext),
									current.time, current.speed, current.distance,
									current.calorie, current.pulse, current.slope, current.model));
				}
			}
			break;
		}
		// Returning false lets the Handler pass each message on to its own handleMessage, which
		// does nothing for a plain Handler.
		return false;
	}

	@Override
	public void onRefresh() {
		// Clears both the list and the dialog before rescanning so earlier results are not shown
		// twice.
		deviceList.clear();
		bluetoothDialog.clear();
		bleService.scanDevices(cpDevice);
	}

	@Override
	public void onCancel() {
		// 退出
		finish();
	}

	@Override
	public void onConfirm() {
		// 去设置界面打开蓝牙.
		Intent intent = new Intent("android.settings.BLUETOOTH_SETTINGS");
		startActivity(intent);
		// Finishing after opening settings means the screen is created, and Bluetooth checked,
		// afresh when the user returns to it.
		finish();
	}
}
