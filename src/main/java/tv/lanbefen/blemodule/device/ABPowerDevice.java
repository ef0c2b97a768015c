/*
 * Drives one BLE exercise device by sending hex command frames and turning its notifications into
 * callback events. Frames are built by ABPowerModule and sent through BaseDevice.pushDataToBLE on
 * the write characteristic. Replies arrive through sportData, which parses them and sends each
 * field to the CPCallBack under a CPABPowerType key. So most "get" methods only start a request,
 * and their answer comes back later through sportData. Firmware upload uses this class's own
 * otaManager, and the shared isUpdate flag blocks all command writes from setUpdate until
 * getUpdateInfo sees completion or failure.
 */
package tv.lanbefen.blemodule.device;

import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.quintic.libota.BluetoothLeInterface;
import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import java.util.UUID;

import tv.lanbefen.blemodule.ablilty.IChallengeTimeable;
import tv.lanbefen.blemodule.ablilty.IDateable;
import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.ablilty.IStepable;
import tv.lanbefen.blemodule.ablilty.ITimeable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.ABPowerModule;
import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class ABPowerDevice extends BaseDevice implements IModelable, ISecurityable, IDateable, IChallengeTimeable, ITimeable, IStepable, IUpdateable {

    public ABPowerDevice(Context context, CPCallBack cpCallBack) {
        super(context, cpCallBack);
    }

    private final String TAG = "ABPowerDevice";
    private final String flag = "faf4";
    /**
     * Notifications are read from ABPOWER_READ and commands are written to ABPOWER_WRITE, and both
     * characteristics are looked up inside this one service.
     */
    public static String ABPOWER_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";
    //读取特征uuid
    private String ABPOWER_READ = "0000fec8-0000-1000-8000-00805f9b34fb";
    //写入特征uuid
    private String ABPOWER_WRITE = "0000fec7-0000-1000-8000-00805f9b34fb";
    /**
     * This field and updateManager hide the same-named fields in BaseDevice, so setUpdate,
     * getUpdateManager and getUpdateInfo all work on these two instances, not the inherited ones.
     */
    private BluetoothLeInterface leInterface = new BluetoothLeInterface() {
        @Override
        public boolean bleInterfaceInit(BluetoothGatt gatt) {
            return super.bleInterfaceInit(gatt);
        }
    };
    private otaManager updateManager = new otaManager();//升级服务
    //功能模块
    private ABPowerModule abPowerModule = new ABPowerModule();

    @Override
    public void startSport() {
        // Enables notifications on the read characteristic so that device frames start reaching
        // sportData; services and gatt must already be set.
        super.startSport(ABPOWER_SERVICE, ABPOWER_READ);
    }

    @Override
    public boolean isData(UUID uuid) {
        // Lets the caller route only notifications from ABPOWER_READ into sportData.
        return super.isData(ABPOWER_READ, uuid);
    }

    @Override
    public boolean pushDataToBLE(String hexStr) {
        // Returns false without sending while a firmware upload is running, because BaseDevice
        // checks isUpdate first.
        return super.pushDataToBLE(ABPOWER_SERVICE, ABPOWER_WRITE, hexStr);
    }

    @Override
    public void sportData(String data) {
        // 解析设备发来的数据
        DataParsingBean dataParsingBean = abPowerModule.parsingData(data);
        // A null result from the parser means the frame was not understood, and it is dropped with
        // no callback.
        if (null != dataParsingBean) {
            // Dispatches on the parsed frame type; types 1, 3 and 7 report the same five fields in
            // the same order.
            switch (dataParsingBean.type) {
                case 1:
                    callback.onABPowerDataChanged(CPABPowerType.MODEL, dataParsingBean.model);
                    // Speed arrives as hex text and is reported in decimal, so "0a" becomes "10";
                    // a null or non-hex speed makes Integer.parseInt throw NumberFormatException
                    // out of sportData.
                    callback.onABPowerDataChanged(CPABPowerType.SPEED, "" + Integer.parseInt(dataParsingBean.speed,16));
                    callback.onABPowerDataChanged(CPABPowerType.TIME, dataParsingBean.time);
                    callback.onABPowerDataChanged(CPABPowerType.STEP, dataParsingBean.step);
                    callback.onABPowerDataChanged(CPABPowerType.CALORIE, dataParsingBean.calorie);
                    break;
                case 3:
                    callback.onABPowerDataChanged(CPABPowerType.MODEL, dataParsingBean.model);
                    callback.onABPowerDataChanged(CPABPowerType.SPEED, "" + Integer.parseInt(dataParsingBean.speed,16));
                    callback.onABPowerDataChanged(CPABPowerType.TIME, dataParsingBean.time);
                    callback.onABPowerDataChanged(CPABPowerType.STEP, dataParsingBean.step);
                    callback.onABPowerDataChanged(CPABPowerType.CALORIE, dataParsingBean.calorie);
                    break;
                case 7:
                    callback.onABPowerDataChanged(CPABPowerType.MODEL, dataParsingBean.model);
                    callback.onABPowerDataChanged(CPABPowerType.SPEED, "" + Integer.parseInt(dataParsingBean.speed,16));
                    callback.onABPowerDataChanged(CPABPowerType.TIME, dataParsingBean.time);
                    callback.onABPowerDataChanged(CPABPowerType.STEP, dataParsingBean.step);
                    callback.onABPowerDataChanged(CPABPowerType.CALORIE, dataParsingBean.calorie);
                    break;
                case 22:
                    //更改模式 只有模式和速度
                    callback.onABPowerDataChanged(CPABPowerType.MODEL, dataParsingBean.model);
                    callback.onABPowerDataChanged(CPABPowerType.SPEED, "" + Integer.parseInt(dataParsingBean.speed,16));
                    break;
                case 26:
                    //版本
                    callback.onABPowerDataChanged(CPABPowerType.VERSION, dataParsingBean.version);
                    break;
                case 25:
                    //离线数据
                    callback.onABPowerDataChanged(CPABPowerType.OFFLINEDATA, dataParsingBean.offlinedata);
                    break;
                // This type reports distance and pulse along with time, step and calorie, but not
                // model or speed.
                case 23:
                    callback.onABPowerDataChanged(CPABPowerType.TIME, dataParsingBean.time);
                    callback.onABPowerDataChanged(CPABPowerType.DISTANCE, dataParsingBean.distance);
                    callback.onABPowerDataChanged(CPABPowerType.STEP, dataParsingBean.step);
                    callback.onABPowerDataChanged(CPABPowerType.CALORIE, dataParsingBean.calorie);
                    callback.onABPowerDataChanged(CPABPowerType.PULSE, dataParsingBean.pulse);
                    break;
                case 24:
                    //日期
                    callback.onABPowerDataChanged(CPABPowerType.DATE, dataParsingBean.date);
                    break;
                // The device asking for security gets an immediate reply built from this device's
                // address.
                case 30:
                    //安全
                    setSecurity();
                    break;
                // Any other frame type is ignored.
                default:
                    break;
            }
        }
    }

    @Override
    public void recycler() {
    }

    // 请求设备信息
    private boolean requestDeviceInfo(Command command) {
        // Sends the command code together with the fixed A3 code, and returns only whether the
        // write was started or handed off; the reply comes later through sportData.
        return pushDataToBLE(abPowerModule.requestDeviceInfo(command.hexValue, Command.CODE_A3.hexValue));
    }

    /**
     * 设置日期
     */
    @Override
    public void setDate() {
        // The date frame comes entirely from ABPowerModule, and the write result is discarded.
        pushDataToBLE(abPowerModule.setDate());
    }

    /**
     * 获取日期
     *
     * @return
     */
    @Override
    public boolean getDate() {
        // The device's date comes back as a type 24 frame in sportData.
        return requestDeviceInfo(Command.CODE_24);
    }

    /**
     * 根据设备地址获取去安全参数并与设备发来的对比
     *
     * @param add
     */
    @Override
    public void getSecurity(String add) {
        // Passes both the received value and this device's address to abPowerModule.getSecurity
        // and compares the result with the received value.
        String sec = abPowerModule.getSecurity(add, address);
        if (sec.equals(add)) { // 相等
        }
    }

    /**
     * 设置安全参数
     */
    @Override
    public void setSecurity() {
        // Needs setAddress to have been called, because the frame is derived from address.
        pushDataToBLE(abPowerModule.setSecurity(address));
    }

    /**
     * 运动时间
     *
     * @return
     */
    @Override
    public boolean getTime() {
        // Asks with code 22; the answer is handled in sportData.
        return requestDeviceInfo(Command.CODE_22);
    }

    /**
     * 设置运动时间
     *
     * @param second 运动时间
     */
    @Override
    public void setTime(int second) {
        // The duration is given in seconds and encoded by ABPowerModule; the write result is
        // discarded.
        pushDataToBLE(abPowerModule.setTime(second));
    }


    @Override
    public void setChallengeTime(int second) {
        // Uses the same seconds-in, fire-and-forget pattern as setTime, but through the module's
        // challenge-time encoder.
        pushDataToBLE(abPowerModule.setChallengeTime(second));
    }

    /**
     * 设置步数
     */
    @Override
    public void setStep(int step) {
        pushDataToBLE(abPowerModule.setStep(step));
    }

    /**
     * 获取步数
     *
     * @return
     */
    @Override
    public boolean getStep() {
        // Steps come back in the same frame as the time, so this reuses the code 22 request.
        return getTime();
    }

    /**
     * 检查更新
     *
     * @return
     */
    @Override
    public boolean getUpdate() {
        // Requests code 26; the firmware version returns as a type 26 frame and is reported as
        // VERSION.
        return requestDeviceInfo(Command.CODE_26);
    }


    /**
     * 推送固件
     *
     * @param path 固件路径
     */
    @Override
    public void setUpdate(String path) {
        //升级

        leInterface.bleInterfaceInit(bluetoothGatt);
        // The interface is bound to the current gatt just before otaStart; a null bluetoothGatt at
        // this point means the upload has no connection to use.
        bleGlobalVariables.otaResult code = updateManager.otaStart(path, leInterface);
        if (code == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            // isUpdate is set only when the start succeeds, and from then on pushDataToBLE refuses
            // every command.
            isUpdate = true;
        }
    }

    /**
     * 设置功能模式
     *
     * @return
     */
    @Override
    public boolean setModel(String hexStr) {
        //模式 设置
        pushDataToBLE(abPowerModule.setModel(hexStr));
        // Returns true no matter whether the write succeeded.
        return true;
    }

    @Override
    public String getModel() {
        //模式查询
        return null;
    }

    /**
     * 获取升级service
     *
     * @return
     */
    @Override
    public otaManager getUpdateManager() {
        // Returns the same otaManager that setUpdate starts and getUpdateInfo polls.
        return updateManager;
    }

    @Override
    public String getUpdateInfo() {
        // Without an active upload there is nothing to poll, so the method returns null.
        if (isUpdate) {
            // 进度、速率、已用时间
            int[] otaPercent = new int[8];
            // otaGetProcess fills the array, and only the first three slots are read.
            bleGlobalVariables.otaResult code = updateManager.otaGetProcess(otaPercent);
            if (code == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                int process = otaPercent[0];
                if (process == 100) {
                    // Reaching 100 clears isUpdate, so command writes are allowed again.
                    isUpdate = false;
                }
                // For example, the values 45, 12 and 30 in the first three slots give "45;12;30".
                return process + ";" + otaPercent[1] + ";" + otaPercent[2];
            } else {
                // A failed poll ends the upload and unblocks writes; the caller gets null, the
                // same as when no upload is running.
                isUpdate = false;
                updateManager.otaStop();
                return null;
            }
        }
        return null;
    }

    /**
     * 设备指令码
     */
    private enum Command {
        CODE_20("20"), CODE_21("21"), CODE_22("22"), CODE_23("23"), CODE_24("24"), CODE_25("25"), CODE_26("26"),
        CODE_30("30"),
        CODE_A2("a2"), CODE_A3("a3"), CODE_A4("a4"), CODE_B0("b0");
        /**
         * decimalValue is derived from the hex string by BLEValueUtil.parse16to10 once, when the
         * enum is initialised.
         */
        private int decimalValue;
        private String hexValue;

        Command(String hexStr) {
            this.hexValue = hexStr;
            this.decimalValue = BLEValueUtil.parse16to10(hexStr);
        }

        /**
         * Linear scan in declaration order; returns null when no code matches.
         */
        public static Command getCommand(int code) {
            for (Command command : Command.values()) {
                if (code == command.decimalValue) {
                    return command;
                }
            }
            return null;
        }

        /**
         * The match is exact and case-sensitive, so "A3" does not find CODE_A3; a null argument
         * returns null.
         */
        public static Command getCommand(String hexStr) {
            for (Command command : Command.values()) {
                if (command.hexValue.equals(hexStr)) {
                    return command;
                }
            }
            return null;
        }
    }

    /**
     * 模式命令
     */
    public enum Model {
        /**
         * Constants are not in numeric order, and lookups rely only on exact matches, so the order
         * does not affect results.
         */
        _00("00"), _01("01"), _07("07"), _03("03"), _13("13"), _10("10"), _11("11"), _17("17");
        public String _16value;
        public int _10value;

        Model(String hexStr) {
            this._16value = hexStr;
            this._10value = BLEValueUtil.parse16to10(hexStr);
        }

        public static Model getModel(int code) {
            for (Model model : Model.values()) {
                if (code == model._10value) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Calls equals on the argument itself, so a null hexStr throws NullPointerException,
         * unlike Command.getCommand(String).
         */
        public static Model getModel(String hexStr) {
            for (Model model : Model.values()) {
                if (hexStr.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }
}
