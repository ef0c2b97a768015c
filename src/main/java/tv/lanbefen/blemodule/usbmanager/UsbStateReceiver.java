/*
 * Watches for USB device detach and resets the USB state when it happens. Any broadcast other than
 * media mounted or checking marks the dongle disconnected and ends the PL2303 driver once. It then
 * clears UsbUtil's isRun flag and sends message 3 to UsbUtil's handler.
 */
package tv.lanbefen.blemodule.usbmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbManager;
import android.util.Log;

import tv.lanbefen.blemodule.Contans;
import tv.lanbefen.blemodule.util.UsbUtil;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class UsbStateReceiver extends BroadcastReceiver
{
	private static final String ACTION = "android.hardware.usb.action.USB_STATE";
	private static final String TAG = "UsbStateReceiver";

	private Context mContext;
	private PL2303Driver mSerial;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(TAG, "" + intent.getAction());
		if (intent.getAction().equals(ACTION))
		{

		}
		// Media mount and check broadcasts are ignored, so they do not tear down the serial link.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_CHECKING))
		{
			return;

		}
		Contans.usbConnectState = false;
		if (mSerial != null)
		{
			mSerial.end();
			// Nulled after end, so a repeated broadcast does not end the driver twice.
			mSerial = null;
		}
		UsbUtil.getInstance().isRun = false;
		UsbUtil.getInstance().handler.sendEmptyMessage(3);
	}

	public UsbStateReceiver(Context con, PL2303Driver serial)
	{
		mContext = con;
		mSerial = serial;
		Log.d(TAG, "" + mContext);
	}

	/**
	 * Only detach events are registered; unRegisterReceiver must come after this, as Android
	 * rejects unregistering a receiver that is not registered.
	 */
	public void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		mContext.registerReceiver(this, filter);
	}

	public void unRegisterReceiver()
	{
		mContext.unregisterReceiver(this);
	}

}
