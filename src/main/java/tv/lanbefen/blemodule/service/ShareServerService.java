/*
 * Exposes device settings and readings to other apps through an IShareServer binder and keeps a
 * proxy back to one client. Binding this service also binds BLEService in the same process. Once
 * that connection arrives, the stub's getters and setters forward to it. Before then, getters
 * return -1, false or null and setters do nothing. registerService lets a caller name an action
 * for its own service, which this service then binds so that the static clientService holds an
 * IShareClient proxy. getDeviceType turns the connected device's CPDevice kind into a number.
 */
package tv.lanbefen.blemodule.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import tv.lanbefen.blemodule.aidl.IShareClient;
import tv.lanbefen.blemodule.aidl.IShareServer;
import tv.lanbefen.blemodule.device.BaseDevice;
import tv.lanbefen.blemodule.type.CPDevice;
import tv.lanbefen.blemodule.util.DataCache;

public class ShareServerService extends Service {
	
    /**
     * Proxy to the most recently connected client service; whichever registered client connects
     * last wins, and it returns to null when that client disconnects.
     */
    public static IShareClient clientService = null;
	private BLEService  bleService;
	/**
	 * Connection to the in-process BLEService; the cast in onServiceConnected relies on BLEService
	 * handing back its own BLEBinder object within this process.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			BLEService.BLEBinder bleBinder = (BLEService.BLEBinder) service;
            bleService = bleBinder.getService();
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		// bindService is asynchronous, so bleService stays null until onServiceConnected runs, and
		// calls made right after binding get the fallback results. Each onBind call issues another
		// bind with the same connection.
		Intent bleService = new Intent(this,BLEService.class);
    	this.bindService(bleService, serviceConnection, Context.BIND_AUTO_CREATE);
		return shareServer;
	}
	
    private IShareServer.Stub shareServer = new IShareServer.Stub() {
		
		@Override
		public void registerService(final String action) throws RemoteException {
			 // A fresh connection is made on each call, so repeated registration binds again, and
			 // the last client to connect becomes clientService.
			 ServiceConnection  connection  = new ServiceConnection(){
					@Override
					public void onServiceConnected(ComponentName name,
							IBinder service) {
						clientService = IShareClient.Stub.asInterface(service);
					}
					
					@Override
					public void onServiceDisconnected(ComponentName name) {
						clientService = null;
					}
			 };
			Intent intent =  new Intent(action);
			// A service is bound by an explicit intent: the client's service that answers action.
			ResolveInfo info = getPackageManager().resolveService(intent, 0);
			// If no service answers the action, the intent is bound as is, without a class name.
			if (info != null) {
				intent.setClassName(info.serviceInfo.packageName, info.serviceInfo.name);
			}
			ShareServerService.this.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		
		@Override
		public String getUserInfo(int type) throws RemoteException {
			String userinfo = null;
			// Only type 0 is handled; any other type returns null, as does type 0 while
			// DataCache.userinfo is null.
			switch(type){
			   case 0:
				   userinfo = DataCache.userinfo;
			       break;
			   default:
				   break;
			}
			return userinfo;
		}
		
		@Override
		public int getMaxDamp() throws RemoteException {
			// Returns -1 while BLEService is not connected; getMaxSlope, getMaxSpeed and
			// getMinSpeed do the same.
			return bleService == null ? -1 : bleService.getMaxDamp();
		}
		
		@Override
		public boolean getDamp() throws RemoteException {
			// Short-circuits to false when not connected, otherwise returns whatever BLEService
			// reports; the other boolean getters follow this pattern.
			return bleService != null && bleService.getDamp();
		}
		
		@Override
		public void setDamp(int damp) throws RemoteException {
			// Setters are ignored until BLEService is connected, and the caller gets no error or
			// result either way.
			if (bleService != null) {
				bleService.setDamp(damp);
			}
		}
		
		@Override
		public boolean getCalorie() throws RemoteException {
			return bleService != null && bleService.getCalorie();
		}
		
		@Override
		public void setCalorie(float calorie) throws RemoteException {
			if (bleService != null) {
				bleService.setCalorie(calorie);
			}
		}
		
		@Override
		public boolean getDistance() throws RemoteException {
			return bleService != null && bleService.getDistance();
		}
		
		@Override
		public void setDistance(float distance) throws RemoteException {
			if (bleService != null) {
				bleService.setDistance(distance);
			}
		}
		
		@Override
		public boolean getOnOff() throws RemoteException {
			return bleService != null && bleService.getOnOff();
		}
		
		@Override
		public void setOnOff(boolean onOff) throws RemoteException {
			if (bleService != null) {
				bleService.setOnOff(onOff);
			}
		}
		
		@Override
		public void setProgram(int programNum,int number) throws RemoteException {
			if (bleService != null) {
				bleService.setProgram(programNum,number);
			}
		}
		
		@Override
		public boolean getProgram() throws RemoteException {
			return bleService != null && bleService.getProgram();
		}
		
		@Override
		public int getMaxSlope() throws RemoteException {
			return bleService == null ? -1 : bleService.getMaxSlope();
		}
		
		@Override
		public void setSlope(int slope) throws RemoteException {
			if (bleService != null) {
				bleService.setSlope(slope);
			}
		}
		
		@Override
		public boolean getSlope() throws RemoteException {
			return bleService != null && bleService.getSlope();
		}
		
		public float getMaxSpeed() throws RemoteException {
			// The int -1 is widened to -1.0f when not connected.
			return bleService == null ? -1 : bleService.getMaxSpeed();
		}
		
		public float getMinSpeed() throws RemoteException {
			return bleService == null ? -1 : bleService.getMinSpeed();
		}
		
		public boolean getSpeed() throws RemoteException {
			return bleService != null && bleService.getSpeed();
		}
		
		public void setSpeed(float speed) throws RemoteException {
			if (bleService != null) {
				bleService.setSpeed(speed);
			}
		}
		
		public void setStep(int step) throws RemoteException {
			if (bleService != null) {
				bleService.setStep(step);
			}
		}
		
		public boolean getStep() throws RemoteException {
			return bleService != null && bleService.getStep();
		}
		
		public boolean getTime() throws RemoteException {
			return bleService != null && bleService.getTime();
		}
		
		public void setTime(int time) throws RemoteException {
			if (bleService != null) {
				bleService.setTime(time);
			}
		}
		
		public String getDeviceAddress() throws RemoteException {
			// Null when either BLEService or its current device is missing.
			BaseDevice device = bleService == null ? null : bleService.getConnectManager().getDevice();
			return device == null ? null : device.getAddress();
		}
		
		// Numeric code of the connected device's kind; 0 when none is known
		@Override
		public int getDeviceType() throws RemoteException {
			int type = 0;
			// A non-null address means bleService and its device both exist, so the chained calls
			// below do not meet a null bleService or device.
			if(getDeviceAddress()!=null){
				CPDevice cpDevice = bleService.getConnectManager().getDevice().getDeviceType();
				// Example: a RIDING device yields 4 and a SHAKING device yields 6; a kind with no
				// case here leaves type at 0.
				switch(cpDevice){
				case JUMPING:
					type = 1;
					break;
				case RIDING:
					type = 4;
					break;
				case ABPOWER:
					type = 7;
					break;
				case EMPOWER:
					type = 8;
					break;
				case SHAKING:
					type = 6;
					break;
				case RUNING:
					type = 2;
					break;
			}
		}
		 return type;
	}
 };
}
