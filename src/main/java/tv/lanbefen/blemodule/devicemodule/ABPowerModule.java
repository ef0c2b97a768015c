/*
 * Builds and parses the hex-text frames exchanged with a fitness device over BLE. Outgoing
 * builders put a two-character command code and its payload together, append
 * BLEValueUtil.getCheckValue over that text, then prefix flag, so the checksum never covers the
 * prefix. parsingData undoes this for incoming frames: it strips the outer characters, maps the
 * command code through Command and reads fixed-offset fields into a DataParsingBean. The A2
 * builders and the 20–22 parser share one layout: a four-character value, a four-character second
 * field and a two-character Model code. setSecurity and getSecurity XOR address bytes with
 * characters from a shared table picked by a one-byte key.
 */
package tv.lanbefen.blemodule.devicemodule;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class ABPowerModule {

    private final String TAG = "ABPowerModule";

    /**
     * Four-character prefix put in front of every outgoing frame; parsingData skips the same
     * number of leading characters.
     */
    private final String flag = "faf4";

    public ABPowerModule() {

    }

    private static ABPowerModule instance;

    /**
     * Lazily creates one shared instance, checking again inside the lock so that two racing first
     * callers do not both construct one; the public constructor still allows separate instances.
     */
    public static ABPowerModule getInstance(){
        if(instance == null){
            synchronized (ABPowerModule.class){
                if(instance == null){
                    instance = new ABPowerModule();
                }
            }
        }
        return instance;
    }



    /**
     * 解析运动数据
     */
    public DataParsingBean parsingData(String data){

        // Drops the four leading characters and the two trailing ones, leaving command plus
        // payload. Input shorter than the offsets read below throws
        // StringIndexOutOfBoundsException rather than returning null.
        String tmpData = data.substring(4, data.length()-2);

        int commandInt = BLEValueUtil.parse16to10(tmpData.substring(0, 2));
        // Numeric lookup, so the code matches whatever letter case the device sends; an unlisted
        // code makes the method return null.
        Command command = Command.getCommand(commandInt);

        //去掉命令值的真实数据
        String realValue = tmpData.substring(2);

        DataParsingBean dataParsingBean = null;
        if (command == null) {
            return null;
        }

        switch (command){
            // Commands 20, 21 and 22 share one layout: value at 0–4, second field at 4–8, model at
            // 8–10. Type stays 22 unless the model is 01, 07 or 03 and the value is not "0000".
            case _20:
            case _21:
            case _22:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 22;
                String d_model = realValue.substring(8, 10);
                //回传实际运动模式
                dataParsingBean.model = d_model;

                //计算方式不一样
                Model model = Model.getModel(d_model);
                if(model!=null){
                    if(model == Model._01){
                        //TODO : 0000 ?
                        String d_time = realValue.substring(0, 4);
                        if(!d_time.equals("0000")){
                            dataParsingBean.type = 1;
                            dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(d_time));
                            dataParsingBean.step = "0";
                            dataParsingBean.calorie = "0";
                        }
                    }else if(model == Model._07){
                        //TODO: 0000 ?
                        String d_step = realValue.substring(0, 4);
                        if(!d_step.equals("0000")){
                            dataParsingBean.type = 7;
                            dataParsingBean.time = "00:00";
                            dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(d_step));
                            dataParsingBean.calorie = "0";
                        }
                    }
                    else if(model == Model._03){
                        //TODO:0000 ?
                        String d_calorie = realValue.substring(0, 4);
                        if(!d_calorie.equals("0000")){
                            dataParsingBean.type = 3;
                            dataParsingBean.time = "00:00";
                            dataParsingBean.step = "0";
                            dataParsingBean.calorie = String.valueOf(BLEValueUtil.parse16to10(d_calorie));
                        }
                    }
                }
                // Speed is kept as the raw four hex characters, not converted to decimal.
                String d_speed = realValue.substring(4, 8);
                dataParsingBean.speed = d_speed;

                break;
            case _23:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 23;
                String time = realValue.substring(0, 4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(time));
                String distance = realValue.substring(4, 8);
                // Distance arrives in tenths: "0032" = 50 becomes "5.0".
                dataParsingBean.distance = String.valueOf(BLEValueUtil.parse16to10(distance)/10f);
                String calorie = realValue.substring(8, 12);
                dataParsingBean.calorie = String.valueOf(BLEValueUtil.parse16to10(calorie));
                String pulse = realValue.substring(12, 14);
                dataParsingBean.pulse = BLEValueUtil.getPulseStr(BLEValueUtil.parse16to10(pulse));
                String step = realValue.substring(14, 18);
                dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(step));
                break;
            case _24:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 24;
                // Field order is year, month, day of week, day, matching what setDate sends; the
                // day of week is read but left out of the result.
                String deviceYear_new = realValue.substring(0, 2);
                String deviceMonth_new = realValue.substring(2, 4);
                String deviceDayOfWeek = realValue.substring(4, 6);
                String deviceDay_new = realValue.substring(6, 8);
                String deviceHour_new = realValue.substring(8, 10);
                String deviceMinute_new = realValue.substring(10, 12);
                String deviceSecond_new = realValue.substring(12, 14);

                StringBuilder sb = new StringBuilder();
                sb.append(BLEValueUtil.parse16to10(deviceYear_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMonth_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceDay_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceHour_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMinute_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceSecond_new));

                // Produces "year;month;day;hour;minute;second" in decimal, e.g. "18;3;10;14;5;0"
                // for hex 12 03 0a 0e 05 00.
                dataParsingBean.date = sb.toString();

                break;
            case _25:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 25;
                // Stored ride record: 32 payload characters at fixed offsets, each decoded from
                // hex and formatted through BLEValueUtil, then returned as JSON in offlinedata.
                String group_old = realValue.substring(0, 2);
                String month_old = realValue.substring(2, 4);
                String day_old = realValue.substring(4, 6);
                String unkown23 = realValue.substring(6, 8);
                String unkown24 = realValue.substring(8, 10);
                String time_old = realValue.substring(10, 14);
                String distance_old = realValue.substring(14, 18);
                String calorie_old = realValue.substring(18, 22);
                String speed_old = realValue.substring(22, 26);
                String damp_old = realValue.substring(26, 28);
                String slope_old = realValue.substring(28, 30);
                String pulse_old = realValue.substring(30, 32);
                RidingDataBean ridingDataBean = new RidingDataBean();
                // Month and day become a zero-padded "MM-DD" text, e.g. "03" and "0a" give
                // "03-10".
                ridingDataBean.dataTime = String.format("%02d", Integer.parseInt(month_old, 16)) + "-"
                        + String.format("%02d", Integer.parseInt(day_old, 16));
                ridingDataBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time_old, 16));
                ridingDataBean.distance = BLEValueUtil.getDistanceStr(Integer.parseInt(distance_old, 16));
                ridingDataBean.calorie = BLEValueUtil.getCalorieStr(Integer.parseInt(calorie_old, 16));
                ridingDataBean.speed = BLEValueUtil.getSpeedStr(Integer.parseInt(speed_old, 16));
                ridingDataBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(pulse_old, 16));
                ridingDataBean.slope = String.valueOf(Integer.parseInt(slope_old, 16));
                ridingDataBean.group = String.valueOf(Integer.parseInt(group_old, 16));
                ridingDataBean.damp = BLEValueUtil.getDampStr(Integer.parseInt(damp_old, 16));
                dataParsingBean.offlinedata = new Gson().toJson(ridingDataBean);
                break;
            case _26:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 26;
                String getTotalStep = realValue.substring(0, 2);
                String getTotalTimeH = realValue.substring(2, 4);
                String getTotalTimeCalorie = realValue.substring(4, 12);
                String getVersion = realValue.substring(12, 14);
                // Only the version byte at 12–14 reaches the bean.
                dataParsingBean.version = String.valueOf(BLEValueUtil.parse16to10(getVersion));
                break;
            case _30:
                dataParsingBean = new DataParsingBean();
                // Returned with no fields besides type.
                dataParsingBean.type = 30;
                break;
        }

        return dataParsingBean;

    }

    /**
     * Builds flag + type + cmd + "00" + a checksum of the two codes' numeric sum. Both arguments
     * must exactly match a Command hexValue in lowercase; otherwise getCommand returns null and
     * the field access throws.
     */
    public String requestDeviceInfo(String cmd , String type){
        return flag+type+cmd+"00"+getCheckStr(Command.getCommand(type).decimalValue+Command.getCommand(cmd).decimalValue);
    }

    //发送转换APP的蓝牙地址
    public String setSecurity(String address){
        // Key lies in 1..255 and is forced odd below: even values move up one, so 254 becomes 255
        // and 255 stays.
        int key = new SecureRandom().nextInt(255)+1;

        if(key%2 == 0){
            key++;
        }

        Command type = Command._B0;
        StringBuffer sb = new StringBuffer();
        char[] book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] parts= address.split(":");
        sb.append(type.hexValue);

        sb.append(BLEValueUtil.parse10to16L2(key));

        // Each colon-separated hex part of the address is XORed with the table character at key -
        // i. A small key with a large i goes negative and wraps by adding the table length: key 1,
        // i 3 gives index -2 + length.
        for(int i=0;i<parts.length;i++){
            int partValue = BLEValueUtil.parse16to10(parts[i]);
            int arrkey = key - i;
            if(arrkey<0){
                arrkey+=book.length;
            }
            char c = book[arrkey];
            int data = partValue ^ c;
            String result = BLEValueUtil.parse10to16L2(data);
            sb.append(result);
        }
        // The checksum covers "b0", the key and the encoded bytes; flag is inserted in front only
        // afterwards.
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Sends the current local time with command a4 as one hex byte per field, in the same order
     * that parsingData reads for command 24.
     */
    public String setDate(){
        //command
        Command type = Command._A4;
        Calendar c = Calendar.getInstance();
        // The year is sent as an offset from 2000, and month gets +1 because Calendar months start
        // at 0. DAY_OF_WEEK is Calendar's 1 (Sunday) to 7 (Saturday).
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        int week = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);

        StringBuilder sb = new StringBuilder();

        sb.append(type.hexValue);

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

    /**
     * Counterpart of setSecurity for a frame received from the device. The key is the byte after
     * the four-character prefix and the two-character command, and table indices run upward from
     * key, wrapping past the end: key + i - length.
     */
    public String getSecurity(String value,String address){
        int key = BLEValueUtil.parse16to10(value.substring(6,8));

        Command type = Command._30;
        StringBuffer sb = new StringBuffer();
        char[] book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] parts= address.split(":");
        // The reply carries command 30, the received key and the address bytes XORed with the
        // table, followed by a checksum and flag like every other builder.
        sb.append(type.hexValue);

        sb.append(BLEValueUtil.parse10to16L2(key));

        for(int i=0;i<parts.length;i++){
            int partValue = BLEValueUtil.parse16to10(parts[i]);
            int arrkey = key + i;
            if(arrkey>=book.length){
                arrkey=key+i-book.length;
            }
            char c = book[arrkey];
            int data = partValue ^ c;
            String result = BLEValueUtil.parse10to16L2(data);
            sb.append(result);
        }
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Formats a checksum byte as hex text and, when that text is longer than two characters, keeps
     * only the characters after the first. For example, b0 (176) + a4 (164) = 340 = 0x154 gives
     * "54"; a sum below 0x100 is returned as formatted.
     */
    protected String getCheckStr(int sum){
        String result = BLEValueUtil.parse10to16L2(sum);
        return result.length()>2?result.substring(1):result;
    }


    /**
     * A2 frame: step count as four hex characters, "0000" in the second field, then model 07, so a
     * target of 1000 steps is sent as "a2" "03e8" "0000" "07".
     */
    public String setStep(int step){
        //command
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);

        String step_m = BLEValueUtil.parse10to16L4(step);
        sb.append(step_m);

        sb.append(speed_m);

        sb.append(BLEValueUtil.parse10to16L2(Model._07._10value));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Same layout as setTime except that the second field is fixed at "0001" instead of "0000";
     * the sign of seconds is dropped by Math.abs.
     */
    public String setChallengeTime(int second){
        //command
        Command type = Command._A2;
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);

        String time_m = BLEValueUtil.parse10to16L4(Math.abs(second));
        sb.append(time_m);
        sb.append("0001");

        sb.append(BLEValueUtil.parse10to16L2(Model._01._10value));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    public String setTime(int second){
        //command
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);

        String time_m = BLEValueUtil.parse10to16L4(Math.abs(second));
        sb.append(time_m);

        sb.append(speed_m);

        sb.append(BLEValueUtil.parse10to16L2(Model._01._10value));
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Sends zeros for both four-character fields and appends model unchanged. The caller must pass
     * the two-character code, e.g. Model._13._16value, for the frame to keep its length.
     */
    public String setModel(String model){
        //command
        Command type = Command._A2;
        String speed_m = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);

        String distance_m = BLEValueUtil.parse10to16L4(0);
        sb.append(distance_m);

        sb.append(speed_m);

        sb.append(model);
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Known command codes, stored as lowercase hex text with their numeric value computed once at
     * construction.
     */
    private enum Command{

        _20("20"),_21("21"),_22("22"),_23("23"),_24("24"),_25("25"),_26("26"),
        _30("30"),
        _A2("a2"),_A3("a3"),_A4("a4"),_B0("b0");

        private String hexValue;

        private int decimalValue;

        Command(String hexValue){
            this.hexValue = hexValue;
            this.decimalValue = BLEValueUtil.parse16to10(hexValue);
        }

        /**
         * Matches by number, so it is insensitive to the letter case of the parsed hex.
         */
        public static Command getCommand(int value){
            for(Command command:Command.values()){
                if(value== command.decimalValue){
                    return command;
                }
            }

            return null;
        }

        /**
         * Exact text comparison: "A2" does not match "a2".
         */
        public static Command getCommand(String hex){
            for (Command command:Command.values()){
                if(command.hexValue.equals(hex)){
                    return command;
                }
            }
            return null;
        }

    }

    /**
     * Workout modes carried in the last A2 field and in bytes 8–10 of commands 20–22. The hex and
     * decimal forms are equal only for 00, 01, 07 and 03; "13" is 19 in decimal.
     */
    public enum Model{

        _00("00"),
        _01("01"),//时间
        _07("07"),//步数
        _03("03"),//卡路里
        _13("13"),//整圈
        _10("10"),//FTP
        _11("11"),//TEST
        _17("17")//PR测试
        ;

        public String _16value;//Hex
        public int _10value;//10

        Model(String hexValue){
            this._16value = hexValue;
            this._10value = BLEValueUtil.parse16to10(hexValue);
        }

        public static Model getModel(int value){
            for(Model command:Model.values()){
                if(value== command._10value){
                    return command;
                }
            }

            return null;
        }

        /**
         * Calls equals on hex, so a null argument throws instead of returning null.
         */
        public static Model getModel(String hex){
            for (Model command:Model.values()){
                if(hex.equals(command._16value)){
                    return command;
                }
            }
            return null;
        }

    }

}
