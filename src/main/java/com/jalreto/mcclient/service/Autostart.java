package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalreto.mcclient.gui.MCClient;
import com.jalreto.util.LogLevel;
import com.jalreto.util.StringUtils;

/********************
 * Class to catch the autostart after boot event
 * and launch the MCClient activity once the autostart file exists
 ********************/
public class Autostart extends BroadcastReceiver
{
	public static final String TAG = "Autostart";
	
	@Override
	public synchronized void onReceive(Context context, Intent intent)
	{
		StringUtils.log(TAG, "\"Boot finished\" Intent received, now wait 5 sec before launching the activity", 
				LogLevel.DEBUG);
		
		// The lock file is checked up to three times, 5 seconds apart, so about 15 seconds at
		// most. The first check that finds it starts the activity and ends the loop.
		for (int i=0; i<3; i++)
		{
			try {
				Thread.sleep(5000);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			// The lock file is re-created on each pass, so a file that appears during the wait is
			// seen.
			LockFile f = new LockFile(context,"AutostartFile");
			if (f.isLocked())
			{
				Intent start = new Intent(context, MCClient.class);	// starts the Activity
				start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 		// from a receiver,
						Intent.FLAG_ACTIVITY_SINGLE_TOP);			// needs FLAG_ACTIVITY_NEW_TASK
				context.startActivity(start);
				break;
			}
			else
			{
				FileLogger.logDebug(TAG, "file not found");
			}
		}
	}

}
