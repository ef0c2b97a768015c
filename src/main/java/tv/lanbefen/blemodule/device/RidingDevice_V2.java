/*
 * Drives a V2 riding machine over BLE. The base device's start, write and data-match calls are
 * bound to one service UUID and to a read and a write characteristic. Incoming hex frames go
 * through sportData, which turns them into per-metric callback updates or a JSON offline record.
 * The command methods format their fields as hex, add a checksum where the frame needs one, and
 * pass the string to pushDataToBLE, which writes it to the write characteristic.
 */
package tv.lanbefen.blemodule.device;

import android.content.Context;

import com.google.gson.Gson;

import java.util.UUID;

import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.util.BLEValueUtil;

/**
 * V2车的控制逻辑
 */
public class RidingDevice_V2 extends BaseDevice {

    /**
     * Service UUID used by both startSport and pushDataToBLE. It is public and static, so it can
     * be read without an instance.
     */
    public static String RIDING_SERVICE_V2 = "0000faf0-0000-1000-8000-00805f9b34fb"; //FAF0
    /**
     * Device data comes in on this characteristic, and isData uses it to tell V2 frames apart from
     * others.
     */
    private String RIDING_READ_V2   = "0000fec8-0000-1000-8000-00805f9b34fb";
    /**
     * Every command this class builds is written to this characteristic.
     */
    private String RIDING_WRITE_V2  = "0000fec7-0000-1000-8000-00805f9b34fb";


    public RidingDevice_V2(Context context , CPCallBack callBack ) {
        super(context, callBack);
    }

    @Override
    public void startSport() {
        // Starts the base session on the V2 service and listens on the read characteristic.
        super.startSport(RIDING_SERVICE_V2 , RIDING_READ_V2);
    }

    @Override
    public boolean pushDataToBLE(String valueString) {
        return super.pushDataToBLE(RIDING_SERVICE_V2 , RIDING_WRITE_V2 , valueString);
    }

    @Override
    public boolean isData(UUID characteristic) {
        return super.isData(RIDING_READ_V2,characteristic);
    }

    @Override
    public void sportData(String data) {
        // The frame is a hex string. The character at index 3 is a flag digit, the body runs from
        // index 4 up to the last two characters, and the first two body digits are the command
        // byte.
        String startAndStop = data.substring(3 , 4);
        String cmd = data.substring(4 , data.length() - 2);
        // The command is parsed as hex, so "23" becomes 0x23, which selects the real-time case.
        int cmdType = Integer.valueOf(cmd.substring(0 , 2) , 16);
        String value = cmd.substring(2);
        // Only frames whose flag digit is 0 are parsed. A header such as "faf5" gives 5, and the
        // frame is dropped. A flag character that is not a decimal digit makes Integer.valueOf
        // throw NumberFormatException.
        if(Integer.valueOf(startAndStop) == 0 ){
            switch (cmdType){
                case 0x20:
                    String year = value.substring(0 , 2);
                    String month = value.substring(2 , 4);
                    String day  = value.substring(4 , 6);
                    String heartRawValue = value.substring( 6 , 10);
                    break;
                case 0x21:
                    String year1 = value.substring(0 , 2);
                    String month1 = value.substring(2 , 4);
                    String day1  = value.substring(4 ,  8);
                    String heartRawValue1 = value.substring( 8 , 10);
                    break;
                case 0x22:
                    String year2 = value.substring(0 , 2);
                    String month2 = value.substring(2 , 4);
                    String day2  = value.substring(4 ,  8);
                    String heartRawValue2 = value.substring( 8 , 10);
                    break;
                // Seven fields sit at fixed offsets. Each is parsed from hex, formatted by
                // BLEValueUtil and reported in this order: time, distance, calorie, speed, damp,
                // pulse, model. The value needs at least 22 hex digits, or substring throws.
                case 0x23:
                    //实时数据
                    String time = value.substring(0 ,  4);
                    // For example, time "003c" is 60, and 60 is what getTimeStr receives.
                    callback.onRidingDataChanged(CPRidingType.TIME, BLEValueUtil.getTimeStr(Integer.parseInt(time,16)));

                    String distance = value.substring(4 ,  8);
                    callback.onRidingDataChanged(CPRidingType.DISTANCE, BLEValueUtil.getDistanceStr(Integer.parseInt(distance,16)));

                    String calorie =  value.substring(8 ,  12);
                    callback.onRidingDataChanged(CPRidingType.CALORIE, BLEValueUtil.getCalorieStr(Integer.parseInt(calorie,16)));

                    String speed =  value.substring(12 , 16);
                    callback.onRidingDataChanged(CPRidingType.SPEED, BLEValueUtil.getSpeedStr(Integer.parseInt(speed,16)));

                    String damp =  value.substring(16 ,  18);
                    callback.onRidingDataChanged(CPRidingType.DAMP, BLEValueUtil.getDampStr(Integer.parseInt(damp,16)));

                    String pulse = value.substring(18 ,  20);
                    callback.onRidingDataChanged(CPRidingType.PULSE, BLEValueUtil.getPulseStr(Integer.parseInt(pulse,16)));

                    String model = value.substring(20 ,  22);
                    callback.onRidingDataChanged(CPRidingType.MODEL, BLEValueUtil.getModelStr(Integer.parseInt(model,16)));
                    break;
                case 0x24:
                    String model1 = value.substring(0 ,  2);
                    String heartHex = value.substring(2 ,  4);
                    String minuteHex = value.substring(4 ,  6);
                    String secondHex = value.substring(6 ,  8);
                    String millsSec = value.substring(8 , 10);
                    String timeHex = value.substring(10 ,  12);
                    String distanceHex = value.substring(12 ,  14);

                    break;
                // Layout: one byte each for group, month, day, hour and minute, then two bytes
                // each for time, distance, calorie and speed, then one byte each for damp, slope
                // and pulse. That makes 32 hex digits in all.
                case 0x25:
                    //离线数据
                    String group    = value.substring(0 , 2);
                    String monthHex = value.substring(2 ,  4);
                    String dayHex = value.substring(4 ,  6);
                    String hour = value.substring(6 ,  8);
                    String minute = value.substring(8 , 10);

                    String time_old = value.substring(10 ,  14);
                    String distance_old = value.substring(14 , 18);
                    String calorie_old  = value.substring(18 , 22);
                    String speed_old = value.substring(22 , 26);
                    String damp_old = value.substring(26 , 28);
                    String slope_old = value.substring(28 , 30);
                    String pulse_old = value.substring(30 , 32);

                    // All offline fields go into one bean, which Gson turns into a single
                    // OFFLINEDATA string.
                    RidingDataBean ridingDataBean =  new RidingDataBean();
                    // Parsing as hex and printing with %02d gives the month and day as two decimal
                    // digits. For example, month "0C" and day "1F" become "12-31".
                    ridingDataBean.dataTime = String.format("%02d", Integer.parseInt(monthHex,16)) + "-"+ String.format("%02d", Integer.parseInt(dayHex,16));
                    ridingDataBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time_old,16));
                    ridingDataBean.distance = BLEValueUtil.getDistanceStr(Integer.parseInt(distance_old,16));
                    ridingDataBean.calorie = BLEValueUtil.getCalorieStr(Integer.parseInt(calorie_old,16));
                    ridingDataBean.speed = BLEValueUtil.getSpeedStr(Integer.parseInt(speed_old,16));
                    ridingDataBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(pulse_old,16));
                    // Slope and group bypass BLEValueUtil and are reported as the plain decimal
                    // value of the hex byte, so "0a" becomes "10".
                    ridingDataBean.slope = String.valueOf(Integer.parseInt(slope_old,16));
                    ridingDataBean.group = String.valueOf(Integer.parseInt(group,16));
                    ridingDataBean.damp = BLEValueUtil.getDampStr(Integer.parseInt(damp_old,16));
                    callback.onRidingDataChanged(CPRidingType.OFFLINEDATA, new Gson().toJson(ridingDataBean));
                    break;
            }
        }
    }

    @Override
    public void recycler() {
        
    }
    
    /**
     * 设置设备时间
     */
    @SuppressWarnings("all")
    public void setDeviceTime(int year , int month ,int day ,int week , int hour , int minute , int second){
        // Each field becomes two lowercase hex digits, so month 12 is written as "0c".
        String tempMonth = String.format("%02x", month);
        String tempDay = String.format("%02x", day);
        String tempHour = String.format("%02x", hour);
        String tempMinute = String.format("%02x", minute);


        // The checksum is 0xb7 plus month, day, hour and minute, written in hex. For example, 12,
        // 31, 10 and 30 give 183+83 = 266 = "10a", and the next step cuts this to "0a".
        String sum = String.format("%02x", month + 0x00b7 + day + hour + minute);
        if(sum.length() > 2){
            sum = sum.substring(1);
        }

        // Frame layout: header "faf0", command "a5", the four date and time bytes, a "00" byte,
        // then the checksum.
        String cmd = "faf0" + "a5" + tempMonth + tempDay + tempHour + tempMinute + "00" + sum;
        pushDataToBLE(cmd);
    }

    /**
     * 请求设备时间
     */
    @SuppressWarnings("all")
    public void requestDeviceTime() {
        // This fixed frame takes no arguments, so its checksum is built into the literal.
        pushDataToBLE("faf505b30000b80d");
    }


    /**
     * 请求离线数据
     *
     */
    @SuppressWarnings("all")
    public void requestOffLineData(int index){
        // The index is written as four hex digits. The checksum is index + 0xb7 in hex. For
        // example, index 3 gives "faf505b20003ba0d".
        pushDataToBLE("faf505b2" + String.format("%04x", index) + String.format("%02x", (index + 0x00b7) & 0xff) + "0d");
    }
    
    @SuppressWarnings("all")
    public void removeOffLineData(int index){
        // Same layout as requestOffLineData but with command b1, so the checksum base is 0xb6. For
        // example, index 3 gives "faf505b10003b90d".
        pushDataToBLE("faf505b1" + String.format("%04x", index) + String.format("%02x", (index + 0x00b6) & 0xff) + "0d");
    }

    /**
     * 设置设备属性
     */
    @SuppressWarnings("all")
    public void setDeviceAttribute(int damp , int slope , float speed , int unit , int model){
        int cmd    = 0x84;
        String dampStr = String.format("%02x",damp);
        String slope_str = String.format("%02x",slope);
        String unit_str = String.format("%02x",unit);
        String model_str = String.format("%02x",model);

        // The checksum is the low byte of the plain sum, written as two hex digits.
        // For example, damp 5, slope 0, unit 1 and model 2 give 132+8 = 140, which is "8c".
        int sum = cmd + damp + slope + unit + model;
        String sum_str = String.format("%02x", sum & 0xff);

        // Integer.toHexString(0x84) gives "84", so the frame is "faf084", then the four attribute
        // bytes, then the checksum.
        String cmdValue =  "faf0" + Integer.toHexString(cmd) +   dampStr + slope_str + unit_str + model_str + sum_str;
        pushDataToBLE(cmdValue);
    }


  /**
     * 查询设备信息
     * @param type 查询的类型
     */
    @SuppressWarnings("all")
    public void requestDeviceInfo(int type){
        String cmdValue = null;
        // Only types 20, 43, 53 and 79 build a frame. Any other type leaves cmdValue null when it
        // reaches pushDataToBLE.
        switch (type){
            case 20:
                // Frame layout: "faf091", the type as a hex byte, then type + 145 in hex as the
                // checksum. For example, type 20 gives 165, so the frame is "faf09114a5".
                cmdValue = "faf09114" + Integer.toHexString(type + 145);
                break;
            case 43:
                cmdValue = "faf0912b" + Integer.toHexString(type + 145);
                break;
            case 53:
                cmdValue = "faf09135" + Integer.toHexString(type + 145);
                break;
            case 79:
                cmdValue = "faf0914f" + Integer.toHexString(type + 145);
                break;
        }

        pushDataToBLE(cmdValue);
    }


}
