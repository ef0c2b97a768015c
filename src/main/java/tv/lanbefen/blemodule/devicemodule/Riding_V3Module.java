/*
 * Turns hex-text frames from a riding device into DataParsingBean results, and builds the hex-text
 * command frames sent back to it. parsingData skips the header length and the trailing two
 * characters, looks up the two-character command code in Command, checks the payload against
 * getMinLength, and then reads fixed-position fields for that command. Each builder appends a
 * command code and its fields, adds a check value over that body, and only then inserts the shared
 * flag header at the front, so the header is never part of the check. The Command and Model enums
 * map lower-case hex codes to constants in both directions.
 */
package tv.lanbefen.blemodule.devicemodule;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.Random;

import tv.lanbefen.blemodule.bean.DataParsingBean;
import tv.lanbefen.blemodule.bean.DataParsingBean1;
import tv.lanbefen.blemodule.bean.RidingDataBean;
import tv.lanbefen.blemodule.util.BLEValueUtil;

public class Riding_V3Module {

    private final String TAG = "Riding_V3Module";
    /**
     * Created lazily by getInstance; the class keeps only constant fields, so the one shared
     * object carries no per-call state.
     */
    private static Riding_V3Module instance;

    //协议标头
    private final String flag = "faf0";

    /**
     * The null check is repeated inside the class lock, so threads racing on the first call do not
     * each construct an object.
     */
    public static Riding_V3Module getInstance() {
        if (null == instance) {
            synchronized (Riding_V3Module.class) {
                if (null == instance) {
                    instance = new Riding_V3Module();
                }
            }
        }
        return instance;
    }

    //数据解析
    public DataParsingBean parsingData(String data) {
        // A frame needs at least eight characters (four of header, two of command code and two
        // trailing) before any substring is taken.
        if (null == data || data.length() < flag.length() + 4) {
            return null;
        }
        // Drops the header and the last two characters; e.g. "faf0200512" leaves "2005", so the
        // command is "20" and the payload "05".
        String tmpData = data.substring(flag.length(), data.length() - 2);

        // The lookup is an exact, case-sensitive match against lower-case codes, so an upper-case
        // code yields null.
        Command command = Command.getCommand(tmpData.substring(0, 2));

        String realValue = tmpData.substring(2);
        Log.d("V3", data + "---" + command + "");
        // Unknown codes return null here. Codes a0 to b0 pass (minimum 0) but match no case below,
        // so the method also ends with null for them. Integer.parseInt with radix 16 throws
        // NumberFormatException on non-hex text, and nothing here catches it.
        if (null == command || realValue.length() < getMinLength(command)) {
            return null;
        }

        DataParsingBean dataParsingBean = null;
        switch (command) {
            case _20:
                dataParsingBean = new DataParsingBean();
                // Only baseParameter receives the damp for this code.
                String _damp = realValue.substring(0, 2);

                dataParsingBean.type = 20;
                DataParsingBean1 baseParameter = new DataParsingBean1();
                baseParameter.damp = BLEValueUtil.parse16to10(_damp);
                dataParsingBean.baseParameter = baseParameter;

                break;

            // Both codes share this branch and report type 22, unless the model at characters 8 to
            // 10 is 01, 02 or 03 and the four characters at the start are not "0000". In that case
            // type becomes 1, 2 or 3, and the other two of time, distance and calorie are
            // zero-filled.
            case _21:
            case _22:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 22;
                String d_model = realValue.substring(8, 10);
                dataParsingBean.model = d_model;
                String d_damp = realValue.substring(0, 2);
                // An unknown model code gives null here, which leaves type at 22 with only damp,
                // speed and model set.
                Model model = Model.getModel(d_model);
                if (null != model) {
                    if (model == Model._01) {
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
                            // Distance arrives in tenths; e.g. "0019" is 25 and gives "2.5".
                            // setDistance multiplies by 10 for the same unit.
                            dataParsingBean.distance = String.valueOf(BLEValueUtil.parse16to10(d_distance) / 10f);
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
                    }
                }
                dataParsingBean.damp = String.valueOf(Integer.parseInt(d_damp, 16));

                // Speed stays raw hex text, as does model above, which is the form setDamp appends
                // unchanged as curSpeed and looks up as curModel.
                String d_speed = realValue.substring(4, 8);
                dataParsingBean.speed = d_speed;
                break;

            case _23:

                // A payload of fourteen zeros (empty time, distance, calorie and pulse) returns
                // null rather than an all-zero record.
                String checkStr23 = realValue.substring(0, 14);
                if (checkStr23.equals("00000000000000")) {
                    return null;
                }
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 23;


                // Layout: time at 0-4, distance at 4-8 in tenths, calorie at 8-12 and pulse at
                // 12-14, each a hex number; e.g. time "003c" passes 60 to getTimeStr, and distance
                // "0064" gives "10.0".
                String time = realValue.substring(0, 4);
                dataParsingBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time, 16));

                String distance = realValue.substring(4, 8);
                dataParsingBean.distance = "" + Float.valueOf(Integer.parseInt(distance, 16)) / 10f;

                String calorie = realValue.substring(8, 12);
                dataParsingBean.calorie = "" + Integer.parseInt(calorie, 16);

                String pulse = realValue.substring(12, 14);
                dataParsingBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(pulse, 16));
                break;

            case _24:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 24;
                // The device sends year, month, week, day, hour, minute and second in that order,
                // the same order setDate writes.
                String deviceYear_new = realValue.substring(0, 2);
                String deviceMonth_new = realValue.substring(2, 4);
                String deviceWeek_new = realValue.substring(4, 6);
                String deviceDay_new = realValue.substring(6, 8);
                String deviceHour_new = realValue.substring(8, 10);
                String deviceMinute_new = realValue.substring(10, 12);
                String deviceSecond_new = realValue.substring(12, 14);

                // date is six ';'-separated numbers in the order
                // year;month;day;hour;minute;second, with no week.
                StringBuilder sb = new StringBuilder();
                sb.append(BLEValueUtil.parse16to10(deviceYear_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMonth_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceDay_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceHour_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceMinute_new)).append(";");
                sb.append(BLEValueUtil.parse16to10(deviceSecond_new));
                dataParsingBean.date = sb.toString();
                break;
            case _25:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 25;
                // Offline record layout across 32 characters: group 0-2, month 2-4, day 4-6, time
                // 10-14, distance 14-18, calorie 18-22, speed 22-26, damp 26-28, slope 28-30 and
                // pulse 30-32.
                String group_old = realValue.substring(0, 2);//组
                String month_old = realValue.substring(2, 4);;//月;
                String day_old = realValue.substring(4, 6);;
                realValue.substring(6, 8);
                realValue.substring(8, 10);
                String time_old = realValue.substring(10, 14);//时间
                String distance_old = realValue.substring(14, 18);//距离
                String calorie_old = realValue.substring(18, 22);//热量
                String speed_old = realValue.substring(22, 26);//速度
                String damp_old = realValue.substring(26, 28);//阻尼
                String slope_old = realValue.substring(28, 30);//坡度
                String pulse_old = realValue.substring(30, 32);//脉搏

                RidingDataBean ridingDataBean = new RidingDataBean();
                // Month and day are zero-padded into "MM-DD"; e.g. "03" and "0a" give "03-10".
                ridingDataBean.dataTime = String.format("%02d", Integer.parseInt(month_old, 16)) + "-" + String.format("%02d", Integer.parseInt(day_old, 16));
                ridingDataBean.time = BLEValueUtil.getTimeStr(Integer.parseInt(time_old, 16));
                ridingDataBean.distance = BLEValueUtil.getDistanceStr(Integer.parseInt(distance_old, 16));
                ridingDataBean.calorie = BLEValueUtil.getCalorieStr(Integer.parseInt(calorie_old, 16));
                ridingDataBean.speed = BLEValueUtil.getSpeedStr(Integer.parseInt(speed_old, 16));
                ridingDataBean.pulse = BLEValueUtil.getPulseStr(Integer.parseInt(pulse_old, 16));
                ridingDataBean.slope = String.valueOf(Integer.parseInt(slope_old, 16));
                ridingDataBean.group = String.valueOf(Integer.parseInt(group_old, 16));
                ridingDataBean.damp = BLEValueUtil.getDampStr(Integer.parseInt(damp_old, 16));
                // The record is returned as a Gson JSON string in offlinedata rather than as
                // separate bean fields.
                dataParsingBean.offlinedata = new Gson().toJson(ridingDataBean);

                break;

            case _26:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 26;
                String main_version = realValue.substring(0, 2);
                String sub_version = realValue.substring(2, 4);
                String rfu_version = realValue.substring(4, 12);
                String build_version = realValue.substring(12, 14);
                // Only characters 12 to 14 end up in version, as a decimal string.
                dataParsingBean.version = String.valueOf(BLEValueUtil.parse16to10(build_version));
                break;

            // Type 30 carries no fields; because its minimum length is 0, an empty payload is
            // accepted.
            case _30:
                dataParsingBean = new DataParsingBean();
                dataParsingBean.type = 30;
                break;
        }

        return dataParsingBean;
    }

    //各指令数据的最小长度
    private int getMinLength(Command command) {
        // Minimum payload length in hex characters, two per byte; e.g. 14 means seven bytes. Codes
        // not listed, including 30 and the a0 to b0 codes, need none.
        switch (command) {
            case _20:
                return 2;
            case _21:
            case _22:
                return 10;
            case _23:
            case _24:
            case _26:
                return 14;
            case _25:
                return 32;
            default:
                return 0;
        }
    }

    //请求设备信息
    public String requestDeviceInfo(String cmd, String type) {

        // The frame is the header, the type code, the command code, "00" and a check over the sum
        // of the two codes' decimal values. Both codes must be lower-case entries of Command;
        // otherwise getCommand returns null and reading _16value throws NullPointerException.
        String send = flag + type + cmd + "00" + getCheckStr(BLEValueUtil.parse16to10(Command.getCommand(type)._16value) + BLEValueUtil.parse16to10(Command.getCommand(cmd)._16value));
        return send;
    }


    //设置安全协议
    public String setSecurity(String address) {
        // nextInt(255) gives 0 to 254, so after adding 1 the key is 1 to 255; an even key is
        // raised by one, which keeps it odd and at most 255.
        int random = new Random().nextInt(255) + 1;
        if (random % 2 == 0) {
            random++;
        }
        Command type = Command._B0;

        StringBuffer buffer1 = new StringBuffer();
        // The characters of this table are XORed with the address bytes; getSecurity uses the same
        // table.
        char[] bookList = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs1 = address.split(":");
        buffer1.append(type._16value);
        buffer1.append(BLEValueUtil.parse10to16L2(random));
        // Each colon-separated address part is read as hex and XORed with the table character at
        // key minus part index, walking the table downward; a negative index wraps around from the
        // end.
        for (int i = 0; i < arrs1.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);
            int arrkey = random - i;
            if (arrkey < 0) {
                arrkey += bookList.length;
            }
            char data2 = bookList[arrkey];
            int data = data1 ^ (int) data2;
            String result = BLEValueUtil.parse10to16L2(data);
            buffer1.append(result);
        }
        // The check value covers the command code, the key and the encoded bytes; the header is
        // inserted afterwards, so it sits outside the check.
        buffer1.append(BLEValueUtil.getCheckValue(buffer1.toString()));
        buffer1.insert(0, flag);
        return buffer1.toString();
    }

    //设置时间
    public String setDate() {
        Command type = Command._A4;
        Calendar c = Calendar.getInstance();
        // Year is sent as an offset from 2000. Month is made 1-based because Calendar months start
        // at 0. Week is Calendar's DAY_OF_WEEK, from 1 for Sunday to 7.
        int year = c.get(Calendar.YEAR) - 2000;
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        int week = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        str.append(BLEValueUtil.parse10to16L2(year));// 年
        str.append(BLEValueUtil.parse10to16L2(month));// 月
        // Week goes between month and day, the order parsingData expects in a 24 response.
        str.append(BLEValueUtil.parse10to16L2(week));// 周
        str.append(BLEValueUtil.parse10to16L2(day));// 日
        str.append(BLEValueUtil.parse10to16L2(hour));// 时
        str.append(BLEValueUtil.parse10to16L2(minute));// 分
        str.append(BLEValueUtil.parse10to16L2(second));// 秒
        // The check is taken before the header is inserted, as in every builder here.
        str.append(BLEValueUtil.getCheckValue(str.toString()));
        str.insert(0, flag);

        return str.toString();
    }


    //根据设备返回的随机数生成安全应答
    public String getSecurity(String value, String address) {
        // The key is the first payload byte of the device frame, at characters 6 to 8 after four
        // of header and two of command; a shorter value makes substring throw.
        String keyHex = value.substring(6, 8);
        int random = BLEValueUtil.parse16to10(keyHex);
        Command type = Command._30;

        StringBuffer buffer1 = new StringBuffer();
        char[] bookList = "qazxsw12345edcvfrtgbpooppjm56ujmkiopklmbvgyy67980o8uuj7IJNGFVVFRE490KMMBGF45678900kjjhtrfh44dwTGgjgfiifeqwiqobbcbcksdlo0963535dgwyhehdgey8298766hbncbhhjT5541GGHHHJfg2bhnjdjiiddhhdjdkdjkdkdi8766RGGVVDE345Gy787uJKO99UHJJK9uhhhgt6ttghjkkkko99jjhHGTGHr55434fgg".toCharArray();
        String[] arrs1 = address.split(":");
        buffer1.append(type._16value);
        buffer1.append(BLEValueUtil.parse10to16L2(random));
        // Unlike setSecurity, the table index walks upward from the key and wraps once it passes
        // the end.
        for (int i = 0; i < arrs1.length; i++) {
            int data1 = BLEValueUtil.parse16to10(arrs1[i]);
            int arrkey = random + i;
            if (arrkey >= bookList.length) {
                arrkey = random + i - bookList.length;
            }
            char data2 = bookList[arrkey];
            int data = data1 ^ (int) data2;
            String result = BLEValueUtil.parse10to16L2(data);
            buffer1.append(result);
        }
        buffer1.append(BLEValueUtil.getCheckValue(buffer1.toString()));
        buffer1.insert(0, flag);
        return buffer1.toString();
    }

    //去掉高字节
    protected String getCheckStr(int decValue) {
        String value = BLEValueUtil.parse10to16L2(decValue);
        // When the formatted value is longer than two characters, its first character is dropped,
        // so a three-character result such as "1c1" becomes "c1".
        if (value.length() > 2) {
            value = value.substring(1);
        }
        return value;
    }


    /**
     * 设置阻尼
     *
     * @param damp      当前设置的阻尼
     * @param curDamp   阻尼上限，为0时不限制
     * @param curSpeed  当前速度
     * @param curModel  当前状态
     */
    public String setDamp(int damp, int curDamp, String curSpeed, String curModel) {
        Log.d("setDamp", damp + "--" + curDamp + "---" + curSpeed + "---" + curModel);
        // A curDamp of 0 means no upper limit; otherwise a damp above it returns null before
        // anything is built, e.g. damp 9 with curDamp 8.
        if (curDamp != 0 && damp > curDamp) {
            return null;
        }
        Command type = Command._A2;
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        str.append(BLEValueUtil.parse10to16L2(damp));// damp
        // Slope is always sent as 0; damp and slope fill the slot that follows the command code,
        // where setCalorie, setDistance and setTime put their value.
        str.append(BLEValueUtil.parse10to16L2(0));// 坡度
        // curSpeed is appended as given, so it must already be hex text of the expected width,
        // like the speed parsingData returns.
        str.append(curSpeed);// speed
        Model model = Model.getModel(curModel);
        // An unknown curModel returns null and discards the partly built frame.
        if (null == model) {
            return null;
        }
        str.append(BLEValueUtil.parse10to16L2(model._10value));// 状态

        str.append(BLEValueUtil.getCheckValue(str.toString()));// 校验
        str.insert(0, flag);

        return str.toString();
    }

    /**
     * 设置热量模式
     *
     * @param calorie  当前设置的热量
     */
    public String setCalorie(float calorie) {
        Command type = Command._A2;
        String speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        // The cast truncates toward zero, e.g. 12.9 becomes 12; the status byte is Model 03.
        String val = BLEValueUtil.parse10to16L4((int) calorie);
        str.append(val);
        str.append(speed);// speed
        str.append(BLEValueUtil.parse10to16L2(Model._03._10value));// 状态
        str.append(BLEValueUtil.getCheckValue(str.toString()));// 校验
        str.insert(0, flag);
        return str.toString();
    }

    /**
     * 设置距离模式
     */
    public String setDistance(float distance) {
        Command type = Command._A2;
        String speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        // Distance is sent in tenths, e.g. 2.5 becomes 25, the unit that parsingData divides out.
        String val = BLEValueUtil.parse10to16L4((int) (distance * 10));
        str.append(val);
        str.append(speed);// speed
        str.append(BLEValueUtil.parse10to16L2(Model._02._10value));// 状态
        str.append(BLEValueUtil.getCheckValue(str.toString()));// 校验
        str.insert(0, flag);
        return str.toString();
    }

    /**
     * 设置时间模式
     */
    public String setTime(int second, String curModel) {
        Command type = Command._A2;
        String speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        // The value is the absolute number of seconds, so -90 and 90 both send 90; the status byte
        // is Model 01.
        String val = BLEValueUtil.parse10to16L4(Math.abs(second));
        str.append(val);
        str.append(speed);// speed
        Model model = Model.getModel(curModel);
        str.append(BLEValueUtil.parse10to16L2(Model._01._10value));// 状态
        str.append(BLEValueUtil.getCheckValue(str.toString()));// 校验
        str.insert(0, flag);
        return str.toString();
    }

    /**
     * 设置模式
     */
    public String setModel(String model) {
        Command type = Command._A2;
        String speed = BLEValueUtil.parse10to16L4(0);
        StringBuilder str = new StringBuilder();
        str.append(type._16value);
        // Value and speed are sent as zeros, and model is appended as given, so it must be the hex
        // text of a status code.
        String dis = BLEValueUtil.parse10to16L4(0);
        str.append(dis);
        str.append(speed);// speed
        str.append(model);// 状态
        str.append(BLEValueUtil.getCheckValue(str.toString()));// 校验
        str.insert(0, flag);
        return str.toString();
    }

    /**
     * Command codes appear in both directions: 20 to 30 are read by parsingData, the a-codes and
     * b0 start frames built here, and 30 also starts the getSecurity reply.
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
        _A0("a0"),
        _A1("a1"),
        _A2("a2"),
        _A3("a3"),
        _A4("a4"),
        _B0("b0");

        private String _16value;
        private int _10value;

        Command(String value) {
            this._16value = value;
            // The decimal value is derived once from the hex code so that getCommand(int) can
            // match numbers.
            this._10value = BLEValueUtil.parse16to10(value);
        }

        public static Command getCommand(int _10value) {
            for (Command command : values()) {
                if (_10value == command._10value) {
                    return command;
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive match; returns null for unknown codes.
         */
        public static Command getCommand(String _16value) {
            for (Command command : values()) {
                if (_16value.equals(command._16value)) {
                    return command;
                }
            }
            return null;
        }
    }

    //模式
    private enum Model {
        /**
         * Status codes; 01, 02 and 03 are the time, distance and calorie modes, read when parsing
         * 21/22 and written by setTime, setDistance and setCalorie.
         */
        _00("00"),
        _01("01"),
        _02("02"),
        _03("03"),
        _E0("e0"),
        _F3("f3"),
        _F4("f4"),

        _10("10"),
        _11("11"),
        _12("12"),
        _13("13");

        private String _16value;
        private int _10value;

        Model(String value) {
            this._16value = value;
            this._10value = BLEValueUtil.parse16to10(value);
        }

        public static Model getModel(int _10value) {
            for (Model model : values()) {
                if (_10value == model._10value) {
                    return model;
                }
            }
            return null;
        }

        /**
         * Exact, case-sensitive match on the hex text; returns null for unknown codes, which
         * setDamp and parsingData both check for.
         */
        public static Model getModel(String _16value) {
            for (Model model : values()) {
                if (_16value.equals(model._16value)) {
                    return model;
                }
            }
            return null;
        }
    }
}
