/*
 * Wraps the hidden ITelephony binder so callers can switch mobile data on or off and read its
 * state through one shared instance. Each call fetches the binder anew. When the binder call
 * throws a RemoteException or the service is missing, the call returns false or DATA_DISCONNECTED.
 */
package com.jallaren.smrtbst956;

import android.app.ActivityThread;
import android.content.Context;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

public class TelephonyExt {

	private static final String TAG = "TelephonyExt";
	
	private static TelephonyExt sInstance = new TelephonyExt();
	
	private TelephonyExt(){}
	
	public static TelephonyExt getDefault(){
		return sInstance;
	}
	
	/**
	 * 打开移动数据连接。
	 */
	public boolean enableDataConnectivity(){
		boolean rtn = false;
		try {
			// Passes this process's op package name; any exception, including one from a null
			// interface, is printed, and false is returned.
			rtn = getITelephony().enableDataConnectivity(ActivityThread.currentOpPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return rtn;
	}
	
	/**
	 * 关闭移动数据连接。
	 */
	public boolean disableDataConnectivity(){
		boolean rtn = false;
		try {
			rtn = getITelephony().disableDataConnectivity(ActivityThread.currentOpPackageName());
		} catch (Exception e) {
		} 
		return rtn;
	}
	
	/**
	 * 查询移动数据是否可用。
	 */
	public boolean isDataConnectivityPossible(){
		boolean rtn = false;
		try {
			// Asks about the default data subscription; only RemoteException and
			// NullPointerException are caught, so other exceptions reach the caller.
			rtn = getITelephony().isDataConnectivityPossible(SubscriptionManager.getDefaultDataSubscriptionId());
		} catch (RemoteException e) {
		}catch (NullPointerException e){
		}
		return rtn;
	}
	
	/**
	 * 返回移动数据连接状况。
	 */
	public int getDataState(){
		int rtn = TelephonyManager.DATA_DISCONNECTED;
		try {
			rtn = getITelephony().getDataState();
		} catch (RemoteException e) {
		}catch (NullPointerException e){
		}
		return rtn;
	}
	
	/**
	 * 返回标准服务接口。
	 */
	private ITelephony getITelephony(){
		// Looks the service up on every call; if no binder is registered, asInterface yields null
		// and the caller's method call throws NullPointerException, which each method catches.
		return ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
	}
	
}
