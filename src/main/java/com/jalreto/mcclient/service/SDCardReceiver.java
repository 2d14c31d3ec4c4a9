/*
 * Every broadcast this receiver gets makes SDCardHandler refresh its storage state; the intent
 * itself is not read.
 */
package com.jalreto.mcclient.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SDCardReceiver extends BroadcastReceiver {

	@Override
	public synchronized void onReceive(Context context, Intent intent) {
	    SDCardHandler.refreshStorageState();
	}
	
}
