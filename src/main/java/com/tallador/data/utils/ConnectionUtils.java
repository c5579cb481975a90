/*
 * Process-wide holder of the system ConnectivityManager, with shared timeouts. init must be given
 * a Context before isNetworkConnected can return true.
 */
package com.tallador.data.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class ConnectionUtils {
	/**
	 * All timeouts are in milliseconds: 5 s to connect, 10 s to read, and longer reads for payment
	 * calls.
	 */
	public static final int CONNECT_TIME_OUT = 5000;
	public static final int READ_TIME_OUT = 10000;
	public static final int PAYMENT_READ_TIME_OUT = 30000;
	public static final int PAYMENT_HISTORY_READ_TIME_OUT = 20000;
	private static final String TAG = ConnectionUtils.class.getSimpleName(); 
	private static final ConnectionUtils self = new ConnectionUtils();
	private ConnectivityManager mConnectManager;
	
	public static ConnectionUtils getInstance(){
		return self;
	}
	
	public void init(Context context){
		try{
			mConnectManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}catch(NullPointerException e){
			Log.i(TAG, "connect cannot be null!");
		}
	}
	
	public boolean isNetworkConnected(){
		boolean result = false;
		try{
			// Before init the manager is null, so the caught exception leaves the result false.
			// Having no active network also gives false.
			NetworkInfo netInfo = mConnectManager.getActiveNetworkInfo();
			if( netInfo != null && netInfo.isConnected())
				result = true;
		}catch(NullPointerException e){
			Log.i(TAG, "init method must be called before");
		}		
		return result;
	}	
}
