/*
 * Main screen of a dual SIM mobile data helper. It first checks through TelephonyInfo that the
 * dual SIM lookups it relies on exist. If they do, it lists both SIMs in a spinner, and picking
 * one moves mobile data to that SIM by turning data off, setting phone type 1 or 5, then turning
 * data back on. Two switches store the "Enabled" and "Swap" flags in the MY_PREFERENCES file,
 * which NetworkChangeReceiver reads on each broadcast. onResume rebuilds the status text and
 * re-syncs the spinner; on unsupported phones the controls are disabled and only a message is
 * shown.
 */
package com.meldaria.dualsimdatamanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MainActivity extends Activity {
	
	Context mCont;
	TextView tv = null;
	TelephonyInfo telephonyInfo = null;
	/**
	 * Shared preferences file name, also read by NetworkChangeReceiver through
	 * MainActivity.MY_PREFERENCES, so renaming it cuts the switches off from the receiver.
	 */
	static String MY_PREFERENCES = "DualsimMan";
	Spinner spinnerSIM = null;
	/**
	 * Kept as a field so onResume can detach it and reattach the same instance; it stays null when
	 * the phone is unsupported.
	 */
	AdapterView.OnItemSelectedListener SelList = null;
	/**
	 * Set only in onCreate for the first spinner selection; the listener and onResume declare
	 * locals of the same name that shadow it.
	 */
	int iMobilePhoneType;
	int iMobileSlotType;
	
	
	/**
	 * Gives true only when all three lookups report support; any single false gives false.
	 */
	public Boolean IsPhoneSupported(){
		// The dual SIM telephony and connectivity calls used by this app must all be available
	    boolean bR1;
	    boolean bR2;
	    boolean bR3;
	    bR1=TelephonyInfo.isSupportedTel(mCont,"isNetworkRoamingExt");
	    bR2=TelephonyInfo.isSupportedTel(mCont,"isInService");
	    bR3=TelephonyInfo.isSupportedConn(mCont,"getMobileDataPhoneType");
		
	    if ((bR1==true) && (bR2==true) && (bR3==true)){
			return true;
		} else {
			return false;
		}
	}
	
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  
	  setContentView(R.layout.activity_main);
	  // Must be assigned before IsPhoneSupported runs, since every TelephonyInfo call below
	  // receives mCont.
	  mCont=this;
	  telephonyInfo = TelephonyInfo.getInstance(this);
	  // Used only for the initial switch states; each switch listener opens the file again itself.
	  SharedPreferences prefs = mCont.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);

		spinnerSIM = findViewById(R.id.spinnerSIM);
		tv = findViewById(R.id.tv);
		Switch switchEn = findViewById(R.id.switchEn);
		Switch switchSwap = findViewById(R.id.switchSwap);
		
		if (IsPhoneSupported()){

			  String s = TelephonyInfo.callConnectivity_v_s(mCont,"getMobileDataSlotType");
			  // Integer.valueOf throws NumberFormatException for a null or non-numeric reply,
			  // which would end onCreate here.
			  iMobileSlotType=Integer.valueOf(s);
			  s = TelephonyInfo.callConnectivity_v_s(mCont,"getMobileDataPhoneType");
			  iMobilePhoneType=Integer.valueOf(s);
				// A null user label falls back to the slot name, so labels read like "SIM1: SIM1"
				// when none is set.
				String sName = android.provider.Settings.System.getString(getContentResolver(), "slot_1_user_text");
	     		  if (sName==null) sName = "SIM1";
	     		  sName = "SIM1: " + sName;
	     		  
				String sName2 = android.provider.Settings.System.getString(getContentResolver(), "slot_2_user_text");
	     		  if (sName2==null) sName2 = "SIM2";
	     		  sName2 =  "SIM2: " + sName2;
			  
			  // Mobile data phone type: 1 means SIM1, 5 means SIM2
			    
			  String[] array_spinner=new String[2];
			  array_spinner[0]=sName;
			  array_spinner[1]=sName2;
			  // Position 0 stands for phone type 1 and position 1 for type 5; the listener and
			  // onResume rely on this mapping.
			  ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line,array_spinner);

			  spinnerSIM.setAdapter(adapter);
			  
			  // Any phone type other than 1 or 5 leaves the spinner on its first item. Without
			  // animation the selection is laid out at once, before the listener is attached, so
			  // opening the screen reports no selection.
			  if (iMobilePhoneType!=5) spinnerSIM.setSelection(0, false);
			  if (iMobilePhoneType==5) spinnerSIM.setSelection(1, false);
			  
			  SelList = new AdapterView.OnItemSelectedListener() {
		
				public void onItemSelected(AdapterView<?> a, View v, int position, long id) {
					
					  // Reads the live data SIM rather than the field, so a change made elsewhere
					  // since onCreate is taken into account.
					  String s = TelephonyInfo.callConnectivity_v_s(mCont,"getMobileDataPhoneType");
					  int iMobilePhoneType=Integer.valueOf(s);
					  // Acts only when the chosen slot differs from the current data SIM: current
					  // 5 with position 0 switches to 1, current 1 with position 0 does nothing,
					  // and an unknown type such as 3 switches for either position.
					  if (((iMobilePhoneType!=1) && (position==0)) || ((iMobilePhoneType!=5) && (position==1))){
						  // Data is turned off before the phone type changes and turned back on
						  // afterwards.
						  telephonyInfo.setMobileDataEnabled(mCont, false);
						  if (position==0) TelephonyInfo.callConnectivity_i_s(mCont,"setMobileDataPhoneType", 1);
						  if (position==1) TelephonyInfo.callConnectivity_i_s(mCont,"setMobileDataPhoneType", 5);
						  telephonyInfo.setMobileDataEnabled(mCont, true);
						  Toast.makeText(getApplicationContext(), "Data active on " + a.getItemAtPosition(position).toString(), Toast.LENGTH_SHORT).show();
						  // Called directly to refresh the status text and spinner after the
						  // switch.
						  onResume();
						  
					  }
					
				    };
				
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			};
			
			  spinnerSIM.setOnItemSelectedListener(SelList);
			  
				// The state is set before the listener is attached, so restoring it neither writes
				// preferences nor shows the warning.
				switchEn.setChecked(prefs.getBoolean("Enabled", false));
		  
			  	switchEn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						SharedPreferences prefs = mCont.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
				    	SharedPreferences.Editor e = prefs.edit();
				    	e.putBoolean("Enabled", isChecked);
				    	// commit writes synchronously, so the receiver sees the new flag on its
				    	// next broadcast.
				    	e.commit();
				    	
				    	// Only turning the option on shows the warning; turning it off just saves
				    	// false.
				    	if (isChecked==true){
				    		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				    		alert.setTitle("Warning");
				    		alert.setMessage("This option will:\n" +
				    				"Turn ON data on the default SIM ( when SIM is not roaming ),\n" +
				    				"Turn OFF data on the default SIM ( when SIM is in roaming or without service ),\n BE SURE to have a DATA plan active!");
				    		
				    		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int whichButton) {
				    				dialog.dismiss();
				    			}
				    		});
				    		alert.show();
					    }
					
				}
			});
			  
			  	// Defaults to true, the same default the receiver uses for "Swap".
			  	switchSwap.setChecked(prefs.getBoolean("Swap", true));
			  	switchSwap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						
						SharedPreferences prefs = mCont.getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
				    	SharedPreferences.Editor e = prefs.edit();
				    	e.putBoolean("Swap", isChecked);
				    	e.commit();
				    	if (isChecked==true){
				    		AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
				    		alert.setTitle("Warning");
				    		alert.setMessage("This may change the Default data SIM, be sure to have a DATA plan on both SIM!");
				    		
				    		alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				    			public void onClick(DialogInterface dialog, int whichButton) {
				    				dialog.dismiss();
				    			}
				    		});
				    		alert.show();
				    	}
					}
				});
			  
			  // Lets the status text scroll when it is longer than the view.
			  tv.setMovementMethod(new ScrollingMovementMethod());
			  
			  
			  
		} else {
			// No listeners are attached on this path, so the disabled controls never change
			// settings.
			switchEn.setEnabled(false);
			switchSwap.setEnabled(false);
			spinnerSIM.setEnabled(false);
		}
		
		// Fills the status text at once; the system also calls onResume after onCreate, so it is
		// built twice on launch.
		onResume();
		

        // Create the adView
      AdView adView = this.findViewById(R.id.adView);
       // Marks the emulator and one listed device as test devices for this ad request.
       AdRequest adRequest= new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("9F63B317FA37EFF8D7E6BD9077D98996").build();
        adView.loadAd(adRequest);
	 }

	@Override
	protected void onResume() {
		super.onResume();
		
		// tv is null until onCreate assigns it, so nothing is drawn before the views exist.
		if (tv!=null){
			String s;
			if (IsPhoneSupported()==true){
				 
			  // Slots use the same codes 1 and 5 as the data phone type; Boolean.valueOf(String)
			  // yields true only for "true" in any case, so a null reply reads as false.
			  Boolean bSim1Roaming=Boolean.valueOf(TelephonyInfo.callTel_i_s(mCont,"isNetworkRoamingExt", 1));
			  Boolean bSim2Roaming=Boolean.valueOf(TelephonyInfo.callTel_i_s(mCont,"isNetworkRoamingExt", 5));
			  Boolean bService1=Boolean.valueOf(TelephonyInfo.callTel_i_s(mCont,"isInService", 1));
			  Boolean bService2=Boolean.valueOf(TelephonyInfo.callTel_i_s(mCont,"isInService", 5));
			  s=TelephonyInfo.callConnectivity_v_s(mCont,"getMobileDataPhoneType");
			  int iMobilePhoneType=Integer.valueOf(s);
			  String sName = android.provider.Settings.System.getString(getContentResolver(), "slot_1_user_text");
     		  if (sName==null) sName = "SIM1";
     		  sName = "SIM1: " + sName;
     		  s=sName + " Roaming: " + bSim1Roaming +" Service: " + bService1 + "\n";
				sName = android.provider.Settings.System.getString(getContentResolver(), "slot_2_user_text");
     		  if (sName==null) sName = "SIM2";
     		 sName = "SIM2: " + sName;
      		  s=s+ sName + " Roaming: " + bSim2Roaming +" Service: " + bService2 + "\n";
      		  // Any other type is shown with its number, for example "Unknown (3)".
      		  sName="Unknown (" + String.valueOf(iMobilePhoneType) + ")";
      		  if (iMobilePhoneType==1) sName="SIM1";
      		  if (iMobilePhoneType==5) sName="SIM2";
      		  s=s+ "\n";
      		  s=s+"SIM for Data: " + sName + "\n";
      		  s=s+"Data Enabled: " + telephonyInfo.getMobileDataEnabled(mCont) + "\n";
			
				// The listener is removed while the selection is set in code; onItemSelected also
				// does nothing when the position already matches the data SIM.
				spinnerSIM.setOnItemSelectedListener(null);
		 		  if (iMobilePhoneType==1) spinnerSIM.setSelection(0);
				  if (iMobilePhoneType==5) spinnerSIM.setSelection(1);
				spinnerSIM.setOnItemSelectedListener(SelList);
			  
			} else {
				// Shown in place of the status when IsPhoneSupported reports false.
				s="\n\nThis Phone don't support HTC Telephony API for DualSIM\n\nYou should Uninstall";
			
			}
			tv.setText(s);
			
		}
		
		
	}
	

}
