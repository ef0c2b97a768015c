/*
 * Receives workout and connection updates through an IShareClient binder and hands them to one
 * in-process CPCallBack. A remote caller binds to the service, gets the stub returned by onBind,
 * and calls its data methods with an integer type code and a string value. Each method finds the
 * matching enum constant by comparing the code against getValue() and forwards the constant and
 * the data unchanged. Nothing is forwarded until addCallBack has supplied a callback, and codes
 * with no matching constant are only logged. The static clientService points at the live instance
 * between onCreate and onDestroy.
 */
package tv.lanbefen.blemodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import tv.lanbefen.blemodule.aidl.IShareClient;
import tv.lanbefen.blemodule.callback.CPCallBack;
import tv.lanbefen.blemodule.type.CPABPowerType;
import tv.lanbefen.blemodule.type.CPDeviceState;
import tv.lanbefen.blemodule.type.CPEMPowerType;
import tv.lanbefen.blemodule.type.CPRidingType;
import tv.lanbefen.blemodule.type.CPRunningType;
import tv.lanbefen.blemodule.type.CPShakingType;

public class ShareClientService extends Service{
	
	/**
	 * Set in onCreate so code in the same process can reach the running service without binding;
	 * it is null before creation and after destruction.
	 */
	public static ShareClientService  clientService;
	private final String TAG = "ShareClientService";
	/**
	 * The single listener: a later addCallBack replaces it rather than adding another, and every
	 * stub method checks it for null before forwarding.
	 */
	private CPCallBack callBack = null;
	
	@Override
	public void onCreate(){
		super.onCreate();
		clientService = this;
	}
	
	@Override
	public void onDestroy(){
		// Clears the static reference only if it still refers to this instance, so a newer
		// instance that has already set it is not wiped.
		if(clientService == this){
			clientService = null;
		}
		// After this, binder calls that still arrive are logged but not forwarded.
		callBack = null;
		super.onDestroy();
	}
	
	/**
	 * Replaces any earlier listener; passing null turns forwarding off while logging continues.
	 */
	public void addCallBack(CPCallBack callBack){
		this.callBack = callBack;
	}

	/**
	 * The binder the remote side calls; incoming IPC calls run on a binder thread, so the callback
	 * is invoked on that thread rather than the main thread.
	 */
	private IShareClient.Stub shareClient = new IShareClient.Stub() {
		
		@Override
		public void onStateChanged(int state) throws RemoteException {
			Log.i(TAG, "onStateChanged***"+state);
			if(callBack!=null){
				// Only the two disconnect-related codes are forwarded; every other state code is
				// logged and dropped.
				if(CPDeviceState.STATE_DISCONNECTED.getValue() == state){
					callBack.onStateChanged(CPDeviceState.STATE_DISCONNECTED);
				}else if(CPDeviceState.STATE_DISCONNECTING.getValue() == state){
					callBack.onStateChanged(CPDeviceState.STATE_DISCONNECTING);
				}
			}
		}
		
		@Override
		public void onJumpingDataChanged(int times) throws RemoteException {
			Log.i(TAG, "onJumpingDataChanged***"+times);
			if(callBack!=null){
				callBack.onJumpingDataChanged(Integer.valueOf(times));
			}
		}
		
		@Override
		public void onRidingDataChanged(int type, String data)
				throws RemoteException {
			Log.i(TAG, "onRidingDataChanged***"+type+"**"+data);
			if(callBack!=null){
				 // Linear search over the riding constants: a type equal to
				 // CPRidingType.DAMP.getValue() reaches the sixth branch and is forwarded with the
				 // string untouched, while an unknown type falls through every branch and nothing
				 // is called.
				 if(type == CPRidingType.SPEED.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.SPEED,data);
				 }else if(type == CPRidingType.TIME.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.TIME,data);
				 }else if(type == CPRidingType.DISTANCE.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.DISTANCE,data);
				 }else if(type == CPRidingType.CALORIE.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.CALORIE,data);
				 }else if(type == CPRidingType.PULSE.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.PULSE,data);
				 }else if(type == CPRidingType.DAMP.getValue()){
					 callBack.onRidingDataChanged(CPRidingType.DAMP,data);
				 }
			}
		}
		
		@Override
		public void onRunningDataChanged(int type, String data)
				throws RemoteException {
			Log.i(TAG, "onRunningDataChanged***"+type+"**"+data);
			if(callBack!=null){
				// Same mapping pattern as riding, with SLOPE and STEP in place of DAMP; the data
				// string is passed on unparsed.
				if(type == CPRunningType.SPEED.getValue()){
					callBack.onRunningDataChanged(CPRunningType.SPEED,data);
				}else if(type == CPRunningType.TIME.getValue()){
					callBack.onRunningDataChanged(CPRunningType.TIME,data);
				}else if(type == CPRunningType.DISTANCE.getValue()){
					callBack.onRunningDataChanged(CPRunningType.DISTANCE,data);
				}else if(type == CPRunningType.CALORIE.getValue()){
					callBack.onRunningDataChanged(CPRunningType.CALORIE,data);
				}else if(type == CPRunningType.PULSE.getValue()){
					callBack.onRunningDataChanged(CPRunningType.PULSE,data);
				}else if(type == CPRunningType.SLOPE.getValue()){
					callBack.onRunningDataChanged(CPRunningType.SLOPE,data);
				}else if(type == CPRunningType.STEP.getValue()){
					callBack.onRunningDataChanged(CPRunningType.STEP,data);
				}
			}
		}
		
		@Override
		public void onShakingDataChanged(int type, String data)
				throws RemoteException {
			Log.i(TAG, "onShakingDataChanged***"+type+"**"+data);
			if(callBack!=null){
				// Shaking has no SPEED branch, so a code matching no CPShakingType constant listed
				// here is dropped.
				if(type == CPShakingType.TIME.getValue()){
					callBack.onShakingDataChanged(CPShakingType.TIME, data);
				}else if(type == CPShakingType.DISTANCE.getValue()){
					callBack.onShakingDataChanged(CPShakingType.DISTANCE, data);
				}else if(type == CPShakingType.CALORIE.getValue()){
					callBack.onShakingDataChanged(CPShakingType.CALORIE, data);
				}else if(type == CPShakingType.PULSE.getValue()){
					callBack.onShakingDataChanged(CPShakingType.PULSE, data);
				}else if(type == CPShakingType.STEP.getValue()){
					callBack.onShakingDataChanged(CPShakingType.STEP, data);
				}
			}
		}
		
		@Override
		public void onABPowerDataChanged(int type, String data)
				throws RemoteException {
			Log.i(TAG, "onABPowerDataChanged***"+type+"**"+data);
			if(callBack!=null){
				 if(type == CPABPowerType.TIME.getValue()){
		          	 callBack.onABPowerDataChanged(CPABPowerType.TIME, data);
		          }else if(type == CPABPowerType.DISTANCE.getValue()){
		          	 callBack.onABPowerDataChanged(CPABPowerType.DISTANCE, data);
		          }else if(type == CPABPowerType.CALORIE.getValue()){
		          	 callBack.onABPowerDataChanged(CPABPowerType.CALORIE, data);
		          }else if(type == CPABPowerType.PULSE.getValue()){
		          	 callBack.onABPowerDataChanged(CPABPowerType.PULSE, data);
		          }else if(type == CPABPowerType.STEP.getValue()){
		          	 callBack.onABPowerDataChanged(CPABPowerType.STEP, data);
		          }
			}
		}
		
		@Override
		public void onEMPowerDataChanged(int type, String data)
				throws RemoteException {
			Log.i(TAG, "onABPowerDataChanged***"+type+"**"+data);
			if(callBack!=null){
				// Mirrors the ab-power mapping, but compares against CPEMPowerType constants and
				// calls onEMPowerDataChanged.
				if(type == CPEMPowerType.TIME.getValue()){
					callBack.onEMPowerDataChanged(CPEMPowerType.TIME, data);
				}else if(type == CPEMPowerType.DISTANCE.getValue()){
					callBack.onEMPowerDataChanged(CPEMPowerType.DISTANCE, data);
				}else if(type == CPEMPowerType.CALORIE.getValue()){
					callBack.onEMPowerDataChanged(CPEMPowerType.CALORIE, data);
				}else if(type == CPEMPowerType.PULSE.getValue()){
					callBack.onEMPowerDataChanged(CPEMPowerType.PULSE, data);
				}else if(type == CPEMPowerType.STEP.getValue()){
					callBack.onEMPowerDataChanged(CPEMPowerType.STEP, data);
				}
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same stub instance, so all bound callers feed the one callback.
		return shareClient;
	}

}
