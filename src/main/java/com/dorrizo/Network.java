package com.dorrizo;

import android.content.Context;
import android.net.ConnectivityManager;

public class Network {
	
	private static Context context;
	/**
	 * @return Boolean
	 *         returns true if there is a connection to the internet, false otherwise
	 */
	public static boolean checkInternetConnection() {
		// setContext must run first; until then context is null and this call fails.
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	    // With no active network the info is null, so that check comes first.
	    if (conMgr.getActiveNetworkInfo() != null
	        && conMgr.getActiveNetworkInfo().isAvailable()
	        && conMgr.getActiveNetworkInfo().isConnected()) {
	        return true;
	    } else {
	    	return false;
	    }
	}
	
	/**
	 * @param con set context of caller.
	 */
	public static void setContext(Context con){
		context = con.getApplicationContext();
	}
	
}
