/*
 * Watches incoming SMS broadcasts for a fixed set of command codes and, on a match, restarts the
 * MCClient activity with a settings flag extra. onReceive turns the intent's PDUs into messages
 * through extractMessages, takes the second comma-separated field of each body and compares it
 * with four literal codes. The matched code, body and sender go into static fields. These outlive
 * this receiver instance and stay readable through getMessageBody and getOriginatingAddress2.
 */
package com.jalreto.mcclient.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.gsm.SmsMessage;

import com.jalreto.mcclient.gui.ralvinix.RalvinixSettingsScreen;
import com.jalreto.mcclient.service.FileLogger;
import com.jalreto.util.StringUtils;

import java.util.StringTokenizer;

/**
 * The Class SmsIntentReceiver.
 */
public class SmsIntentReceiver extends BroadcastReceiver {

	/** TAG */
	private String TAG = "SmsIntentReceiver";

	private boolean loggingEnabled=true;

	/** The cmd. */
	private static String cmd;

	/** The message body. */
	private static String messageBody;

	/** The from. */
	private static String origAddr;

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context context, Intent receivedIntent) {
		FileLogger.logDebug(TAG, "on recieve....");
		FileLogger.logDebug(TAG,"got intent: " + receivedIntent.getAction());
		// Only the SMS_RECEIVED action is handled; any other action is logged and ignored.
		if (receivedIntent
				.getAction().equals(
						"android.provider.Telephony.SMS_RECEIVED")) {
			SmsMessage[] messages = extractMessages(receivedIntent);

			for (int i = 0; i < messages.length; i++) {
				String message = messages[i].getDisplayMessageBody();
				String originateAddr=messages[i].getOriginatingAddress();
				if(message != null && message.length()>0){
					if(loggingEnabled) FileLogger.logDebug(TAG,message);

					// The command is the second comma-separated field.
					StringTokenizer str = new StringTokenizer(message,",");
					String text="";
					try {
						// StringTokenizer skips empty fields and does not trim. "x,27872C,y" and
						// "x,,27872C" both yield 27872C, while "x, 27872C" yields " 27872C" and
						// doesn't match. A body with no second field throws; the exception is
						// logged and text stays empty.
						str.nextToken();
						text = str.nextToken();
					} catch (Exception e) {
						FileLogger.logException(e);
					}

					// The match is exact and case-sensitive; the later case-insensitive checks
					// only choose which log line is written.
					if(text.equals("27872L") || text.equals("27872C") || text.equals("27873C") || text.equals("27874C")){
						if(loggingEnabled) FileLogger.logDebug(TAG, "Our required SMS received.... Launch activity");
						// Static, so these values persist across broadcasts until the next match
						// overwrites them; the getters return null before any match.
						SmsIntentReceiver.cmd = text;
						SmsIntentReceiver.messageBody  = message;
						SmsIntentReceiver.origAddr = originateAddr;
						try {
							if (loggingEnabled)
								FileLogger.logDebug(TAG, "MC ClientKilling the Activity");
							if (cmd.equalsIgnoreCase("27873C")) {
								FileLogger.logDebug(TAG, "27873CKilling the Activity");
							} else if (cmd
									.equalsIgnoreCase("27872C")) {
								FileLogger.logDebug(TAG, "27872Csleeping");
							} else if (cmd
									.equalsIgnoreCase("27874C")) {
								FileLogger.logDebug(TAG, "27874Csleeping");
							}
							// If the MCClient instance or the settings screen lookup fails, the
							// catch block still waits 3 seconds, so the relaunch below follows the
							// finish attempt after about 3 seconds either way.
							MCClient.getInstance().finish();
							if(StringUtils.isRalvinixProfile()){
								RalvinixSettingsScreen.self().finish();
							}
							// This sleep blocks the thread running onReceive for 3 seconds.
							Thread.sleep(3000);
						} catch (Exception e) {
							e.printStackTrace();
							try {
								Thread.sleep(3000);
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							if (loggingEnabled) {
								FileLogger.logDebug(TAG, "MC ClientNo MCClient Activity found...... ");
								e.printStackTrace();
							}
						}
						// Start the client again so it opens the settings screen.
						Intent launch = new Intent(context, MCClient.class);
						launch.putExtra("com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS", true);
						// NEW_TASK is required because the activity is started from a receiver
						// context rather than an activity.
						launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						if(loggingEnabled) FileLogger.logDebug(TAG, "MC Client onReceive : Starting");
						context.startActivity(launch);

						if(loggingEnabled) FileLogger.logDebug(TAG, "MC Client onReceive : Started");
						// Only the first matching message in a broadcast triggers a relaunch.
						break;
					}
				}
			}
		}
	}

	/**
	 * Reads the SMS messages from the intent's PDUs.
	 */
	private static SmsMessage[] extractMessages(Intent intent)
	{
		// Each entry of the pdus extra is a raw byte array turned into one SmsMessage. On any
		// failure the error is logged and the method returns what it has: null if the array wasn't
		// created yet, otherwise an array whose unfilled slots are null.
		Bundle bundle = intent.getExtras();
		Object[] pdus;
		SmsMessage[] messages = null;
		try {
			pdus = (Object[]) bundle.get("pdus");
			messages = new SmsMessage[pdus.length];
			for (int i = 0; i < pdus.length; i++) {

				byte[] pdu = (byte[]) pdus[i];

				messages[i] = SmsMessage.createFromPdu(pdu);

			}
		}
		catch(Exception e) {
			FileLogger.logException(e);
		}

		return messages;
	}

	/**
	 * Returns the originating address of the last handled SMS.
	 */
	public static String getOriginatingAddress2() {
		return origAddr;
	}

	/**
	 * Returns the body of the last handled SMS.
	 */
	public static String getMessageBody() {
		return messageBody;
	}

	private static void setMessageBody(String msgBody) {
		messageBody = msgBody;
	}

	private static void setOriginatingAddress(String originatingAddress) {
		origAddr = originatingAddress;
	}
	
	/*
	 * Shuts the client down and starts it again,
	 * so it comes to the top with the settings screen.
	 */
	private void relaunchClient(Context context){
		// Runs the same finish, wait and relaunch steps as the inline code in onReceive, reading
		// the static cmd. If cmd is null, the exception is caught and the relaunch still happens
		// after 3 seconds.
		try {
			if (loggingEnabled)
				FileLogger.logDebug(TAG, "MC ClientKilling the Activity");
			if (cmd.equalsIgnoreCase("27873C")) {
				FileLogger.logDebug(TAG, "27873CKilling the Activity");
			} else if (cmd
					.equalsIgnoreCase("27872C")) {
				FileLogger.logDebug(TAG, "27872Csleeping");
			} else if (cmd
					.equalsIgnoreCase("27874C")) {
				FileLogger.logDebug(TAG, "27874Csleeping");
			}
			MCClient.getInstance().finish();
			if(StringUtils.isRalvinixProfile()){
				RalvinixSettingsScreen.self().finish();
			}
			Thread.sleep(3000);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				Thread.sleep(3000);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
			if (loggingEnabled) {
				FileLogger.logDebug(TAG, "MC ClientNo MCClient Activity found...... ");
				e.printStackTrace();
			}
		}
		// Start the client again so it opens the settings screen.
		Intent launch = new Intent(context, MCClient.class);
		launch.putExtra("com.jalreto.mcclient.service.ENTERPRISE_RALVINIX_SETTINGS", true);
		launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(loggingEnabled) FileLogger.logDebug(TAG, "MC Client onReceive : Starting");
		context.startActivity(launch);

		if(loggingEnabled) FileLogger.logDebug(TAG, "MC Client onReceive : Started");
		
	}
}
