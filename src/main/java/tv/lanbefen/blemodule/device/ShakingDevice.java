/*
 * Drives a BLE shaking exercise device. Hex frames from the read characteristic are parsed by
 * ShakingModule in sportData and passed to the callback as typed values. Outgoing commands are
 * also built by ShakingModule and written to the write characteristic through pushDataToBLE. A
 * Timer started in the constructor runs every 3 s and turns the change in preStep, which sportData
 * updates, into a per-minute SPEED value. Height and weight feed the calorie figure, and OTA
 * updates use the updateManager, leInterface and isUpdate state inherited from BaseDevice.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;
import android.util.Log;

import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import tv.lanbefen.blemodule.ablilty.IDateable;
import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.ablilty.IStepable;
import tv.lanbefen.blemodule.ablilty.ITimeable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.ablilty.IUserPropertyable;
import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.ShakingModule;
import tv.lanbefen.blemodule.type.CPShakingType;
import tv.lanbefen.blemodule.util.BLEValueUtil;
import tv.lanbefen.blemodule.util.SportDataUtil;

/**
 * 摇摆运动设备类
 * 创建后，将开启定时任务（间隔3s），通过前后两个步数差*20得出频率
 *
 */
public class ShakingDevice extends BaseDevice implements IUserPropertyable, IModelable, ISecurityable, IDateable,
        ITimeable, IStepable, IUpdateable {
    private final String TAG = "ShakingDevice";
    private final String flag = "faf3";
    /**
     * 摇摆服务UUID
     */
    public static String SHAKING_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";
    /**
     * 摇摆读取UUID
     */
    private String SHAKING_READ = "0000fec8-0000-1000-8000-00805f9b34fb";
    /**
     * 摇摆写入UUID
     */
    private String SHAKING_WRITE = "0000fec7-0000-1000-8000-00805f9b34fb";
    /**
     * 数据解析模块
     */
    private ShakingModule shakingModule;
    /**
     * 当前设备所有数据
     */
    private DeviceInfo deviceInfo;
    // ---------摇摆数据----------//
    /**
     * 用户身高、体重
     */
    private int height = 175;
    /**
     * Defaults used for calories until setUserPropert supplies the user's values.
     */
    private int weight = 60;

    /**
     * The frequency timer starts right here, before any connection. Each instance must later be
     * passed to recycler, or its non-daemon Timer thread keeps running.
     */
    public ShakingDevice(Context context, CPCallBack callback) {
        super(context, callback);
        this.deviceInfo = new DeviceInfo();
        this.shakingModule = new ShakingModule();
        startGetTime();
    }

    @Override
    public void startSport() {
        // Starts the session on the shaking service with the read characteristic.
        super.startSport(SHAKING_SERVICE, SHAKING_READ);
    }

    @Override
    public boolean isData(UUID characteristic) {
        // Picks out notifications from the read characteristic, which are the frames sportData
        // expects.
        return super.isData(SHAKING_READ, characteristic);
    }

    @Override
    public boolean pushDataToBLE(String msg) {
        // Every command in this class is written through this method to the write characteristic.
        return super.pushDataToBLE(SHAKING_SERVICE, SHAKING_WRITE, msg);
    }

    @Override
    public void sportData(String hexValue) {
        // A null result from parsingData means the frame is dropped silently. The switch is on the
        // decoded frame type. Types 22, 7 and 1 all refresh deviceInfo.curModel, which later
        // decides how calories are worked out.
        DataParsingBean data = shakingModule.parsingData(hexValue);
        if (data != null) {
            switch (data.type) {
                case 26:
                    callback.onShakingDataChanged(CPShakingType.VERSION, data.version);
                    break;
                case 22:
                    callback.onShakingDataChanged(CPShakingType.MODEL, data.model);
                    deviceInfo.curModel = Model.getModel(data.model);
                    break;
                case 24:
                    callback.onShakingDataChanged(CPShakingType.DATE, data.date);
                    break;
                case 30:
                    setSecurity();
                    break;
                case 23:
                    // A missing or empty step resets preStep to 0. Otherwise the text is read as a
                    // decimal integer, so a non-numeric value throws NumberFormatException here.
                    if (data.step == null || data.step.equals("")) {
                        preStep = 0;
                    } else {
                        preStep = Integer.valueOf(data.step);
                    }
                    Log.d("cxm-shake2", "" + deviceInfo.curModel);

                    callback.onShakingDataChanged(CPShakingType.TIME, data.time);
                    callback.onShakingDataChanged(CPShakingType.DISTANCE, data.distance);
                    callback.onShakingDataChanged(CPShakingType.STEP, data.step);
                    // In modes 07 and 17, calories come from the step string saved by a type-7
                    // frame, parsed with parse16to10, minus this frame's step. For example, a
                    // saved count that parses to 100 with preStep 40 gives calories for 60 steps.
                    // Other modes use preStep directly. deviceInfo.step stays null until a type-7
                    // frame arrives.
                    if (deviceInfo.curModel == Model._07 || deviceInfo.curModel == Model._17) {
                        callback.onShakingDataChanged(CPShakingType.CALORIE, "" + (SportDataUtil.getCalorieValue(height,
                                weight, BLEValueUtil.parse16to10(deviceInfo.step) - preStep)));
                        Log.d("cxm-shake3", "" + (SportDataUtil.getCalorieValue(height,
                                weight, BLEValueUtil.parse16to10(deviceInfo.step) - preStep)));
                    } else {
                        callback.onShakingDataChanged(CPShakingType.CALORIE,
                                "" + SportDataUtil.getCalorieValue(height, weight,
                                        preStep)); // 卡路里
                    }
                    callback.onShakingDataChanged(CPShakingType.PULSE, data.pulse);
                    break;
                case 25:// 离线数据
                    callback.onShakingDataChanged(CPShakingType.OFFLINEDATA, data.offlinedata);
                    break;
                // Type 7 is the only frame that stores the raw step string in deviceInfo.step. The
                // callback gets it converted by parse16to10, while types 1 and 23 pass the step
                // through unconverted.
                case 7:
                    Model model = Model.getModel(data.model);
                    deviceInfo.curModel = model;
                    Log.d("cxm-shake", "" + model);
                    deviceInfo.step = data.step;
                    callback.onShakingDataChanged(CPShakingType.MODEL, data.model);
                    callback.onShakingDataChanged(CPShakingType.STEP,
                            String.valueOf(BLEValueUtil.parse16to10(data.step)));
                    callback.onShakingDataChanged(CPShakingType.TIME, data.time);
                    break;
                case 1:
                    Log.d("cxm-01time", "" + data.time);
                    Model modelBean = Model.getModel(data.model);
                    deviceInfo.curModel = modelBean;
                    callback.onShakingDataChanged(CPShakingType.MODEL, data.model);
                    callback.onShakingDataChanged(CPShakingType.TIME, data.time);
                    callback.onShakingDataChanged(CPShakingType.STEP, data.step);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void recycler() {
        // Stops the frequency timer. After this, no SPEED values are sent.
        stopGetTime();
    }

    /**
     * 请求设备信息
     */
    private boolean requestDeviceInfo(Command request) {
        // Every query sends the requested command code together with the a3 code. The boolean is
        // whatever pushDataToBLE reports for the write.
        return pushDataToBLE(shakingModule.requestDeviceInfo(request._16value, Command._A3._16value));
    }

    @Override
    public void setDate() {
        pushDataToBLE(shakingModule.setDate());
    }

    @Override
    public boolean getDate() {
        return requestDeviceInfo(Command._24);
    }

    @Override
    public void getSecurity(String data) {
        if (shakingModule.getSecurity(data, address).equals(data)) {

        }
    }

    @Override
    public void setSecurity() {
        // Builds the payload from the device address. sportData calls this when a type 30 frame
        // arrives.
        pushDataToBLE(shakingModule.setSecurity(address));
    }

    @Override
    public boolean getTime() {
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setTime(int time) {
        pushDataToBLE(shakingModule.setTime(time));
    }

    @Override
    public boolean setModel(String type) {
        // Returns true whatever the outcome of the write.
        pushDataToBLE(shakingModule.setModel(type));
        return true;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public void setStep(int step) {
        pushDataToBLE(shakingModule.setStep(step));
    }

    @Override
    public boolean getStep() {
        // This sends the same 22 request as getTime.
        return getTime();
    }

    @Override
    public boolean getUpdate() {
        return requestDeviceInfo(Command._26);
    }


    //------------------------------OTA相关-------------------------------------//
    @Override
    public void setUpdate(String path) {
        // The OTA interface is bound to the current GATT connection before otaStart. isUpdate is
        // set only when the start succeeds, so getUpdateInfo returns null otherwise.
        leInterface.bleInterfaceInit(bluetoothGatt);
        bleGlobalVariables.otaResult re = updateManager.otaStart(path, leInterface);
        if (re == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            isUpdate = true;
        }
    }

    @Override
    public otaManager getUpdateManager() {
        return updateManager;
    }

    @Override
    public String getUpdateInfo() {
        // Returns null when no update is running or when the progress query fails. Otherwise it
        // returns "index;speed;elapsed" from the first three of the eight progress slots, for
        // example "45;12;30".
        String foo = null;
        if (isUpdate) {
            int[] protatus = new int[8];
            bleGlobalVariables.otaResult re = updateManager.otaGetProcess(protatus);
            if (re == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                int currentIndex = protatus[0];
                int speed = protatus[1];
                int elapsedTime = protatus[2];

                // Reaching 100 ends polling after this call, but the final 100 report is still
                // returned.
                if (currentIndex == 100) {
                    isUpdate = false;
                }
                foo = currentIndex + ";" + speed + ";" + elapsedTime;
            } else {
                // A failed progress query stops the OTA session and ends further polling.
                isUpdate = false;
                updateManager.otaStop();
            }
        }

        return foo;
    }

    @Override
    public void setUserPropert(int height, int weight) {
        // Affects only calories worked out from later frames.
        this.height = height;
        this.weight = weight;
    }
    //------------------------------定时线程-------------------------------------//

    /**
     * 当前线程步数
     */
    private int curStep;
    /**
     * 上一线程步数
     */
    private volatile int preStep;
    /**
     * 频率
     */
    private int pinlv;
    /**
     * 定时器
     */
    private Timer timer;
    /**
     * 定时任务
     */
    private GetTimeTask getTimeTask;

    /**
     * 开始定时任务
     */
    private void startGetTime() {
        // Reuses the timer if one exists and cancels any earlier task. A TimerTask can be
        // scheduled only once, and two live tasks would both update curStep.
        if (timer == null) {
            timer = new Timer();
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
        getTimeTask = new GetTimeTask();
        // The first run is immediate, then every 3000 ms. Steps counted over 3 s times 20 give a
        // per-minute rate.
        timer.schedule(getTimeTask, 0, 3000);
    }

    /**
     * 停止定时任务
     */
    private void stopGetTime() {
        if (timer != null) {
            // A cancelled Timer cannot schedule again, so it is set to null. startGetTime would
            // then create a new one.
            timer.cancel();
            timer = null;
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
    }

    /**
     * 定时计算频率任务
     */
    class GetTimeTask extends TimerTask {
        @Override
        public void run() {
            // preStep is written by sportData on another thread, hence volatile. For example,
            // preStep 40 and curStep 35 give 5 times 20, which is 100 per minute.
            pinlv = Math.abs((preStep - curStep) * 20);
            curStep = preStep;
            // Only rates below 300 are reported, meaning a change of under 15 steps in 3 s. A
            // larger jump, such as a step count going from 500 to 0 (a rate of 10000), is skipped,
            // though curStep is still updated.
            if (pinlv >= 0 && pinlv < 300) {
                callback.onShakingDataChanged(CPShakingType.SPEED, "" + pinlv);
            }
        }
    }


    //------------------------枚举--------------------------//

    /**
     * 指令
     */
    private enum Command {
        /**
         * Each constant keeps its two-character code and the number parse16to10 derives from it,
         * worked out once when the enum loads.
         */
        _21("21"), _22("22"), _23("23"), _24("24"), _25("25"), _26("26"), _30("30"), _A2("a2"), _A3("a3"), _A4("a4"),
        _B0("b0");
        /**
         * 十进制值
         */
        private int _10value;
        /**
         * 十六进制值
         */
        private String _16value;

        private Command(String value) {
            this._16value = value;
            this._10value = BLEValueUtil.parse16to10(value);
        }

        /**
         * A linear scan over all constants. Returns null for any number with no match.
         */
        public static Command getCommand(int _10value) {
            for (Command command : values()) {
                if (_10value == command._10value) {
                    return command;
                }
            }
            return null;
        }

        /**
         * Matches the stored code exactly, so case matters ("A3" finds nothing, "a3" does).
         * Returns null when there is no match.
         */
        public static Command getCommand(String _16value) {
            for (Command command : values()) {
                if (command._16value.equals(_16value)) {
                    return command;
                }
            }
            return null;
        }
    }

    /**
     * 模式
     */
    public enum Model {
        /**
         * Mode codes reported by the device. Only _07 and _17 change the calorie path in
         * sportData.
         */
        _00("00"), _01("01"), _07("07"), _10("10"), _11("11"), _17("17");
        /**
         * 十进制值
         */
        public int _10value;
        /**
         * 十六进制值
         */
        public String _16value;

        private Model(String value) {
            this._16value = value;
            this._10value = BLEValueUtil.parse16to10(value);
        }

        /**
         * Returns null for an unknown mode, and sportData then stores that null as curModel.
         */
        public static Model getModel(int _10value) {
            for (Model model : values()) {
                if (_10value == model._10value) {
                    return model;
                }
            }
            return null;
        }

        /**
         * A null argument throws NullPointerException, because equals is called on it.
         */
        public static Model getModel(String _16value) {
            for (Model model : values()) {
                if (_16value.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }

    /**
     * 设备信息
     */
    private final class DeviceInfo {
        /**
         * 当前模式
         */
        public Model curModel;
        /**
         * 步数
         */
        public String step;
    }
}
