/*
 * Drives a BLE fitness device over service fee7. Notifications from the read characteristic go to
 * sportData, which has EMPowerModule parse them and forwards the parsed fields to the callback by
 * message type. Outgoing commands are built as hex strings by the same module and written to the
 * write characteristic. A timer started in the constructor turns step counts from sport-data
 * messages into a per-minute rate every three seconds, and recycler must be called to stop it.
 * Firmware updates go through otaManager: setUpdate starts one and getUpdateInfo is polled for
 * progress, and the two share the isUpdate flag.
 */
package tv.lanbefen.blemodule.device;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.quintic.libota.BluetoothLeInterface;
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
import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.EMPowerModule;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class EMPowerDevice extends BaseDevice implements IModelable, ISecurityable, IDateable, ITimeable, IStepable, IUpdateable {

    /**
     * Both startSport and pushDataToBLE use this service UUID; being public and static, it can be
     * read without an instance.
     */
    public static String EMPOWER_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";

    private final String TAG = EMPowerDevice.class.getSimpleName();

    private String EMPOWER_READ = "0000fec8-0000-1000-8000-00805f9b34fb";

    private String EMPOWER_WRITE = "0000fec7-0000-1000-8000-00805f9b34fb";

    private GetTimeTask getTimeTask;
    private Timer timer;
    /**
     * preStep holds the latest step total from a 0x17 message, and curStep holds the total seen at
     * the previous timer tick. Both are shared between sportData and the Timer thread running
     * GetTimeTask.
     */
    private int curStep;
    private int preStep;
    private int pinlv;
    private final String flag = "faf5";

    //update
    private BluetoothLeInterface leInterface = new BluetoothLeInterface() {
        @Override
        public boolean bleInterfaceInit(BluetoothGatt bluetoothGatt) {
            return super.bleInterfaceInit(bluetoothGatt);
        }

    };
    private otaManager updateManager = new otaManager();

    //moudle
    private EMPowerModule emPowerModule = new EMPowerModule();

    public EMPowerDevice(Context context, CPCallBack callback) {
        super(context, callback);
        startGetTime();
    }

    /**
     * Device modes keyed by a two-digit hex code. Each constant also stores the integer
     * BLEValueUtil.parse16to10 yields for that code, so a mode can be looked up from either form.
     */
    public enum Model {
        _00("00"),
        _01("01"),
        _07("07"),
        _03("03"),
        _13("13"),
        _10("10"),
        _11("11"),
        _17("17");

        private Model(String s) {
            _16value = s;
            _10value = BLEValueUtil.parse16to10(s);
        }

        public String _16value;
        public int _10value;

        /**
         * Linear search over all constants; it returns null when no integer value matches, so
         * callers must check the result.
         */
        public static Model getModel(int decimalValue) {
            for (Model model : Model.values()) {
                if (decimalValue == model._10value) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Matching uses equals, so case and leading zeros matter: "07" finds _07 while "7" finds
         * nothing. No match gives null, and a null argument throws NullPointerException.
         */
        public static Model getModel(String hexValue) {
            for (Model model : Model.values()) {
                if (hexValue.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }

    /**
     * Request codes passed to EMPowerModule.requestDeviceInfo; _A3 goes along as the second code
     * on each such request.
     */
    private enum Command {

        _20("20"),
        _21("21"),
        _22("22"),
        _23("23"),
        _24("24"),
        _25("25"),
        _26("26"),
        _30("30"),
        _A2("a2"),
        _A3("a3"),
        _A4("a4"),
        _B0("b0");

        private Command(String s) {
            hexValue = s;
            decimalValue = BLEValueUtil.parse16to10(s);
        }

        private String hexValue;
        private int decimalValue;

        public static Command getCommand(int decimalValue) {
            for (Command model : Command.values()) {
                if (decimalValue == model.decimalValue) {
                    return model;
                }
            }
            return null;
        }

        public static Command getCommand(String hexValue) {
            for (Command model : Command.values()) {
                if (hexValue == model.hexValue) {
                    return model;
                }
            }
            return null;
        }
    }

    @Override
    public void startSport() {
        super.startSport(EMPOWER_SERVICE, EMPOWER_READ);
    }

    @Override
    public boolean isData(UUID uuid) {
        return super.isData(EMPOWER_READ, uuid);
    }

    @Override
    public boolean pushDataToBLE(String hex) {
        return super.pushDataToBLE(EMPOWER_SERVICE, EMPOWER_WRITE, hex);
    }

    /**
     * Dispatches on the parsed message type. A null bean, or a type with no case, produces no
     * callback. Several types report the mode through MODEL alongside their own fields.
     */
    @Override
    public void sportData(String dataStr) {
        DataParsingBean dataParsingBean = emPowerModule.parsingData(dataStr);

        if (dataParsingBean != null) {
            switch (dataParsingBean.type) {
                //锁屏
                case 0x1:
                    callback.onEMPowerDataChanged(CPEMPowerType.MODEL, dataParsingBean.model);
                    callback.onEMPowerDataChanged(CPEMPowerType.TIME, dataParsingBean.time);
                    break;
                case 7:
                    callback.onEMPowerDataChanged(CPEMPowerType.MODEL, dataParsingBean.model);
                    callback.onEMPowerDataChanged(CPEMPowerType.STEP, dataParsingBean.step);
                    break;
                //请求安全码
                case 0x1E:
                    // Replies with the security frame the module builds from this connection's
                    // address.
                    setSecurity();
                    break;
                //设备当前状态
                case 0x16:
                    callback.onEMPowerDataChanged(CPEMPowerType.MODEL, dataParsingBean.model);
                    break;
                //日期
                case 0x18:
                    callback.onEMPowerDataChanged(CPEMPowerType.DATE, dataParsingBean.date);
                    break;
                // 当前模式运动数据参数
                case 0x17:
                    // Keeps the step total for GetTimeTask, with null or empty becoming 0. A
                    // non-numeric string makes Integer.valueOf throw NumberFormatException before
                    // any callback runs.
                    if (dataParsingBean.step != null && !dataParsingBean.step.equals("")) {
                        preStep = Integer.valueOf(dataParsingBean.step);
                    } else {
                        preStep = 0;
                    }
                    callback.onEMPowerDataChanged(CPEMPowerType.TIME, dataParsingBean.time);
                    callback.onEMPowerDataChanged(CPEMPowerType.DISTANCE, dataParsingBean.distance);
                    callback.onEMPowerDataChanged(CPEMPowerType.STEP, dataParsingBean.step);
                    callback.onEMPowerDataChanged(CPEMPowerType.CALORIE, dataParsingBean.calorie);
                    callback.onEMPowerDataChanged(CPEMPowerType.PULSE, dataParsingBean.pulse);
                    break;
                // 离线数据
                case 0x19:
                    callback.onEMPowerDataChanged(CPEMPowerType.OFFLINEDATA, dataParsingBean.offlinedata);
                    break;
                //设备信息
                case 0x1a:
                    callback.onEMPowerDataChanged(CPEMPowerType.VERSION, dataParsingBean.version);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void recycler() {
        stopGetTime();
    }

    /**
     * Builds a request frame from the given command code plus _A3 and writes it. The result only
     * says whether pushDataToBLE accepted the write; any reply comes later through sportData.
     */
    private boolean requestDeviceInfo(Command commandType) {
        return pushDataToBLE(emPowerModule.requestDeviceInfo(commandType.hexValue, Command._A3.hexValue));
    }

    @Override
    public void setDate() {
        pushDataToBLE(emPowerModule.setDate());
    }

    @Override
    public boolean setModel(String hexModel) {
        // The write result is ignored, so this returns true even if the frame was not sent.
        pushDataToBLE(emPowerModule.setModel(hexModel));
        return true;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public boolean getDate() {
        return requestDeviceInfo(Command._24);
    }

    @Override
    public void getSecurity(String hexMac) {
        String mac = emPowerModule.getSecurity(hexMac, address);
        if (mac.equals(hexMac)) {

        }
    }

    @Override
    public void setSecurity() {
        pushDataToBLE(emPowerModule.setSecurity(address));
    }

    @Override
    public boolean getTime() {
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setTime(int second) {
        pushDataToBLE(emPowerModule.setTime(second));
    }

    @Override
    public void setStep(int step) {
        pushDataToBLE(emPowerModule.setStep(step));
    }

    @Override
    public boolean getStep() {
        return getTime();
    }

    @Override
    public boolean getUpdate() {
        return requestDeviceInfo(Command._26);
    }

    @Override
    public void setUpdate(String path) {
        // The interface is bound to the current GATT connection before otaStart receives it.
        // isUpdate turns on only when the start reports success, and that flag is what lets
        // getUpdateInfo poll.
        leInterface.bleInterfaceInit(bluetoothGatt);
        bleGlobalVariables.otaResult ot = updateManager.otaStart(path, leInterface);
        if (ot == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            isUpdate = true;
        }
    }

    @Override
    public otaManager getUpdateManager() {
        return updateManager;
    }

    /**
     * Returns null unless an update is running. Otherwise it reads progress into an eight-slot
     * buffer and formats the first three slots, so cache {45, 1200, 8, ...} gives "45;1200;8".
     * When the first slot reaches 100 the flag clears and the next call returns null. A failed
     * read also clears the flag and stops the transfer.
     */
    @Override
    public String getUpdateInfo() {
        String info = null;
        if (isUpdate) {
            int[] cache = new int[8];
            bleGlobalVariables.otaResult ret = updateManager.otaGetProcess(cache);
            if (ret == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                int k = cache[0];
                int byteSpeed = cache[1];
                int time = cache[2];
                if (k == 100) {
                    isUpdate = false;
                }
                info = k + ";" + byteSpeed + ";" + time;
            } else {
                isUpdate = false;
                updateManager.otaStop();
            }
        }
        return info;
    }

    /**
     * Any earlier task is cancelled before a new one is scheduled, so only one GetTimeTask runs:
     * first at once, then every 3000 ms.
     */
    private void startGetTime() {
        if (timer == null) {
            timer = new Timer();
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
        getTimeTask = new GetTimeTask();
        timer.schedule(getTimeTask, 0, 3000);
    }

    /**
     * The Timer is dropped after cancel because a cancelled Timer cannot schedule again; a later
     * startGetTime would create a fresh one.
     */
    private void stopGetTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (getTimeTask != null) {
            getTimeTask.cancel();
        }
    }

    class GetTimeTask extends TimerTask {

        @Override
        public void run() {
            // Steps gained in the 3-second period times 20 gives steps per minute: preStep 25 and
            // curStep 20 give 5 * 20 = 100. Math.abs turns a drop in the total into a positive
            // rate, and rates of 300 or more are not reported.
            int step = (preStep - curStep) * 20;
            pinlv = Math.abs(step);
            curStep = preStep;
            if (pinlv >= 0 && pinlv < 300) {
                callback.onEMPowerDataChanged(CPEMPowerType.SPEED, "" + pinlv);
            }
        }
    }
}
