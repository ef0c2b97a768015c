/*
 * Drives a V3 riding machine over BLE. A Riding_V3Module parses incoming frames and builds
 * outgoing commands, and the base device's write path sends them on the V3 service. sportData
 * stores the current mode, speed and damp in a private DeviceInfo and forwards values to the
 * callback, keyed by CPRidingType. setDamp and setTime build their frames from these stored
 * values, so their output depends on what the device has already reported. Firmware updates run
 * through the base class's otaManager, and isUpdate tracks whether progress polling is active.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;
import android.util.Log;

import com.quintic.libota.bleGlobalVariables;
import com.quintic.libota.otaManager;

import java.util.UUID;

import tv.lanbefen.blemodule.ablilty.ICalorieable;
import tv.lanbefen.blemodule.ablilty.IDampable;
import tv.lanbefen.blemodule.ablilty.IDateable;
import tv.lanbefen.blemodule.ablilty.IDistanceable;
import tv.lanbefen.blemodule.ablilty.IModelable;
import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.ablilty.ITimeable;
import tv.lanbefen.blemodule.ablilty.IUpdateable;
import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.devicemodule.Riding_V3Module;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

/**
 * 骑行车V3版本
 */
@SuppressWarnings("all")
public class RidingDevice_V3 extends BaseDevice implements IDampable , IDistanceable , ICalorieable , ITimeable , ISecurityable ,IDateable , IUpdateable , IModelable{
    /**
     * Only the service UUID differs from V2; the read and write characteristic UUIDs are the same.
     */
    public static String RIDING_SERVICE_V3 = "0000fee7-0000-1000-8000-00805f9b34fb";
    private final String flag = "faf0";

    private String RIDING_READ_V3   = "0000fec8-0000-1000-8000-00805f9b34fb";
    private String RIDING_WRITE_V3  = "0000fec7-0000-1000-8000-00805f9b34fb";

    //临时封装的设备类
    private DeviceInfo deviceInfo = null;
    /**
     * Builds every outgoing command string and parses every incoming frame for this class.
     */
    private Riding_V3Module riding_v3Module;


    public RidingDevice_V3(Context context, CPCallBack callBack) {
        super(context, callBack);
        // Both helpers are created in the constructor, so sportData and the setters never see them
        // as null.
        deviceInfo = new DeviceInfo();
        riding_v3Module = new Riding_V3Module();
    }

    @Override
    public void startSport() {


        super.startSport(RIDING_SERVICE_V3 , RIDING_READ_V3);

        // The command-20 request is posted 300 ms after the session starts instead of being sent
        // inline. A parsed frame of type 20 is what sets deviceInfo.damp, which getMaxDamp and
        // setDamp depend on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestDeviceInfo(Command._20);
            }
        } , 300);
    }

    @Override
    public boolean pushDataToBLE(String valueString) {
        return super.pushDataToBLE(RIDING_SERVICE_V3 , RIDING_WRITE_V3 , valueString);
    }

    @Override
    public boolean isData(UUID characteristic) {
        return super.isData(RIDING_READ_V3,characteristic);
    }

    @Override
    public void sportData(String data) {
        DataParsingBean dataParsingBean = riding_v3Module.parsingData(data);

        // When the module cannot parse a frame it returns null, and the frame is dropped here.
        if(dataParsingBean == null) return;

        // Types 1, 2, 3 and 22 store the mode and speed before reporting them. Speed is kept as a
        // hex string and converted only for display, so "0064" is passed to getSpeedStr as 100.
        switch (dataParsingBean.type){
            case 1:
                deviceInfo.curModel = dataParsingBean.model;
                deviceInfo.speed = dataParsingBean.speed;

                callback.onRidingDataChanged(CPRidingType.MODEL, dataParsingBean.model);
                callback.onRidingDataChanged(CPRidingType.DAMP, dataParsingBean.damp);
                callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(Integer.parseInt(dataParsingBean.speed,16)));
                callback.onRidingDataChanged(CPRidingType.TIME, dataParsingBean.time);
                callback.onRidingDataChanged(CPRidingType.DISTANCE, dataParsingBean.distance);
                callback.onRidingDataChanged(CPRidingType.CALORIE, dataParsingBean.calorie);

                break;
            case 2:
                deviceInfo.curModel = dataParsingBean.model;
                deviceInfo.speed = dataParsingBean.speed;

                callback.onRidingDataChanged(CPRidingType.MODEL, dataParsingBean.model);
                callback.onRidingDataChanged(CPRidingType.DAMP, dataParsingBean.damp);
                callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(Integer.parseInt(dataParsingBean.speed,16)));
                callback.onRidingDataChanged(CPRidingType.TIME, dataParsingBean.time);
                callback.onRidingDataChanged(CPRidingType.DISTANCE, dataParsingBean.distance);
                callback.onRidingDataChanged(CPRidingType.CALORIE, dataParsingBean.calorie);

                break;
            case 3:
                deviceInfo.curModel = dataParsingBean.model;
                deviceInfo.speed = dataParsingBean.speed;

                callback.onRidingDataChanged(CPRidingType.MODEL, dataParsingBean.model);
                callback.onRidingDataChanged(CPRidingType.DAMP, dataParsingBean.damp);
                callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(Integer.parseInt(dataParsingBean.speed,16)));
                callback.onRidingDataChanged(CPRidingType.TIME, dataParsingBean.time);
                callback.onRidingDataChanged(CPRidingType.DISTANCE, dataParsingBean.distance);
                callback.onRidingDataChanged(CPRidingType.CALORIE, dataParsingBean.calorie);
                break;
            // This case only stores the value and sends no callback. getMaxDamp reports one less
            // than this number.
            case 20: //damp
                deviceInfo.damp = dataParsingBean.baseParameter.damp;
                break;
            case 22:
                deviceInfo.curModel = dataParsingBean.model;
                deviceInfo.speed = dataParsingBean.speed;

                callback.onRidingDataChanged(CPRidingType.MODEL, dataParsingBean.model);
                callback.onRidingDataChanged(CPRidingType.DAMP, dataParsingBean.damp);
                callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(Integer.parseInt(dataParsingBean.speed,16)));
                break;
            case 23://sport data
                callback.onRidingDataChanged(CPRidingType.TIME, dataParsingBean.time);
                callback.onRidingDataChanged(CPRidingType.DISTANCE, dataParsingBean.distance);
                callback.onRidingDataChanged(CPRidingType.CALORIE, dataParsingBean.calorie);
                callback.onRidingDataChanged(CPRidingType.PULSE, dataParsingBean.pulse);
                break;
            case 24://date back
                callback.onRidingDataChanged(CPRidingType.DATE, dataParsingBean.date);
                break;
            case 25://off line data
                callback.onRidingDataChanged(CPRidingType.OFFLINEDATA, dataParsingBean.offlinedata);
                break;
            case 26://version
               callback.onRidingDataChanged(CPRidingType.VERSION, dataParsingBean.version);
                break;
            // A validate frame is answered by sending the security frame, which the module builds
            // from the device address.
            case 30://validate
                setSecurity();
                break;
        }
    }

    @Override
    public void recycler() {

    }


    private void requestOffLineData(int index){
        requestDeviceInfo(Command._25);
    }

    /**
     * 查询设备信息
     * @param command 查询的命令
     */
    private boolean requestDeviceInfo(Command command){
        // Sends the command's hex code, with a3's hex code as the second argument to the module.
        // It returns whether the base write was accepted.
        return pushDataToBLE(riding_v3Module.requestDeviceInfo(command._16value , Command._A3._16value));
    }

    /**
     * 设置设备日期
     */
    @Override
    public void setDate() {
        pushDataToBLE(riding_v3Module.setDate());
    }

    @Override
    public boolean getDate() {
        // Asks with command 24. A reply parsed as type 24 is reported as DATE.
        return requestDeviceInfo(Command._24);
    }

    @Override
    public void getSecurity(String str) {
        String encrypt = riding_v3Module.getSecurity(str , address);

        if (encrypt.equals(str)) {

        }
    }

    @Override
    public void setSecurity() {
        pushDataToBLE(riding_v3Module.setSecurity(address));
    }


    @Override
    public int getMaxDamp() {
        // Until a type-20 frame arrives, damp is still 0, so this returns -1.
        return  deviceInfo.damp - 1;
    }

    @Override
    public boolean getDamp() {
        // getDamp, getCalorie, getDistance and getTime all send the same command-22 query.
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setDamp(int maxValue) {
        Log.d("setDamp" , maxValue + "--" + deviceInfo.speed);
        //根据模式设置阻值
        String value = riding_v3Module.setDamp(maxValue, deviceInfo.damp,deviceInfo.speed,deviceInfo.curModel);
        // The module may return null for the current values. In that case nothing is written.
        if (value != null) {
            pushDataToBLE(value);
        }
    }

    @Override
    public boolean getCalorie() {
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setCalorie(float maxValue) {
        pushDataToBLE(riding_v3Module.setCalorie(maxValue));
    }

    @Override
    public boolean getDistance() {
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setDistance(float maxValue) {
        pushDataToBLE(riding_v3Module.setDistance(maxValue));
    }

    @Override
    public boolean getTime() {
        return requestDeviceInfo(Command._22);
    }

    @Override
    public void setTime(int maxValue) {
        // The time frame depends on the current mode, which is null until a frame carrying a mode
        // has been parsed.
        pushDataToBLE(riding_v3Module.setTime(maxValue,deviceInfo.curModel));
    }

    @Override
    public boolean getUpdate() {
        return requestDeviceInfo(Command._26);
    }

    /**
     * 开始升级包
     * @param path 升级包路径
     */
    @Override
    public void setUpdate(String path){
        // The GATT handle is bound to the OTA interface before otaStart runs. isUpdate is set only
        // when the start succeeds, and that flag enables polling in getUpdateInfo.
        leInterface.bleInterfaceInit(bluetoothGatt);
        bleGlobalVariables.otaResult result = updateManager.otaStart(path, leInterface);
        if (result == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
            isUpdate = true; //开始执行升级流程
        }
    }

    @Override
    public otaManager getUpdateManager() {
        return updateManager;
    }

    @Override
    public String getUpdateInfo() {
        if (isUpdate) {
            // otaGetProcess fills the array: index 0 is progress, 1 is speed and 2 is elapsed
            // time. They are returned as "progress;speed;time", for example "42;3;15".
            int[] result = new int[8];
            bleGlobalVariables.otaResult res = updateManager.otaGetProcess(result);
                if (res == bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS) {
                    int process = result[0];
                    int speed = result[1];
                    int use_time = result[2];

                    // At 100 the polling stops, but this final result is still returned.
                    if(process == 100){
                        isUpdate = false;
                    }
                    return process + ";" + speed + ";" + use_time;
                }else {
                    // Any result other than success ends the update and stops the OTA, and the
                    // method then returns null. It also returns null whenever no update is
                    // running.
                    isUpdate = false;
                    updateManager.otaStop();
                }
        }

        return null;
    }


    @Override
    public boolean setModel(String value) {
        //模式为00时先把进度置为0
        if(value.equals(Model._00._16value)){
            // For mode 00, the callback receives the mode and zeroed speed, time, distance and
            // calorie before the command is sent. Other modes go straight to the device.
            callback.onRidingDataChanged(CPRidingType.MODEL, value);
            callback.onRidingDataChanged(CPRidingType.SPEED, "0");
            callback.onRidingDataChanged(CPRidingType.TIME,"00:00");
            callback.onRidingDataChanged(CPRidingType.DISTANCE,"0");
            callback.onRidingDataChanged(CPRidingType.CALORIE,"0");
        }
        pushDataToBLE(riding_v3Module.setModel(value));
        // Returns true no matter what the write returns.
        return true;
    }

    @Override
    public String getModel() {
        // Null until a frame carrying a mode has been parsed.
        return deviceInfo.curModel;
    }

    /**
     * Speed starts as "0000", so it parses as a hex speed even before any data arrives. damp and
     * curModel start as 0 and null.
     */
    private final class DeviceInfo { //记录设备当前信息
        public String curModel;
        public String speed = "0000";
        public int damp;
        public int slope;
    }


    private enum Command {
        /**
         * Each command keeps its hex code, and its decimal value is parsed once at construction,
         * so "a3" is stored with 163.
         */
        _20("20"),_21("21"),_22("22"),_23("23"), _24("24"),_25("25"),_26("26"), _30("30"),_A0("a0"),_A1("a1"),_A2("a2"),_A3("a3"),_A4("a4"),_B0("b0");

        private String _16value;
        private int _10value;

        private Command(String _16value){
            this._16value = _16value;
            this._10value = BLEValueUtil.parse16to10(_16value);
        }

        /**
         * Both lookups scan the values in order and return null when nothing matches. The String
         * lookup compares exactly, so "A3" does not match "a3".
         */
        public static Command getCommand(int _10value){
            for (Command e:Command.values()){
                if (_10value == e._10value){
                    return e;
                }
            }
            return null;
        }

        public static Command getCommand(String _16value){
            for (Command e:Command.values()){
                if (_16value.equals(e._16value)){
                    return e;
                }
            }
            return null;
        }
    }

    private enum Model{
        /**
         * Mode codes as the device sends them. _00 is the code setModel treats as a reset.
         */
        _00("00"),_01("01"),_02("02"),_03("03"), _E0("e0"),_F3("f3"),_F4("f4"), _10("10"),_11("11"),_12("12"),_13("13");

        private String _16value;
        private int _10value;

        private Model(String _16value){
            this._16value = _16value;
            this._10value = BLEValueUtil.parse16to10(_16value);
        }

        public static Model getModel(int _10value){
            for (Model e:Model.values()){
                if (_10value == e._10value){
                    return e;
                }
            }
            return null;
        }

        /**
         * Exact string match, so "E0" finds nothing, while "e0" returns _E0.
         */
        public static Model getModel(String _16value){
            for (Model e:Model.values()){
                if (_16value.equals(e._16value)){
                    return e;
                }
            }
            return null;
        }
    }

}
