package tv.lanbefen.blemodule.util;

/**
 * 运动数据工具类<br>
 * 说明：为方便系统libAPI和其他公用功能，可以将本工具类下面的功能
 * 每个功能可以作为一个模块功能进行，比如获取消耗卡路里的模块功能。
 * 功能模块可以在不同协议的串口通讯间适用，方便移植调用。
 * 
 */
public class SportDataUtil {
	/**
	 * 计算消耗卡路里
	 * @param height 用户身高
	 * @param weight  			体重
	 * @param stepCount 		步行步数
	 * @return 消耗的卡路里
	 */
	public static int getCalorieValue(int height, int weight, int stepCount) {
		
		// The first three factors multiply as float. Example: 170*60*10000*6.07/1e6 = 619.14, which
		// becomes 619.
		float calorie = (float) height * weight * stepCount * 6.07f / 1000000f;
		
		return (int)(calorie);
	}
	
	
}
