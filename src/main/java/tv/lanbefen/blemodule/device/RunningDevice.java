/*
 * Drives a treadmill-style running machine over Bluetooth LE by writing hex command strings to one
 * characteristic of a fixed service and turning notifications from another into callback events.
 * Outgoing frames are built by RunningModule and sent through pushDataToBLE; incoming strings
 * reach sportData, where RunningModule parses them into a DataParsingBean whose type picks the
 * branch. The private DeviceInfo keeps device limits and current values (model, speed, slope) that
 * incoming frames update and that setSpeed and setSlope read. Speed filtering and setSpeed depend
 * on the type 20 reply, so that request is sent right after startSport. Firmware update runs
 * through the inherited otaManager, with isUpdate gating progress polling.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;

import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import java.util.UUID;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.ablilty.ICalorieable;
import tv.lanbefen.blemodule.ablilty.IDataable;
import tv.lanbefen.blemodule.ablilty.IDateable;
import tv.lanbefen.blemodule.ablilty.IDistanceable;
import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.IOnOffable;
import tv.lanbefen.blemodule.ablilty.IProgramable;
import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.ablilty.ISlopeable;
import tv.lanbefen.blemodule.ablilty.ISpeedable;
import tv.lanbefen.blemodule.ablilty.ITimeable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.RunningModule;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

@SuppressWarnings("unused")
public class RunningDevice extends BaseDevice implements ISlopeable, ISpeedable, IDistanceable, ICalorieable, ITimeable, IOnOffable, IProgramable, IModelable, IDataable, ISecurityable, IDateable, IUpdateable {
    private final String flag = "faf1";

    /**
     * Created in the constructor. All parsing branches and setters read and write it, so it holds
     * the device state.
     */
    private DeviceInfo deviceInfo = null;

    /**
     * 设备型号
     */
    public enum Model {
        /**
         * Each constant keeps its hex code and a decimal copy of it, so a model can be looked up
         * from either form.
         */
        _00("00"),
        _01("01"),
        _02("02"),
        _03("03"),
        _07("07"),
        _17("17"),
        _10("10"),
        _11("11"),
        _12("12"),
        _13("13"),
        _30("30"),
        _40("40"),
        _50("50"),
        _51("51"),
        _52("52"),
        _53("53"),
        _54("54"),
        _55("55"),
        _56("56"),
        _57("57"),
        _58("58"),
        _59("59"),
        _5A("5a"),
        _5B("5b"),
        _5C("5c"),
        _90("90"),
        _91("91"),
        _92("92"),
        _93("93"),
        _94("94"),
        _95("95"),
        _96("96"),
        _97("97"),
        _98("98"),
        _99("99"),
        _9A("9a"),
        _9B("9b"),
        _9C("9c"),
        _E0("e0"),
        _F3("f3"),
        _F2("f2"),
        _F1("f1"),
        _F4("f4"),
        _F0("f0"),
        ;

        /**
         * 16进制值
         */
        public String _16value;
        /**
         * 10进制值
         */
        public int _10value;

        private Model(String _16value) {
            this._16value = _16value;
            // Computed once per constant with BLEValueUtil.parse16to10, so lookups by number only
            // compare ints.
            this._10value = BLEValueUtil.parse16to10(_16value);
        }

        /**
         * Linear scan that returns the first constant whose decimal value matches, or null when
         * none does.
         */
        public static Model getModel(int _10value) {
            for (Model m : Model.values()) {
                if (_10value == m._10value)
                    return m;
            }
            return null;
        }

        /**
         * Exact string match against the lowercase codes, so an uppercase code such as "5A"
         * returns null. A null argument throws NullPointerException.
         */
        public static Model getModel(String _16value) {
            for (Model m : Model.values()) {
                if (_16value.equals(m._16value))
                    return m;
            }
            return null;
        }
    }

    /**
     * 16-bit service and characteristic UUIDs in full Bluetooth base-UUID form. The read one
     * carries notifications and the write one takes commands.
     */
    public static String RUNNING_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";
    private String RUNNING_READ = "0000fec8-0000-1000-8000-00805f9b34fb";
    private String RUNNING_WRITE = "0000fec7-0000-1000-8000-00805f9b34fb";

    /**
     * 跑步设备
     *
     * @param context
     * @param callBack
     */
    public RunningDevice(Context context, CPCallBack callBack) {
        super(context, callBack);
        deviceInfo = new DeviceInfo();
        // Must exist before startSport or any setter, because every outgoing frame and every parse
        // goes through it.
        runningModule = new RunningModule();
    }

    @Override
    public void startSport() {
        // Hands the service and read characteristic to the base class before any request is
        // written.
        super.startSport(RUNNING_SERVICE, RUNNING_READ);
        // Runs 300 ms later on the base handler. Type 20 fills the speed and slope limits, and
        // type 22 reports model and speed. Until the 20 reply arrives, maxSpeed and minSpeed stay
        // 0.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                requestDeviceInfo(Command._20);
                requestDeviceInfo(Command._22);
            }
        }, 300);
    }

    @Override
    public boolean pushDataToBLE(String value) {
        // Every command in this class goes out here on the write characteristic. The base-class
        // result is returned, and most setters discard it.
        return super.pushDataToBLE(RUNNING_SERVICE, RUNNING_WRITE, value);
    }

    @Override
    public boolean isData(UUID uuid) {
        // Lets the base class tell whether a notification came from this device's read
        // characteristic.
        return super.isData(RUNNING_READ, uuid);
    }

    @Override
    public void sportData(String receiver) {
        // A null bean means the string could not be parsed and is dropped with no callback.
        DataParsingBean bean = runningModule.parsingData(receiver);
        if (bean == null)
            return;
        switch (bean.type) {
            case 1:// 实时数据
                // True only when a non-empty model is already stored and equals the new one. On
                // the first frame curModel is null, so a MODEL event is always sent.
                boolean equalsM = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsM = true;
                    } else {
                        equalsM = false;
                    }
                }
                // Stored on every frame, so the next frame compares against this one.
                deviceInfo.curModel = bean.model;

                // Repeats of the same model are suppressed unless Contans.isBle is 0, in which
                // case MODEL is reported on every frame.
                if (!equalsM || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                //判断速度是否大于最大速度
                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                break;
            // Same model and speed handling as type 1. The type only changes which totals are
            // reported and in what order.
            case 2:// 实时数据
                boolean equalsD = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsD = true;
                    } else {
                        equalsD = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsD || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                break;
            // Same model and speed handling as type 1, again followed by totals.
            case 3:// 实时数据
                boolean equalsC = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsC = true;
                    } else {
                        equalsC = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsC || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                break;
            // Limits used by the speed filter above, by setSpeed's range check, and by setSlope's
            // cap.
            case 20:// 基础参数
                deviceInfo.slope = bean.baseParameter.slope;
                deviceInfo.minSpeed = bean.baseParameter.minspeed;
                deviceInfo.maxSpeed = bean.baseParameter.maxspeed;
                break;
            // Reply to the request sent by getSlope and most other getters. It carries only model
            // and speed.
            case 22:
                boolean equalsS = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsS = true;
                    } else {
                        equalsS = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsS || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }
                break;
            // No model or speed check here. Totals are passed through, along with pulse and step.
            case 23:// 实时数据
                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                callback.onRunningDataChanged(CPRunningType.PULSE, bean.pulse);
                callback.onRunningDataChanged(CPRunningType.STEP, bean.step);
                break;
            case 24:// 机器时间
                callback.onRunningDataChanged(CPRunningType.DATE, bean.date);
                break;
            case 25:// 离线数据
                callback.onRunningDataChanged(CPRunningType.OFFLINEDATA, bean.offlinedata);
                break;
            case 26:// 版本
                callback.onRunningDataChanged(CPRunningType.VERSION, bean.version);
                break;
            // The device asks for authentication, and the reply frame is built from this device's
            // address.
            case 30:// 鉴权
                setSecurity();
                break;
            // Same model and speed handling as type 1, plus the current slope.
            case 36:// 坡度 实时运动数据
                boolean equalsL = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsL = true;
                    } else {
                        equalsL = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsL || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                // bean.slope is parsed as a decimal string, and a non-numeric value throws
                // NumberFormatException. The stored value is sent back with the next setSpeed.
                deviceInfo.curSlope = Integer.valueOf(bean.slope);
                callback.onRunningDataChanged(CPRunningType.SLOPE, bean.slope);
                break;
            // Combines type 1 totals with the slope handling of type 36.
            case 37:// 坡度 实时运动数据
                boolean equalsH = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsH = true;
                    } else {
                        equalsH = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsH || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                callback.onRunningDataChanged(CPRunningType.TIME, bean.time);
                callback.onRunningDataChanged(CPRunningType.DISTANCE, bean.distance);
                callback.onRunningDataChanged(CPRunningType.CALORIE, bean.calorie);
                deviceInfo.curSlope = Integer.valueOf(bean.slope);
                callback.onRunningDataChanged(CPRunningType.SLOPE, bean.slope);
                break;
            // After the usual model and speed handling, the device expects an acknowledgement
            // frame.
            case 99:
                boolean equalsF = false;
                if (deviceInfo.curModel != null && deviceInfo.curModel.length() > 0 && !deviceInfo.curModel.equals("")) {
                    if (deviceInfo.curModel.equals(bean.model)) {
                        equalsF = true;
                    } else {
                        equalsF = false;
                    }
                }
                deviceInfo.curModel = bean.model;

                if (!equalsF || Contans.isBle == 0)
                    callback.onRunningDataChanged(CPRunningType.MODEL, bean.model);

                if (BLEValueUtil.parse16to10(bean.speed) / 10.f <= deviceInfo.maxSpeed) {
                    deviceInfo.curSpeed = BLEValueUtil.parse16to10(bean.speed) / 10.f;
                    callback.onRunningDataChanged(CPRunningType.SPEED, BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(bean.speed)));
                }

                // 回复设备
                String recyclerStr = "faefa100000000e0" + BLEValueUtil.getCheckValue("a100000000e0");

                pushDataToBLE(recyclerStr);
                break;
            // Unknown types are ignored without a callback.
            default:
                break;
        }
    }

    @Override
    public void recycler() {
    }

    /**
     * 获取离线数据
     *
     * @param index
     */
    private void requestOffLineData(int index) {
        // Sends request 25. The reply comes back through sportData as type 25 and is delivered as
        // OFFLINEDATA.
        requestDeviceInfo(Command._25);
    }

    /**
     * 请求运动机基本参数
     *
     * @param command
     */
    private boolean requestDeviceInfo(Command command) {
        // Builds a request frame from the command's hex code plus the A3 code, then returns
        // whether the write call reported success. The data arrives later through sportData.
        return pushDataToBLE(runningModule.requestDeviceInfo(command._16value, Command._A3._16value));
    }

    private RunningModule runningModule;

    /**
     * 跑步设备信息
     */
    private final class DeviceInfo {

        /**
         * 最大坡度
         */
        public int slope;
        /**
         * 最大速度
         */
        public float maxSpeed;
        /**
         * 最小速度
         */
        public float minSpeed;
        /**
         * 当前坡度
         */
        public int curSlope;
        /**
         * 当前速度
         */
        public float curSpeed = 1;
        /**
         * 当前机器型号
         */
        public String curModel;

        /**
         * 临时机器型号
         */
        public String tmpModel;
    }

    /**
     * Hex codes used to build request frames. Each constant also keeps a decimal copy for lookup.
     */
    private enum Command {

        _20("20"), _21("21"), _22("22"), _23("23"), _24("24"), _25("25"), _26("26"), _30("30"),

        _A0("a0"), _A1("a1"), _A2("a2"), _A3("a3"), _A4("a4"), _B0("b0");

        private String _16value;
        private int _10value;

        private Command(String _16value) {
            this._16value = _16value;
            this._10value = BLEValueUtil.parse16to10(_16value);
        }

        /**
         * Same lookup rules as Model: first match, or null when none matches.
         */
        public static Command getCommand(int _10value) {
            for (Command c : Command.values()) {
                if (_10value == c._10value)
                    return c;
            }
            return null;
        }

        /**
         * Exact lowercase match, and a null argument throws NullPointerException.
         */
        public static Command getCommand(String _16value) {
            for (Command c : Command.values()) {
                if (_16value.equals(c._16value))
                    return c;
            }
            return null;
        }
    }

    @Override
    public int getMaxSlope() {
        // Stays 0 until a type 20 frame arrives.
        return deviceInfo.slope;
    }

    @Override
    public void setSlope(int value) {
        // The cap applies only once a non-zero maximum is known. With a maximum of 15, a value of
        // 20 is silently ignored, while 10 is stored and sent.
        if (deviceInfo.slope != 0 && value > deviceInfo.slope)
            return;
        deviceInfo.curSlope = value;
        // The frame also carries curSpeed, which starts at 1, and curModel, which may still be
        // null before the first data frame.
        pushDataToBLE(runningModule.setSlope(value, deviceInfo.curSpeed, deviceInfo.curModel));
    }

    @Override
    public boolean getSlope() {
        // The returned flag only reports the write. Values come back asynchronously as a type 22
        // frame, and several other getters reuse this request.
        return requestDeviceInfo(Command._22);
    }

    @Override
    public float getMaxSpeed() {
        // 0 until a type 20 frame arrives.
        return deviceInfo.maxSpeed;
    }

    @Override
    public float getMinSpeed() {
        return deviceInfo.minSpeed;
    }

    @Override
    public boolean getSpeed() {
        return getSlope();
    }

    @Override
    public void setSpeed(float value) {
        // Both bounds are inclusive. Before the type 20 reply both are 0, so only 0 passes. With
        // limits 1.0 to 12.0, a value of 6.5 is stored and sent along with the current slope.
        if (value <= deviceInfo.maxSpeed && value >= deviceInfo.minSpeed) {
            deviceInfo.curSpeed = value;
            pushDataToBLE(runningModule.setSpeed(value, deviceInfo.curSlope, deviceInfo.curModel));
        }
    }

    @Override
    public boolean getCalorie() {
        return getSlope();
    }

    @Override
    public void setCalorie(float value) {
        pushDataToBLE(runningModule.setCalorie(value));
    }

    @Override
    public boolean getDistance() {
        return getSlope();
    }

    @Override
    public void setDistance(float value) {
        pushDataToBLE(runningModule.setDistance(value));
    }

    @Override
    public boolean getTime() {
        return getSlope();
    }

    @Override
    public void setTime(int value) {
        pushDataToBLE(runningModule.setTime(value));
    }

    @Override
    public void setDate() {
        pushDataToBLE(runningModule.setDate());
    }

    @Override
    public boolean getDate() {
        // The machine time comes back as a type 24 frame and is delivered as DATE.
        return requestDeviceInfo(Command._24);
    }

    @Override
    public void getSecurity(String receiver) {
        String sec = runningModule.getSecurity(receiver, address);
        if (sec.equals(receiver))
            return;
    }

    @Override
    public void setSecurity() {
        // address comes from the base class. This is also the reply sent when a type 30 frame
        // arrives.
        pushDataToBLE(runningModule.setSecurity(address));
    }

    @Override
    public boolean getOnOff() {
        // Returns true without querying the device.
        return true;
    }

    @Override
    public void setOnOff(boolean value) {
        pushDataToBLE(runningModule.setOnOff(value));
    }

    @Override
    public void setProgram(int program, int pace) {
        pushDataToBLE(runningModule.setProgram(program, pace));
    }

    @Override
    public boolean getProgram() {
        return getSlope();
    }

    @Override
    public boolean setModel(String value) {
        // The requested model is kept only in tmpModel. getModel keeps returning curModel until a
        // data frame reports the new model.
        deviceInfo.tmpModel = value;
        pushDataToBLE(runningModule.setModel(value));
        return true;
    }

    @Override
    public String getModel() {
        // Null until the first frame with a model arrives.
        return deviceInfo.curModel;
    }

    @Override
    public boolean getData() {
        // The reply arrives as type 23 with totals, pulse and step.
        return requestDeviceInfo(Command._23);
    }

    @Override
    public boolean getUpdate() {
        // The version comes back as a type 26 frame and is delivered as VERSION.
        return requestDeviceInfo(Command._26);
    }

    @Override
    public void setUpdate(String receiver) {
        // The interface is bound to the current GATT connection before the transfer starts.
        // isUpdate is set only when otaStart reports success, and that flag is what lets
        // getUpdateInfo poll.
        leInterface.bleInterfaceInit(bluetoothGatt);
        bleGlobalVariables.otaResult result = updateManager.otaStart(receiver, leInterface);
        if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS)
            isUpdate = true;
    }

    @Override
    public otaManager getUpdateManager() {
        return updateManager;
    }

    @Override
    public String getUpdateInfo() {
        // Returns null whenever no update is running.
        String result = null;
        if (isUpdate) {
            // otaGetProcess fills this array. Progress, speed and time are read from its first
            // three entries.
            int[] progressInfo = new int[8];
            bleGlobalVariables.otaResult value = updateManager.otaGetProcess(progressInfo);
            if (value == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                int progress = progressInfo[0];
                int speed = progressInfo[1];
                int time = progressInfo[2];
                // At 100 the flag is cleared, so this call still returns the final string and
                // later calls return null.
                if (progress == 100)
                    isUpdate = false;
                // For example, progress 42, speed 3 and time 10 give "42;3;10".
                result = progress + ";" + speed + ";" + time;
            } else {
                // Any non-success result from the progress query ends polling and stops the
                // transfer.
                isUpdate = false;
                updateManager.otaStop();
            }
        }
        return result;
    }
}
