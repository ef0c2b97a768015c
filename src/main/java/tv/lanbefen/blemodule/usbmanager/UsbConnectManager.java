/*
 * Finds and connects devices through a USB dongle driven by the UsbUtil singleton. When the dongle
 * reports ready (state 0), scanning starts, and UsbOnScan keeps each accepted address together
 * with its num. Each new address goes through the handler, which picks it for connection if it
 * matches a saved auto-connect address. A later state 2 then creates a UsbControlManager for that
 * address. That manager registers itself in devides, which disconnectDevice and getDevice read.
 * The global Contans.usbConnectState is shared with the USB watchers and decides whether startScan
 * must re-initialise the dongle first.
 */
package tv.lanbefen.blemodule.usbmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.bean.CPBluetoothDevice;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.cybercloudmanager.BaseConnect;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.manager.CPAddressManager;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.usbwatcher.OnUsbScanWatcher;
import tv.lanbefen.blemodule.usbwatcher.UsbStateChangeWatcher;
import tv.lanbefen.blemodule.util.UsbUtil;
import tv.lanbefen.netmodule.bean.Lyaddress;
import tv.lanbefen.netmodule.bean.LyaddressResult;
import tv.lanbefen.utils.toast.ToastUtil;

public class UsbConnectManager implements OnUsbScanWatcher, UsbStateChangeWatcher, BaseConnect, Handler.Callback
{

	private final String TAG = "UsbConnectManager";

	private Context context;

	private CPCallBack callBack;

	/**
	 * Stays null until startScan or setCurDevice sets it; NONE works as a wildcard, so scans
	 * accept every known type and handleMessage picks the type from the saved addresses.
	 */
	private CPDevice curDevice = null;

	private UsbUtil usbUtil;

	/**
	 * Address waiting to be connected; it is set by connectDevice or autoConnectDevice and used
	 * and cleared when state 2 arrives.
	 */
	private String curMac;

	private boolean isToast;

	/**
	 * Parallel lists: dataNum holds, at the same index, the num reported with each address in
	 * dataMac, so both are always cleared together.
	 */
	private List<String> dataMac = new ArrayList<String>();
	private List<String> dataNum = new ArrayList<String>();

	private int timeout;

	/**
	 * Two-character codes compared with characters 3 and 4 of a scanned address in
	 * isLocalBlueTooth.
	 */
	private final String ridingAddress = "f0";
	private final String shakingAddress = "f3";
	private final String runningAddress = "f1";
	private final String abpowerAddress = "f4";
	private final String empowerAddress = "f5";

	/**
	 * True once the dongle has reported state 0, so startScan can scan at once instead of waiting
	 * for init.
	 */
	private boolean isCheck = false;

	/**
	 * Forcing usbConnectState to false makes the first startScan call init; the watchers are
	 * registered before setup so reports are received from setup onward.
	 */
	public UsbConnectManager(Context context, CPCallBack callBack)
	{
		this.context = context;
		this.callBack = callBack;
		usbUtil = UsbUtil.getInstance();
		Contans.usbConnectState = false;
		usbUtil.regOnUsbStateWatcher(this);
		usbUtil.regOnLeScanWatcher(this);
		usbUtil.setup(context);
	}

	@Override
	public void UsbState(int state, CPDevice cpDevice)
	{

		switch (state)
		{
			case 0:
				Contans.usbConnectState = true;
				dataMac.clear();
				dataNum.clear();
				timeout = 0;
				// Scans for the type chosen by the last startScan; curDevice may still be null if
				// no scan was requested.
				usbUtil.startScanDevice(curDevice);
				isCheck = true;
				break;
			case 1:
				Contans.usbConnectState = false;
				isCheck = false;
				// Retry count: startScan resets it to 0 and calls init, then each state 1 retries
				// init while the count is below 10, so at most nine retries follow.
				timeout++;
				// The toast is shown once per startScan, which clears isToast.
				if (!isToast)
				{
					isToast = true;
					ToastUtil.toastShort(context, "请插入蓝牙棒");
				}
				if (timeout < 10)
				{
					usbUtil.init(context, cpDevice);
				}
				break;
			case 2:
				// Only acts when an address was chosen, and the case then falls into default,
				// which just breaks.
				if (curMac != null)
				{
					Message msg = Message.obtain();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			default:
				break;
		}
	}

	@Override
	public void UsbOnScan(String address, String num)
	{
		Log.d("address", address + "---" + num);
		// A known address only gets its num refreshed; it is not reported again.
		if (dataMac.contains(address))
		{
			dataNum.set(dataMac.indexOf(address), num);
		}
		if (address != null && num != null && !dataMac.contains(address))
		{
			// New addresses are kept only if their type code fits curDevice or they appear in the
			// stored network list.
			if (isCurDevice(address) || isNetAddress(address))
			{
				dataMac.add(address);
				dataNum.add(num);
				findDevice("DefaultName", address);
				callBack.onDevicesChanged(address, "DefaultName");
			}
		}
	}

	/**
	 * Handler(Callback) binds to the constructing thread's looper, so scan results are handled on
	 * that thread.
	 */
	private Handler handler = new Handler(this);

	private void findDevice(String name, String address)
	{
		Message msg = Message.obtain();
		msg.what = 1;
		CPBluetoothDevice cpBluetoothDevice = new CPBluetoothDevice();
		cpBluetoothDevice.macAddress = address;
		cpBluetoothDevice.name = name;
		msg.obj = cpBluetoothDevice;
		handler.sendMessage(msg);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:

				Log.i(TAG, "curDevice***" + curDevice);
				Log.i(TAG, "address***" + CPAddressManager.getAutoAddress(context, curDevice));
				CPBluetoothDevice cpBluetoothDevice = (CPBluetoothDevice) msg.obj;
				// With no type chosen, every type whose saved address matches sets curDevice; if
				// several match, the last in declaration order wins.
				if (curDevice == CPDevice.NONE)
				{
					for (CPDevice temp : CPDevice.values())
					{
						String address = CPAddressManager.getAutoAddress(context, temp);
						if (address != null)
						{
							if (address.equals(cpBluetoothDevice.macAddress))
							{
								curDevice = temp;
								connectDevice(cpBluetoothDevice.macAddress);
							}
						}
					}
				}
				else
				{
					if (cpBluetoothDevice.macAddress.equals(CPAddressManager.getAutoAddress(context, curDevice)))
					{
						autoConnectDevice(cpBluetoothDevice.macAddress);
					}
				}

				break;
			// Expects curMac to be in dataMac, so its num is found at the same index; clearing
			// curMac stops a later state 2 from connecting twice.
			case 2:
				UsbControlManager usbControlManager = new UsbControlManager(context, usbUtil, callBack, curDevice, this);
				usbControlManager.connect(curMac, dataNum.get(dataMac.indexOf(curMac)));
				curMac = null;
				break;

			default:
				break;
		}
		return false;
	}

	@Override
	public void startScan(CPDevice cpDevice)
	{
		curMac = null;
		dataMac.clear();
		dataNum.clear();
		Log.d("isCheck", isCheck + "----" + Contans.usbConnectState);
		curDevice = cpDevice;
		// If the dongle is not ready, init is retried from scratch and scanning waits for state 0
		// in UsbState.
		if (!Contans.usbConnectState)
		{
			isCheck = false;
			timeout = 0;
			isToast = false;
			usbUtil.init(context, cpDevice);
		}
		if (isCheck)
			usbUtil.startScanDevice(cpDevice);

	}

	@Override
	public void stopScan()
	{
	}

	@Override
	public void connectDevice(String address)
	{
		// Only records the address; the connection itself starts when the dongle reports state 2.
		curMac = address;
	}

	public void autoConnectDevice(String address)
	{
		curMac = address;
		Toast.makeText(context, "自动连接中", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void disconnectDevice()
	{
		UsbControlManager usbControlManager = devides.get(curDevice);
		if (usbControlManager != null)
		{
			usbControlManager.disconnect();
		}
	}

	@Override
	public BaseDevice getDevice()
	{
		UsbControlManager usbControlManager = devides.get(curDevice);
		if (usbControlManager != null)
		{
			return usbControlManager.getDevice();
		}
		else
		{
			return null;
		}
	}

	@Override
	public void setCurDevice(CPDevice curDevice)
	{
		this.curDevice = curDevice;

	}

	/**
	 * Filled by UsbControlManager after a successful connect and emptied by its error path; keyed
	 * by device type.
	 */
	private HashMap<CPDevice, UsbControlManager> devides = new HashMap<CPDevice, UsbControlManager>();

	public HashMap<CPDevice, UsbControlManager> getDevices()
	{
		return devides;
	}

	private boolean isCurDevice(String macAddress)
	{
		// An address counts only if its code matches a type and curDevice is that type or NONE.
		boolean ridingBool = isLocalBlueTooth(CPDevice.RIDING, macAddress)
				&& (curDevice == CPDevice.RIDING || curDevice == CPDevice.NONE);
		boolean runningBool = isLocalBlueTooth(CPDevice.RUNING, macAddress)
				&& (curDevice == CPDevice.RUNING || curDevice == CPDevice.NONE);
		boolean shakingBool = isLocalBlueTooth(CPDevice.SHAKING, macAddress)
				&& (curDevice == CPDevice.SHAKING || curDevice == CPDevice.NONE);
		boolean abpowerBool = isLocalBlueTooth(CPDevice.ABPOWER, macAddress)
				&& (curDevice == CPDevice.ABPOWER || curDevice == CPDevice.NONE);
		boolean empowerBool = isLocalBlueTooth(CPDevice.EMPOWER, macAddress)
				&& (curDevice == CPDevice.EMPOWER || curDevice == CPDevice.NONE);
		boolean result = ridingBool || runningBool || shakingBool || abpowerBool || empowerBool;

		return result;
	}

	private boolean isLocalBlueTooth(CPDevice device, String macAddress)
	{
		String address = null;
		switch (device)
		{
			case RIDING:
				address = ridingAddress;
				break;
			case RUNING:
				address = runningAddress;
				break;
			case SHAKING:
				address = shakingAddress;
				break;
			case ABPOWER:
				address = abpowerAddress;
				break;
			case EMPOWER:
				address = empowerAddress;
				break;

			default:
				break;
		}
		if (address != null)
		{
			// For "AA:f1:22:33", substring(3, 5) is "f1", which matches RUNING; the address needs
			// at least five characters, and the compare is case sensitive.
			if (macAddress.substring(3, 5).equals(address))
				return true;
		}
		return false;

	}

	private boolean isNetAddress(String macaddress)
	{
		SharedPreferences share = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		String address = share.getString("net_address", "");
		Gson gson = new Gson();
		boolean isNetAddress = false;
		try
		{
			// Any exception, such as the netmodule class being absent, malformed JSON or a short
			// address, leaves the result false.
			Class.forName("tv.lanbefen.netmodule.bean.LyaddressResult");
			LyaddressResult result = gson.fromJson(address, LyaddressResult.class);
			if (result != null)
			{
				if (result.address != null)
				{
					List<Lyaddress> list = result.address;
					// The first eight characters, e.g. "AA:BB:CC" from "AA:BB:CC:DD:EE:FF", are
					// looked for inside each stored address.
					String address2 = macaddress.substring(0, 8);
					for (Lyaddress temp : list)
					{
						if (temp.address.contains(address2))
						{
							isNetAddress = true;
							break;
						}
					}

				}
			}
		}
		catch (Exception e)
		{

		}
		return isNetAddress;
	}

}
