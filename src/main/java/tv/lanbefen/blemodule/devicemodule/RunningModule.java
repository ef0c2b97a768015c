/*
 * Translates between hex-text frames and device data beans for a running device over BLE. Incoming
 * frames go through parsingData, which strips the header and trailing check characters, picks a
 * Command from the next two characters and slices the rest into fields. Outgoing frames are built
 * by the set and request methods: command hex, payload fields, a check value over those, and
 * finally the "faf1" header inserted at the front. The Command and Model enums map two-character
 * lowercase hex codes to their integer values in both directions, and the only state kept is the
 * shared singleton.
 */
package tv.lanbefen.blemodule.devicemodule;

import com.google.gson.Gson;

import java.security.SecureRandom;
import java.util.Calendar;
import java.util.Random;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.DataParsingBean1;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class RunningModule {
    /**
     * Lazily created by getInstance; the constructor is public as well, so other instances can
     * still be made.
     */
    private static RunningModule instance;

    private final String TAG = "RunningModule";
    /**
     * Header prepended to every outgoing frame. It is inserted only after the check value is
     * computed, so the check never covers it; parsingData drops the same four leading characters
     * from incoming frames.
     */
    private final String flag = "faf1";

    public RunningModule() {

    }

    public static RunningModule getInstance() {
        if (instance == null) {
            synchronized (RunningModule.class) {
                if (instance == null) {
                    instance = new RunningModule();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the command code is not listed or has no case below (a0 to a4, b0). A
     * payload shorter than a case reads makes substring throw. The command match is exact, so an
     * uppercase code such as "A2" yields null.
     */
    public DataParsingBean parsingData(String data) {
        // Drops the four header characters and the last two check characters; no check is verified
        // here.
        String tmpData = data.substring(4, data.length() - 2);
        DataParsingBean dataParsingBean = null;
        Command command = Command.getCommand(tmpData.substring(0, 2));
        String realValue = tmpData.substring(2);
        if (command == null) {
            return null;
        }
        switch (command) {
            // Base parameters: slope from payload characters 2-4, minimum and maximum speed from
            // 6-8 and 8-10, each converted through getSpeedStr.
            case _20:
                dataParsingBean = new DataParsingBean();
                realValue.substring(0, 2);
                String d_slope = realValue.substring(2, 4);
                realValue.substring(4, 6);
                String d_minspeed = realValue.substring(6, 8);
                String d_maxspeed = realValue.substring(8, 10);
                dataParsingBean.type = 20;
                DataParsingBean1 baseParameter = new DataParsingBean1();
                baseParameter.slope = BLEValueUtil.parse16to10(d_slope);
                baseParameter.minspeed = Float.valueOf(BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(d_minspeed)));
                baseParameter.maxspeed = Float.valueOf(BLEValueUtil.getSpeedStr(BLEValueUtil.parse16to10(d_maxspeed)));
                dataParsingBean.baseParameter = baseParameter;
                break;
            // Command 21 falls through and is handled exactly like 22.
            case _21:
            case _22:
                dataParsingBean = new DataParsingBean();
                // Stays 22 when the model is unknown, is 40 or f0 to f4, or when a counter branch
                // below finds "0000".
                dataParsingBean.type = 22;
                // The payload layout here is a 4-character target (time, distance or calorie),
                // with the slope in its low byte, then 4 speed characters, then the 2-character
                // model. The A2 builders below write the same layout.
                String d_model = realValue.substring(8, 10);
                dataParsingBean.model = d_model;
                Model model = Model.getModel(d_model);
                if (model != null) {
                    // Model 01 and 50 to 5c are checked first, so the wider 00 to 30 range later
                    // only catches 00, 07, 10 to 13, 17 and 30.
                    if ((model == Model._01)
                            || (model._10value >= Model._50._10value
                            && model._10value <= Model._5C._10value)) {
                        String d_time = realValue.substring(0, 4);
                        if (!d_time.equals("0000")) {
                            dataParsingBean.type = 1;
                            dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(d_time));
                            dataParsingBean.distance = "0";
                            dataParsingBean.calorie = "0";
                        }
                    } else if (model == Model._02) {
                        String d_distance = realValue.substring(0, 4);
                        if (!d_distance.equals("0000")) {
                            dataParsingBean.type = 2;
                            dataParsingBean.time = "00:00";
                            // Distance is carried in tenths and divided by 10 as a float.
                            dataParsingBean.distance = String.valueOf((float) BLEValueUtil.parse16to10(d_distance) / 10);
                            dataParsingBean.calorie = "0";
                        }
                    } else if (model == Model._03) {
                        String d_calorie = realValue.substring(0, 4);
                        if (!d_calorie.equals("0000")) {
                            dataParsingBean.type = 3;
                            dataParsingBean.time = "00:00";
                            dataParsingBean.distance = "0";
                            dataParsingBean.calorie = String.valueOf(BLEValueUtil.parse16to10(d_calorie));
                        }
                    } else if ((model._10value >= Model._00._10value && model._10value <= Model._30._10value)
                            || (model._10value >= Model._90._10value && model._10value <= Model._9C._10value)) {
                        // Speed-and-slope modes report 36. Model 00 reports 37 with its counters
                        // zeroed.
                        dataParsingBean.type = 36;
                        if (model._10value == Model._00._10value) {
                            dataParsingBean.type = 37;
                            dataParsingBean.calorie = "0";
                            dataParsingBean.time = "00:00";
                            dataParsingBean.distance = "0";
                        }
                        String d_slope2 = realValue.substring(2, 4);
                        dataParsingBean.slope = String.valueOf(BLEValueUtil.parse16to10(d_slope2));
                    } else if (model == Model._E0) {
                        dataParsingBean.type = 99;
                    }
                }
                // Speed is stored as the raw 4-character hex text, unlike every other field in
                // this method.
                String d_speed = realValue.substring(4, 8);
                dataParsingBean.speed = d_speed;
                break;
            case _23:
                dataParsingBean = new DataParsingBean();
                // Live workout data. For example, a distance of "0019" gives 25 / 10 = "2.5", and
                // a calorie of "0064" gives "100".
                dataParsingBean.type = 23;
                String key_time = realValue.substring(0, 4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(key_time, 16));
                key_time = realValue.substring(4, 8);
                dataParsingBean.distance = "" + (Float.valueOf(Integer.parseInt(key_time, 16)) / 10);
                key_time = realValue.substring(8, 12);
                dataParsingBean.calorie = "" + Integer.parseInt(key_time, 16);
                key_time = realValue.substring(12, 14);
                dataParsingBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(key_time, 16));
                String d_step = realValue.substring(14, 18);
                dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(d_step));
                break;
            // The week field at 4-6 is read but left out of the result, so the date string holds
            // six ";"-separated numbers: year, month, day, hour, minute, second.
            case _24:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 24;
                String deviceYear_new = realValue.substring(0, 2);
                String deviceMonth_new = realValue.substring(2, 4);
                String deviceWeek_new = realValue.substring(4, 6);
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
                dataParsingBean.date = sb.toString();
                break;
            // Offline record: twelve fixed-width fields are decoded into a RidingDataBean, which
            // is then stored as a JSON string in offlinedata.
            case _25:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 25;
                String group_old = realValue.substring(0, 2);
                String month_old = realValue.substring(2, 4);
                String day_old = realValue.substring(4, 6);
                String isini_old = realValue.substring(6, 8);
                String hour_old = realValue.substring(8, 10);
                String time_old = realValue.substring(10, 14);
                String distance_old = realValue.substring(14, 18);
                String calorie_old = realValue.substring(18, 22);
                String speed_old = realValue.substring(22, 26);
                String damp_old = realValue.substring(26, 28);
                String slope_old = realValue.substring(28, 30);
                String pulse_old = realValue.substring(30, 32);
                RidingDataBean ridingDataBean = new RidingDataBean();
                // The month and day are parsed and then formatted back with %02d, e.g. "12-31".
                ridingDataBean.dataTime = String.format("%02d", Integer.parseInt(month_old, 16)) + "-" + String.format("%02d", Integer.parseInt(day_old, 16));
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
            // Only the version byte at payload characters 12-14 reaches the bean.
            case _26:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 26;
                String model_old = realValue.substring(0, 2);
                String model_new = realValue.substring(2, 4);
                String model_date = realValue.substring(4, 12);
                String version = realValue.substring(12, 14);
                dataParsingBean.version = String.valueOf(BLEValueUtil.parse16to10(version));
                break;
            case _30:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 30;
                break;
        }
        return dataParsingBean;
    }

    /**
     * Both type and cmd must be listed Command codes, or getCommand returns null and reading
     * decimalValue throws NullPointerException. The check value here is the sum of the two command
     * values through getCheckStr, not getCheckValue over the frame.
     */
    public String requestDeviceInfo(String cmd, String type) {
        StringBuilder sb = new StringBuilder();
        sb.append(flag)
                .append(type)
                .append(cmd)
                .append("00")
                .append(getCheckStr(Command.getCommand(type).decimalValue + Command.getCommand(cmd).decimalValue));
        return sb.toString();
    }

    /**
     * Builds an a2 frame: "00", the slope byte, speed in tenths truncated to an int (5.57 becomes
     * 55), the model byte, then the check value. The "00" plus slope fills the 4-character target
     * field that parsingData reads at 0-4.
     */
    public String setSlope(int targetSlope, float speed, String model) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4((int) (speed * 10));
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        sb.append(BLEValueUtil.parse10to16L2(0));
        sb.append(BLEValueUtil.parse10to16L2(targetSlope));
        sb.append(d_speed);
        Model m = Model.getModel(model);
        // Model 00, anything from f0 up and a code not listed in Model (matched as lowercase) are
        // sent as 30 instead.
        if (m == null || m._10value == 0 || m._10value >= Model._F0._10value) {
            sb.append(BLEValueUtil.parse10to16L2(Model._30._10value));
        } else {
            sb.append(m._16value);
        }
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Same frame layout as setSlope; only the parameter roles differ, with the speed being the
     * target and the slope carried along.
     */
    public String setSpeed(float targetSpeed, int slope, String model) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4((int) (targetSpeed * 10));
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        sb.append(BLEValueUtil.parse10to16L2(0));
        sb.append(BLEValueUtil.parse10to16L2(slope));
        sb.append(d_speed);
        Model m = Model.getModel(model);
        if (m == null || m._10value == 0 || m._10value >= Model._F0._10value) {
            sb.append(BLEValueUtil.parse10to16L2(Model._30._10value));
        } else {
            sb.append(m._16value);
        }
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Sends b0 with a random key, then each colon-separated address byte XORed with a code book
     * character. The character is taken at index key - i, wrapping negative indexes to the end of
     * the book.
     */
    public String setSecurity(String address) {
        Random random = new SecureRandom();
        // nextInt(255) gives 0 to 254; the increment and the even check below leave an odd key
        // from 1 to 255. For example, 254 becomes 255 and then stays, while 3 becomes 4 and then
        // 5.
        int key = random.nextInt(255);
        key++;
        if (key % 2 == 0) {
            key++;
        }
        Command type = Command._B0;
        StringBuffer sb = new StringBuffer();
        char[] array_book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs = address.split(":");
        sb.append(type.hexValue);
        sb.append(BLEValueUtil.parse10to16L2(key));
        // XOR each address byte with a code book character chosen by the key
        for (int i = 0; i < arrs.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs[i]);
            int arrkey = key - i;
            if (arrkey < 0) {
                arrkey = arrkey + array_book.length;
            }
            char data2 = array_book[arrkey];
            int data = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data);
            sb.append(result);
        }
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Field order is year offset from 2000, month, day of week, day of month, hour, minute and
     * second. This matches the layout parsingData reads for command 24.
     */
    public String setDate() {
        Command type = Command._A4;
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR) - 2000;
        // Calendar months are zero-based, so January becomes 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day1 = c.get(Calendar.DAY_OF_MONTH);
        // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, and that number is sent as
        // is.
        int day = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        sb.append(BLEValueUtil.parse10to16L2(year));
        sb.append(BLEValueUtil.parse10to16L2(month));
        sb.append(BLEValueUtil.parse10to16L2(day));
        sb.append(BLEValueUtil.parse10to16L2(day1));
        sb.append(BLEValueUtil.parse10to16L2(hour));
        sb.append(BLEValueUtil.parse10to16L2(minute));
        sb.append(BLEValueUtil.parse10to16L2(second));
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * The time argument is multiplied by 60 into the 4-character target field, for example 30
     * becomes 1800. The model byte is 80 + programType, so programType 3 gives 83, which is the
     * value of Model 53.
     */
    public String setProgram(int programType, int time) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4(time * 60);
        sb.append(d_time);
        sb.append(d_speed);
        sb.append(BLEValueUtil.parse10to16L2(Model._50._10value + programType));
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Sends zero time and zero speed with model f3 when isOn is true, otherwise f4.
     */
    public String setOnOff(boolean isOn) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4(0);
        sb.append(d_time);
        sb.append(d_speed);
        if (isOn) {
            sb.append(BLEValueUtil.parse10to16L2(Model._F3._10value));
        } else {
            sb.append(BLEValueUtil.parse10to16L2(Model._F4._10value));
        }
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * The key is read from characters 6-8 of the incoming data, which in a header-prefixed frame
     * is the first byte after the command. The code book index runs forward as key + i and wraps
     * past the end, the mirror of setSecurity's backward walk. The reply is framed as command 30.
     */
    public String getSecurity(String data, String address) {
        int key = BLEValueUtil.parse16to10(data.substring(6, 8));
        Command type = Command._30;
        StringBuffer sb = new StringBuffer();
        char[] array_book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs = address.split(":");
        sb.append(type.hexValue);
        sb.append(BLEValueUtil.parse10to16L2(key));
        // XOR each address byte with a code book character chosen by the key
        for (int i = 0; i < arrs.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs[i]);
            int arrkey = key + i;
            if (arrkey >= array_book.length) {
                arrkey = key + i - array_book.length;
            }
            char data2 = array_book[arrkey];
            int data3 = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data3);
            sb.append(result);
        }
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Only the first character is dropped, and only when the converted text is longer than two
     * characters.
     */
    protected String getCheckStr(int _c) {
        String substring = BLEValueUtil.parse10to16L2(_c);
        if (substring.length() > 2) {
            substring = substring.substring(1);
        }
        return substring;
    }

    /**
     * The calorie target is truncated to an int and sent with model 03, with speed zero.
     */
    public String setCalorie(float targetCalorie) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4((int) targetCalorie);
        sb.append(d_time);
        sb.append(d_speed);
        sb.append(BLEValueUtil.parse10to16L2(Model._03._10value));
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * The distance is sent in tenths, for example 2.5 becomes 25, with model 02.
     */
    public String setDistance(float targetDistance) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4((int) (targetDistance * 10));
        sb.append(d_time);
        sb.append(d_speed);
        sb.append(BLEValueUtil.parse10to16L2(Model._02._10value));
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * The absolute value is taken, so a negative time is sent as its magnitude, with model 01.
     */
    public String setTime(int targetTime) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4(Math.abs(targetTime));
        sb.append(d_time);
        sb.append(d_speed);
        sb.append(BLEValueUtil.parse10to16L2(Model._01._10value));
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * The model text is appended unchecked, so the caller must pass exactly two hex characters for
     * the frame to keep its width.
     */
    public String setModel(String model) {
        Command type = Command._A2;
        String d_speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder sb = new StringBuilder();
        sb.append(type.hexValue);
        String d_time = BLEValueUtil.parse10to16L4(0);
        sb.append(d_time);
        sb.append(d_speed);
        sb.append(model);
        String checkvalue = BLEValueUtil.getCheckValue(sb.toString());
        sb.append(checkvalue);
        sb.insert(0, flag);
        return sb.toString();
    }

    /**
     * Frame command codes. Both lookups scan values() linearly and return null when nothing
     * matches.
     */
    private enum Command {
        _20("20"), _21("21"), _22("22"), _23("23"),
        _24("24"), _25("25"), _26("26"), _30("30"),
        _A0("a0"), _A1("a1"), _A2("a2"), _A3("a3"), _A4("a4"),
        _B0("b0");
        private String hexValue;
        /**
         * Derived from hexValue at construction and used to sum command values for the request
         * check.
         */
        private int decimalValue;

        Command(String hexValue) {
            this.hexValue = hexValue;
            this.decimalValue = BLEValueUtil.parse16to10(hexValue);
        }

        public static Command getCommand(int decimalValue) {
            Command[] values = Command.values();
            for (Command command : values) {
                if (decimalValue == command.decimalValue) {
                    return command;
                }
            }
            return null;
        }

        public static Command getCommand(String hexValue) {
            Command[] values = Command.values();
            for (Command command : values) {
                if (hexValue.equals(command.hexValue)) {
                    return command;
                }
            }
            return null;
        }
    }

    /**
     * Device mode codes. parsingData and setSlope compare _10value against ranges such as 50 to 5c
     * and 90 to 9c, so the decimal values, not the declaration order, decide which branch a code
     * takes.
     */
    public enum Model {
        _00("00"), _01("01"), _02("02"), _03("03"), _07("07"), _17("17"),
        _10("10"), _11("11"), _12("12"), _13("13"), _30("30"), _40("40"),
        _50("50"), _51("51"), _52("52"), _53("53"), _54("54"), _55("55"),
        _56("56"), _57("57"), _58("58"), _59("59"), _5A("5a"), _5B("5b"), _5C("5c"),
        _90("90"), _91("91"), _92("92"), _93("93"), _94("94"), _95("95"),
        _96("96"), _97("97"), _98("98"), _99("99"), _9A("9a"), _9B("9b"), _9C("9c"),
        _E0("e0"), _F3("f3"), _F2("f2"), _F1("f1"), _F4("f4"), _F0("f0");

        public String _16value;
        public int _10value;

        Model(String hexValue) {
            this._16value = hexValue;
            this._10value = BLEValueUtil.parse16to10(hexValue);
        }

        public static Model getModel(int decimalValue) {
            Model[] values = Model.values();
            for (Model model : values) {
                if (decimalValue == model._10value) {
                    return model;
                }
            }
            return null;
        }

        /**
         * The match is exact and case-sensitive against the lowercase codes, so "5A" is not found
         * and null is returned.
         */
        public static Model getModel(String hexValue) {
            Model[] values = Model.values();
            for (Model model : values) {
                if (hexValue.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }


}
