package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalreto.mcclient.Settings2;
import com.jalreto.mcclient.gui.settings.RoamingReminderActivity;
import com.jalreto.mcclient.sip.NetworkState;
import com.jalreto.util.LcrTable;

public class RoamingReceiver extends BroadcastReceiver {
	
	public static final String TAG = "RoamingService";
	/**
	 * The value is held per instance and starts false, so a new instance passes a change on only
	 * when roaming is reported true.
	 */
	private boolean roaming = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		FileLogger.logError(TAG, "intent received: " + intent.getAction());
		
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
		{
			NetworkInfo aNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			// Only mobile network events are looked at (a broadcast without network info is none).
			// Other network changes leave the roaming state as it is.
			if (aNetworkInfo != null && aNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
        	{
        		FileLogger.logError(TAG, "aNetworkInfo.isRoaming(): " + aNetworkInfo.isRoaming());
        		// Only changes are passed to LcrTable and NetworkState.
        		if (aNetworkInfo.isRoaming() != roaming) {
        			roaming = aNetworkInfo.isRoaming();
        			LcrTable.setRoaming(roaming);
        			NetworkState.setRoaming(roaming);
        			// roaming begins while automatic handover is on: the user is reminded
        			if (roaming && Settings2.isAutoHandoverEnabled()) {
        				context.startActivity(new Intent(context, RoamingReminderActivity.class)
        						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        			}
        		}
        	}
		}
	}
}
