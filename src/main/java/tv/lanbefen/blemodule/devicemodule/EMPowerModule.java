/*
 * Builds outgoing command frames as hex strings for a BLE fitness device and parses its replies
 * back into DataParsingBean objects. Each outgoing frame is the command byte and its payload,
 * followed by a check value computed over those characters, with the "faf5" header inserted in
 * front only afterwards. parsingData does the reverse: it removes the header and the trailing
 * check byte, looks up the command byte through the Command enum and reads fields at fixed
 * hex-character offsets. Model codes that setStep and setTime write at payload bytes five onward
 * are read back at the same offsets in the 20–22 reply branch. setSecurity and getSecurity mix
 * each MAC address byte with a character from a fixed table, stepping through the table from a
 * one-byte key.
 */
package tv.lanbefen.blemodule.devicemodule;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class EMPowerModule {

    private static EMPowerModule instance;
    /**
     * Creates the shared instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building one.
     */
    public static EMPowerModule getInstance() {
        if (instance == null) {
            synchronized (EMPowerModule.class) {
                if (instance == null) {
                    instance = new EMPowerModule();
                }
            }
        }
        return instance;
    }

    private final String TAG = "EMPowerModule";
    /**
     * Frame header: builders insert it at index 0 after the check has been appended, so it never
     * counts toward the check value; parsingData drops the same 4 characters.
     */
    private final String flag = "faf5";

    /**
     * Expects a whole frame: the 4-char header and the trailing 2-char check byte are cut off,
     * then the first byte is the command. A code not listed in Command, and a listed code without
     * a case (a2, a3, a4, b0), return null.
     */
    public DataParsingBean parsingData(String data){
        // Cuts the 4-character header and the 2-character check byte, so input shorter than 6
        // characters throws StringIndexOutOfBoundsException.
        String tmpData = data.substring(4,data.length()-2);
        // The command byte is matched by its decimal value, so "23" becomes 35 and finds _23.
        Command command = Command.getCommand(BLEValueUtil.parse16to10(tmpData.substring(0, 2)));
        String realValue = tmpData.substring(2);
        DataParsingBean dataParsingBean = null;
        if (command == null) {
            return null;
        }
        switch (command){
            case _20://ACK
            case _21:
            case _22:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 22;
                // The reply mirrors the set-frame layout: two bytes of value, two filler bytes,
                // then the model code at characters 8–10.
                String d_model = realValue.substring(8,10);
                dataParsingBean.model = d_model;
                Model model = Model.getModel(d_model);
                if (model != null){
                    if (model == Model._01){//时间
                        String d_time = realValue.substring(0,4);
                        // A zero value leaves type at 22, so the caller sees a plain
                        // acknowledgement rather than a time or step update.
                        if (!d_time.equals("0000")) {
                            dataParsingBean.type = 1;
                            dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(d_time));
                        }
                    }else if (model == Model._07){//目标步数
                        String d_step = realValue.substring(0,4);
                        if (!d_step.equals("0000")) {
                            dataParsingBean.type = 7;
                            dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(d_step));
                        }
                    }
                }
                break;

            case _23:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 23;

                // Payload layout: time (2 bytes), distance in tenths (2 bytes), calorie (2), pulse
                // (1), step (2), which needs at least 18 characters.
                String time = realValue.substring(0,4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(time));

                String distance = realValue.substring(4,8);
                // Distance is sent in tenths: "007b" is 123, and 123/10f gives "12.3".
                dataParsingBean.distance = String.valueOf((float)BLEValueUtil.parse16to10(distance)/10);

                String calorie = realValue.substring(8,12);
                dataParsingBean.calorie = String.valueOf(BLEValueUtil.parse16to10(calorie));

                String pulse = realValue.substring(12,14);
                dataParsingBean.pulse = BLEValueUtil.getPulseStr(BLEValueUtil.parse16to10(pulse));

                String step = realValue.substring(14,18);
                dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(step));
                break;

            case _24://设备时间
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 24;
                // The byte order (year, month, week, day, hour, minute, second) matches what
                // setDate writes; the week byte is not copied into date.
                String deviceYear_new = realValue.substring(0,2);
                String deviceMonth_new = realValue.substring(2,4);
                String deviceWeek_new = realValue.substring(4,6);
                String deviceDay_new = realValue.substring(6,8);
                String deviceHour_new = realValue.substring(8,10);
                String deviceMinute_new = realValue.substring(10,12);
                String deviceSecond_new = realValue.substring(12,14);
                // Each byte becomes an unpadded decimal joined by ";", so a minute byte of 1e
                // contributes "30".
                StringBuilder sb = new StringBuilder();
                sb.append(BLEValueUtil.parse16to10(deviceYear_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMonth_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceDay_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceHour_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMinute_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceSecond_new));
                dataParsingBean.date = sb.toString();
                break;

            case _25://历史数据

                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 25;

                // History record layout: group, month, day, two point counters, then time,
                // distance, calorie and speed (2 bytes each), then damp, slope and pulse; this
                // needs 32 characters.
                String group_old = realValue.substring(0,2);
                String month_old = realValue.substring(2,4);
                String day_old = realValue.substring(4,6);
                String points_old = realValue.substring(6,8);
                String pointcurrent_old = realValue.substring(8,10);
                String time_old = realValue.substring(10,14);
                String distance_old = realValue.substring(14,18);
                String calorie_old = realValue.substring(18,22);
                String speed_old = realValue.substring(22,26);
                String damp_old = realValue.substring(26,28);
                String slope_old = realValue.substring(28,30);
                String pulse_old = realValue.substring(30,32);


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

                // 当前坡度 单位：度
                ridingDataBean.slope = String.valueOf(Integer.parseInt(slope_old, 16));

                // 组号
                ridingDataBean.group = String.valueOf(Integer.parseInt(group_old, 16));

                // 摩擦力
                ridingDataBean.damp = BLEValueUtil.getDampStr(Integer.parseInt(damp_old, 16));

                // The whole record goes out as one Gson JSON string in offlinedata, not as
                // separate bean fields.
                dataParsingBean.offlinedata = new Gson().toJson(ridingDataBean);
                break;
            // Only the seventh payload byte is stored, as decimal: a version byte of 0b gives
            // "11".
            case _26://设备信息
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 26;
                String deviceMsg1 = realValue.substring(0,2);
                String deviceMsg2 = realValue.substring(2,4);
                String deviceMsg3 = realValue.substring(4,12);
                String version = realValue.substring(12,14);
                dataParsingBean.version = String.valueOf(BLEValueUtil.parse16to10(version));
                break;
            case _30://握手
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 30;
                break;
        }
        // Still null for the listed commands that have no case here (a2, a3, a4, b0).
        return dataParsingBean;
    }

    /**
     * The check is the sum of the two command bytes passed through getCheckStr; type "26" and cmd
     * "a3" give 38 + 163 = 201 = c9, producing "faf526a300c9". Either code missing from Command
     * makes getCommand return null and throws NullPointerException.
     */
    public String requestDeviceInfo(String cmd,String type) {
        return flag + type + cmd + "00" + getCheckStr(Command.getCommand(type)._10value + Command.getCommand(cmd)._10value);
    }
    public String setSecurity(String address) {
        // nextInt(255) + 1 yields 1 to 255; the even-number bump below keeps the key odd, and 254
        // becomes 255.
        int key = new SecureRandom().nextInt(255) + 1;
        if (key % 2 == 0) {
            key = key + 1;
        }
        Command type = Command._B0;
        StringBuffer sb = new StringBuffer();
        String sss = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg";
        char[] book = sss.toCharArray();//密钥
        String[] arrs1 = address.split(":");
        sb.append(type._16value);
        // The key travels in the frame right after the command byte, at characters 6–8 once the
        // header is added; getSecurity reads it from there.
        sb.append(BLEValueUtil.parse10to16L2(key));
        for (int i = 0; i < arrs1.length; i++) {//获取mac地址
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);//16位的 经过密钥处理后 有可能超出255

            // The table is walked backward from key (key, key−1, …); a negative index wraps by
            // adding the table length, which can only happen when key is smaller than i.
            int arrkey = key - i;//密钥的截取角标处理
            if (arrkey < 0) {
                arrkey = key - i + book.length;
            }
            char data2 = book[arrkey];//十进制值

            // Each MAC byte is XORed with the table character's code, for example 0x1a ^ 113 =
            // 0x6b.
            int data = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data);//把液32位的数转换成16位-->同时做异或计算

            sb.append(result);
        }
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }
    public String setDate() {
        Command type = Command._A4;
        Calendar c = Calendar.getInstance();
        // Year is sent as an offset from 2000 and month gets +1 because Calendar months start at
        // 0; DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday).
        int year = c.get(Calendar.YEAR) - 2000;  //获取年
        int month = c.get(Calendar.MONTH) + 1;  //获取月
        int day = c.get(Calendar.DAY_OF_MONTH);   //获取日
        int week = c.get(Calendar.DAY_OF_WEEK);   //获取星期
        int hour = c.get(Calendar.HOUR_OF_DAY);   //获取时
        int minute = c.get(Calendar.MINUTE);   //获取分
        int second = c.get(Calendar.SECOND);   //获取秒
        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        sb.append(BLEValueUtil.parse10to16L2(year));
        sb.append(BLEValueUtil.parse10to16L2(month));
        sb.append(BLEValueUtil.parse10to16L2(week));
        sb.append(BLEValueUtil.parse10to16L2(day));
        sb.append(BLEValueUtil.parse10to16L2(hour));
        sb.append(BLEValueUtil.parse10to16L2(minute));
        sb.append(BLEValueUtil.parse10to16L2(second));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }
    public String getSecurity(String value,String address) {
        // Takes a frame shaped like setSecurity's output and reuses its key byte; the reply uses
        // command 30 and walks the table forward from the key instead of backward.
        int key = BLEValueUtil.parse16to10(value.substring(6,8));
        Command type = Command._30;
        StringBuffer sb = new StringBuffer();
        String sss = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg";
        char[] book = sss.toCharArray();//密钥
        String[] arrs1 = address.split(":");
        sb.append(type._16value);
        sb.append(BLEValueUtil.parse10to16L2(key));
        for (int i = 0; i < arrs1.length; i++) {//获取mac地址
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);//16位的 经过密钥处理后 有可能超出255

            int arrkey = key + i;//密钥的截取角标处理
            // Indices past the end wrap to the start by subtracting the table length.
            if (arrkey >= book.length) {
                arrkey = key + i - book.length;
            }
            char data2 = book[arrkey];//十进制值

            int data = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data);//把液32位的数转换成16位-->同时做异或计算

            sb.append(result);
        }
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * A sum above one byte turns into three hex characters; dropping the first one keeps the low
     * byte, so 300 (12c) becomes "2c".
     */
    protected String getCheckStr(int sum){
        String str = BLEValueUtil.parse10to16L2(sum);
        if (str.length()>2){
            str= str.substring(1);
        }
        return str;
    }

    /**
     * Frame: a2, step in four hex digits, "0000" filler, model 07, check; the device's 20–22 reply
     * carries the same layout and is read back by parsingData.
     */
    public String setStep(int step){
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        String step_m = BLEValueUtil.parse10to16L4(step);
        sb.append(step_m);
        sb.append(speed_m);
        sb.append(BLEValueUtil.parse10to16L2(Model._07._10value));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    public String setTime(int second){
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        // A negative second count is sent as its magnitude.
        String time_m = BLEValueUtil.parse10to16L4(Math.abs(second));
        sb.append(time_m);
        sb.append(speed_m);
        sb.append(BLEValueUtil.parse10to16L2(Model._01._10value));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * model is appended as given, so it must already be two hex characters, such as a Model
     * _16value.
     */
    public String setModel(String model){
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        String distance_m = BLEValueUtil.parse10to16L4(0);
        sb.append(distance_m);
        sb.append(speed_m);
        sb.append(model);
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    private enum Command{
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

        /**
         * Both forms are fixed at class load; getCommand(String) compares exactly, so "A2" does
         * not match the lowercase "a2".
         */
        private String _16value;
        private int _10value;

        Command(String value){
            _16value = value;
            _10value = BLEValueUtil.parse16to10(value);
        }
        public static Command getCommand(String _16value) {
            for (Command command : Command.values()) {
                if (command._16value.equals(_16value)) {
                    return command;
                }
            }
            return null;
        }
        public static Command getCommand(int _10value) {
            for (Command command : Command.values()) {
                if (_10value == command._10value) {
                    return command;
                }
            }
            return null;
        }
    }


    public enum Model {
        _00("00"),
        _01("01"),
        _07("07"),
        _03("03"),
        _13("13"),
        _10("10"),
        _11("11"),
        _17("17");

        public String _16value;
        public int _10value;

        Model(String value) {
            this._16value = value;
            this._10value = BLEValueUtil.parse16to10(value);
        }
        /**
         * Linear search in declaration order; a null argument throws NullPointerException because
         * equals is called on it.
         */
        public static Model getModel(String _16value) {
            for (Model model : Model.values()) {
                if (_16value.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
        public static Model getModel(int _10value) {
            for (Model model : Model.values()) {
                if (_10value == model._10value) {
                    return model;
                }
            }
            return null;
        }
    }
}
