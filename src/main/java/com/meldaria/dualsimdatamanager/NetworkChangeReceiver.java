package com.meldaria.dualsimdatamanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * Logs every broadcast. When "Enabled" is set, it turns data off on a roaming or out-of-service
 * data SIM, may move data to the other SIM, and turns data on if the resulting SIM is usable.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			String s_ext = "";
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value!=null){
					if (value.getClass()!=null){
						// Null values are skipped; each extra is logged as "key value (class)".
						s_ext += String.format("%s %s (%s)", key,  value.toString(), value.getClass().getName())+"\n";
					}
				}
			}
			Log.w("Dualsimmanager","Intent: "+intent.toString() + " Extra: " + s_ext);
		} else {
			Log.w("Dualsimmanager","Intent: "+intent.toString());
		}
		
		SharedPreferences prefs = context.getSharedPreferences(MainActivity.MY_PREFERENCES, Context.MODE_PRIVATE);
		boolean bEnabled=prefs.getBoolean("Enabled", false);
		// Beyond logging, nothing runs unless "Enabled" is true, and it defaults to false.
		if (bEnabled==true){
		
		    ConnectivityManager  connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    // This block only logs; the SIM handling below runs for any action.
		    if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
		    	int networkType = ConnectivityManager.TYPE_NONE;
		    	NetworkInfo networkInfo = null;
		    	
		        Bundle extras = intent.getExtras();
		        if (extras != null) {
		            // getInt returns 0 when the extra is missing, and 0 is TYPE_MOBILE, so such a
		            // broadcast is logged as mobile.
		            networkType = extras.getInt(ConnectivityManager.EXTRA_NETWORK_TYPE);
		            networkInfo = connectivityManager.getNetworkInfo(networkType);
		        }
		    	
		        boolean isWiFi = (networkType == ConnectivityManager.TYPE_WIFI);
		        boolean isMobile = (networkType == ConnectivityManager.TYPE_MOBILE);

		        boolean isConnected = networkInfo != null && networkInfo.isConnected();
		        
		        if (isWiFi) {
		            if (isConnected) {
		            	Log.w("Dualsimmanager","Wi-Fi - CONNECTED");
		            } else {
		            	Log.w("Dualsimmanager","Wi-Fi - DISCONNECTED");
		            }
		            
		        } else if (isMobile) {
		            if (isConnected) {
		            	Log.w("Dualsimmanager","Mobile - CONNECTED");
		            } else {
		            	Log.w("Dualsimmanager","Mobile - DISCONNECTED");
		            }
		        } else {
		        	String sType="";
		        	if (networkInfo!=null){
		        		sType=networkInfo.getTypeName();
		        	}
		        	if (isConnected) {
			            	Log.w("Dualsimmanager",sType + " - CONNECTED");
			            } else {
			            	Log.w("Dualsimmanager",sType + " - DISCONNECTED");
			            }
		        }
		    	
		    }		
			
			
			
			TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
		  
			// A null or non-"true" result reads as false, i.e. not roaming and not in service.
			Boolean bSim1Roaming=Boolean.valueOf(TelephonyInfo.callTel_i_s(context,"isNetworkRoamingExt", 1)); 
			Boolean bSim2Roaming=Boolean.valueOf(TelephonyInfo.callTel_i_s(context,"isNetworkRoamingExt", 5)); 
			Boolean bService1=Boolean.valueOf(TelephonyInfo.callTel_i_s(context,"isInService", 1));
			Boolean bService2=Boolean.valueOf(TelephonyInfo.callTel_i_s(context,"isInService", 5));
			
			Log.w("Dualsimmanager","SIM1 Roaming: " + bSim1Roaming + " SIM2 Roaming: " + bSim2Roaming + " Service1:"+ bService1 + " Service2:" + bService2);
			
			// Mobile data phone type: 1 means SIM1, 5 means SIM2.
			// Data goes off when the data SIM is roaming or without service; with swap enabled
			// the data SIM is moved to the other one, then data is turned on if that SIM is usable.
			
			boolean bSwap=false;
			String s = TelephonyInfo.callConnectivity_v_s(context,"getMobileDataPhoneType");
			  int iMobilePhoneType=Integer.valueOf(s); // Default SIM
			if ((iMobilePhoneType==1) && ((bSim1Roaming || (bService1==false)))){
				// SIM1 default with roaming or without service: data off
				telephonyInfo.setMobileDataEnabled(context, false); // no data on
				bSwap=true;
				Log.w("Dualsimmanager","Turn Off data");
			}
			if (iMobilePhoneType==5){
				// SIM2 default with roaming or without service: data off
				if (bSim2Roaming || (bService2==false)){
					telephonyInfo.setMobileDataEnabled(context, false); // no data on
					bSwap=true;
					Log.w("Dualsimmanager","Turn Off data");
				}
				// While SIM2 carries data and SIM1 is usable, data goes off even when SIM2 is
				// fine, so SIM1 is preferred whenever Swap is on.
				if ((bSim1Roaming==false) && (bService1==true)){
					// SIM1 usable: data off, then swap back to SIM1
					if (prefs.getBoolean("Swap", true)==true){
						telephonyInfo.setMobileDataEnabled(context, false); // no data on
						bSwap=true;
						Log.w("Dualsimmanager","Turn Off data and swap to 1");
					}
				}
			}
			
			// "Swap" defaults to true here. bSwap is set only when the type is 1 or 5, so at most
			// one of the two moves below applies.
			if ((prefs.getBoolean("Swap", true)==true) && (bSwap)){
				// Swap to the other SIM if it is in service and not roaming
				if ((iMobilePhoneType!=5) && (bSim2Roaming==false) && (bService2==true)){
					TelephonyInfo.callConnectivity_i_s(context,"setMobileDataPhoneType", 5); //SIM2 TO DATAMANAGER
					Log.w("Dualsimmanager","Data on SIM2");
				}
				if ((iMobilePhoneType!=1) && (bSim1Roaming==false) && (bService1==true)){
					TelephonyInfo.callConnectivity_i_s(context,"setMobileDataPhoneType", 1); //SIM1 TO DATAMANAGER
					Log.w("Dualsimmanager","Data on SIM1");
				}
			}
			
			// Re-read because the move above may have changed it. For example, if it was 1 and
			// moved to 5, SIM2's state decides below.
			s = TelephonyInfo.callConnectivity_v_s(context,"getMobileDataPhoneType");
			  iMobilePhoneType=Integer.valueOf(s); // Default SIM
			// Activate if not roaming and in service
			if (iMobilePhoneType==1){
				if ((bSim1Roaming==false) && (bService1==true)){
					telephonyInfo.setMobileDataEnabled(context, true); // YES data ON SIM
					Log.w("Dualsimmanager","Turn On data");
				}
			}
			if (iMobilePhoneType==5){			
				if ((bSim2Roaming==false) && (bService2==true)){
					telephonyInfo.setMobileDataEnabled(context, true); // YES data ON SIM
					Log.w("Dualsimmanager","Turn On data");
				}
			}
			
		}

	}

}
