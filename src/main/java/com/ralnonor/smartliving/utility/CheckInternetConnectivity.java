package com.ralnonor.smartliving.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnectivity {

	public enum NetworkSet
	{
		NETWORK_3G,NETWORK_WIFI,NETWORK_ALL
	}
	
    /**
     * Returns true only when an active network exists, is available and is connected, and is of
     * the asked type (wifi, mobile, or any for NETWORK_ALL).
     */
    public static boolean networkEnable(Context c, NetworkSet netset)
    {
    	boolean check = false;
    	// getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission.
    	ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 NetworkInfo netInfo= cm.getActiveNetworkInfo();
    	 // netInfo is null when no network is active, so the null check comes first.
    	 if(netInfo !=null &&netInfo.isAvailable() &&cm.getActiveNetworkInfo().isConnected()
    	 		&& (netset == NetworkSet.NETWORK_ALL || netInfo.getType() == (netset == NetworkSet.NETWORK_WIFI
    	 				? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE)))
    	 	check = true;
    	return check;
    }
}
