/*
 * Wraps the system WifiManager as a process-wide singleton. The first getInstance call stores the
 * manager in a static field, creates a Wi-Fi lock, binds a Handler to the main looper and acquires
 * the lock. Connecting by name goes from connectToWifiForSSID through getVisibleConfigNetworkId,
 * which picks a saved config for the SSID and may check it against scan results, into
 * connectToNetwork, which tries a hidden connect method through reflection and falls back to
 * connectConfiguration. createConfiguration and addWifiConfig build and register new networks, and
 * the scan helpers match SSIDs after stripping quote characters. StartScanTask reads the static
 * manager directly, so an instance must exist before startScan is used.
 */
package com.talvelio.api.lling.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.talvelio.api.lling.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wi-Fi管理类
 */
public class WifiAdmin {
	static {
		// Turns on logging for the "WifiAdmin" tag as soon as the class loads, before any instance
		// exists.
		Logger.setLogEnabled("WifiAdmin", true);
	}

	// 一个wifi管理类的实例
	static WifiManager wifiManager;
	// wifilock
	private WifiManager.WifiLock wifiLock;

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static WifiAdmin instance;

	/**
	 * Bound to the main looper in the constructor, so posted scan tasks run on the main thread.
	 */
	private Handler handler = null;

	private WifiAdmin(Context context) {
		// 取得WifiManager对象
		wifiManager = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// 创建wifiLock
		wifiLock = wifiManager.createWifiLock("LLING_WIFI");
		handler = new Handler(context.getMainLooper());
		// The lock is taken at construction, and nothing in this class releases it.
		acquireWifiLock();
	}

	/**
	 * Only the Context from the first call is used; later calls return the same instance and
	 * ignore their argument.
	 */
	public static WifiAdmin getInstance(Context context) {
		if (instance == null) {
			instance = new WifiAdmin(context);
		}
		return instance;
	}

	private final static String TAG = "WifiAdmin";

	/**
	 * 采用反射去连接wifi，请确保networkId有效
	 */
	private Method connectWifiByReflect(int netId) {
		Method connectWifiByReflectMethod = null;

		// API 17 and up looks for a declared method named "connect" (case-insensitive) whose first
		// parameter is int and calls it with (netId, null). API 14 and 15 look for
		// "connectNetwork" instead and pass only netId. Any other level, including 16, falls
		// through to return null.
		if (Build.VERSION.SDK_INT >= 17) {
			Logger.log(TAG, "connectWifiByReflectMethod road 1");
			// 反射方法： connect(int networkId, WifiManager.ActionListener listener)
			// ，需要两个参数，一个是int型的networkId，一个是WifiManager.ActionListener
			Class<?> wifiManagerClass = wifiManager.getClass();
			Method[] methods = wifiManagerClass.getDeclaredMethods();
			// When several declared methods match, the last one in the array is the one used.
			for (Method methodSub : methods) {
				Logger.log(TAG, "methodSub:" + methodSub.getName());
				if ("connect".equalsIgnoreCase(methodSub.getName())) {
					Class<?>[] types = methodSub.getParameterTypes();
					if (types != null && types.length > 0) {
						if ("int".equalsIgnoreCase(types[0].getName()))
							connectWifiByReflectMethod = methodSub;
					}
				}
			}

			if (connectWifiByReflectMethod != null) {
				try {
					// listener传入null
					connectWifiByReflectMethod.invoke(wifiManager, netId, null);
					// Returning the Method only means invoke did not throw, not that the device
					// has joined the network.
					return connectWifiByReflectMethod;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(TAG, "connectWifiByReflectMethod Android "
							+ Build.VERSION.SDK_INT + " error!");
				}
			}
		} else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
			Logger.log(TAG, "connectWifiByReflectMethod road 3");
			Class<?> wifiManagerClass = wifiManager.getClass();
			Method[] methods = wifiManagerClass.getDeclaredMethods();
			for (Method methodSub : methods) {
				if ("connectNetwork".equalsIgnoreCase(methodSub.getName())) {
					Class<?>[] types = methodSub.getParameterTypes();
					if (types != null && types.length > 0) {
						if ("int".equalsIgnoreCase(types[0].getName()))
							connectWifiByReflectMethod = methodSub;
					}
				}
			}

			if (connectWifiByReflectMethod != null) {
				try {
					connectWifiByReflectMethod.invoke(wifiManager, netId);
					return connectWifiByReflectMethod;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log(TAG, "connectWifiByReflectMethod Android "
							+ Build.VERSION.SDK_INT + " error!");
				}
			}
		}

		return null;
	}

	/**
	 * 创建wifi对象
	 * 
	 * @param ssid
	 * @return
	 */
	private WifiConfiguration createConfig(String ssid) {
		// All five bitsets start empty, so only the flags set in createConfiguration apply.
		WifiConfiguration config = new WifiConfiguration();
		config.allowedAuthAlgorithms.clear();
		config.allowedGroupCiphers.clear();
		config.allowedKeyManagement.clear();
		config.allowedPairwiseCiphers.clear();
		config.allowedProtocols.clear();
		// The SSID is stored exactly as passed, with no quotes added, unlike the password below.
		config.SSID = ssid;
		return config;
	}

	public WifiConfiguration createConfiguration(String SSID, String pwd) {
		WifiConfiguration wifiConfiguration = createConfig(SSID);
		// A null, empty or whitespace-only password gives an open network with key management
		// NONE. For example, "   " trims to empty and takes this branch.
		if (null == pwd || TextUtils.isEmpty(pwd.trim())) {
			Logger.log(TAG, "null == pwd || TextUtils.isEmpty(pwd)");
			wifiConfiguration.hiddenSSID = false;
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		} else {
			Logger.log(TAG, "! (null == pwd || TextUtils.isEmpty(pwd))");
			// 64位十六进制密钥直接使用，其他密码需加双引号
			if (pwd.matches("[0-9A-Fa-f]{64}")) {
				wifiConfiguration.preSharedKey = pwd;
			} else {
				wifiConfiguration.preSharedKey = '"' + pwd + '"';
			}
			// Only networks with a password are marked hidden; the open branch sets false.
			wifiConfiguration.hiddenSSID = true;
			wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP); 
			wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP); 
			wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP); 
			wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
		}
		return wifiConfiguration;
	}

	/**
	 * 打开wifi功能
	 * 
	 * @return
	 */
	public boolean openWifi() {
		// Reports true without asking the system when Wi-Fi is already on. Otherwise it returns
		// the result of the enable request.
		boolean bRet = true;
		if (!wifiManager.isWifiEnabled()) {
			bRet = wifiManager.setWifiEnabled(true);
		}
		return bRet;
	}

	public boolean connectToNetwork(int networkId) {

		Logger.log(TAG, "connectToWifiForSSID.networkId=" + networkId);
		boolean bret = false;
		// Negative ids are never connected. Reflection is tried first, and
		// connectConfiguration only runs when it returns null.
		if (networkId >= 0) {
			// A null result covers both a failed invoke and an API level with no reflective path.
			if (connectWifiByReflect(networkId) == null) {
				bret = connectConfiguration(networkId);
			} else {
				bret = true;
			}
		}
		return bret;
	}

	public boolean addWifiConfig(WifiConfiguration config) {
		// addNetwork gives the new network id; the id itself is logged and then dropped, and only
		// the boolean reaches the caller.
		int addId = wifiManager.addNetwork(config);
		Logger.log(TAG, "addWifiConfig.addId=" + addId);
		// addNetwork gives -1 on failure. Any id of 0 or above is reported as true here.
		if (addId >= 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 连接ssid的Wifi配置
	 * 
	 * @param ssid
	 * @return
	 */
	public boolean connectToWifiForSSID(String ssid) {
		// -1 from the lookup means no usable saved config, so nothing is attempted and false is
		// returned.
		int networkId = getVisibleConfigNetworkId(ssid);
		Logger.log(TAG, "connectToWifiForSSID.networkId=" + networkId);
		if (networkId >= 0) {
			return connectToNetwork(networkId);
		} else {
			return false;
		}
	}

	/**
	 * 获取已保存的ssid网络配置的networkId
	 */
	public int getVisibleConfigNetworkId(String ssid) {
		// 先获取该ssid的所有config；
		int configSize = 0;
		// Returns -1 when nothing matches, which callers read as "not found". When several configs
		// share the SSID, the last match wins. CURRENT and ENABLED configs are taken as they are.
		// Any other status counts only while the SSID shows up in the scan results.
		int networkId = -1;
		// A null list (null or empty SSID) and an empty list both leave networkId at -1.
		List<WifiConfiguration> configList = getConfigListBySsid(ssid);
		if (configList != null) {
			configSize = configList.size();
			if (configSize > 0) {
				for (WifiConfiguration config : configList) {
					Logger.log(TAG, "getVisibleConfigNetworkId config.ssid="
							+ config.SSID + ",networkID = " + config.networkId
							+ ",statu=" + config.status);
					switch (config.status) {
					case WifiConfiguration.Status.CURRENT:
						networkId = config.networkId;
						break;
					case WifiConfiguration.Status.ENABLED:
						networkId = config.networkId;
						break;
					default:
						// The scan results are read again for every config that is neither CURRENT
						// nor ENABLED.
						if (isScanSSIDExist(ssid)) {
							networkId = config.networkId;
						}
						break;
					}
				}
			}
		}
		return networkId;
	}

	/**
	 * 根据networkId获取配置
	 */
	public WifiConfiguration getConfigurationById(int networkId) {
		WifiConfiguration wifiConfiguration = null;
		// Returns the first config with that id, or null. connectConfiguration passes the result
		// straight to updateNetwork.
		for (WifiConfiguration c : getConfiguredNetworksOrEmpty()) {
			if (c.networkId == networkId) {
				wifiConfiguration = c;
				break;
			}
		}
		return wifiConfiguration;
	}

	/**
	 * 获取WiFi锁
	 */
	public void acquireWifiLock() {
		// The isHeld check keeps repeat calls from acquiring a reference-counted lock more than
		// once.
		if (!wifiLock.isHeld()) {
			wifiLock.acquire();
		}
	}

	/**
	 * 获取当前已经保存的无线网络连接
	 * 
	 * @return
	 */
	public List<WifiConfiguration> getConfiguredNetworks() {
		// Passes on the platform's list as is, which may be null; the internal loops go through
		// getConfiguredNetworksOrEmpty instead.
		return wifiManager.getConfiguredNetworks();
	}

	/**
	 * Turns a null list into an empty one so the loops below need no null check.
	 */
	private List<WifiConfiguration> getConfiguredNetworksOrEmpty() {
		List<WifiConfiguration> list = getConfiguredNetworks();
		return list != null ? list : new ArrayList<WifiConfiguration>();
	}

	public List<WifiConfiguration> getConfigListBySsid(String SSID) {
		List<WifiConfiguration> configList = null;
		// Returns null for a null or empty SSID and an empty list when nothing matches. A stored
		// SSID matches either raw or in double quotes, so Home matches both Home and "Home".
		if (SSID != null && !TextUtils.isEmpty(SSID)) {
			configList = new ArrayList<WifiConfiguration>();
			for (WifiConfiguration config : getConfiguredNetworksOrEmpty()) {
				if (SSID.equals(config.SSID)
						|| ("\"" + SSID + "\"").equals(config.SSID)) {
					configList.add(config);
				}
			}
		}
		return configList;
	}

	/**
	 * 连接指定ID
	 * 
	 * @param index
	 */
	public boolean connectConfiguration(int index) {

		Logger.log(TAG, "connetionConfiguration networkId=" + index);
		// The steps run in order: disconnect, enableNetwork with disableOthers set to true,
		// saveConfiguration, updateNetwork with the config found by id, then reconnect. Only
		// enableNetwork's result is returned, so a failure in the later calls does not show in the
		// boolean.
		wifiManager.disconnect();
		boolean isSuccess = wifiManager.enableNetwork(index, true);
		Logger.log(TAG, "isSuccess=" + isSuccess);

		wifiManager.saveConfiguration();
		wifiManager.updateNetwork(getConfigurationById(index));
		wifiManager.reconnect();
		return isSuccess;
	}

	/**
	 * 得到周围的wifi热点
	 * 
	 * @return
	 */
	public List<ScanResult> getScanResults() {
		// Returns whatever the last finished scan left; it does not start a new scan.
		return wifiManager.getScanResults();
	}

	/**
	 * Quotes are removed from each scan SSID but not from the argument, so Home matches a scanned
	 * "Home", while a quoted "Home" passed in matches nothing. Empty input and a null or empty
	 * scan list both give false.
	 */
	public boolean isScanSSIDExist(String mSSID) {
		Logger.log(TAG, "isScanSSIDExist:" + mSSID);		
		boolean isExist = false;
		if (TextUtils.isEmpty(mSSID)) {
			return isExist;
		} else {
			List<ScanResult> scanResultList = getScanResults();
			if (scanResultList != null && scanResultList.size() != 0) {
				for (ScanResult res : scanResultList) {
					String sSID = res.SSID.replace("\"", "");
					if (mSSID.equals(sSID)) {
						isExist = true;
						break;
					}
				}
			} else {
				return isExist;
			}
		}
		return isExist;
	}
	
	/**
	 * 根据ssid返回配置文件
	 * 
	 * @param sSid
	 * @return
	 */
	public WifiConfiguration getConfigBySsid(String sSid) {
		// Both double and single quotes are removed from each stored SSID before comparing, so a
		// stored 'Cafe' matches Cafe. The first match wins.
		if (sSid == null || TextUtils.isEmpty(sSid)) {
			return null;
		}
		for (WifiConfiguration config : getConfiguredNetworksOrEmpty()) {
			String configSSID = config.SSID;
			String remove = configSSID.replace("\"", "");
			String remove1 = remove.replace("'", "");
			if (sSid.equals(remove1)) {
				return config;
			}
		}
		return null;
	}

	/**
	 * 得到以ssid为键的扫描结果
	 * 
	 * @return
	 */
	public HashMap<String, ScanResult> getScanResultMap() {
		// Gives null, not an empty map, when there are no results.
		List<ScanResult> scanResultList = getScanResults();
		if (scanResultList == null || scanResultList.size() == 0) {
			return null;
		}
		HashMap<String, ScanResult> map = new HashMap<String, ScanResult>();
		for (ScanResult scanResult : scanResultList) {
			String t = scanResult.SSID;
			// The key has every ', * and " removed. APs that share a cleaned SSID collide, and the
			// later result overwrites the earlier one.
			String t0 = t.replace("'", "");
			String t1 = t0.replace("*", "");
			String key = t1.replace("\"", "");
			map.put(key, scanResult);
		}
		return map;
	}

	/**
	 * 查找wifi热点
	 */
	public void startScan() {
		// Returns as soon as the task is queued; results appear later through getScanResults.
		handler.post(new StartScanTask(this));
	}

	/**
	 * 获取当前连接的wifi名, 可能为空
	 * 
	 * @return
	 */
	public String getConnectedSSID() {
		WifiInfo wifiInfo = getConnectionInfo();
		// Null when there is no connection info or its SSID is empty. Otherwise the SSID is
		// returned with its surrounding quotes removed.
		if (wifiInfo == null || TextUtils.isEmpty(wifiInfo.getSSID())) {
			return null;
		}
		return wifiInfo.getSSID().replace("\"", "");
	}

	/**
	 * 得到连接的wifi信息
	 * 
	 * @return
	 */
	public WifiInfo getConnectionInfo() {
		return wifiManager.getConnectionInfo();
	}

	/**
	 * 获取网关的IP
	 * 
	 * @return
	 */
	public String getGatewayIp() {
		DhcpInfo dhcpinfo = wifiManager.getDhcpInfo();
		// The DHCP gateway is an int address, formatted here as dotted IPv4 text by
		// Formatter.formatIpAddress.
		return Formatter.formatIpAddress(dhcpinfo.gateway);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

}
