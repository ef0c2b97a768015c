/*
 * Parses and builds hex frames for a riding device whose frames run "faf5", a count byte, a
 * command byte, the payload, a check byte and a final "0d". parsingData strips everything but the
 * command and payload, then fills a DataParsingBean for real-time data, the device date or one
 * history record, which is returned as JSON. Each builder writes its own check inline as a
 * constant plus the payload bytes. The constants 183 and 182 are the count byte plus the command
 * byte: 0x07 + 0xb0 and 0x05 + 0xb2 both give 183, and 0x05 + 0xb1 gives 182. One shared instance
 * is reached through getInstance.
 */
package tv.lanbefen.blemodule.devicemodule;

import com.google.gson.Gson;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class Riding_V1Module {

    private static Riding_V1Module instance;
    public static Riding_V1Module getInstance() {
        if (instance == null) {
            synchronized (Riding_V1Module.class) {
                if (instance == null) {
                    instance = new Riding_V1Module();
                }
            }
        }
        return instance;
    }

    private final String TAG = "Riding_V1Module";

    public DataParsingBean parsingData(String data){
        //剔除头和校验
        int endIndex = data.lastIndexOf("0d") - 2;
        // With endIndex two characters before the last "0d", the slice drops the 6-character
        // header and the check byte: "faf5" "07" "22" "0c1f173b" plus check and "0d" leaves
        // "220c1f173b". Without any "0d", endIndex becomes −3 and substring throws.
        String tmpData = data.substring(6,endIndex);
        int type = Integer.parseInt(tmpData.substring(0,2),16);
        String realValue = tmpData.substring(2);

        DataParsingBean dataParsingBean = null;
        switch (type) {
            case 0x21: {//实时数据
                dataParsingBean = new DataParsingBean();
                // Each type value is the decimal form of its command byte: 0x21 is 33, 0x22 is 34
                // and 0x23 is 35.
                dataParsingBean.type = 33;
                String time = realValue.substring(0,4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time,16));

                String distance = realValue.substring(4,8);
                dataParsingBean.distance =  BLEValueUtil.getDistanceStr(Integer.parseInt(distance,16));

                String calorie = realValue.substring(8,12);
                dataParsingBean.calorie =  BLEValueUtil.getCalorieStr(Integer.parseInt(calorie,16));

                String speed = realValue.substring(12,16);
                dataParsingBean.speed =  BLEValueUtil.getSpeedStr(Integer.parseInt(speed,16));

                // Pulse takes whatever remains after character 16.
                String pulse = realValue.substring(16);
                dataParsingBean.pulse =  BLEValueUtil.getPulseStr(Integer.parseInt(pulse,16));
                break;
            }

            case 0x22: {//设备日期
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 34;
                String deviceMonth = realValue.substring(0, 2);
                String deviceDay = realValue.substring(2, 4);
                String deviceHour = realValue.substring(4, 6);
                String deviceMinute = realValue.substring(6);

                // Each field becomes decimal: "0c1f173b" gives "12-31-23-59".
                dataParsingBean.deviceTime = String.format("%02d", Integer.parseInt(deviceMonth, 16)) + "-" + String.format("%02d", Integer.parseInt(deviceDay, 16)) + "-" + Integer.parseInt(deviceHour,16) + "-" + Integer.parseInt(deviceMinute,16);
                break;
            }

            case 0x23://历史数据
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 35;

                // Unlike the other module's history layout, pulse (1 byte) comes before speed,
                // speed takes the remainder, and there are no damp or slope bytes.
                String group_old = realValue.substring(0,2);
                String month_old = realValue.substring(2,4);
                String day_old = realValue.substring(4,6);
                String points_old = realValue.substring(6,8);
                String pointcurrent_old = realValue.substring(8,10);
                String time_old = realValue.substring(10,14);
                String distance_old = realValue.substring(14,18);
                String calorie_old = realValue.substring(18,22);
                String pulse_old = realValue.substring(22,24);
                String speed_old = realValue.substring(24);

                RidingDataBean ridingDataBean = new RidingDataBean();

                //日期 月-日
                ridingDataBean.dataTime = String.format("%02d", Integer.parseInt(month_old, 16)) + "-" + String.format("%02d", Integer.parseInt(day_old, 16));

                //时间  单位：s
                ridingDataBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time_old, 16));

                //距离  单位：km
                ridingDataBean.distance = BLEValueUtil.getDistanceStr(Integer.parseInt(distance_old, 16));

                // 卡路里   单位：KCAL
                ridingDataBean.calorie = BLEValueUtil.getCalorieStr(Integer.parseInt(calorie_old, 16));

                // 当前速度    单位：km/h
                ridingDataBean.speed = BLEValueUtil.getSpeedStr(Integer.parseInt(speed_old, 16));

                // 当前心率  单位：次/min
                ridingDataBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(pulse_old, 16));

                ridingDataBean.group = String.valueOf(Integer.parseInt(group_old, 16));

                dataParsingBean.offlinedata = new Gson().toJson(ridingDataBean);
                break;
        }
        return dataParsingBean;
    }


    /**
     * 同步设备时间
     * @param year     年
     * @param month    月
     * @param day      日
     * @param week     星期
     * @param hour     时
     * @param minute   分
     * @param second   秒
     */
    public String setDeviceTime(int year, int month, int day, int week, int hour, int minute, int second) {
        // Only month, day, hour and minute go into the frame.
        String _month = String.format("%02x",month);
        String _day = String.format("%02x",day);
        String _hour = String.format("%02x",hour);
        String _minute = String.format("%02x",minute);
        // With month 12, day 31, hour 23 and minute 59, 183 + 125 = 308 = 134 in hex; trimming
        // keeps "34", so the frame is "faf507b00c1f173b340d".
        String check = String.format("%02x",183 + month + day  + hour + minute);

        if (check.length() > 2){
            check = check.substring(1);
        }

        return "faf5" + "07b0" + _month + _day + _hour + _minute + check + "0d";
    }

    /**
     * 获取离线数据
     *
     * @param group 第几组数据
     */
    public String requestOffLineData(int group) {
        int key=group; //第几位数据
        int checknum = key+183;
        // The group is written as four hex digits, so group 3 gives "0003". The check is the
        // low byte of group + 183 in hex: 3 gives "ba".
        String checknum_data=String.format("%04x",key);
        String crc_data=String.format("%02x",checknum & 0xff);
        String _rand= "faf5" + "05b2" + checknum_data + crc_data +"0d";
        return _rand;
    }

    /**
     * 删除离线数据
     * @param group 第几组数据
     */
    public String removeOffLineData(int group){
        int key=group; //第几位数据
        int checknum = key+182;
        // For groups below 256, adding group to 182 equals summing both group bytes; group 3 gives
        // b9 and "faf505b10003b90d".
        String checknum_data=String.format("%04x",key);
        String crc_data=String.format("%02x",checknum & 0xff);
        String _rand= "faf5" + "05b1" + checknum_data + crc_data +"0d";
        return _rand;
    }


}
