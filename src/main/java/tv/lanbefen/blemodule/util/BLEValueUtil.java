package tv.lanbefen.blemodule.util;

/**
 * 蓝牙与模块交互的数据值工具类<br>
 * 说明：与模块交互的数据中，受到输出量纲和投入量纲影响，是经过计算的数据值。为方便蓝牙与系统libAPI的交互功能，故做此工具类来处理各个数据值
 * 
 */
public class BLEValueUtil {

	/**
	 * 根据时间值得到勾股状态下的时间字符串
	 * @param value 时间值
	 * @return 时间字符串 格式：mm:ss
	 */
	public static String getTimeStr(int value) {
		// Minutes are not capped at 59. For example, 125 gives "02:05" and 3600 gives "60:00".
		int min = value / 60;
		int sen = value % 60;
		
		return String.format("%02d", min)+":"+String.format("%02d", sen);
	}

	/**
	 * 根据速度值得到勾股状态下的速度字符串
	 * @param value 速度值
	 * @return 速度字符串 格式：km/h
	 */
	public static String getSpeedStr(int value) {
		// The value is in tenths. For example, 123 gives "12.3" and 120 gives "12.0".
		float speed = value/10f;
		return String.valueOf(speed);
	}

	/**
	 * 根据距离值得到勾股状态下的距离字符串
	 * @param value 距离值
	 * @return 距离字符串 格式：km
	 */
	public static String getDistanceStr(int value) {
		// The value is in hundredths. For example, 250 gives "2.5".
		float distance = value/100f;
		return String.valueOf(distance);
	}

	/**
	 * 根据卡路里值得到勾股状态下的卡路里字符串
	 * @param value 卡路里值
	 * @return 卡路里字符串 格式：kcal
	 */
	public static String getCalorieStr(int value) {
		// This uses the same tenths scale as speed.
		float calorie = value/10f;
		return String.valueOf(calorie);
	}

	/**
	 * 根据心率值得到勾股状态下的心率字符串
	 * @param value 心率值
	 * @return 心率字符串 格式：bpm
	 */
	public static String getPulseStr(int value) {
		int pulse = value;
		return String.valueOf(pulse);
	}

	/**
	 * 根据阻力值得到勾股状态下的阻力字符串
	 * @param value 阻力值
	 * @return 阻力字符串
	 */
	public static String getDampStr(int value) {
		int damp = value;
		return String.valueOf(damp);
	}
	
	/**
	 * 根据模型数值得到模型字符串
	 * @param value 模型数值
	 * @return 模型字符串
	 */
	public static String getModelStr(int value) {
		int model = value;
		return String.valueOf(model);
	}

	
	/**
	 * 16进制转10进制
	 * 
	 * @param _16value
	 *            要转换的16进制数
	 * @return int类型的10进制数值
	 */
	public static int parse16to10(String _16value) {

		int value = Integer.valueOf(_16value, 16);
		return value;
	}

	/**
	 * 10进制数转16进制,长度2位
	 * 
	 * @param _10value
	 * @return
	 */
	public static String parse10to16L2(int _10value) {

		// Output is lowercase and at least two digits. 300 gives "12c" and a negative value gives
		// eight digits.
		return String.format("%02x", _10value);
	}

	/**
	 * 10进制数转16进制,长度4位
	 * 
	 * @param _10value
	 * @return
	 */
	public static String parse10to16L4(int _10value) {

		return String.format("%04x", _10value);
	}
	
	
	/**
	 * 获取校验和
	 * @param s8 按每2位一个字节相加的16进制字符串
	 * @return 校验和的16进制字符串
	 */
	public static String getCheckValue(String s8){
		// The input must have even length, or the last substring throws. Example: "0102" gives 1 +
		// 2 = 3.
		int value = 0;
		
		for(int i=0;i<s8.length();i+=2)
		{
			String s2 = s8.substring(i, i+2);
			value += BLEValueUtil.parse16to10(s2);
		}
		// The result is the low byte of the sum, zero-padded to two digits, so a sum of 5 gives "05".
		String s16 = String.format("%02x", value & 0xFF);
		if(s16.length()>2){
			// This drops only the first digit. For example, a sum of 0x1A3 gives "a3".
			s16 = s16.substring(1);
		}
		return s16;
	}

}
