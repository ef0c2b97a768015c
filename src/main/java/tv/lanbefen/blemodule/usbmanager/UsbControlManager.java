/*
 * Drives one USB connection for one device type and turns connect-status reports into callback
 * states. connect starts the link and saves the address as the auto-connect address for curDevice.
 * A success report creates the device object, registers this manager in the connect manager's
 * devides map, and one second later starts a security loop. The loop calls setSecurity every 50
 * seconds. Failure reports send a disconnected state, remove the map entry and clear the handler
 * queue, which ends that loop. Sport data reports go to the device object, so they need a prior
 * success report.
 */
package tv.lanbefen.blemodule.usbmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import tv.lanbefen.blemodule.ablilty.ISecurityable;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.device.DeviceFactory;
import tv.lanbefen.blemodule.manager.CPAddressManager;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.usbwatcher.UsbOnConnectChangeWatcher;
import tv.lanbefen.blemodule.util.UsbUtil;

public class UsbControlManager implements UsbOnConnectChangeWatcher, Handler.Callback
{

	private Context context;

	private final String TAG = "UsbControlManager";

	private UsbUtil usbUtil = null;

	private CPCallBack callBack;

	private CPDevice curDevice = null;

	private String curMac;

	private String curNum;
	private UsbConnectManager usbConnectManager = null;
	private Handler handler = new Handler(this);
	/**
	 * Re-arms the loop by sending message 0; handleMessage reacts the same way to any message.
	 */
	private Runnable securityRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			handler.sendEmptyMessage(0);
		}
	};

	private BaseDevice baseDevice = null;

	public UsbControlManager(Context context, UsbUtil usbUtil, CPCallBack callBack, CPDevice cpDevice,
			UsbConnectManager usbConnectManager)
	{
		this.context = context;
		this.usbUtil = usbUtil;
		this.callBack = callBack;
		this.curDevice = cpDevice;
		this.usbConnectManager = usbConnectManager;
		usbUtil.regOnConnectStatusWatcher(this);
	}

	@Override
	public void UsbOnConnect(String values, int command)
	{
		switch (command)
		{
			case 0:
				Log.d("connect", "连接成功");
				callBack.onStateChanged(CPDeviceState.STATE_CONNECTED);
				// The device object is built only once per manager; RIDING is built as RIDING_V3,
				// while the type set just after stays curDevice.
				if (baseDevice == null)
				{
					if (curDevice.equals(CPDevice.RIDING))
					{
						baseDevice = DeviceFactory.createDevice(CPDevice.RIDING_V3, context, callBack);
					}
					else
					{
						baseDevice = DeviceFactory.createDevice(curDevice, context, callBack);
					}

				}
				baseDevice.setDeviceType(curDevice);
				CPDeviceState state = CPDeviceState.STATE_OK;
				state.setDevice(baseDevice.getDeviceType());
				callBack.onStateChanged(state);
				baseDevice.setAddress(values);
				usbConnectManager.setCurDevice(baseDevice.getDeviceType());
				// Makes this manager the one the connect manager uses for disconnectDevice and
				// getDevice.
				usbConnectManager.getDevices().put(baseDevice.getDeviceType(), this);
				handler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						handler.sendEmptyMessage(3);
					}
				}, 1000);
				break;
			case 1:
				error();
				break;
			case 2:
				error();
				break;
			case 3:
				// 运动数据
				if (values != null)
				{
					Log.d("23+33", values+"@@@@@@@@@@@@");
				}
				// Needs baseDevice from an earlier command 0; the case then falls into default.
				baseDevice.sportData(values);
			default:
				break;
		}
	}

	public void connect(String address, String baseNum)
	{
		this.curMac = address;
		this.curNum = baseNum;
		usbUtil.startConnectDevice(address, baseNum);
		// Saved as the auto address, so a later scan of this address is picked for connection
		// again.
		CPAddressManager.setAutoAddress(context, curDevice, address);
	}

	public void disconnect()
	{
		usbUtil.disconnectDevice(curMac, curNum);

	}

	public BaseDevice getDevice()
	{
		return baseDevice;
	}

	private void error()
	{
		CPDeviceState state = CPDeviceState.STATE_DISCONNECTED;
		state.setDevice(curDevice);
		callBack.onStateChanged(state);
		usbConnectManager.getDevices().remove(curDevice);
		// Clearing pending callbacks and messages stops further repeats after an error.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean handleMessage(Message msg)
	{
		try
		{
			// A device without ISecurityable, or a null baseDevice, throws here; the catch then
			// stops the loop.
			ISecurityable securityable = (ISecurityable) baseDevice;
			securityable.setSecurity();
			if (securityRunnable != null)
			{
				// Reschedules itself every 50 seconds until error clears the handler or the cast
				// fails.
				handler.postDelayed(securityRunnable, 50000);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			handler.removeCallbacks(securityRunnable);
		}
		return false;
	}

}
