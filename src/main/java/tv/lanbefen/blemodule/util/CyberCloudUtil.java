/*
 * Bridges the app and a module reached through the CyberCloud SDK. Outgoing commands are written
 * as hex strings, turned into bytes and sent with the stored alias and device ID. Incoming
 * messages arrive in DIYDevInputMsgCallBack, are rendered back to lowercase hex and are dispatched
 * by their first byte. Data messages go to the connect watcher with state 2, scan results go to
 * the scan watcher as colon-separated addresses, and a status byte becomes connect state 0 or 1.
 * One shared object comes from getInstance; init must run before messages arrive, and setDev_desc
 * must run before initDevice or any send.
 */
package tv.lanbefen.blemodule.util;

import CyberCloud.Sdk.CyberSDK;
import CyberCloud.Sdk.Interface.ISdkCallBack;
import CyberCloud.Sdk.Vo.CSDK_Result;
import CyberCloud.Sdk.Vo.DIYDevInputMsg;

import android.content.Context;

import java.util.ArrayList;

import tv.lanbefen.blemodule.cybercloudwatcher.OnConnectChangeWatcher;
import tv.lanbefen.blemodule.cybercloudwatcher.OnLeScanWatcher;

/**
 * 云端SDK工具类<br>
 * 与云端透传模块相关的工具类。
 * 
 */
public class CyberCloudUtil implements ISdkCallBack {

	/**
	 * Shared object handed out by getInstance.
	 */
	private static CyberCloudUtil instance;// 工具类对象
	private final String TAG = "CyberCloudUtil";// 标签
	/**
	 * Empty after init and holds one watcher after registration; only element 0 is ever notified.
	 */
	private ArrayList connectList;// 监听对象
	private ArrayList leScanList;// 监听对象
	/**
	 * Passed with every outgoing message; it stays 1 until setDeviceID changes it.
	 */
	private int device_ID = 1;// 唯一值，便于系统响应
	private String dev_desc;// 注册到云（设备或者机器）的唯一别名
	/**
	 * Keeps the full hex of the last 23 or 25 message so that a later 33 or 35 message can be
	 * appended to it.
	 */
	private String sTr = null;

	public CyberCloudUtil() {
	}

	/**
	 * 获取云端SDK工具类对象
	 * 
	 * @return
	 */
	public static CyberCloudUtil getInstance() {
		// The check is repeated inside the lock, so two threads that both pass the first check
		// still create only one object.
		if (instance == null) {
			synchronized (CyberCloudUtil.class) {
				if (instance == null) {
					instance = new CyberCloudUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 接受模块返回数据
	 * 
	 * @param inputMsg
	 *            输出的数据
	 * @param devDesc
	 *            注册到云（设备或者机器）的唯一别名 ex.注册名
	 * @param devId
	 *            设备ID，由用户设置，便于响应的区分识别
	 */
	public void DIYDevInputMsgCallBack(DIYDevInputMsg inputMsg, String devDesc,
			int devId) {
		// bytesToHexString returns null for an empty array, so this length check protects the
		// substring below. The first two hex digits are the order byte: bytes 0x40 0x05 … give
		// "4005…" and order _40.
		if (inputMsg != null && inputMsg.msg_len > 0) {
			String value = bytesToHexString(inputMsg.msg);
			String s2 = value.substring(0, 2);
			Order order = Order.getOrder(s2);
			// 未知指令不处理
			if (order == null) {
				return;
			}
			// Codes 20, 21, 22, 24 and 30 pass the whole hex message on with state 2, while 23 and
			// 25 are only stored.
			switch (order) {
			case _20:
				CyberCloudUtil.this.OnConnectStateEvent(value, 2);
				break;

			case _21:
				CyberCloudUtil.this.OnConnectStateEvent(value, 2);
				break;

			case _22:
				CyberCloudUtil.this.OnConnectStateEvent(value, 2);
				break;

			case _23:
				sTr = value;
				break;
			case _25:
				sTr = value;
				break;
			case _30:
				CyberCloudUtil.this.OnConnectStateEvent(value, 2);
				break;

			case _24:
				CyberCloudUtil.this.OnConnectStateEvent(value, 2);
				break;
			case _35:
				// Joins the stored 23 or 25 message with hex characters 2 to 15 of this one, which
				// are its bytes 1 to 7. The message therefore needs at least 8 bytes, and a stored
				// message should already be present.
				CyberCloudUtil.this.OnConnectStateEvent(sTr + value.substring(2, 16), 2);
				break;
			case _33:
				CyberCloudUtil.this.OnConnectStateEvent(sTr + value.substring(2, 16), 2);
				break;

			case _40:
				// Passes bytes 1 to 7, as 14 hex characters, to the status parser.
				analysisBleState(value.substring(2, 16));
				break;

			default:
				break;
			}
		}
	}

	/*
	 * 蓝牙模块 状态值
	 */
	private void analysisBleState(String s16value) {
		// For "05aabbccddeeff" the split gives "0", "5", and then "aa" through "ff". Index 1, the
		// low digit of the first byte, selects the case.
		String[] sArr = stringSubstring(s16value);
		LowFour lowFour = LowFour.getLowFour(sArr[1]);
		// 未知状态不处理
		if (lowFour == null) {
			return;
		}
		switch (lowFour) {
		case _0:
			// Scan report: the six pairs, which are message bytes 2 to 7, become an address such
			// as "aa:bb:cc:dd:ee:ff".
			OnLeScanEvent(parseStringToMacString(sArr));
			break;
		case _1:			
			BLEValueUtil.parse16to10(sArr[0]);
			break;
		case _5:
			// The high digit of the first byte decides: 0 reports state 0, and any other digit
			// reports state 1, with no data string.
			if (BLEValueUtil.parse16to10(sArr[0]) == 0) {
				OnConnectStateEvent(null, 0);
			} else {
				OnConnectStateEvent(null, 1);
			}
			break;

		default:
			break;
		}
	}

	/*
	 * 云端SDK初始化回调
	 */
	public void InitCalBack(CSDK_Result result) {

	}

	/*
	 * 注册设备回调
	 */
	public void RegisterDIYDevInputMsgCallBack(CSDK_Result result,
			String dev_desc) {

	}

	public void DevOutputMsgCallBack(CSDK_Result result, String dev_desc,
			int dev_id) {

	}

	/**
	 * 初始化
	 * 
	 * @param context
	 */
	public void init(Context context) {
		// SDK callbacks are delivered to this object. Calling init again replaces both lists and
		// drops any registered watchers.
		CyberSDK.CSDK_Init(context, CyberCloudUtil.this);
		leScanList = new ArrayList<OnLeScanWatcher>();
		connectList = new ArrayList<OnConnectChangeWatcher>();
	}

	/**
	 * 透传模块 初始化
	 */
	public void initDevice() {
		// Registers whatever alias setDev_desc stored, so that call must come first.
		CyberSDK.CSDK_RegisterDIYDevInputMsg(dev_desc);
	}

	/**
	 * 设置设备ID
	 * 
	 * @param d_id
	 */
	public void setDeviceID(int d_id) {
		this.device_ID = d_id;
	}

	/**
	 * 获取设备ID
	 * 
	 * @return
	 */
	public int getDeviceID() {
		return this.device_ID;
	}

	/**
	 * 设置注册名name
	 * 
	 * @param desc
	 */
	public void setDev_desc(String desc) {
		this.dev_desc = desc;
	}

	/**
	 * 获取注册名name
	 * 
	 * @return
	 */
	public String getDev_desc() {
		return this.dev_desc;
	}

	/**
	 * 启动扫描设备
	 */
	public void startScanDevice() {
		// Each fixed command is 16 hex digits, or 8 bytes, starting with C0. The second byte is 00
		// here, 02 to stop scanning, and 08, 0A and 0C for the later commands.
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes("C000000000000000"), dev_desc,
				device_ID);
	}

	/**
	 * 停止扫描设备
	 */
	public void stopScanDevice() {
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes("C002000000000000"), dev_desc,
				device_ID);
	}

	/**
	 * 连接设备
	 * 
	 * @param mac
	 *            输入MAC值连接设备，各段为16进制数，以“:”分隔
	 */
	public void connectDevice(String mac) {
		// Builds "0C04" plus the six address bytes; disconnectDevice uses the same frame shape
		// with "0C06".
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes(parseMacStringToString(mac, "0C", "04")),
				dev_desc, device_ID);
	}

	/**
	 * 断开连接
	 * 
	 * @param mac
	 *            所连接设备的MAC值
	 */
	public void disconnectDevice(String mac) {
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes(parseMacStringToString(mac, "0C", "06")),
				dev_desc, device_ID);
	}

	/**
	 * 开始收发（忽略）
	 */
	public void startReadAndWrite() {
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes("C008000000000000"), dev_desc,
				device_ID);
	}

	/**
	 * 设备状态（是否连接上）
	 */
	public void sendState() {
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes("C00A000000000000"), dev_desc,
				device_ID);
	}

	/**
	 * 重置设备
	 */
	public void resetBle() {
		CyberSDK.CSDK_DevOutputMsg(
				parseHexStringToBytes("C00CAAAAAAAAAAAA"), dev_desc,
				device_ID);
	}

	/**
	 * 发送数据到模块
	 * 
	 * @param value
	 *            输入的数据
	 */
	public void sendToBle(String value) {
		// The value goes through parseHexStringToBytes, so spaces, colons and other non-hex
		// characters are dropped, and an odd last digit is ignored.
		CyberSDK.CSDK_DevOutputMsg(parseHexStringToBytes(value), dev_desc,
				device_ID);
	}

	/**
	 * 触发LeScan事件
	 * 
	 * @param mac
	 */
	private void OnLeScanEvent(String mac) {
		// Only the first watcher is called. get(0) throws IndexOutOfBoundsException if none has
		// been registered.
		OnLeScanWatcher onLeScanWatcher = (OnLeScanWatcher) leScanList.get(0);
		onLeScanWatcher.CyberOnLeScan(mac);

	}

	/**
	 * 触发ConnectState事件
	 * 
	 * @param valus
	 *            模块返回的数据
	 * @param state
	 *            状态 0、1：连接状态 2：携带数据
	 */
	private void OnConnectStateEvent(String valus, int state) {
		// Like the scan event, this needs a registered connect watcher.
		OnConnectChangeWatcher onConnctionStateChangeWatcher = (OnConnectChangeWatcher) connectList
				.get(0);
		onConnctionStateChangeWatcher.CyberOnConnect(valus, state);
	}

	/**
	 * 状态改变监听
	 * 
	 * @param watcher
	 */
	public void regOnConnectStatusWatcher(OnConnectChangeWatcher watcher) {
		// Replaces the list rather than adding to it, so only the latest watcher is kept.
		connectList = new ArrayList<OnConnectChangeWatcher>();
		connectList.add(watcher);
	}

	/**
	 * 扫描到设备监听
	 * 
	 * @param watcher
	 */
	public void regOnLeScanWatcher(OnLeScanWatcher watcher) {
		leScanList = new ArrayList<OnLeScanWatcher>();
		leScanList.add(watcher);
	}

	/**
	 * parse mac address to string --------------------------------------
	 * 
	 * @param mac
	 *            mac address
	 * @return string mac address
	 */
	private String parseMacStringToString(String mac, String commend, String aa) {
		String[] macStrs = mac.split(":");
		StringBuilder sb = new StringBuilder();
		// Each segment is a hex pair, as the scan reports them, and six are needed. Example:
		// "01:02:03:04:05:ff" with "0C", "04" gives "0C040102030405ff", which is 8 bytes.
		sb.append(aa).append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[0], 16)))
				.append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[1], 16)))
				.append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[2], 16)))
				.append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[3], 16)))
				.append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[4], 16)))
				.append(BLEValueUtil.parse10to16L2(Integer.valueOf(macStrs[5], 16)));

		sb.insert(0, commend);
		return sb.toString();
	}

	/**
	 * 将扫描到的字符串转换成disStr
	 * 
	 * @param str
	 * @return
	 */
	private String parseStringToMacString(String[] str) {
		String ss[] = str;
		return ss[2] + ":" + ss[3] + ":" + ss[4] + ":" + ss[5] + ":" + ss[6]
				+ ":" + ss[7];
	}

	/**
	 * parse a hex string to a byte array 将16进制字符串转化为16进制byte数组
	 * --------------------------------------
	 * 
	 * @param hex
	 *            hex string
	 * @return byte[] code as string type
	 */
	private byte[] parseHexStringToBytes(String hex) {

		// For "C0 02:00" the filter leaves "C00200", which gives the bytes 0xC0, 0x02 and 0x00.
		String tmp = hex.replaceAll("[^0-9a-fA-F]", "");
		byte[] bytes = new byte[tmp.length() / 2]; // 如果tmp的长度为单数，则最后一个字符被忽略。
		for (int i = 0; i < bytes.length; i++) {
			// Long.decode yields 0 to 255, and byteValue keeps the low 8 bits, so "ff" becomes the
			// byte -1.
			byte r = Long.decode("0x" + tmp.substring(i * 2, (i * 2) + 2))
					.byteValue();
			bytes[i] = r;
		}
		return bytes;
	}

	/**
	 * 将16进制byte数组转成String
	 * 
	 * @param src
	 *            16进制byte数组
	 * @return 字符串
	 */
	private String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			// Masking removes the sign, so byte -1 gives "ff". Single digits are padded, so 5
			// gives "05", and all output is lowercase.
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	private enum LowFour {

		_0("0"), _1("1"), _3("3"), _5("5"), _7("7"), _9("9"), _B("B");

		private String _16value;

		private LowFour(String _16value) {
			this._16value = _16value;
		}

		/**
		 * Exact, case-sensitive match; an unknown digit returns null, which analysisBleState
		 * ignores.
		 */
		public static LowFour getLowFour(String _16value) {

			for (LowFour order : LowFour.values()) {
				if (_16value.equals(order._16value)) {
					return order;
				}
			}
			return null;
		}
	}

	private enum Order {

		_20("20"), _21("21"), _22("22"), _23("23"), _24("24"), _25("25"), _30("30"), _33(
				"33"), _35("35"), _40("40");

		private String _16value;

		private Order(String _16value) {
			this._16value = _16value;
		}

		/**
		 * Exact, case-sensitive match on the two hex digits; an unknown code returns null, and
		 * that message is dropped.
		 */
		public static Order getOrder(String _16value) {

			for (Order order : Order.values()) {
				if (_16value.equals(order._16value)) {
					return order;
				}
			}
			return null;
		}
	}

	/*
	 * 拆分状态数据：前两位各取1个字符，其余每2个字符一组
	 */
	private String[] stringSubstring(String s) {
		// Sized for a 14-character status string: two single characters followed by six pairs.
		String[] ss = new String[8];
		int count = 0;
		for (int i = 0; i < s.length(); i++) {
			if (i == 0 || i == 1) {
				ss[count++] = s.substring(i, i + 1);
			} else {
				ss[count++] = s.substring(i, i + 2);
				i++;
			}
		}
		return ss;
	}
}
