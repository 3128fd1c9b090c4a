/*
 * Reacts to intents whose int extra "MessageType" selects the case. Types 2 and 6 close any
 * floating player window and open a new one when the setting allows it, and type 6 also keeps the
 * "Target" extra as Last_Call_Number and stamps startcallDate. Type 1 stamps endcallDate, shows a
 * toast and closes the window when allowed, and type 3 only stamps startcallDate. Call data lives
 * in static fields, so other code in the same process can read it.
 */
package com.caltaria.smartvoicechanger;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import java.util.Date;

import wei.mark.standout.StandOutWindow;

public class smartvoicechangerService extends Service {
	int timer_ticks=0;
	String data="";

	public static final String EXTRA_SHUFFLE = "EXTRA_SHUFFLE";
	public static final String EXTRA_PLAYLIST = "EXTRA_PLAYLIST";
	/**
	 * Last_Call_Number starts as null and Last_Call_Name as "".
	 */
	public static String Last_Call_Number,Last_Call_Name="";
	public static String isout="0";
	public static Date startcallDate,endcallDate;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@SuppressLint("InlinedApi")
	@Override
	public void onStart(Intent intent, int startid) {
		// A service restarted by the system can receive a null intent, which is ignored here.
		if(intent==null)
		{
			return;
		}
		if(intent.getExtras()==null)
			return;

		Bundle extras=intent.getExtras();

		// getInt returns 0 when "MessageType" is missing, which matches no case, so nothing
		// happens.
		switch(extras.getInt("MessageType"))
		{
		case 2:
			timer_ticks=0;
			isout="0";
			String incoming_Number= extras.getString("Caller");
			if(CheckifAutoOpenAllowed_local())		
			{
				// Closing all windows first leaves only the one window with id 1 open.
				StandOutWindow.closeAll(getApplicationContext(), quick_call_player_window.class);
				StandOutWindow.show(getApplicationContext(), quick_call_player_window.class, 1);
			}
			break;

		case 1:
			endcallDate=new Date();
			incoming_Number= Last_Call_Number;
			String IDLE_Msg_text="";
			int IDLE_Msg_duration=Toast.LENGTH_SHORT;
			if(Last_Call_Name!="")
			{
				IDLE_Msg_text="Call Ended With :"+incoming_Number+" ("+Last_Call_Name+")";
			}
			// The text stays empty when no name is known.
			Toast IDLE_toast = Toast.makeText(getApplicationContext(), IDLE_Msg_text, IDLE_Msg_duration);
			IDLE_toast.show();

			// The network check only leads to a log entry.
			if(haveNetworkConnection())
			{			
				Log.v("Checking Timer", "Checker Scheduled");
			}
			
			if(CheckifAutoOpenAllowed_local())
			{
				StandOutWindow.closeAll(getApplicationContext(), quick_call_player_window.class);
			}
			
			break;

		case 3:
			startcallDate=new Date();
			break;
		case 6:
			String OutGoingNumber= extras.getString("Target");
			Last_Call_Number=OutGoingNumber;
			timer_ticks=0;
			isout="1";
			startcallDate=new Date();

			if(CheckifAutoOpenAllowed_local())
			{
				StandOutWindow.closeAll(getApplicationContext(), quick_call_player_window.class);
				StandOutWindow.show(getApplicationContext(), quick_call_player_window.class, 1);
			}
			break;
		}
	} 

	/**
	 * Returns true when any network whose type name is "WIFI" or "MOBILE" (in any case) is
	 * connected.
	 */
	private boolean haveNetworkConnection() {
		boolean haveConnectedWifi = false;
		boolean haveConnectedMobile = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					haveConnectedWifi = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					haveConnectedMobile = true;
		}
		return haveConnectedWifi || haveConnectedMobile;
	}

	/**
	 * A missing key counts as allowed, which matches the default "1" that the settings screen
	 * writes; otherwise only the value "1" allows it.
	 */
	private boolean CheckifAutoOpenAllowed_local() {

		SharedPreferences settings =getApplicationContext().getSharedPreferences(getPackageName(), Context.MODE_PRIVATE); 
		if(settings.contains("chkopencallerpopupaftercall")==false)
			return true;
		if(settings.getString("chkopencallerpopupaftercall", "0").equals("1"))
			return true;
		else
			return false;
	
	}
}
