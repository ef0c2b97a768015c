/*
 * Runs a jump-rope session screen: it binds to a BLE service, lets the user pick a scanned device,
 * and shows time, jump count and calories measured from the first reading after connecting or
 * restarting. BLE callbacks never touch views; they fill the volatile rope snapshot or build
 * messages and post them to the Handler, and handleMessage then updates the UI (0 adds a scanned
 * device, 1 reports connect or disconnect, 2 refreshes the rope figures). On disconnect the
 * session figures are built from the baseline and latest snapshots and submitted, as a challenge
 * result when an Athletics opponent is set and as a plain result otherwise. bleService is null
 * until the bind completes in onServiceConnected.
 */
package com.wellatec.activity.device.sport;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * 跳绳
 */
public class RopeActivity extends HeaderActivity implements BluetoothSelectorDialog.OnSelectorBluetooth, Handler.Callback, BluetoothSelectorDialog.OnRefreshOnclick, BluetoothTipsDialog.OnCancelListener {
    /**
     * Set true in onDestroy so that connectResult and updateRope ignore messages that arrive after
     * the screen is torn down.
     */
    private boolean isDestory;
    /**
     * Latest readings from the device. It is volatile because BLE callbacks write it and
     * handleMessage reads it. It is null until the first reading and is set back to null on
     * disconnect and in onDestroy.
     */
    private volatile SportData rope;
    /**
     * Clone of the first reading after a connect or restart. Session figures are derived from this
     * baseline and the latest rope. reset() clears it.
     */
    private SportData oldRope;
    private BluetoothSelectorDialog bluetoothDialog;
    private TextView time;
    private TextView count;
    private TextView power;
    private TextView rank;
    private BLEService bleService;
    /**
     * Device type passed to every scanDevices and setSelectDevice call.
     */
    private CPDevice cpDevice = CPDevice.JUMPING;
    private BluetoothTipsDialog tipsDialog;
    private Button control;
    /**
     * Cleared by checkHardware when Bluetooth is off. In that case no handler, list or service
     * binding is created, and onDestroy skips unbinding.
     */
    private boolean isEnable = true;
    private RopeResultDialog resultDialog;
    /**
     * Every scan report is appended without checking for repeats, and the whole list is handed to
     * the dialog. onRefresh is the only place that empties it.
     */
    private List<CPBluetoothDevice> deviceList;
    private ImageView pk;
    /**
     * Opponent challenge returned by AthleticsActivity. While it is non-null the screen is in
     * challenge mode: restart and stop are hidden and commit uses the challenge upload.
     */
    private Athletics athletics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rope_layout);
        // finish() inside checkHardware does not stop the rest of onCreate, so the views are still
        // set up. When Bluetooth is off, isEnable turns false and the block below is skipped.
        checkHardware();
        time = (TextView) findViewById(R.id.persist_time);
        power = (TextView) findViewById(R.id.persist_power);
        count = (TextView) findViewById(R.id.persist_count);
        rank = (TextView) findViewById(R.id.rank);
        findViewById(R.id.look_rank).setOnClickListener(this);
        control = (Button) findViewById(R.id.control);
        isDestory = false;
        pk = (ImageView) findViewById(R.id.pk);
        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.athletics).setOnClickListener(this);
        control.setOnClickListener(this);
        // Puts the controls into the idle, not-connected state before any device exists.
        hideView();
        if (isEnable) {
            // The handler is created only here, and every callback posts to it. ShareServerService
            // is started and BLEService is bound, and binding eventually fills bleService.
            handler = new Handler(this);
            deviceList = new ArrayList<CPBluetoothDevice>();
            startService(new Intent(this, ShareServerService.class));
            bindService(new Intent(this, BLEService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
        // Starts in non-challenge mode. This also clears any placeholder opponent data.
        endPk();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-fetches the user's rope rank on every resume. On success the rank text and the
        // selected state of the challenge icon are updated. Failures are silently ignored.
        NetworkRequest.getInstance().sportRank(SportMainActivity.SportType.ROPE.ordinal(), DRApplication.getInstance().userID, new retrofit.Callback<BaseObjectType<RankOther>>() {
            @Override
            public void success(BaseObjectType<RankOther> result, Response response) {
                RankOther other = result.data;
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

    /**
     * Swaps the rank pane for the opponent pane and hides restart, tips and stop, so a challenge
     * session cannot be reset by hand.
     */
    private void startPk() {
        if (athletics != null) {
            findViewById(R.id.rank_pane).setVisibility(View.GONE);
            findViewById(R.id.athletics_pane).setVisibility(View.VISIBLE);
            findViewById(R.id.restart).setVisibility(View.INVISIBLE);
            findViewById(R.id.tips).setVisibility(View.INVISIBLE);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);
            // If the logged-in user's mobile matches the recipient, the opponent shown is the
            // promoter; otherwise it is the recipient. A null result shows the "no result yet"
            // placeholder.
            if (athletics.recipientPhone.equals(DRApplication.getInstance().getUser_2().mobile)) {
                ImageLoader.getInstance().displayImage(athletics.promoterImg, (ImageView) findViewById(R.id.receivePicture));
                ((TextView) findViewById(R.id.phone_number)).setText(athletics.promoterName);
                ((TextView) findViewById(R.id.value)).setText(athletics.promoterResult == null ? "暂无成绩" : athletics.promoterResult);
            } else {
                ImageLoader.getInstance().displayImage(athletics.recipientImg, (ImageView) findViewById(R.id.receivePicture));
                ((TextView) findViewById(R.id.phone_number)).setText(athletics.recipientName);
                ((TextView) findViewById(R.id.value)).setText(athletics.recipientResult == null ? "暂无成绩" : athletics.recipientResult);
            }
        }
    }

    /**
     * Leaves challenge mode. It resets the cancel button to unselected with the "cancel" label,
     * restores the rank pane, blanks the opponent area and returns the controls to idle via
     * hideView.
     */
    private void endPk() {
        this.athletics = null;
        findViewById(R.id.tips).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.cancel_button)).setSelected(false);
        ((TextView) findViewById(R.id.cancel_text)).setText("取消");
        findViewById(R.id.rank_pane).setVisibility(View.VISIBLE);
        findViewById(R.id.athletics_pane).setVisibility(View.GONE);
        ImageLoader.getInstance().displayImage(null, (ImageView) findViewById(R.id.receivePicture));
        ((TextView) findViewById(R.id.value)).setText("暂无成绩");
        ((TextView) findViewById(R.id.phone_number)).setText("无对战方");
        hideView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 matches the AthleticsActivity launch in performClick. Challenge mode
        // starts only on RESULT_OK with an "athletics" extra.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("athletics")) {
                this.athletics = (Athletics) data.getSerializableExtra("athletics");
                startPk();
            }
        }
    }

    /**
     * 检查蓝牙4.0和蓝牙是否开启，如果设备不支持退出该界面。如果没有打开蓝牙，弹出设置窗口让用户手动打开蓝牙
     */
    private void checkHardware() {
        // Both checks run even after finish(). With Bluetooth off, the tips dialog either closes
        // the screen (onCancel) or opens the system settings (onConfirm).
        if (!BluetoothUtil.isSupportBluetooth(this)) {
            Toast.makeText(this, "您设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            finish();
        }
        if (!BluetoothUtil.isOpen(this)) {
            tipsDialog = new BluetoothTipsDialog(this, R.style.dialog);
            tipsDialog.setOnCancelListener(this);
            tipsDialog.show();
            isEnable = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The header's right icon opens the history screen through onRightClick.
        initHeaderStyle(HeaderStyle.BOTH, "跳绳");
        right.setImageResource(R.mipmap.rope_history);
    }

    @Override
    protected void onRightClick(View view) {
        Intent intent = new Intent(RopeActivity.this, RopeHistoryActivity.class);
        startActivity(intent);
    }

    private Handler handler = null;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestory = true;
        // rope is cleared before reset so that later posted messages have no snapshot to show. The
        // service teardown below happens only if the bind was made in onCreate.
        rope = null;
        reset();
        if (isEnable) {
            if (bleService != null) {
                // Same stop-scan, select-type, disconnect sequence as the stop button, run before
                // unbinding so the device link is dropped.
                bleService.stopScan();
                bleService.setSelectDevice(cpDevice);
                bleService.disconnectDevice();
            }
            unbindService(serviceConnection);
            stopService(new Intent(this, ShareServerService.class));
        }
    }

    /**
     * 扫描蓝牙设备
     */
    private void scanDevices() {
        // The dialog and the first scan are created only once. Later taps just show the dialog
        // again, and onRefresh starts a new scan.
        if (bluetoothDialog == null) {
            bluetoothDialog = new BluetoothSelectorDialog(this, R.style.dialog);
            bluetoothDialog.setOnSelectorBluetoothListener(this);
            bluetoothDialog.setOnRefreshOnclick(this);
            bleService.scanDevices(cpDevice);
        }
        bluetoothDialog.show();
    }

    @Override
    public void performClick(View view) {
        switch (view.getId()) {
            // The cancel button has two roles. When it is unselected (not connected), it ends the
            // challenge. When showView has selected it (connected), it disconnects, and the
            // resulting DISCONNECTED state later reaches connectResult(false).
            case R.id.cancel:
                if (!findViewById(R.id.cancel_button).isSelected()) {
                    endPk();
                } else {
                    bleService.stopScan();
                    bleService.setSelectDevice(cpDevice);
                    bleService.disconnectDevice();
                }
                break;
            case R.id.restart:
                // Restart keeps the connection but clears the baseline, so the next reading
                // becomes the new zero point.
                reset();
                break;
            case R.id.control:
                // The control only opens the scanner while unselected; showView selects and
                // disables it during a connection.
                if (!view.isSelected()) {
                    scanDevices();
                }
                break;
            case R.id.stop:
                bleService.stopScan();
                bleService.setSelectDevice(cpDevice);
                bleService.disconnectDevice();
                break;
            case R.id.athletics:
                Intent intent = new Intent(RopeActivity.this, AthleticsActivity.class);
                intent.putExtra("type", SportMainActivity.SportType.ROPE.ordinal());
                // The challenge result comes back through onActivityResult with request code 100.
                startActivityForResult(intent, 100);
                break;
            case R.id.look_rank:
                intent = new Intent(RopeActivity.this, LookRankActivity.class);
                intent.putExtra("type", SportMainActivity.SportType.ROPE.ordinal());
                startActivity(intent);
                break;
        }
    }

    /**
     * 跟选中选择的蓝牙设备进行连接
     */
    @Override
    public void onSelectorBluetooth(CPBluetoothDevice device) {
        // The outcome of the connection arrives later through onStateChanged as message 1.
        bleService.connectDevice(device.name, device.macAddress);
    }

    /**
     * 蓝牙连接状态
     *
     * @param isConnect 是否已连接
     */
    private void connectResult(boolean isConnect) {
        if (isDestory) {
            return;
        }
        // Only on a disconnect with both a baseline and a latest snapshot are the session figures
        // built, submitted and shown in a result dialog that cannot be dismissed by back or
        // outside touch.
        if (!isConnect && rope != null && oldRope != null) {
            SportData sportData = SportData.newSportData(oldRope, rope);
            commit(sportData);
            resultDialog = new RopeResultDialog(this, sportData, R.style.dialog);
            resultDialog.setCancelable(false);
            resultDialog.setCanceledOnTouchOutside(false);
            resultDialog.show();
        }
        if (isConnect) {
            if (bluetoothDialog != null) {
                bluetoothDialog.dismiss();
            }
            showView();
        } else {
            // Dropping the snapshot makes the next connection start fresh. hideView also clears
            // the baseline and zeroes the counters.
            rope = null;
            hideView();
        }
    }

    private void commit(SportData sportData) {
        // Without a user ID the data is not sent at all; only a toast is shown.
        if (DRApplication.getInstance().userID == null) {
            Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
        } else if (athletics != null) {
            // The challenge upload adds athletics.id. Both uploads send the sport type ordinal as
            // a string and a trailing "0".
            NetworkRequest.getInstance().sportCommitDataPK(DRApplication.getInstance().userID,
                    SportMainActivity.SportType.ROPE.ordinal() + "",
                    sportData.count,
                    athletics.id,
                    sportData.step,
                    sportData.speed,
                    sportData.slope,
                    sportData.distance,
                    sportData.pulse,
                    sportData.calorie,
                    sportData.time, "0", new retrofit.Callback<BaseObjectType>() {
                        @Override
                        public void success(BaseObjectType baseObjectType, Response response) {
                            Toast.makeText(RopeActivity.this, "提交成功", 0).show();
                            // A successful challenge upload leaves challenge mode.
                            endPk();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(RopeActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            NetworkRequest.getInstance().sportCommitData(DRApplication.getInstance().userID,
                    SportMainActivity.SportType.ROPE.ordinal() + "",
                    sportData.count,
                    sportData.step,
                    sportData.speed,
                    sportData.slope,
                    sportData.distance,
                    sportData.pulse,
                    sportData.calorie,
                    sportData.time, "0", new retrofit.Callback<BaseObjectType>() {
                        @Override
                        public void success(BaseObjectType baseObjectType, Response response) {
                            Toast.makeText(RopeActivity.this, "提交成功", 0).show();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Toast.makeText(RopeActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Zeroes the three labels and clears the baseline. The next updateRope with a non-null rope
     * clones a new baseline.
     */
    private void reset() {
        time.setText("0");
        count.setText("0");
        power.setText("0");
        oldRope = null;
    }

    /**
     * 显示UI
     */
    private void showView() {
        ((ImageView) findViewById(R.id.cancel_button)).setSelected(true);
        ((TextView) findViewById(R.id.cancel_text)).setText("停止");
        // In challenge mode restart and stop stay hidden, so only the cancel button, now labelled
        // "stop", can end the session.
        if (athletics != null) {
            findViewById(R.id.restart).setVisibility(View.INVISIBLE);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.restart).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.tips).setVisibility(View.INVISIBLE);
        findViewById(R.id.other).setVisibility(View.VISIBLE);
        findViewById(R.id.persist_time).setVisibility(View.VISIBLE);
        // The control is disabled and selected so a tap cannot start another scan, and it now
        // displays the jump count, starting at "0".
        control.setEnabled(false);
        control.setSelected(true);
        reset();
        control.setText("0");
    }

    /**
     * 隐藏UI
     */
    private void hideView() {
        // Returns to idle: the control is enabled for scanning, extra panes and buttons are
        // hidden, counters are zeroed and the control label is blank.
        control.setEnabled(true);
        control.setSelected(false);
        findViewById(R.id.tips).setVisibility(View.VISIBLE);
        findViewById(R.id.other).setVisibility(View.INVISIBLE);
        findViewById(R.id.persist_time).setVisibility(View.INVISIBLE);
        findViewById(R.id.restart).setVisibility(View.INVISIBLE);
        findViewById(R.id.stop).setVisibility(View.INVISIBLE);
        reset();
        control.setText("");
    }

    /**
     * 更新数据
     */
    private void updateRope() {
        if (isDestory) {
            return;
        }
        // The first reading after a reset becomes the baseline through clone. If cloning fails,
        // the baseline stays null and nothing is shown.
        if (oldRope == null && rope != null) {
            try {
                oldRope = (SportData) rope.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        if (rope != null && oldRope != null) {
            // The step count feeds both the count label and the control button, and the calorie
            // value feeds the power label.
            SportData sportData = SportData.newSportData(oldRope, rope);
            time.setText(sportData.getTime());
            count.setText(sportData.step);
            power.setText(sportData.calorie);
            control.setText(sportData.step);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Messages come only from the BLE callbacks below. The return value false tells the
        // Handler the message was not fully consumed.
        switch (msg.what) {
            case 0:
                // Appends the new device and pushes the whole list back into the scan dialog.
                deviceList.add((CPBluetoothDevice) msg.obj);
                bluetoothDialog.updateDevice(deviceList);
                break;
            case 1:
                Boolean isConnect = (Boolean) msg.obj;
                connectResult(isConnect);
                break;
            case 2:
                updateRope();
                if (rope != null) {
                    Log.d("tag", String.format(getResources().getString(R.string.rope_format), rope.step, rope.time, rope.speed, rope.calorie));
                }
                break;

            case 3:
                Log.d("tag", String.format(getResources().getString(R.string.ridingtext), rope.time, rope.speed, rope.distance, rope.calorie, rope.pulse, rope.damp, rope.model));
                break;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Empties both the local list and the dialog before rescanning, so the new results do not
        // pile onto old ones.
        deviceList.clear();
        bluetoothDialog.clear();
        bleService.scanDevices(cpDevice);
    }

    @Override
    public void onCancel() {
        finish();
    }

    @Override
    public void onConfirm() {
        // Opens the system Bluetooth settings and closes this screen, so the checks run again when
        // the user comes back.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
        finish();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Registers the data callback and selects the jump-rope device type as soon as the
            // service is available.
            BLEService.BLEBinder binder = (BLEService.BLEBinder) service;
            bleService = binder.getService();
            bleService.addCallBack(callback);
            bleService.setSelectDevice(cpDevice);
        }
    };

    private CPCallBack callback = new CPCallBack() {
        @Override
        public void onDevicesChanged(String MacAddr, String deviceName) {
            Log.i("tag", deviceName + "**onDevicesChanged**" + MacAddr);
            // Wraps the address and name and hands them to the main thread as message 0.
            CPBluetoothDevice device = new CPBluetoothDevice();
            device.macAddress = MacAddr;
            device.name = deviceName;
            System.out.println("name : " + deviceName);
            handler.obtainMessage(0, device).sendToTarget();
        }

        @Override
        public void onStateChanged(CPDeviceState state) {
            Log.i("tag", "stateChanged**" + state);
            Message msg = Message.obtain();
            msg.what = 1;
            // Only OK (true) and DISCONNECTED (false) are forwarded; every other state is dropped.
            if (CPDeviceState.STATE_OK == state) {
                msg.obj = true;
            } else if (CPDeviceState.STATE_DISCONNECTED == state) {
                msg.obj = false;
            } else {
                return;
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onJumpingDataChanged(CPJumpingType type, String value) {
            // The field is read once into a local variable. A snapshot is created on the first
            // reading, and each field keeps the raw string from the device.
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
                case CALORIE:
                    current.calorie = value;
                    break;
                case STEP:
                    Log.d("cxm-step", "" + value);
                    current.step = value;
                    break;
            }
            // Every jump-rope reading triggers a UI refresh through message 2.
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onRidingDataChanged(CPRidingType type, String value) {
            Log.i("tag", type + "**onRidingDataChanged**" + value);
            // Readings for other device types fill the same snapshot. Their messages 4, 5, 7 and 8
            // match no case in handleMessage, so only the snapshot changes.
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
            }
            handler.sendEmptyMessage(3);
        }

        @Override
        public void onRunningDataChanged(CPRunningType type, String value) {
            Log.i("tag", type + "**onRunningDataChanged**" + value);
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
                case SLOPE:
                    rope.slope = value;
                    break;
            }
            handler.sendEmptyMessage(4);
        }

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
                case SPEED:
                    rope.speed = value;
                    break;
                case STEP:
                    rope.step = value;
                    break;
            }
            handler.sendEmptyMessage(7);

        }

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
}
