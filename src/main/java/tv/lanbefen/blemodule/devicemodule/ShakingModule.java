/*
 * Builds and reads the text frames exchanged with a BLE fitness device, where every value is
 * written as hex characters, two per byte. Outgoing frames are a command byte plus payload, a
 * check value computed over that body, and then the flag header put in front. parsingData reverses
 * this for replies: it strips the header and trailing check, maps the first byte to a Command, and
 * slices the payload into a DataParsingBean. The Command and Model enums link each hex code to its
 * integer value, so incoming bytes can be matched and outgoing codes written.
 */
package tv.lanbefen.blemodule.devicemodule;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Random;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class ShakingModule {
    private static ShakingModule instance;

    private final String TAG = ShakingModule.class.getSimpleName();

    private final String flag = "faf3";

    public ShakingModule() {
    }

    /**
     * Creates the shared instance lazily, taking the class lock only while it is still null; the
     * second null check inside the lock stops two threads that both passed the first check from
     * each building one.
     */
    public static ShakingModule getInstance() {
        if (instance == null) {
            synchronized (ShakingModule.class) {
                if (instance == null) {
                    instance = new ShakingModule();
                }
            }
        }
        return instance;
    }


    /**
     * Expects a full frame: header, command byte, payload, two-character check. Payload offsets
     * below are in characters, so substring(8, 10) is the fifth payload byte. A frame shorter than
     * a branch's slices throws StringIndexOutOfBoundsException.
     */
    public DataParsingBean parsingData(String data) {
        DataParsingBean dataParsingBean = null;
        // With the four-character header, a frame "faf3" + "30" + "xx" leaves just "30".
        data = data.substring(flag.length(), data.length() - 2);// 去掉帧头和校验位
        Command command = Command.getCommand(BLEValueUtil.parse16to10(data.substring(0, 2)));
        String realValue = data.substring(2);
        // An unknown command byte gives null. So does a known code with no case below, such as _20
        // or _A2, because the bean is never created.
        if (command == null) {
            return null;
        }
        switch (command) {
            case _21:
            case _22: {
                dataParsingBean = new DataParsingBean();
                // 22 is the fallback type; it stays when the model byte is not 01 or 07, or when
                // an 01 timer is "0000".
                dataParsingBean.type = 22;
                String d_model = realValue.substring(8, 10);
                dataParsingBean.model = d_model;
                Model model = Model.getModel(d_model);
                if (model != null) {
                    // Model 01 carries a timer in the first two bytes. Model 07 carries a step
                    // count there, kept as the four hex characters received, not converted to
                    // decimal.
                    if (model == Model._01) {
                        //定时 0000：代表未设定
                        String d_time = realValue.substring(0, 4);
                        if (!d_time.equals("0000")) {
                            dataParsingBean.type = 1;
                            dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(d_time));
                            dataParsingBean.step = "0";
                        }
                    } else if (model == Model._07) {
                        String d_step = realValue.substring(0, 4);
                        dataParsingBean.type = 7;
                        dataParsingBean.step = d_step;
                        dataParsingBean.time = "00:00";
                    }
                }
                break;
            }
            case _23: {
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 23;

                String time = realValue.substring(0, 4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(BLEValueUtil.parse16to10(time));

                String distance = realValue.substring(4, 8);
                // The distance field is in tenths: "0064" is 100, stored as "10.0".
                dataParsingBean.distance = String.valueOf(BLEValueUtil.parse16to10(distance) / 10f);

                // Characters 8 to 12 are skipped; pulse is the seventh payload byte.
                String pulse = realValue.substring(12, 14);
                dataParsingBean.pulse = BLEValueUtil.getPulseStr(BLEValueUtil.parse16to10(pulse));

                String step = realValue.substring(14, 18);
                dataParsingBean.step = String.valueOf(BLEValueUtil.parse16to10(step));
                break;
            }
            case _24: {
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 24;
                //获取设备系统时间状态
                String deviceYear_new = realValue.substring(0, 2);
                // The device sends year, month, weekday, day, hour, minute, second, the same order
                // setDate writes. The weekday is read but left out of the result.
                String deviceMonth_new = realValue.substring(2, 4);
                String deviceWeek = realValue.substring(4, 6);
                String deviceDay_new = realValue.substring(6, 8);
                String deviceHour_new = realValue.substring(8, 10);
                String deviceMinute_new = realValue.substring(10, 12);
                String deviceSecond_new = realValue.substring(12, 14);

                StringBuilder sb = new StringBuilder();

                // The output is semicolon-separated decimals without padding, e.g.
                // "24;3;9;14;5;0". The year is the two-digit value, matching setDate's subtraction
                // of 2000.
                sb.append(BLEValueUtil.parse16to10(deviceYear_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMonth_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceDay_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceHour_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMinute_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceSecond_new));

                dataParsingBean.date = sb.toString();
                break;
            }
            case _25: {
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 25;
                // One offline record of sixteen payload bytes. heart_old and model_old are sliced
                // but not copied to the record.
                String group_old = realValue.substring(0, 2);
                String month_old = realValue.substring(2, 4);
                String day_old = realValue.substring(4, 6);
                String heart_old = realValue.substring(6, 8);
                String model_old = realValue.substring(8, 10);
                String time_old = realValue.substring(10, 14);
                String distance_old = realValue.substring(14, 18);
                String calorie_old = realValue.substring(18, 22);
                String speed_old = realValue.substring(22, 26);
                String damp_old = realValue.substring(26, 28);
                String slope_old = realValue.substring(28, 30);
                String pulse_old = realValue.substring(30, 32);

                RidingDataBean ridingDataBean = new RidingDataBean();

                // Month and day are zero-padded to two digits: month "03" and day "0a" give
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

                // The record goes to the caller as a JSON string, not as an object.
                dataParsingBean.offlinedata = new Gson().toJson(ridingDataBean);
                break;
            }
            case _26: {
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 26;
                String total_old = realValue.substring(0, 2);
                String current_old = realValue.substring(2, 4);
                String file_type_old = realValue.substring(4, 12);
                //（总包数：该文件总共多少包。当前包索引,从0开始）
                String version = realValue.substring(12, 14);

                // Only the seventh payload byte is used, converted to decimal as the version.
                dataParsingBean.version = String.valueOf(BLEValueUtil.parse16to10(version));
                break;
            }
            case _30: {
                dataParsingBean = new DataParsingBean();
                // No payload is read; the type alone tells the caller this reply arrived.
                dataParsingBean.type = 30;
                break;
            }
        }
        // Null when the command matched no case.
        return dataParsingBean;
    }


    /**
     * 请求设备信息
     */
    public String requestDeviceInfo(String cmd, String type) {
        // Both codes must be lowercase hex text of defined Command constants, since the lookup is
        // an exact string match. The check is computed from the sum of their integer values: type
        // "a3" with cmd "21" gives 163 + 33 = 196. The "00" byte is not included in the sum.
        return flag + type + cmd + "00" + getCheckStr(Command.getCommand(type)._10value + Command.getCommand(cmd)._10value);
    }

    /**
     * 校验
     */
    protected String getCheckStr(int sum) {
        // Keeps the check at two characters: when the hex text is longer, its first character is
        // dropped, so a sum written as "154" becomes "54".
        String str = BLEValueUtil.parse10to16L2(sum);
        if (str.length() > 2) {
            str = str.substring(1);
        }
        return str;
    }


    /**
     * model is appended as given, so it must already be two hex characters such as
     * Model._07._16value.
     */
    public String setModel(String model) {
        Command type = Command._A2;

        String speed_m = BLEValueUtil.parse10to16L4(0);

        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        String distance_m = BLEValueUtil.parse10to16L4(0);
        sb.append(distance_m);
        sb.append(speed_m);//平均速度
        sb.append(model);//模式
        // The check covers command and payload only; the header is inserted afterwards, so it
        // never enters the check.
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }


    /**
     * @return 设置时间
     */
    public String setTime(int second) {
        Command type = Command._A2;

        String speed_m = BLEValueUtil.parse10to16L4(0);

        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        // A negative count is sent as its absolute value; -90 and 90 produce the same frame.
        String time_m = BLEValueUtil.parse10to16L4(Math.abs(second));
        sb.append(time_m);
        sb.append(speed_m);//平均速度
        // Model 01 makes the first field a timer, the same layout parsingData reads back for model
        // 01.
        sb.append(BLEValueUtil.parse10to16L2(Model._01._10value));//模式
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }


    /**
     * 摇头机---设置时间
     */
    public String setDate() {
        Command type = Command._A4;
        //时间
        Calendar c = Calendar.getInstance();
        // The year is sent as an offset from 2000 so it fits in one byte.
        int year = c.get(Calendar.YEAR) - 2000;
        // Calendar.MONTH counts from 0, so one is added to send January as 1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int week = c.get(Calendar.DAY_OF_WEEK);//一本体协议中：周日为1，周一为2。。。。，周六为7
        //小时
        int hour = c.get(Calendar.HOUR_OF_DAY);
        //分钟
        int minute = c.get(Calendar.MINUTE);
        //秒钟
        int second = c.get(Calendar.SECOND);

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

    /**
     * @return 设置步数
     */
    public String setStep(int step) {
        Command type = Command._A2;

        String speed_m = BLEValueUtil.parse10to16L4(0);

        StringBuilder sb = new StringBuilder();
        sb.append(type._16value);
        // Unlike setTime, the step value is written without Math.abs.
        String step_m = BLEValueUtil.parse10to16L4(step);
        sb.append(step_m);
        sb.append(speed_m);//平均速度
        sb.append(BLEValueUtil.parse10to16L2(Model._07._10value));//模式
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }


    /**
     * 设置蓝牙服务
     */
    public String getSecurity(String value, String address) {
        // The key is the single byte at characters 6 to 8 of value.
        int key = BLEValueUtil.parse16to10(value.substring(6, 8));
        Command type = Command._30;
        StringBuffer sb = new StringBuffer();

        char[] book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs1 = address.split(":");
        sb.append(type._16value);
        sb.append(BLEValueUtil.parse10to16L2(key));
        // Each colon-separated part of address is read as one hex byte and XORed with the book
        // character at key + i. The result is the character's code, written as two hex characters.
        for (int i = 0; i < arrs1.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);

            int arrkey = key + i;
            // One subtraction wraps an index that runs past the end back to the start. For
            // example, key 5 with i = 2 uses index 7 with no wrap.
            if (arrkey >= book.length) {
                arrkey = key + i - book.length;
            }

            char data2 = book[arrkey];
            int data = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data);
            sb.append(result);
        }
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);

        return sb.toString();
    }

    /**
     * 设置蓝牙服务
     */
    public String setSecurity(String address) {
        // nextInt(255) + 1 gives 1 to 255. An even value is raised by one, so the key is always
        // odd and at most 255: 254 becomes 255.
        int key = new Random().nextInt(255) + 1;
        if (key % 2 == 0) {
            key = key + 1;
        }
        Command type = Command._B0;
        StringBuffer sb = new StringBuffer();

        char[] book = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs1 = address.split(":");
        sb.append(type._16value);//命令
        sb.append(BLEValueUtil.parse10to16L2(key));//key

        for (int i = 0; i < arrs1.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);

            // The book is walked backwards from the key, the reverse of getSecurity's forward
            // walk. key 1 with i = 3 gives -2, which the next step wraps to the end of the book.
            int arrkey = key - i;
            if (arrkey < 0)
                arrkey = arrkey + book.length;
            char data2 = book[arrkey];
            int data = data1 ^ data2;
            String result = BLEValueUtil.parse10to16L2(data);
            sb.append(result);
        }
        sb.append(BLEValueUtil.getCheckValue(sb.toString()));
        sb.insert(0, flag);
        return sb.toString();
    }


    /**
     * Pairs each command's hex text with its integer value. Incoming frames are matched by number,
     * and requestDeviceInfo matches its arguments by text.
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

        private String _16value;
        private int _10value;

        Command(String value) {
            _16value = value;
            // The integer is derived once from the hex text, so the two fields cannot disagree.
            _10value = BLEValueUtil.parse16to10(value);
        }

        /**
         * A linear scan that returns the first constant with that value, or null when none
         * matches.
         */
        public static Command getCommand(int _10value) {
            for (Command command : Command.values()) {
                if (_10value == command._10value)
                    return command;
            }
            return null;
        }

        /**
         * An exact, case-sensitive comparison, so "A2" finds nothing while "a2" finds _A2.
         */
        public static Command getCommand(String _16value) {
            for (Command command : Command.values()) {
                if (command._16value.equals(_16value))
                    return command;
            }
            return null;
        }
    }


    /**
     * Device mode codes. parsingData and the setters use 01 for timer frames and 07 for step
     * frames.
     */
    public enum Model {
        _00("00"),
        _01("01"),
        _07("07"),
        _10("10"),
        _11("11"),
        _17("17");

        public String _16value;
        public int _10value;

        Model(String value) {
            _16value = value;
            _10value = BLEValueUtil.parse16to10(value);
        }

        public static Model getModel(int _10value) {
            for (Model model : Model.values()) {
                if (_10value == model._10value)
                    return model;
            }
            return null;
        }

        /**
         * An exact string match on the two-character code; a null argument throws
         * NullPointerException, and an unknown code returns null.
         */
        public static Model getModel(String _16value) {
            for (Model model : Model.values()) {
                if (_16value.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }

}
