/*
 * Runs an exercise-bike session screen: it binds BLEService, lets the user pick a device from a
 * selector dialog or connects one found by its own LE scan, and shows live riding figures. Service
 * callbacks post numbered Messages to a Handler on the UI thread. Message 1 carries the connection
 * state and message 3 riding data, which updateRope turns into displayed values computed from a
 * baseline snapshot and the latest readings. On a disconnect after data has arrived, the session
 * result is shown in a dialog and uploaded, as a PK result when an opponent was picked on the
 * athletics screen. The views and the fields rope, oldRope and athletics are shared state that
 * showView, hideView, reset and endPk keep in step.
 */
package com.wellatec.activity.device.sport;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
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
import java.util.Arrays;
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

public class CircleActivity extends HeaderActivity implements
        BluetoothSelectorDialog.OnSelectorBluetooth, Handler.Callback,
        BluetoothSelectorDialog.OnRefreshOnclick, BluetoothTipsDialog.OnCancelListener {
    // 蓝牙选择
    private List<CPBluetoothDevice> deviceList;
    /**
     * Created on the first control tap and reused afterwards; its listeners send picks to
     * onSelectorBluetooth and refresh taps to onRefresh.
     */
    private BluetoothSelectorDialog bluetoothDialog;
    // 绑定蓝牙的服务
    private BLEService bleService;
    // 默认选择单车模式
    private CPDevice cpDevice = CPDevice.RIDING;
    private TextView pulse, power, distance, speed, time, rank;
    private ImageView pk;
    private RelativeLayout control;
    /**
     * Set in onDestroy so that Messages still queued afterwards no longer touch views in
     * connectResult and updateRope.
     */
    private boolean isDestory;
    /**
     * Cleared by checkHardware when Bluetooth is off; then no service is started or bound, handler
     * stays null, and onDestroy skips unbinding.
     */
    private boolean isEnable = true;

    /**
     * Latest readings from the device, written by the CPCallBack methods and read by the Handler,
     * hence volatile. It is null until the first data callback, and it is cleared on disconnect
     * and in onDestroy.
     */
    private volatile SportData rope;
    /**
     * Copy of rope taken at the first riding update after reset; displayed and uploaded figures
     * are computed from it and the current rope. Null means no baseline yet.
     */
    private SportData oldRope;

    // 骑行结果
    private RiddingResultDialog resultDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_layout);
        // finish() inside checkHardware does not stop onCreate, so the rest still runs; it may
        // also clear isEnable before the service setup below.
        checkHardware();

        time = (TextView) findViewById(R.id.persist_time);
        power = (TextView) findViewById(R.id.persist_power);
        pulse = (TextView) findViewById(R.id.pulse);
        rank = (TextView) findViewById(R.id.rank);
        distance = (TextView) findViewById(R.id.distance);
        speed = (TextView) findViewById(R.id.speed);
        control = (RelativeLayout) findViewById(R.id.control);
        isDestory = false;
        pk = (ImageView) findViewById(R.id.pk);

        findViewById(R.id.stop).setOnClickListener(this);
        findViewById(R.id.restart).setOnClickListener(this);
        findViewById(R.id.look_rank).setOnClickListener(this);
        findViewById(R.id.athletics).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        control.setOnClickListener(this);
        // hideView calls reset, which writes to the TextViews, so it must come after their lookup
        // above.
        hideView();
        if (isEnable) {
            // The Handler belongs to the thread running onCreate, so handleMessage and the view
            // updates it drives run there, whatever thread the service callbacks use.
            handler = new Handler(this);
            deviceList = new ArrayList<CPBluetoothDevice>();
            // 启动硬件相关服务
            startService(new Intent(CircleActivity.this, ShareServerService.class));
            // Binding is asynchronous; bleService stays null until onServiceConnected runs.
            bindService(new Intent(CircleActivity.this, BLEService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        // Puts the PK panes into their no-opponent state and also hides the session views.
        endPk();
        // Separate Handler, used only for the scan timeout in scanLeDevice.
        mHandler = new Handler();

        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
        // finish() only schedules teardown; onDestroy still calls scanLeDevice(false), which
        // checks the adapter for null for this case.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not supported.", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the rank and the PK flag on every resume, including after returning from the
        // rank or athletics screens. A failed request leaves both views as they were.
        NetworkRequest.getInstance().sportRank(SportMainActivity.SportType.CIRCLE.ordinal(),
                DRApplication.getInstance().userID, new retrofit.Callback<BaseObjectType<RankOther>>() {
                    @Override
                    public void success(BaseObjectType<RankOther> rankResult, Response response) {
                        RankOther other = rankResult.data;
                        // A response without data changes nothing.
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
     * Opponent record received from AthleticsActivity; non-null means a PK is active. commit and
     * showView branch on it, and endPk clears it.
     */
    private Athletics athletics;

    /**
     * Swaps the rank panel for the opponent panel and hides restart, stop and the tips view; it
     * does nothing when no opponent was delivered.
     */
    private void startPk() {

        if (athletics != null) {
            findViewById(R.id.rank_pane).setVisibility(View.GONE);
            findViewById(R.id.athletics_pane).setVisibility(View.VISIBLE);
            findViewById(R.id.restart).setVisibility(View.INVISIBLE);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);
            findViewById(R.id.tips).setVisibility(View.INVISIBLE);

            // The opponent is whichever side of the record the user is not. If the user's mobile
            // equals the recipient phone, the promoter's picture, name and result are shown,
            // otherwise the recipient's. A null result shows the placeholder text.
            if (athletics.recipientPhone.equals(DRApplication.getInstance().getUser_2().mobile)) {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                athletics.promoterImg,
                                (ImageView) findViewById(R.id.receivePicture));
                ((TextView) findViewById(R.id.phone_number)).setText(athletics.promoterName);
                ((TextView) findViewById(R.id.value)).setText(athletics.promoterResult == null ? "暂无成绩" : athletics.promoterResult);
            } else {
                ImageLoader
                        .getInstance()
                        .displayImage(
                                athletics.recipientImg,
                                (ImageView) findViewById(R.id.receivePicture));
                ((TextView) findViewById(R.id.phone_number)).setText(athletics.recipientName);
                ((TextView) findViewById(R.id.value)).setText(athletics.recipientResult == null ? "暂无成绩" : athletics.recipientResult);
            }
        }
    }

    /**
     * Clears the opponent and restores the rank panel and the placeholder opponent texts. It also
     * unselects the cancel button, so a cancel tap calls endPk again instead of disconnecting. It
     * ends with hideView, so the session views and the baseline are reset too.
     */
    private void endPk() {
        athletics = null;
        findViewById(R.id.tips).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.cancel_button)).setSelected(false);
        ((TextView) findViewById(R.id.cancel_text)).setText("取消");
        findViewById(R.id.rank_pane).setVisibility(View.VISIBLE);
        findViewById(R.id.athletics_pane).setVisibility(View.GONE);

        ImageLoader.getInstance().displayImage(null,
                (ImageView) findViewById(R.id.receivePicture));
        ((TextView) findViewById(R.id.value)).setText("暂无成绩");
        ((TextView) findViewById(R.id.phone_number)).setText("无对战方");
        hideView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one used when opening AthleticsActivity in performClick; only an
        // OK result carrying an athletics extra starts a PK.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data.hasExtra("athletics")) {
                athletics = (Athletics) data.getSerializableExtra("athletics");
                startPk();
            }
        }
    }

    // 检查硬件
    private void checkHardware() {
        // Unsupported hardware shows a toast and schedules finish, but the method goes on to the
        // enabled check.
        if (!BluetoothUtil.isSupportBluetooth(this)) {
            Toast.makeText(this, "您设备不支持蓝牙4.0", Toast.LENGTH_SHORT).show();
            finish();
        }
        // With Bluetooth off, the tips dialog closes this screen either way: through onCancel, or
        // through onConfirm after opening the settings.
        if (!BluetoothUtil.isOpen(this)) {
            tipsDialog = new BluetoothTipsDialog(this, R.style.dialog);
            tipsDialog.setOnCancelListener(this);
            tipsDialog.show();
            isEnable = false;
        }
    }

    /**
     * Once bound, the service gets callback registered and the riding device type selected, so
     * events start flowing into the Handler. A service disconnect is not handled and leaves
     * bleService set.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BLEService.BLEBinder bleBinder = (BLEService.BLEBinder) service;
            bleService = bleBinder.getService();
            bleService.addCallBack(callback);
            bleService.setSelectDevice(cpDevice);
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the local LE scan first, then marks the activity destroyed and drops the readings
        // so that late Messages change nothing on screen.
        super.onDestroy();
        scanLeDevice(false);
        isDestory = true;
        rope = null;
        reset();
        // Only when the service was bound in onCreate: stop its scan, disconnect the device,
        // release the binding and stop the companion service. bleService is still null here if the
        // binding never completed.
        if (isEnable) {
            if (bleService != null) {
                bleService.stopScan();
                bleService.setSelectDevice(cpDevice);
                bleService.disconnectDevice();
            }
            unbindService(serviceConnection);
            stopService(new Intent(CircleActivity.this, ShareServerService.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        initHeaderStyle(HeaderStyle.BOTH, "动感单车");
        // The right header button gets the history icon; onRightClick opens CircleHistoryActivity.
        right.setImageResource(R.mipmap.rope_history);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Intent intent = new Intent(this, CircleHistoryActivity.class);
        startActivity(intent);
    }

    // 扫描蓝牙设备
    private void scanDevices() {
        // The service scan starts only when the dialog is first created; later taps reopen the
        // same dialog with its current list, and onRefresh starts a new scan.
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
        int id = view.getId();
        switch (id) {
            case R.id.cancel:
                // The cancel button's selected state picks the action. Unselected, as set by
                // endPk, it ends a PK; selected, as set by showView while connected, it stops
                // scanning and disconnects.
                if (!findViewById(R.id.cancel_button).isSelected()) {
                    endPk();
                } else {

                    bleService.stopScan();
                    bleService.setSelectDevice(cpDevice);
                    bleService.disconnectDevice();
                    scanLeDevice(false);
                    Toast.makeText(getApplicationContext(), "停止", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.restart:
                // Zeros the display and drops the baseline, so the next riding update takes a new
                // one and figures count from that point.
                reset();
                break;
            case R.id.control:
                // The control is selected only while connected, so the selector opens and the
                // local scan starts only when disconnected. The local scan is skipped while the
                // adapter reports a discovery in progress.
                if (!view.isSelected()) {
                    // 连接蓝牙设备
                    scanDevices();
                    if(!mBluetoothAdapter.isDiscovering()){
                        scanLeDevice(true);
                    }
                }
                break;
            // The views are not changed here; hideView runs from connectResult when a disconnected
            // state arrives.
            case R.id.stop:
                bleService.stopScan();
                bleService.setSelectDevice(cpDevice);
                bleService.disconnectDevice();
                break;
            case R.id.athletics: {
                Intent intent2 = new Intent(this, AthleticsActivity.class);
                intent2.putExtra("type", SportMainActivity.SportType.CIRCLE.ordinal());
                // The result comes back in onActivityResult under request code 100.
                startActivityForResult(intent2, 100);
            }
            break;
            case R.id.look_rank: {
                Intent intent = new Intent(this, LookRankActivity.class);
                intent.putExtra("type", SportMainActivity.SportType.CIRCLE.ordinal());
                startActivity(intent);
            }
            break;
        }
    }

    @Override
    public void onSelectorBluetooth(CPBluetoothDevice device) {
        bleService.connectDevice(device.name, device.macAddress);
    }

    /**
     * Used only by scanLeDevice to post the scan timeout.
     */
    public Handler mHandler;
    // The names the device module accepts for RIDING; the own scan connects only to these.
    private static final List<String> RIDING_NAMES = Arrays.asList("Henortek BT Fitness", "HRT QPPS", "FLAMME_BLE", "HNKSPFAF0");
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True while the local LE scan runs. The timeout stops the scan only if this is still true, so
     * a scan already ended by a match or by scanLeDevice(false) is left alone.
     */
    private boolean mScanning;

    /**
     * Each method turns a service event into a Message for handler. What 0 is a found device and 1
     * a connection state; 2, 4, 3, 5, 7 and 8 are the jumping, running, riding, shaking, AB and EM
     * data updates. All data methods write into the one shared rope object and create it on first
     * use.
     */
    private CPCallBack callback = new CPCallBack() {
        @Override
        public void onStateChanged(CPDeviceState deviceState) {
            Log.i("tag", "stateChanged**" + deviceState);
            Message msg = Message.obtain();
            msg.what = 1;
            // Only the OK and DISCONNECTED states go on, as true and false; for any other state
            // the method returns without sending the Message.
            if (CPDeviceState.STATE_OK == deviceState) {
                msg.obj = true;
            } else if (CPDeviceState.STATE_DISCONNECTED == deviceState) {
                msg.obj = false;
            } else {
                return;
            }
            handler.sendMessage(msg);
        }

        @Override
        public void onDevicesChanged(String macAddress, String name) {
            Log.i("tag", name + "**onDevicesChanged**" + macAddress);

            CPBluetoothDevice device = new CPBluetoothDevice();
            device.macAddress = macAddress;
            device.name = name;
            System.out.println("name : " + name);
            // The device goes to the UI thread, where handleMessage appends it to deviceList.
            handler.obtainMessage(0, device).sendToTarget();
        }

        @Override
        public void onJumpingDataChanged(CPJumpingType ropeType, String ropedata) {
            if (rope == null)
                rope = new SportData();
            switch (ropeType) {
                case STEP:
                    // 跳绳数据
                    Log.d("cxm-step", "" + ropedata);
                    rope.step = ropedata;
                    break;
                case TIME:
                    rope.time = ropedata;
                    break;
                case SPEED:
                    rope.speed = ropedata;
                    break;
                case CALORIE:
                    rope.calorie = ropedata;
                    break;

                default:
                    break;
            }
            handler.sendEmptyMessage(2);
        }

        @Override
        public void onRunningDataChanged(CPRunningType runningtype, String runningdata) {
            Log.i("tag", runningtype + "**onRunningDataChanged**" + runningdata);
            if (rope == null)
                rope = new SportData();
            switch (runningtype) {
                case TIME:
                    rope.time = runningdata;
                    break;
                case SPEED:
                    rope.speed = runningdata;
                    break;
                case DISTANCE:
                    rope.distance = runningdata;
                    break;
                case CALORIE:
                    rope.calorie = runningdata;
                    break;
                case PULSE:
                    rope.pulse = runningdata;
                    break;
                case MODEL:
                    rope.model = runningdata;
                    break;
                case SLOPE:
                    rope.slope = runningdata;
                    break;

                default:
                    break;
            }
            handler.sendEmptyMessage(4);
        }

        @Override
        public void onRidingDataChanged(CPRidingType ridingtype, String ridingdata) {
            Log.i("tag", ridingtype + "**onRidingDataChanged**" + ridingdata);
            // Reads the volatile field once, so every write in this call lands in the same object
            // even if rope is cleared or replaced meanwhile.
            SportData current = rope;
            if (current == null)
                rope = current = new SportData();
            switch (ridingtype) {
                case TIME:
                    current.time = ridingdata;
                    break;
                case SPEED:
                    current.speed = ridingdata;
                    break;
                case DISTANCE:
                    current.distance = ridingdata;
                    break;
                case CALORIE:
                    current.calorie = ridingdata;
                    break;
                case PULSE:
                    current.pulse = ridingdata;
                    break;
                case MODEL:
                    current.model = ridingdata;
                    break;
                case DAMP:
                    current.damp = ridingdata;
                    break;
                default:
                    break;
            }
            // What 3 is the data message that refreshes the views, through updateRope.
            handler.sendEmptyMessage(3);
        }

        public void onShakingDataChanged(CPShakingType shakingtype, String shakingdata) {
            super.onShakingDataChanged(shakingtype, shakingdata);
            Log.i("tag", shakingtype + "**onShakingDataChanged**" + shakingdata);
            if (rope == null)
                rope = new SportData();
            switch (shakingtype) {
                case TIME:
                    rope.time = shakingdata;
                    break;
                case SPEED:
                    rope.speed = shakingdata;
                    break;
                case STEP:
                    rope.step = shakingdata;
                    break;
                case CALORIE:
                    rope.calorie = shakingdata;
                    break;
                default:
                    break;
            }
            handler.sendEmptyMessage(5);
        }

        /*
         * 滚筒300 A型机
         */
        public void onABPowerDataChanged(CPABPowerType abpowertype, String abpowerdata) {
            super.onABPowerDataChanged(abpowertype, abpowerdata);
            Log.i("tag", abpowertype + "**onABPowerDataChanged**" + abpowerdata);
            if (rope == null)
                rope = new SportData();
            switch (abpowertype) {
                case TIME:
                    rope.time = abpowerdata;
                    break;
                case SPEED:
                    rope.speed = abpowerdata;
                    break;
                case STEP:
                    rope.step = abpowerdata;
                    break;
                default:
                    break;
            }
            handler.sendEmptyMessage(7);
        }

        /*
         * 拉力器
         */
        public void onEMPowerDataChanged(CPEMPowerType empowetype, String empowerdata) {
            super.onEMPowerDataChanged(empowetype, empowerdata);
            Log.i("tag", empowetype + "**onEMPowerDataChanged**" + empowerdata);
            if (rope == null)
                rope = new SportData();
            switch (empowetype) {
                case TIME:
                    rope.time = empowerdata;
                    break;
                case STEP:
                    rope.step = empowerdata;
                    break;
                case CALORIE:
                    rope.calorie = empowerdata;
                    break;
                case DISTANCE:
                    rope.distance = empowerdata;
                    break;
                case SPEED:
                    rope.speed = empowerdata;
                    Log.d("pinlv", empowerdata);
                    break;
                default:
                    break;
            }
            handler.sendEmptyMessage(8);
        }
    };

    private void connectResult(boolean isConnect) {
        if (!isDestory) {
            // A result exists only when data arrived and a baseline was taken, that is after at
            // least one riding update since the last reset. Example: connect, ride, disconnect
            // gives both non-null and a dialog; a disconnect before any reading shows nothing and
            // uploads nothing.
            if (!isConnect && rope != null && oldRope != null) {
                SportData ridding = SportData.newSportData(oldRope, rope);
                resultDialog = new RiddingResultDialog(this, ridding, R.style.dialog);
                resultDialog.setCancelable(false);
                resultDialog.setCanceledOnTouchOutside(false);
                resultDialog.show();
                // commit runs before endPk because it reads athletics to choose the PK upload, and
                // endPk clears it.
                commit(ridding);
                endPk();
            }
            // When connected, showView also resets the display and the selector dialog closes.
            // When disconnected, the readings are dropped and hideView resets the display and the
            // baseline.
            if (isConnect) {
                showView();
                if (bluetoothDialog != null) {
                    bluetoothDialog.dismiss();
                }
            } else {
                rope = null;
                hideView();
            }

        }
    }

    /**
     * Connected layout. During a PK, restart and stop stay hidden; otherwise they are shown. The
     * control is disabled and selected so that taps cannot start another scan, and the cancel
     * button turns into the stop action.
     */
    private void showView() {
        if (athletics != null) {
            findViewById(R.id.restart).setVisibility(View.INVISIBLE);
            findViewById(R.id.stop).setVisibility(View.INVISIBLE);

        } else {
            findViewById(R.id.restart).setVisibility(View.VISIBLE);
            findViewById(R.id.stop).setVisibility(View.VISIBLE);
        }

        ((ImageView) findViewById(R.id.cancel_button)).setSelected(true);
        ((TextView) findViewById(R.id.cancel_text)).setText("停止");
        findViewById(R.id.tips).setVisibility(View.INVISIBLE);
        findViewById(R.id.speed_pane).setVisibility(View.VISIBLE);
        findViewById(R.id.distance_pane).setVisibility(View.VISIBLE);
        findViewById(R.id.other).setVisibility(View.VISIBLE);
        findViewById(R.id.persist_time).setVisibility(View.VISIBLE);
        control.setEnabled(false);
        control.setSelected(true);
        // Drops any baseline left from an earlier session, so the first riding update after
        // connecting becomes the new one.
        reset();
    }

    /**
     * Null when Bluetooth was off at creation. Only callback uses it, and callback is registered
     * only after the service binding, which is then skipped.
     */
    private Handler handler = null;
    private BluetoothTipsDialog tipsDialog;

    /**
     * Disconnected layout: enables the control for a new scan and hides the live panes and session
     * buttons. The cancel button's state is left to endPk.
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

    /**
     * Without a logged-in user the result is only shown, not uploaded. With an active PK the
     * upload carries athletics.id and ends PK once it succeeds. Upload failures show a toast.
     */
    private void commit(SportData sportData) {
        if (DRApplication.getInstance().userID == null) {
            Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
        } else {

            if (athletics != null) {
                NetworkRequest.getInstance().sportCommitDataPK(DRApplication.getInstance().userID,
                        "" + SportMainActivity.SportType.CIRCLE.ordinal(), sportData.count, athletics.id,
                        sportData.step, sportData.speed, sportData.slope, sportData.distance,
                        sportData.pulse, sportData.calorie, sportData.time, "0",
                        new retrofit.Callback<BaseObjectType>() {
                            @Override
                            public void success(BaseObjectType baseObjectType, Response response) {
                                // A duration of 0 is the value of Toast.LENGTH_SHORT.
                                Toast.makeText(CircleActivity.this, "提交成功", 0).show();
                                // connectResult has already called endPk right after commit, so a
                                // successful PK upload repeats that reset.
                                endPk();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(CircleActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {

                NetworkRequest.getInstance().sportCommitData(DRApplication.getInstance().userID,
                        "" + SportMainActivity.SportType.CIRCLE.ordinal(), sportData.count, sportData.step,
                        sportData.speed, sportData.slope, sportData.distance, sportData.pulse,
                        sportData.calorie, sportData.time, "0",
                        new retrofit.Callback<BaseObjectType>() {
                            @Override
                            public void success(BaseObjectType baseObjectType, Response response) {
                                Toast.makeText(CircleActivity.this, "提交成功", 0).show();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                Toast.makeText(CircleActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }
    }

    /**
     * Leaves the rank and the PK panes untouched.
     */
    private void reset() {
        time.setText("00:00:00");
        pulse.setText("0");
        power.setText("0");
        distance.setText("0");
        speed.setText("0");
        // Without a baseline, updateRope copies the next rope it sees.
        oldRope = null;
    }

    /**
     * Runs for each riding Message. The first one after reset clones rope as the baseline. Every
     * update with a baseline shows the values SportData.newSportData computes from the baseline
     * and the current rope. So the first display compares two equal snapshots, and later ones
     * include what has changed since.
     */
    private void updateRope() {
        if (!isDestory) {
            if (oldRope == null && rope != null) {
                try {
                    // If cloning fails, oldRope stays null and the next riding update tries again.
                    oldRope = (SportData) rope.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
            if (rope != null && oldRope != null) {
                SportData _ropea = SportData.newSportData(oldRope, rope);
                time.setText(_ropea.getTime());
                pulse.setText(_ropea.pulse);
                // The power view shows the calorie value.
                power.setText(_ropea.calorie);
                distance.setText(_ropea.distance);
                speed.setText(_ropea.speed);
            }
        }
    }

    /**
     * Runs on the UI thread for Messages posted by callback.
     */
    @Override
    public boolean handleMessage(Message msg) {

        switch (msg.what) {
            case 0:
                // Each report is appended as it arrives; repeated addresses are not filtered here.
                // The dialog, if it exists, gets the whole list.
                deviceList.add((CPBluetoothDevice) msg.obj);
                if (bluetoothDialog != null) {
                    bluetoothDialog.updateDevice(deviceList);
                }
                break;
            case 1:
                // 连接状态变化
                Boolean isConnect = (Boolean) msg.obj;
                connectResult(isConnect);
                break;
            case 2:
                Log.d("tag", String.format(getResources().getString(R.string.rope_format),
                        rope.step, rope.time, rope.speed, rope.calorie));
                break;
            case 3:
                updateRope();
                if (rope != null)
                    Log.d("tag", String.format(getResources().getString(R.string.ridingtext),
                        rope.time, rope.speed, rope.distance, rope.calorie, rope.pulse, rope.damp,
                        rope.model));

                break;
            case 4:
                Log.d("tag", String.format(getResources().getString(R.string.runningtext),
                        rope.time, rope.speed, rope.distance, rope.calorie, rope.pulse, rope.slope,
                        rope.model));

                break;
        }
        // Returning false lets the Handler's own handleMessage run as well; a plain Handler does
        // nothing there.
        return false;
    }

    @Override
    public void onRefresh() {
        // Both the local list and the dialog are cleared before the new scan, so its results are
        // not mixed with earlier ones.
        deviceList.clear();
        bluetoothDialog.clear();
        bleService.scanDevices(cpDevice);
    }

    @Override
    public void onCancel() {
        // Cancelling the Bluetooth-off dialog closes this screen.
        finish();
    }

    @Override
    public void onConfirm() {
        // Opens the system Bluetooth settings and closes this screen, so returning from the
        // settings does not resume it.
        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(intent);
        finish();
    }

    /**
     * Starting posts a 10000 ms timeout that stops the scan if it is still running; each start
     * posts its own timeout. Stopping checks for a null adapter because onDestroy calls it even
     * after onCreate found none.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mScanning) {
                        mScanning = false;
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                        invalidateOptionsMenu();
                    }
                }
            }, 10000);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            if (mBluetoothAdapter != null)
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
        invalidateOptionsMenu();
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Moves the handling to the UI thread, where mScanning and the rest of the
                    // scan control are used.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String namestr = device.getName();
                            String addressstr = device.getAddress();
                            // A device without an advertised name becomes an empty string and
                            // never matches.
                            if (namestr == null)
                                namestr = "";
                            // A match connects at once by address, passing a fixed name string,
                            // and stops scanning; the selector dialog plays no part in this path.
                            if (RIDING_NAMES.contains(namestr.trim())) {
                                bleService.connectDevice("sad", addressstr);
                                mScanning = false;
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                                invalidateOptionsMenu();
                            }
                        }
                    });
                }
            };
}
